/*
 * Keeps both pages as child fragments under fixed tags and switches with one transaction that
 * shows the target and hides mCurrent. The star home is added at creation; the all-stars page is
 * added only on the first check of its tab. The all-stars page is handed the root view, and the
 * star tab sets that root back to white. scollTop finds the current page's scroll view by id.
 */
package com.rallerel.mglive.ui.entertainer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseFragment;

/**
 * The follow tab of the main screen: the star home (StarNewFragment) and the all-stars overview
 * (AllStarFragment), switched by two tabs at the top; both stay alive and are shown or hidden.
 */
public class FollowFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG_STAR_NEW = "star_new";
    private static final String TAG_ALL_STAR = "all_star";

    private View mView;
    private StarNewFragment mStarNewFragment;
    private AllStarFragment mAllStarFragment;
    private Fragment mCurrent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_follow, container, false);
        // Looking up by tag reuses children the child manager restored, instead of adding a second
        // copy.
        mStarNewFragment = (StarNewFragment) getChildFragmentManager().findFragmentByTag(TAG_STAR_NEW);
        mAllStarFragment = (AllStarFragment) getChildFragmentManager().findFragmentByTag(TAG_ALL_STAR);
        if (mStarNewFragment == null) {
            mStarNewFragment = StarNewFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_follow_content, mStarNewFragment, TAG_STAR_NEW).commit();
        }
        // mCurrent starts as the star home, the page the first switch will hide.
        mCurrent = mStarNewFragment;
        ((RadioGroup) mView.findViewById(R.id.rg_follow_tabs)).setOnCheckedChangeListener(this);
        return mView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment next;
        // Any checked id other than rb_follow_all shows the star home.
        if (checkedId == R.id.rb_follow_all) {
            if (mAllStarFragment == null) {
                mAllStarFragment = AllStarFragment.newInstance("", "");
                // Handed the root view on every switch to this tab, before it is added or shown.
                mAllStarFragment.setView(mView);
                ft.add(R.id.fl_follow_content, mAllStarFragment, TAG_ALL_STAR);
            } else {
                mAllStarFragment.setView(mView);
                ft.show(mAllStarFragment);
            }
            next = mAllStarFragment;
        } else {
            // Sets the shared root back to white when returning to the star home.
            mView.setBackgroundColor(getResources().getColor(R.color.white));
            ft.show(mStarNewFragment);
            next = mStarNewFragment;
        }
        // Showing and then hiding the same page in one transaction would leave it hidden, so the
        // hide happens only on a real switch.
        if (mCurrent != next) {
            ft.hide(mCurrent);
        }
        mCurrent = next;
        ft.commit();
    }

    /**
     * Tapping the tab again: the shown page scrolls back to its top.
     */
    public void scollTop() {
        // Nothing to scroll before the page has a view.
        View page = mCurrent == null ? null : mCurrent.getView();
        if (page == null) {
            return;
        }
        // The two pages use different ids for their scroll views; a view of any other type is left
        // alone.
        View scroll = page.findViewById(mCurrent == mAllStarFragment ? R.id.scrollView : R.id.ptr_scroll_view);
        if (scroll instanceof PullToRefreshScrollView) {
            // The scroll goes to the inner ScrollView that holds the content.
            ScrollView inner = ((PullToRefreshScrollView) scroll).getRefreshableView();
            inner.smoothScrollTo(0, 0);
        }
    }
}
