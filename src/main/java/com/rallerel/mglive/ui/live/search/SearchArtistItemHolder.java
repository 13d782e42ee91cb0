/*
 * Holds one artist row's child views so adapters look them up once per inflated row and reach them
 * through the row's tag afterwards.
 */
package com.rallerel.mglive.ui.live.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchArtistItemHolder {
    public View view;
    public ImageView avatar;    // 头像
    public TextView nickname;   // 昵称
    public TextView popularity; // 人气
    public TextView fansNum;    // 粉丝数
    public View followBtn;
    public View goIcon;
    public int position;        // 所在list中的位置
}
