/*
 * Queues chat tips and runs them one at a time as a single-line label that slides linearly across
 * a container. displayView adds to the queue and starts the first tip; each label's animation end
 * removes it and starts the next, so mShowing is the only label on screen. onPause removes the
 * running label and drops the queue, while onResume only lifts the pause, so only tips sent later
 * run. Every call touches views, so all belong on the main thread.
 */
package com.rallerel.mglive.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.data.live.ChatData;

import java.util.LinkedList;

/**
 * Shows shout-gift tips one after another in a strip, each running right to left across the
 * screen width. While paused nothing runs and the waiting tips are dropped.
 */
public class LiveMsgView {

    /** How long one tip takes to cross the screen, in ms. */
    public static final long CROSS_MS = 8000;

    private final Activity mActivity;
    private final int mWidth;
    private final FrameLayout mContainer;
    /**
     * Tips waiting while another runs, taken first in, first out.
     */
    private final LinkedList<ChatData> mQueue = new LinkedList<ChatData>();
    /**
     * The label now running, or null; the next tip starts only while this is null.
     */
    private TextView mShowing;
    private boolean mPaused;

    public LiveMsgView(Activity activity, int width, FrameLayout container) {
        mActivity = activity;
        mWidth = width;
        mContainer = container;
    }

    public void displayView(ChatData data) {
        if (data == null || mPaused) {
            return;
        }
        mQueue.add(data);
        // If a label is already running, this tip waits until that label's end callback starts it.
        if (mShowing == null) {
            showNext();
        }
    }

    private void showNext() {
        ChatData data = mQueue.poll();
        if (data == null || mPaused) {
            return;
        }
        final TextView tv = new TextView(mActivity);
        tv.setSingleLine(true);
        tv.setTextColor(mActivity.getResources().getColor(R.color.live_msg_text));
        tv.setBackgroundResource(R.drawable.live_msg_bg);
        tv.setText(data.getTip());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mContainer.addView(tv, lp);
        mContainer.setVisibility(View.VISIBLE);
        mShowing = tv;
        // A spec of 0 means unspecified, so the label gets its natural width before any layout,
        // which the end point below needs.
        tv.measure(0, 0);
        // From the container's right edge to fully past its left: with mWidth 1080 and a 300 px
        // label it moves from x 1080 to x -300, 1380 px in 8 s.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, mWidth, Animation.ABSOLUTE,
                -tv.getMeasuredWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        ta.setDuration(CROSS_MS);
        ta.setInterpolator(new LinearInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted, so it runs after the current drawing pass rather than inside
                // the animation callback.
                mContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        mContainer.removeView(tv);
                        // If onPause already removed this label, mShowing no longer matches it and
                        // no next tip is started.
                        if (mShowing == tv) {
                            mShowing = null;
                            showNext();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tv.startAnimation(ta);
    }

    public void onPause() {
        mPaused = true;
        mQueue.clear();
        if (mShowing != null) {
            mShowing.clearAnimation();
            mContainer.removeView(mShowing);
            mShowing = null;
        }
    }

    public void onResume() {
        mPaused = false;
    }
}
