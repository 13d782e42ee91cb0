/*
 * Fills the star grid of one tag page with each star's nickname and photo in an
 * item_star_style_grid cell. setmStyleStarList replaces the rows without redrawing, so the caller
 * must notify afterwards.
 */
package com.rallerel.mglive.ui.adapter;

import android.support.v4.app.Fragment;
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
 * The grid of one tag page (StarStyleFragment): photo and name per star.
 */
public class AllStarStyleGridAdapter extends ItemsAdapter<StarModel> {

    private final Fragment mFragment;

    /**
     * fragment.getActivity() becomes mContext, so the fragment must already be attached to an
     * activity when the adapter is built.
     */
    public AllStarStyleGridAdapter(Fragment fragment) {
        super(fragment.getActivity());
        mFragment = fragment;
    }

    public void setmStyleStarList(List<StarModel> styleStarList) {
        setItems(styleStarList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_star_style_grid, parent, false);
        }
        // mItems.get throws for a position outside the rows, unlike getItem, which returns null.
        StarModel star = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_style_star_name)).setText(star.getNickName());
        // Loading through the fragment ties the image request to the fragment's lifecycle in
        // Glide.
        Glide.with(mFragment).load(star.getPhoto()).placeholder(R.drawable.default_icon_preload)
                .error(R.drawable.default_icon).into((ImageView) convertView.findViewById(R.id.iv_style_star_photo));
        return convertView;
    }
}
