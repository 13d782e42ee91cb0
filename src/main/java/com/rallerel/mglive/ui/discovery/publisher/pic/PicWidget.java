/*
 * The whole grid is rebuilt from mSelectList on every change: setArrayList stores the capped list,
 * and ReBuildTableLayout drops all rows and creates fresh cells. The activity must implement
 * PictureFromDialog.PictureFromCallback, because the add cell casts it when tapped. The preview
 * opens in edit mode, so its ticks come back through PicChooserResult rather than into this list.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.ui.discovery.publisher.PictureFromDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture grid of the publisher: the chosen pictures (at most MAX_SELECT_PIC_COUNT), four to a
 * row, and a "+" cell while there is room. "+" asks album or camera (the activity is the dialog's
 * callback); a picture opens the preview, where it can be taken out again.
 */
public class PicWidget {

    private static final int COLUMNS = 4;

    private final Activity mActivity;
    private final TableLayout mTableLayout;
    /**
     * Never null. setArrayList replaces it rather than editing it.
     */
    private ArrayList<String> mSelectList = new ArrayList<String>();

    public PicWidget(Activity activity, TableLayout tableLayout) {
        mActivity = activity;
        mTableLayout = tableLayout;
    }

    /**
     * Returns the live list; changes to it show only after the next rebuild.
     */
    public ArrayList<String> getSelectArrayList() {
        return mSelectList;
    }

    /** Takes the pictures (beyond the limit they are dropped) and redraws the grid. */
    public void setArrayList(ArrayList<String> list) {
        mSelectList = new ArrayList<String>();
        if (list != null) {
            for (String path : list) {
                if (mSelectList.size() < PublisherConstants.MAX_SELECT_PIC_COUNT) {
                    mSelectList.add(path);
                }
            }
        }
        ReBuildTableLayout();
    }

    public void ReBuildTableLayout() {
        mTableLayout.removeAllViews();
        // Cell side is the screen width minus 40dp, split four ways: on a 1080px screen at density
        // 3, (1080 - 120) / 4 = 240px. The 4px margins on each side are added on top of this.
        int size = (mActivity.getResources().getDisplayMetrics().widthPixels
                - (int) (40 * mActivity.getResources().getDisplayMetrics().density)) / COLUMNS;
        // One extra cell for "+" is added only while below the limit. With a limit of 6: 3
        // pictures give 4 cells in one row, 4 give 5 cells over two rows, and 6 give 6 cells with
        // no "+".
        int cells = mSelectList.size() + (mSelectList.size() < PublisherConstants.MAX_SELECT_PIC_COUNT ? 1 : 0);
        TableRow row = null;
        for (int i = 0; i < cells; i++) {
            // row is always set at i == 0 before its first use, since 0 % COLUMNS is 0.
            if (i % COLUMNS == 0) {
                row = new TableRow(mActivity);
                mTableLayout.addView(row);
            }
            ImageView cell = new ImageView(mActivity);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            row.addView(cell, lp);
            if (i < mSelectList.size()) {
                Glide.with(mActivity).load(new File(mSelectList.get(i))).centerCrop().into(cell);
                // Copied into a final local so each listener keeps its own index.
                final int position = i;
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, PicPreviewActivity.class);
                        intent.putStringArrayListExtra("piclists", mSelectList);
                        intent.putStringArrayListExtra("picselectlists", mSelectList);
                        intent.putExtra("type", 0);
                        intent.putExtra("position", position);
                        // Mode 1 is not MODE_VIEW, so the preview allows unticking and can send
                        // its ticks back.
                        intent.putExtra("currentMode", 1);
                        intent.putExtra("maxSelectCount", PublisherConstants.MAX_SELECT_PIC_COUNT);
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                // There is at most one add cell per rebuild, so this id is never repeated.
                cell.setId(R.id.publisher_pic_add);
                cell.setImageResource(R.drawable.publisher_pic_add);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PictureFromDialog(mActivity, (PictureFromDialog.PictureFromCallback) mActivity).show();
                    }
                });
            }
        }
    }
}
