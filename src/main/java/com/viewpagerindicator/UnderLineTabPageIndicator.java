/*
 * Tabs are TextViews in one horizontal LinearLayout inside the scroll view. notifyDataSetChanged
 * rebuilds them from the adapter; select marks one, centres it and redraws; onDraw paints the line
 * from mCurrentPage and mPageOffset. The pager drives it as an OnPageChangeListener:
 * onPageScrolled slides the line between two tabs and onPageSelected settles it. The background
 * and fix-width setters rebuild the tabs because both are applied only when a tab is made.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's own tab indicator (the served viewpagerindicator has none like it): one text tab per
 * page title of a ViewPager, the current tab selected, and a line under it that follows the
 * pager's scrolling. Tabs may share the width equally (fix width); the line may be narrower than
 * its tab (line width, centred).
 */
public class UnderLineTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private int mTextBackground;
    private boolean mFixWidth;
    private int mLineWidth;
    private int mLineHeight;
    private int mCurrentPage;
    private float mPageOffset;

    public UnderLineTabPageIndicator(Context context) {
        this(context, null);
    }

    public UnderLineTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fills the viewport so that with fix width the weighted tabs stretch to the full width
        // instead of shrinking to their text.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is turned off, and the underline is drawn there.
        setWillNotDraw(false);
        mLinePaint.setColor(0xFFFF4A7D);
        // Two density-independent pixels in pixels, e.g. 6 px at density 3.
        mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextBackground(int resId) {
        mTextBackground = resId;
        notifyDataSetChanged();
    }

    public void setFixWidth(boolean fixWidth) {
        mFixWidth = fixWidth;
        notifyDataSetChanged();
    }

    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
        // The line width is read only in onDraw, so a redraw is enough.
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        if (mViewPager != null) {
            // Detaches from an earlier pager so its scrolling no longer moves this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        // Builds the tabs first so the select below finds them; a start position past the
        // adapter's count is skipped and the pager's current item stays.
        notifyDataSetChanged();
        PagerAdapter adapter = view.getAdapter();
        if (adapter != null && initialPosition < adapter.getCount()) {
            view.setCurrentItem(initialPosition);
            select(initialPosition);
        }
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            if (mTextBackground != 0) {
                tab.setBackgroundResource(mTextBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the tab's selection and the line follow through
                    // onPageSelected.
                    mViewPager.setCurrentItem(index);
                }
            });
            LinearLayout.LayoutParams lp = mFixWidth
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabLayout.addView(tab, lp);
        }
        // Clamps the pager's item into the tab range: with three tabs and item 5 it selects 2;
        // with no tabs max(0, -1) gives 0 and select finds no child.
        select(Math.min(mViewPager.getCurrentItem(), Math.max(0, adapter.getCount() - 1)));
        requestLayout();
    }

    private void select(int position) {
        mCurrentPage = position;
        // Clears a half-done swipe so the line sits wholly under the chosen tab.
        mPageOffset = 0;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setSelected(i == position);
        }
        View tab = mTabLayout.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a tab at left 300, 100 wide, in a 500-wide view scrolls to 300 -
            // 200 = 100.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabLayout.getChildAt(mCurrentPage);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabLayout.getChildAt(mCurrentPage + 1);
        // During a swipe the line slides toward the next tab: from 0..100 toward a next tab at
        // 100..260 with offset 0.5 gives 50..180.
        if (next != null && mPageOffset > 0) {
            left += (next.getLeft() - left) * mPageOffset;
            right += (next.getRight() - right) * mPageOffset;
        }
        // A line width narrower than the span is centred in it, e.g. 40 within 50..180 gives
        // 95..135; zero, or a width at least the span, keeps the full span.
        if (mLineWidth > 0 && mLineWidth < right - left) {
            float centre = (left + right) / 2;
            left = centre - mLineWidth / 2f;
            right = centre + mLineWidth / 2f;
        }
        canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mLinePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, the pager reports the left page of the visible pair, so mCurrentPage may
        // differ from the selected tab until onPageSelected.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
