/*
 * Shows a contest stage's star ranking as list rows. setStarActModels replaces the rows held by
 * ItemsAdapter and redraws the list. getView fills one item_act_rank row per star with its rank,
 * photo, nickname, and vote count followed by "票".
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
 * The stars' ranking of a contest stage: rank, photo, name and votes.
 */
public class ActStarRankAdapter extends ItemsAdapter<StarActModel> {

    public ActStarRankAdapter(Context context) {
        super(context);
    }

    public void setStarActModels(List<StarActModel> starActModels) {
        setItems(starActModels);
        // setItems only changes the list, so this notify is what makes the list redraw.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its previous star, so every field below is set again on each
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_act_rank, parent, false);
        }
        StarActModel star = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_rank)).setText(star.getRank());
        // GlideRoundTransform is given height_25dp; default_icon_preload shows while the photo
        // loads and default_icon if the load fails.
        Glide.with(mContext).load(star.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(mContext, R.dimen.height_25dp))
                .into((ImageView) convertView.findViewById(R.id.iv_photo));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(star.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_num)).setText(star.getVote() + "票");
        return convertView;
    }
}
