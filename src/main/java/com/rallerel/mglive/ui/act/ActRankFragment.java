/*
 * Hosts two ranking pages for an activity in a ViewPager, switched by two buttons whose selected
 * state follows the current page. The root view starts hidden and becomes visible once setActIds
 * passes the activity and stage ids on to the pager adapter. Child pages report their measured
 * content height through HeightListener. The pager's height is then raised to the largest value
 * reported so far, so it fits the longest page.
 */
package com.rallerel.mglive.ui.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;
import com.rallerel.mglive.ui.adapter.ActRankPagerAdapter;

/**
 * 活动榜单
 */
public class ActRankFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, HeightListener {

    private ViewPager mRankViewPage;
    private Button mStarRank;
    private Button mScoutRank;
    private View mView;
    /**
     * Null until onCreateView runs. setActIds checks it, so ids given before that are dropped
     * rather than queued.
     */
    private ActRankPagerAdapter mPageAdapter;

    public ActRankFragment() {
    }

    public static ActRankFragment newInstance() {
        Bundle args = new Bundle();
        ActRankFragment fragment = new ActRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_act_rank, container, false);
        initUI(mView);
        return mView;
    }

    private void initUI(View view){
        mStarRank = (Button) view.findViewById(R.id.btn_star);
        mScoutRank = (Button) view.findViewById(R.id.btn_scout);
        // Page 0 is current when the pager is first set up, so the first button starts selected;
        // onPageSelected keeps the pair in step after that.
        mStarRank.setSelected(true);
        mStarRank.setOnClickListener(this);
        mScoutRank.setOnClickListener(this);

        mRankViewPage = (ViewPager) view.findViewById(R.id.vp_rank);
        mRankViewPage.addOnPageChangeListener(this);
        // This fragment is passed as the HeightListener, so the rank pages can report their
        // content height to it. The pages are this fragment's children, so they live and are
        // restored with it.
        mPageAdapter = new ActRankPagerAdapter(getChildFragmentManager(), this);
        mRankViewPage.setAdapter(mPageAdapter);
        mPageAdapter.notifyDataSetChanged();

        // Stays hidden until setActIds is called, so without ids no ranking is shown.
        mView.setVisibility(View.GONE);
    }

    /**
     * Pages that the child manager restores (the activity recreated) were not made by the adapter,
     * so they get this fragment as their height listener here.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        if (childFragment instanceof ActStarRankFragment)
            ((ActStarRankFragment) childFragment).setHeightListener(this);
        else if (childFragment instanceof ActSuoutRankFragment)
            ((ActSuoutRankFragment) childFragment).setHeightListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_star:
                // btn_star maps to page 0 and btn_scout to page 1; the check skips the call when
                // that page is already showing.
                if (mRankViewPage.getCurrentItem() != 0)
                    mRankViewPage.setCurrentItem(0);
                break;
            case R.id.btn_scout:
                if (mRankViewPage.getCurrentItem() != 1)
                    mRankViewPage.setCurrentItem(1);
                break;
        }
    }

    public void setActIds(String actId, String stageId){
        if (mView != null)
            mView.setVisibility(View.VISIBLE);

        if (mPageAdapter != null)
            mPageAdapter.setActIds(actId, stageId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every position other than 0 is treated as the second page, which matches the two
        // buttons.
        if (position == 0){
            mStarRank.setSelected(true);
            mScoutRank.setSelected(false);
        }else {
            mStarRank.setSelected(false);
            mScoutRank.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void changeHeight(int maxHeiht) {
        if (mRankViewPage != null){
            // The cast requires the ViewPager's parent in fragment_act_rank to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRankViewPage.getLayoutParams();
            int currentHeight = params.height;
            // Height only grows: with 300 set, a report of 500 sets 500, and a later report of 200
            // leaves 500. MATCH_PARENT and WRAP_CONTENT are negative, so the first positive report
            // always replaces them.
            if (currentHeight < maxHeiht){
                params.height = maxHeiht;
                mRankViewPage.setLayoutParams(params);
            }
        }
    }
}
