/*
 * Holds one search result row's views; SearchVideoAdapter keeps it in the row's tag so recycled
 * rows skip view lookups.
 */
package com.rallerel.mglive.ui.live.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 点播视频Holder
 *
 */
public class SearchVideoItemHolder {
    public int position;
    public View view;
    public ImageView cover;
    public View liveIcon;
    public TextView duration;
    public TextView title;
    public TextView time;

}
