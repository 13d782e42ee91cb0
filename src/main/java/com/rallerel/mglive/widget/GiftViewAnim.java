/*
 * Plays one gift fly-in per call. startGiftViewAnim builds a vertical layout holding a
 * Glide-loaded image and a text, adds it to the container, and runs one animation set on it. The
 * set moves and grows the view for two thirds of DURATION, then fades it over the last third. When
 * the set ends the view is taken out of the container, so several calls can overlap, each with its
 * own view. getAnimDuration lets callers space further gifts by the same time.
 */
package com.rallerel.mglive.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallerel.mglive.R;

/**
 * The fly-in of a sent gift: the gift's picture with a text under it flies from one point of the
 * screen to another, grows, fades and is taken away again. The views are laid over the given
 * container, which should be a FrameLayout (or a view group that lets children overlap).
 */
public class GiftViewAnim {

    /** How long one fly-in takes, in ms. */
    private static final int DURATION = 1500;

    private final Context mContext;
    private final ViewGroup mContainer;

    public GiftViewAnim(Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;
    }

    public int getAnimDuration() {
        return DURATION;
    }

    public void startGiftViewAnim(String image, String text, int fromX, int toX, int fromY, int toY) {
        final LinearLayout view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        // size is the image's side in pixels. It is also used to centre the image on the end
        // point.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.height_50dp);
        ImageView iv = new ImageView(mContext);
        view.addView(iv, new LinearLayout.LayoutParams(size, size));
        Glide.with(mContext).load(image).into(iv);
        TextView tv = new TextView(mContext);
        tv.setTextColor(0xffff7919);
        tv.setText(text);
        view.addView(tv);
        mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // With false, each animation keeps its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        // ABSOLUTE values are pixel offsets from the view's place in the container, which is the
        // top-left for plain layout params in a FrameLayout. The end point is shifted up and left
        // by half the image, so the image's centre lands on (toX, toY).
        TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX - size / 2,
                Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY - size / 2);
        // With DURATION 1500, moving and growing take 1000 ms, and the fade runs from 1000 ms to
        // 1500 ms.
        move.setDuration(DURATION * 2 / 3);
        // The view grows to 1.5 times its size about its own centre, so it spreads evenly on all
        // sides.
        ScaleAnimation grow = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(DURATION * 2 / 3);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(DURATION * 2 / 3);
        fade.setDuration(DURATION / 3);
        set.addAnimation(move);
        set.addAnimation(grow);
        set.addAnimation(fade);
        // Fill-after keeps the faded end state until removal, so the view does not flash back to
        // its start.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted rather than done inside the callback, so the view leaves the
                // container after the drawing pass that ended the animation.
                mContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        view.clearAnimation();
                        mContainer.removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
        view.setVisibility(View.VISIBLE);
    }
}
