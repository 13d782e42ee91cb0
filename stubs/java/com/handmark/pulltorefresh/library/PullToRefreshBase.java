/* Replacement (stubs/) for the handmark PullToRefresh library's base view, in this app's variant
 * (onRefreshComplete() returns how long the header takes to hide). A vertical layout: a header
 * shown while pulling down or refreshing, the refreshable view, and a footer for pull-up. Pulling
 * past the threshold and letting go calls the refresh listener. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Only four of the library's modes are here; MANUAL_REFRESH_ONLY is missing.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Time the header or footer takes to hide after a refresh (ms). */
    static final long HIDE_DURATION = 325;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mThreshold;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mFromEnd;

    private float mDownY;
    private boolean mDragging;
    private boolean mDragFromEnd;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // The library's attributes, such as ptrMode, are not read here; only the refreshable view
        // gets attrs.
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mThreshold = (int) (60 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = makeIndicator(context);
        mFooter = makeIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mHeader, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Each indicator is a plain centred TextView whose height follows the pull. The library
     * instead uses loading layouts with an image and labels, and moves them by scrolling the whole
     * view.
     */
    private static TextView makeIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /** The view that scrolls and is refreshed (a ListView, a ScrollView...). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first line, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last line, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Children from a layout file go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable view is not a ViewGroup");
        }
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing header (the footer when only pull-up is allowed) and calls the listener. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * doScroll is ignored here. In the library, false starts the refresh without scrolling the
     * header into view.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            startRefreshing(mMode == Mode.PULL_FROM_END);
        }
    }

    /**
     * Ends a refresh: hides the header or footer.
     *
     * @return how long the hiding takes (ms), 0 when no refresh was showing
     */
    public final long onRefreshComplete() {
        if (!mRefreshing) {
            return 0;
        }
        mRefreshing = false;
        // The indicator snaps to zero height after the delay, instead of sliding away as it does
        // in the library.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing && !mDragging) {
                    setIndicatorHeight(mHeader, 0);
                    setIndicatorHeight(mFooter, 0);
                }
            }
        }, HIDE_DURATION);
        return HIDE_DURATION;
    }

    private void startRefreshing(boolean fromEnd) {
        mRefreshing = true;
        mFromEnd = fromEnd;
        TextView indicator = fromEnd ? mFooter : mHeader;
        indicator.setText(fromEnd ? "正在加载..." : "正在刷新...");
        setIndicatorHeight(indicator, mThreshold);
        post(new Runnable() {
            @Override
            public void run() {
                callRefreshListener();
            }
        });
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mFromEnd) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void setIndicatorHeight(View indicator, int height) {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            indicator.setLayoutParams(lp);
            indicator.setVisibility(height == 0 ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mMode.permitsStart() && isReadyForPullStart()) {
                    mDragging = true;
                    mDragFromEnd = false;
                } else if (dy < -mTouchSlop && mMode.permitsEnd() && isReadyForPullEnd()) {
                    mDragging = true;
                    mDragFromEnd = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED && !mRefreshing;
        }
        // Half of the finger's travel, as a rubber band.
        int pulled = (int) Math.max(0, (mDragFromEnd ? mDownY - ev.getY() : ev.getY() - mDownY) / 2);
        TextView indicator = mDragFromEnd ? mFooter : mHeader;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setIndicatorHeight(indicator, pulled);
                indicator.setText(pulled >= mThreshold ? "松开刷新" : (mDragFromEnd ? "上拉加载更多" : "下拉刷新"));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (pulled >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing(mDragFromEnd);
                } else {
                    setIndicatorHeight(indicator, 0);
                }
                return true;
            default:
                return true;
        }
    }
}
