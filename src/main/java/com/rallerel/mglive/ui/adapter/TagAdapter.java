package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.data.star.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tag names (hot tags).
 */
public class TagAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<TagModel> mTags = new ArrayList<TagModel>();

    public TagAdapter(Context context) {
        mContext = context;
    }

    public void setTags(List<TagModel> tags) {
        mTags.clear();
        if (tags != null) {
            mTags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public TagModel getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_star_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tag_name)).setText(mTags.get(position).getName());
        return convertView;
    }
}
