/*
 * Binds a RadioGroup to a list of fragments by position: the n-th RadioButton, counting only
 * RadioButton children, selects the n-th fragment. The constructor shows the initially checked
 * tab, or the first one, before registering itself as the group's listener. Every later check
 * change goes through onCheckedChanged to showTab, which runs one transaction that adds or shows
 * the chosen fragment and hides the rest. mCurrentIndex remembers the shown tab so that repeated
 * checks do nothing.
 */
package com.rallerel.mglive.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs made of a RadioGroup and fragments: the n-th RadioButton of the group shows the n-th
 * fragment in the container (the others are hidden, each added on first use). The first tab is
 * shown at once.
 */
public class FragmentTabManager implements RadioGroup.OnCheckedChangeListener {

    public interface OnTabChangedListener {
        void OnTabChanged(RadioGroup group, int checkedId, int fragmentIndex);
    }

    private final FragmentActivity mActivity;
    private final List<Fragment> mFragments;
    private final int mContainerId;
    private final RadioGroup mRadioGroup;
    private int mCurrentIndex = -1;
    private OnTabChangedListener mListener;

    public FragmentTabManager(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {
        mActivity = activity;
        mFragments = fragments;
        mContainerId = containerId;
        mRadioGroup = radioGroup;
        int index = indexOf(radioGroup.getCheckedRadioButtonId());
        // Button 0 is checked after showTab and before the listener is set, so checking it does
        // not start a second transaction.
        showTab(index < 0 ? 0 : index);
        if (index < 0) {
            ((RadioButton) radioAt(0)).setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = indexOf(checkedId);
        // RadioGroup reports -1 when it is cleared, and an id outside the group also maps to -1;
        // both are ignored.
        if (index < 0 || index == mCurrentIndex) {
            return;
        }
        showTab(index);
        if (mListener != null) {
            mListener.OnTabChanged(group, checkedId, index);
        }
    }

    private void showTab(int index) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (i == index) {
                // A fragment is added once and afterwards only hidden and shown, so its views and
                // state survive tab switches.
                if (fragment.isAdded()) {
                    ft.show(fragment);
                } else {
                    ft.add(mContainerId, fragment);
                }
            } else if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        // Commits even after the activity saved its state instead of throwing; such a change can
        // be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
        mCurrentIndex = index;
    }

    /** The position among the group's RadioButtons of the one with this id, or -1. */
    private int indexOf(int radioId) {
        // n counts only RadioButtons, so other children don't shift positions: with children
        // [button A, divider, button B], B's id gives 1.
        int n = 0;
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            View child = mRadioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() == radioId) {
                    return n;
                }
                n++;
            }
        }
        return -1;
    }

    private View radioAt(int index) {
        int n = 0;
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            View child = mRadioGroup.getChildAt(i);
            if (child instanceof RadioButton && n++ == index) {
                return child;
            }
        }
        return null;
    }
}
