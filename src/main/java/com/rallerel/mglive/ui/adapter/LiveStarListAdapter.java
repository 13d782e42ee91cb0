/*
 * Fills the strip of stars who are live right now, with each star's nickname and photo in an
 * item_live_star cell. setmLiveList replaces the rows without redrawing, so the caller must
 * notify.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.StarModel;

import java.util.List;

/**
 * The strip of stars who are live now (all-stars page): photo and name per cell.
 */
public class LiveStarListAdapter extends ItemsAdapter<StarModel> {

    public LiveStarListAdapter(Context context) {
        super(context);
    }

    public void setmLiveList(List<StarModel> liveList) {
        setItems(liveList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so child views are looked up on every bind and a recycled cell
            // gets both fields set again.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_star, parent, false);
        }
        StarModel star = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_live_star_name)).setText(star.getNickName());
        // The placeholder shows while loading, and default_icon if the load fails.
        Glide.with(mContext).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon).into((ImageView) convertView.findViewById(R.id.iv_live_star_photo));
        return convertView;
    }
}
