/*
 * List adapter for a row of contest entrants, built on ItemsAdapter, which provides mContext,
 * setItems and getItem. A new list goes in through setStarActs, and getView then draws each entry
 * from it.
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
import com.rallerel.mglive.data.act.StarActModel;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.List;

/**
 * The entrants of a contest stage, in a row: photo and name.
 */
public class ActDetailStarAdapter extends ItemsAdapter<StarActModel> {

    public ActDetailStarAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the items and tells the list to redraw at once, so the caller needs no second call.
     */
    public void setStarActs(List<StarActModel> starActs) {
        setItems(starActs);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is handed in. Every value is set again on
        // each call, so a recycled row never keeps the last entrant's photo or name.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_act_detail_star, parent, false);
        }
        StarActModel star = getItem(position);
        // Shows the preload image while loading and the default icon if the load fails, and rounds
        // the corners using the height_25dp dimension.
        Glide.with(mContext).load(star.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(mContext, R.dimen.height_25dp))
                .into((ImageView) convertView.findViewById(R.id.iv_photo));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(star.getNickName());
        return convertView;
    }
}
