/*
 * onCreate reads the limit and preset paths, builds the grid and button, then asks PicQueryMgr for
 * the recent album with itself as the callback. The answer fills mPics, which the adapter draws
 * from. mSelected is shared by the tap handler, the button text and each cell's tick, so every
 * change to it is followed by a redraw.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.utils.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures from the device's recent photos: a tap ticks or unticks one (no more than
 * "maxSelectCount", six by default). "完成" hands the ticked paths back through PicChooserResult;
 * "取消" closes without an answer. Opened with "piclists", those start ticked.
 */
public class PicChooserUI extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, IPicQuery.IPicQueryFinished {

    private final ArrayList<PicItem> mPics = new ArrayList<PicItem>();
    /**
     * Ticked paths in tick order, which is the order sent back. onItemClick adds a path only when
     * it is not already present.
     */
    private ArrayList<String> mSelected = new ArrayList<String>();
    private int mMaxCount;
    private Button mDoneBtn;
    private PicAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_chooser);
        // Without the extra, the limit is MAX_SELECT_PIC_COUNT.
        mMaxCount = getIntent().getIntExtra("maxSelectCount", PublisherConstants.MAX_SELECT_PIC_COUNT);
        ArrayList<String> list = getIntent().getStringArrayListExtra("piclists");
        if (list != null) {
            // Preset paths count toward mMaxCount from the start. With 6 preset and a limit of 6,
            // every tap on an unticked photo is refused until one is unticked.
            mSelected.addAll(list);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mDoneBtn = (Button) findViewById(R.id.btn_send);
        mDoneBtn.setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.gv_pics);
        mAdapter = new PicAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        // Runs before any photo arrives, so the button already shows the preset count, e.g.
        // "完成(2/6)", and is disabled when nothing is preset.
        updateDone();
        // The grid stays empty until onQueryPicFinished delivers the list.
        PicQueryMgr.getInstance().queryPicList(PicQueryConstants.RECENT_ALBUM_ID, this);
    }

    @Override
    public void onQueryPicFinished(final ArrayList<PicItem> aryPicList) {
        // The callback may arrive on another thread. mPics and the adapter are changed only on the
        // UI thread, so the grid never reads a list that is being changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPics.clear();
                // Replaces rather than appends, so a second answer does not double the grid.
                mPics.addAll(aryPicList);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void updateDone() {
        mDoneBtn.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
        // Sending needs at least one tick.
        mDoneBtn.setEnabled(mSelected.size() > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mPics.get(position).path;
        // A tap on a ticked photo always unticks, even at the limit. At 6 of 6, a tap on an
        // unticked one only shows the toast and returns, leaving the button and grid as they were.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateDone();
        // Redraws every cell so the tapped cell's tick follows mSelected.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the send button stores a result. Cancel finishes without touching PicChooserResult,
        // so any earlier stored result stays in place.
        if (v.getId() == R.id.btn_send) {
            PicChooserResult.getInstance().resetResult(mSelected);
        }
        finish();
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPics.size();
        }

        @Override
        public PicItem getItem(int position) {
            return mPics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_pic_chooser, parent, false);
            }
            PicItem item = getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_pic);
            Glide.with(PicChooserUI.this).load(new File(item.path)).centerCrop().into(image);
            // Recycled cells come back with an old tick state, so it is set on every bind, not
            // only on inflate.
            convertView.findViewById(R.id.iv_pic_check).setSelected(mSelected.contains(item.path));
            return convertView;
        }
    }
}
