/*
 * Binds each TagModel's name into one text view per row, reusing recycled rows.
 */
package com.rallerel.mglive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.data.star.TagModel;

import java.util.List;

/**
 * A row of tag names (hot tags).
 */
public class TagAdapter extends ItemsAdapter<TagModel> {

    public TagAdapter(Context context) {
        super(context);
    }

    /**
     * Notifies after storing the tags so the list redraws with them.
     */
    public void setTags(List<TagModel> tags) {
        setItems(tags);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_star_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tag_name)).setText(mItems.get(position).getName());
        return convertView;
    }
}
