/*
 * Pager adapter with two rank pages, both made together on the first setActIds. Until then
 * getCount is 0, so the pager shows no page. Each fragment gets the same HeightListener the
 * adapter was built with.
 */
package com.rallerel.mglive.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallerel.mglive.ui.act.ActStarRankFragment;
import com.rallerel.mglive.ui.act.ActSuoutRankFragment;
import com.rallerel.mglive.ui.act.HeightListener;

/**
 * The two rankings of a contest stage: stars (page 0) and scouts (page 1). The pages exist once the
 * stage's ids are known; each reports its height to the listener.
 */
public class ActRankPagerAdapter extends FragmentPagerAdapter {

    private final HeightListener mHeightListener;
    private ActStarRankFragment mStarRank;
    private ActSuoutRankFragment mScoutRank;

    public ActRankPagerAdapter(FragmentManager fm, HeightListener heightListener) {
        super(fm);
        mHeightListener = heightListener;
    }

    /**
     * Only the first call creates the pages. Later calls are ignored, even when they bring other
     * ids. notifyDataSetChanged makes the pager read the new count of 2.
     */
    public void setActIds(String actId, String stageId) {
        if (mStarRank == null) {
            mStarRank = ActStarRankFragment.newInstance(actId, stageId);
            mStarRank.setHeightListener(mHeightListener);
            mScoutRank = ActSuoutRankFragment.newInstance(actId, stageId);
            mScoutRank.setHeightListener(mHeightListener);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the scout page. The pager asks only for 0 and 1, because
        // getCount is 2.
        return position == 0 ? mStarRank : mScoutRank;
    }

    @Override
    public int getCount() {
        // The star page stands for both pages, since setActIds creates the two together.
        return mStarRank == null ? 0 : 2;
    }
}
