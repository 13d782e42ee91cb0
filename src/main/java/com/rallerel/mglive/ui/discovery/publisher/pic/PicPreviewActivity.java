/*
 * onCreate reads every extra and then drives the screen from the pager. onPageSelected redraws the
 * index, the current picture's tick and the done count, and a tick click calls it again after
 * changing mSelected. PicPagerAdapter builds pages on demand and loads each picture with Glide as
 * a string or a file. In view mode it attaches the activity's click handler, so a tap falls to the
 * finish branch.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.utils.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows pictures full screen, starting at "position". "piclists" are the pictures: local paths,
 * or addresses with "type" 1. With "currentMode" 2 it only shows them (a tap closes); otherwise
 * each one can be ticked or unticked ("picselectlists" start ticked, at most "maxSelectCount") and
 * "完成" hands the ticked ones back through PicChooserResult.
 */
public class PicPreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * A missing currentMode also means view mode; any other value means edit mode.
     */
    public static final int MODE_VIEW = 2;

    private ArrayList<String> mPics;
    private ArrayList<String> mSelected;
    private int mType;
    private int mMode;
    private int mMaxCount;
    private ViewPager mPager;
    private TextView mIndexText;
    private ImageView mCheck;
    private Button mDoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        mPics = getIntent().getStringArrayListExtra("piclists");
        if (mPics == null) {
            mPics = new ArrayList<String>();
        }
        ArrayList<String> selected = getIntent().getStringArrayListExtra("picselectlists");
        // Works on its own list, so ticking never edits the list returned from the extras. A null
        // list becomes empty.
        mSelected = selected == null ? new ArrayList<String>() : new ArrayList<String>(selected);
        mType = getIntent().getIntExtra("type", 0);
        mMode = getIntent().getIntExtra("currentMode", MODE_VIEW);
        mMaxCount = getIntent().getIntExtra("maxSelectCount", PublisherConstants.MAX_SELECT_PIC_COUNT);

        mIndexText = (TextView) findViewById(R.id.tv_title);
        mCheck = (ImageView) findViewById(R.id.iv_pic_check);
        mDoneBtn = (Button) findViewById(R.id.btn_send);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCheck.setOnClickListener(this);
        mDoneBtn.setOnClickListener(this);
        // The tick and the done button are shown only in edit mode, so their click branches are
        // reachable only there.
        boolean edit = mMode != MODE_VIEW;
        mCheck.setVisibility(edit ? View.VISIBLE : View.GONE);
        mDoneBtn.setVisibility(edit ? View.VISIBLE : View.GONE);

        mPager = (ViewPager) findViewById(R.id.vp_pics);
        mPager.setAdapter(new PicPagerAdapter());
        mPager.addOnPageChangeListener(this);
        int position = getIntent().getIntExtra("position", 0);
        mPager.setCurrentItem(position);
        // Called directly because setCurrentItem does not notify the listener when the item is
        // already current, as with position 0.
        onPageSelected(position);
    }

    @Override
    public void onPageSelected(int position) {
        // The index is 1-based: position 2 of 5 pictures reads "3/5".
        mIndexText.setText((position + 1) + "/" + mPics.size());
        // With no pictures, position 0 is out of range, so the tick is left as it is.
        if (position < mPics.size()) {
            mCheck.setSelected(mSelected.contains(mPics.get(position)));
        }
        // Counted from mSelected, so after a tick it reads e.g. "完成(3/6)".
        mDoneBtn.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v == mCheck) {
            int position = mPager.getCurrentItem();
            // Nothing to tick when the pager is empty.
            if (position >= mPics.size()) {
                return;
            }
            String pic = mPics.get(position);
            if (mSelected.contains(pic)) {
                mSelected.remove(pic);
            } else if (mSelected.size() >= mMaxCount) {
                Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                mSelected.add(pic);
            }
            onPageSelected(position);
        } else if (v == mDoneBtn) {
            // Ticks go back in tick order, which can differ from mPics: a picture unticked and
            // ticked again moves to the end.
            PicChooserResult.getInstance().resetResult(mSelected);
            finish();
        } else {
            finish();
        }
    }

    private class PicPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh view that destroyItem removes. isViewFromObject works because
            // the view itself is the page key.
            ImageView image = new ImageView(PicPreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String pic = mPics.get(position);
            // With type 1 Glide gets the string as it is; any other type treats it as a file path.
            if (mType == 1) {
                Glide.with(PicPreviewActivity.this).load(pic).into(image);
            } else {
                Glide.with(PicPreviewActivity.this).load(new File(pic)).into(image);
            }
            // In edit mode the images get no click handler, so a tap on a picture does nothing.
            if (mMode == MODE_VIEW) {
                image.setOnClickListener(PicPreviewActivity.this);
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
