package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;
import com.rallerel.mglive.data.act.StarActModel;
import com.rallerel.mglive.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * The entrants of a contest stage, in a row: photo and name.
 */
public class ActDetailStarAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<StarActModel> mStarActs = new ArrayList<StarActModel>();

    public ActDetailStarAdapter(Context context) {
        mContext = context;
    }

    public void setStarActs(List<StarActModel> starActs) {
        mStarActs.clear();
        if (starActs != null) {
            mStarActs.addAll(starActs);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStarActs.size();
    }

    @Override
    public StarActModel getItem(int position) {
        return mStarActs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_act_detail_star, parent, false);
        }
        StarActModel star = getItem(position);
        Glide.with(mContext).load(star.getPhoto())
                .placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon)
                .transform(new GlideRoundTransform(mContext, R.dimen.height_25dp))
                .into((ImageView) convertView.findViewById(R.id.iv_photo));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(star.getNickName());
        return convertView;
    }
}
