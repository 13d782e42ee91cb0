/*
 * Creates a throwaway label on each call and places it by hand just above the source view in the
 * root's overlay. It then rises and fades at the same time, and is removed when the animation
 * ends.
 */
package com.rallerel.mglive.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The "+1 人气" that rises from a tapped follow button and fades: drawn in the overlay of the
 * given root, so the root's own layout is not touched.
 */
public class PersonValueAnim {

    private static final long DURATION = 800;

    private final Context mContext;
    private final ViewGroup mRoot;

    public PersonValueAnim(Context context, ViewGroup root) {
        mContext = context;
        mRoot = root;
    }

    public void startPersonValueAnim(View from) {
        final TextView text = new TextView(mContext);
        text.setText("+1 人气");
        text.setTextColor(Color.parseColor("#FF4A7D"));
        text.setTextSize(14);
        // Overlay children get no layout pass, so the label is measured and laid out by hand here.
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] root = new int[2];
        int[] at = new int[2];
        mRoot.getLocationInWindow(root);
        from.getLocationInWindow(at);
        // Window positions become root-relative, and the label is centred over the view: a view at
        // x 300 in a root at x 0, with view width 100 and label width 60, gives left 320.
        int left = at[0] - root[0] + (from.getWidth() - text.getMeasuredWidth()) / 2;
        int top = at[1] - root[1] - text.getMeasuredHeight();
        text.layout(left, top, left + text.getMeasuredWidth(), top + text.getMeasuredHeight());
        mRoot.getOverlay().add(text);

        AnimatorSet set = new AnimatorSet();
        // Rises twice its own height while going from opaque to clear over 800 ms.
        set.playTogether(ObjectAnimator.ofFloat(text, "translationY", 0, -2 * text.getMeasuredHeight()),
                ObjectAnimator.ofFloat(text, "alpha", 1f, 0f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRoot.getOverlay().remove(text);
            }
        });
        set.start();
    }
}
