/*
 * Adds no behaviour; both constructors pass straight through, and the one with attributes is what
 * layout inflation calls.
 */
package com.rallerel.mglive.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 应用里用的下拉刷新列表(与 PullToRefreshListView 相同，可在布局中直接使用)
 */
public class PullToRefreshListViewEx extends PullToRefreshListView {

    public PullToRefreshListViewEx(Context context) {
        super(context);
    }

    public PullToRefreshListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
