/*
 * Adds one small view per page, each with the emoticon_dot background, and marks the current
 * page's view selected so the drawable can show it lit. setViewPager only registers for page
 * changes; InitUI must be called with the page count to create the dots.
 */
package com.rallerel.mglive.ui.discovery.publisher.emoticon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerel.mglive.R;

/**
 * One dot per emoticon page; the dot of the page shown is lit.
 */
public class EmoticonPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public EmoticonPageIndicator(Context context) {
        this(context, null);
    }

    public EmoticonPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
    }

    public void InitUI(int count) {
        removeAllViews();
        // Six density-independent pixels, rounded down; for example, density 3 gives 18 px dots
        // with 9 px margins on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.emoticon_dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Selects the first dot, whatever page the pager shows at that moment.
        onPageSelected(0);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position past the last dot leaves no dot selected.
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
