/*
 * A FrameLayout that holds only a history title bar with its share icon hidden. The bar spans
 * Constant.sRealWidth, is 44dp tall, and sits below the status bar through a top margin of the
 * status bar height.
 */
package com.rallerel.mglive.ui.discovery;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseBar;
import com.rallerel.mglive.common.Constant;

public class NormalHistory extends FrameLayout {

    BaseBar mBar;

    public NormalHistory(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mBar = new BaseBar(getContext(), "历史记录");
        FrameLayout.LayoutParams mBarLP = new FrameLayout.LayoutParams(
                Constant.sRealWidth, getResources().getDimensionPixelSize(
                R.dimen.height_44dp));
        mBarLP.topMargin = Constant.getStatusBarHeight(getContext());
        mBar.mShareIcon.setVisibility(View.GONE);
        addView(mBar, mBarLP);
    }
}
