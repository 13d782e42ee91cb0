/*
 * Shows a contest stage's scout ranking in the same item_act_rank rows the star ranking uses.
 * setScoutModels replaces the rows held by ItemsAdapter and redraws the list. getView writes each
 * scout's rank, photo, nickname, and scout value followed by "星探值".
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
import com.rallerel.mglive.data.act.ScoutModel;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.List;

/**
 * The scouts' ranking of a contest stage: rank, photo, name and scout value.
 */
public class ActSuoctRankAdapter extends ItemsAdapter<ScoutModel> {

    public ActSuoctRankAdapter(Context context) {
        super(context);
    }

    public void setScoutModels(List<ScoutModel> scoutModels) {
        setItems(scoutModels);
        // setItems does not notify by itself, so without this line the list would keep showing the
        // old scouts.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused without a holder, so each bind looks the child views up again and
        // overwrites all of them.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_act_rank, parent, false);
        }
        ScoutModel scout = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_rank)).setText(scout.getRank());
        // The photo gets GlideRoundTransform with height_25dp, the preload icon during loading and
        // default_icon on failure.
        Glide.with(mContext).load(scout.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(mContext, R.dimen.height_25dp))
                .into((ImageView) convertView.findViewById(R.id.iv_photo));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(scout.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_num)).setText(scout.getValue() + "星探值");
        return convertView;
    }
}
