/*
 * Builds its four children in code, all in one FrameLayout, so each view sits by its gravity. Back
 * is at the left and the title is centred; the share icon and the text button are both at the
 * right with the same margin. The two right-hand views overlap, and the text button, added last,
 * draws above the icon once it is made visible. Callers change the public views directly, and
 * nothing here hides the icon when the text button is shown.
 */
package com.rallerel.mglive.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.mglive.R;

/**
 * A title bar drawn over full-screen pages: back on the left (closes the activity), the title in
 * the middle, and on the right a share icon (mShareIcon) or a text button (mTvRight, hidden until
 * used). Sizes follow the 750-wide design (Constant.toPix).
 */
public class BaseBar extends FrameLayout {

    public TextView mTitle;
    public ImageView mShareIcon;
    public TextView mTvRight;
    public TextView mBack;

    public BaseBar(Context context, String title) {
        super(context);
        init();
        // Set after init, since mTitle exists only once init has run.
        mTitle.setText(title);
    }

    /**
     * Used when inflated from XML; the caller then sets the title through mTitle.
     */
    public BaseBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBack = new TextView(getContext());
        mBack.setText(R.string.base_action_back);
        mBack.setTextColor(Color.WHITE);
        // Text sizes are raw pixels scaled from the design: for example, 30 on a 1080-wide screen
        // is 30 * 1080 / 750 = 43 px.
        mBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(30));
        mBack.setGravity(Gravity.CENTER_VERTICAL);
        // Full height makes the clickable back area span the whole bar vertically.
        FrameLayout.LayoutParams backLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backLP.leftMargin = Constant.toPix(30);
        addView(mBack, backLP);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context, back does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        mTitle = new TextView(getContext());
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(36));
        // A single line, so a long title stays in the centre row instead of wrapping.
        mTitle.setSingleLine(true);
        FrameLayout.LayoutParams titleLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLP.gravity = Gravity.CENTER;
        addView(mTitle, titleLP);

        mShareIcon = new ImageView(getContext());
        mShareIcon.setImageResource(R.drawable.base_bar_share);
        // A fixed 44-unit square, which is 63 px on a 1080-wide screen (47520 / 750, rounded
        // down).
        FrameLayout.LayoutParams shareLP = new FrameLayout.LayoutParams(Constant.toPix(44), Constant.toPix(44));
        shareLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        shareLP.rightMargin = Constant.toPix(30);
        addView(mShareIcon, shareLP);

        mTvRight = new TextView(getContext());
        mTvRight.setTextColor(Color.WHITE);
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, Constant.toPix(30));
        // Hidden until a page sets its text and shows it.
        mTvRight.setVisibility(View.GONE);
        FrameLayout.LayoutParams rightLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        rightLP.rightMargin = Constant.toPix(30);
        addView(mTvRight, rightLP);
    }
}
