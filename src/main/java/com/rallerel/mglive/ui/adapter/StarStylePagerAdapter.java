/*
 * Feeds a fragment pager one StarStyleFragment per StarStyleModel, passing each fragment its model
 * and the model's name.
 */
package com.rallerel.mglive.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rallerel.mglive.data.StarStyleModel;
import com.rallerel.mglive.ui.entertainer.StarStyleFragment;

import java.util.List;

/**
 * One StarStyleFragment page per tag of the all-stars page; the tag's name is the page title.
 * Pages are built anew on every notifyDataSetChanged, so new tag data always shows.
 */
public class StarStylePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until setStarStyleModels is called; getCount then reports 0, so no page or title is
     * asked for.
     */
    private List<StarStyleModel> mStarStyleModels;

    public StarStylePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setStarStyleModels(List<StarStyleModel> starStyleModels) {
        // Only stores the list; the pager sees it after the caller's notifyDataSetChanged.
        mStarStyleModels = starStyleModels;
    }

    @Override
    public Fragment getItem(int position) {
        StarStyleModel model = mStarStyleModels.get(position);
        StarStyleFragment fragment = StarStyleFragment.newInstance(model.getName(), "");
        fragment.setStarStyleModel(model);
        return fragment;
    }

    @Override
    public int getCount() {
        return mStarStyleModels == null ? 0 : mStarStyleModels.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mStarStyleModels.get(position).getName();
    }
}
