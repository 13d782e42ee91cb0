/*
 * View helpers with no shared state: the Activity's content root, dp-to-pixel conversion, and a
 * fixed ListView height summed from its adapter's rows, for a list placed inside a scrolling
 * parent.
 */
package com.rallerel.mglive.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面工具：根视图、dp 换算、让 ListView 在 ScrollView 里按内容撑开
 */
public class UIUtil {

    /** Activity 内容区的根视图(android.R.id.content) */
    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. For example, 7 dp at density 1.5
        // is 10.5, which gives 11.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 按所有条目和分隔线的高度设置 ListView 的高度 */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Each row is measured with no limit in either direction, so it takes its own wanted
            // size rather than one bound to the list's width.
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Dividers sit only between rows. Three rows of 40 px with a 2 px divider give 124 px, and
        // an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
