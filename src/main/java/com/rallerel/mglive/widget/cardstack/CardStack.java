/*
 * Keeps up to three adapter cards on screen, each in its own frame, and only the top frame takes
 * touch. setAdapter registers an observer, and refresh rebuilds only the frames whose card
 * changed. A drag ends in slideBack or in discardTop, which flies the frame out, raises mIndex,
 * refreshes and then notifies the listener. Call setContentResource before setAdapter, because
 * frames are built in the first refresh.
 */
package com.rallerel.mglive.widget.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of swipeable cards. The adapter gives the card views; each is put inside a frame inflated
 * from the content resource. The top card follows the finger: a tap reports topCardTapped, a
 * release asks the listener's swipeEnd whether the swipe discards the card. A discarded card flies
 * out and the listener hears discarded(new index, direction); a kept card slides back.
 * Adapters whose cards play something implement CardPlayer: the card on top is played, the others
 * stopped.
 */
public class CardStack extends RelativeLayout {

    /**
     * Told which card is on top (play) and which leaves the top or the screen is paused (stop).
     */
    public interface CardPlayer {
        void play(View card, int index);

        void stop(View card, int index);
    }

    /** Cards shown at once: the top one and those peeking below it. */
    private static final int STACK_SIZE = 3;

    private CardEventListener mListener;
    private ArrayAdapter<?> mAdapter;
    private int mContentResource;
    /**
     * Adapter position of the top card; reset by setAdapter and raised by one for each discarded
     * card.
     */
    private int mIndex = 0;
    /** Card frames from the top (0) down. */
    private final List<View> mFrames = new ArrayList<View>();
    /**
     * The card view inside each frame, in the same order as mFrames; refresh compares these with
     * the adapter's current views to decide which frames to keep.
     */
    private final List<View> mCards = new ArrayList<View>();
    /** The card views already made by the adapter, by position, so a card keeps its state. */
    private final List<View> mMade = new ArrayList<View>();
    /**
     * The card last told to play, so the matching stop can be sent when the top changes or the
     * screen stops.
     */
    private View mPlaying;
    /**
     * Set by onStart and cleared by onDestroy; together with mAutoPlay it decides whether refresh
     * plays the top card.
     */
    private boolean mStarted;
    private boolean mAutoPlay = true;

    /**
     * Raw screen coordinates of the touch down, so the offset is not skewed as the card itself
     * moves.
     */
    private float mDownX, mDownY;
    private boolean mDragging;
    /**
     * True while a card slides back or flies out: touches are swallowed and refresh returns early
     * while frames are moving.
     */
    private boolean mAnimating;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public CardStack(Context context) {
        this(context, null);
    }

    public CardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** With false, nothing plays until onStart. */
    protected void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setListener(CardEventListener listener) {
        mListener = listener;
    }

    public void setContentResource(int res) {
        mContentResource = res;
    }

    /**
     * The adapter must not be null. The cache is cleared so that views from the old adapter are
     * never offered to the new one as convert views, and the stack restarts at position 0.
     */
    public void setAdapter(ArrayAdapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mIndex = 0;
        mMade.clear();
        mAdapter.registerDataSetObserver(mObserver);
        refresh();
    }

    /** The adapter position of the card on top. */
    public int getCurrIndex() {
        return mIndex;
    }

    /** Starts playing the card on top. */
    public void onStart() {
        mStarted = true;
        playTop();
    }

    /**
     * Plays only after onStart; onStop leaves mStarted set, so stopping and then resuming plays
     * the top card again.
     */
    public void onResume() {
        if (mStarted) {
            playTop();
        }
    }

    /** Stops the card on top; a second call does nothing more. */
    public void onStop() {
        stopPlaying();
    }

    public void onDestroy() {
        stopPlaying();
        mStarted = false;
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
    }

    private View cardAt(int position) {
        // Pads the cache with nulls up to the position: asking for 5 with two views cached adds
        // four nulls. The cached view goes back to getView as its convert view, so an adapter that
        // reuses it returns the same object and the card keeps its state.
        while (mMade.size() <= position) {
            mMade.add(null);
        }
        View card = mMade.get(position);
        card = mAdapter.getView(position, card, this);
        mMade.set(position, card);
        return card;
    }

    /**
     * Brings the frames in line with the adapter: frames whose card is still the right one stay
     * (a card that plays keeps playing), the rest are made again, lower cards below the top one.
     */
    private void refresh() {
        if (mAdapter == null || mAnimating) {
            return;
        }
        // Up to three cards from mIndex: with 10 items and mIndex 9 this is 1, and an index past
        // the end gives 0.
        int count = Math.max(0, Math.min(STACK_SIZE, mAdapter.getCount() - mIndex));
        int keep = 0;
        // Keeps the longest run of frames, from the top down, whose card is the very view the
        // adapter returns now; each check also calls getView for that position.
        while (keep < mFrames.size() && keep < count && cardAt(mIndex + keep) == mCards.get(keep)) {
            keep++;
        }
        // Frames below that run are removed from the bottom up, and their cards are taken out so
        // the views can be placed again.
        while (mFrames.size() > keep) {
            View frame = mFrames.remove(mFrames.size() - 1);
            mCards.remove(mCards.size() - 1);
            contentOf(frame).removeAllViews();
            removeView(frame);
        }
        for (int i = keep; i < count; i++) {
            View frame = mContentResource != 0
                    ? LayoutInflater.from(getContext()).inflate(mContentResource, this, false)
                    : new android.widget.FrameLayout(getContext());
            View card = cardAt(mIndex + i);
            // A cached card may still sit in an old frame, and a view can have only one parent.
            if (card.getParent() != null) {
                ((ViewGroup) card.getParent()).removeView(card);
            }
            contentOf(frame).addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Inflating with this as the root but without attaching gives the frame its XML size,
            // which is copied into RelativeLayout params; a plain FrameLayout frame gets full
            // width and wrapped height.
            ViewGroup.LayoutParams xml = frame.getLayoutParams();
            frame.setLayoutParams(new LayoutParams(xml != null ? xml.width : LayoutParams.MATCH_PARENT,
                    xml != null ? xml.height : LayoutParams.WRAP_CONTENT));
            // Below all the frames already there.
            addView(frame, 0);
            mFrames.add(frame);
            mCards.add(card);
        }
        for (int i = 0; i < mFrames.size(); i++) {
            LayoutParams lp = (LayoutParams) mFrames.get(i).getLayoutParams();
            // Each step of depth moves a frame 12 dp lower and makes it 5% smaller, so depth 2
            // sits 24 dp down at 0.9 scale. Only the top frame gets the touch listener.
            lp.topMargin = depthMargin(i);
            mFrames.get(i).setLayoutParams(lp);
            mFrames.get(i).setScaleX(depthScale(i));
            mFrames.get(i).setScaleY(depthScale(i));
            mFrames.get(i).setOnTouchListener(i == 0 ? mTouchListener : null);
        }
        if (mAutoPlay || mStarted) {
            playTop();
        }
    }

    /** Each card below the top one peeks out a little lower and smaller. */
    private int depthMargin(int depth) {
        return dp(12) * depth;
    }

    private float depthScale(int depth) {
        return 1f - 0.05f * depth;
    }

    private ViewGroup contentOf(View frame) {
        View content = frame.findViewById(com.rallerel.mglive.R.id.card_content_frame);
        // Without a card_content_frame inside, the frame itself holds the card, so the content
        // layout's root must then be a ViewGroup.
        return content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) frame;
    }

    private void playTop() {
        View top = mCards.isEmpty() ? null : mCards.get(0);
        // The same top card is told to play again, for example after an adapter change; a new top
        // first stops the old one. With no cards, the old one is stopped and mPlaying becomes
        // null.
        if (top == mPlaying) {
            if (top != null && mAdapter instanceof CardPlayer) {
                ((CardPlayer) mAdapter).play(top, mIndex);
            }
            return;
        }
        stopPlaying();
        if (top != null && mAdapter instanceof CardPlayer) {
            ((CardPlayer) mAdapter).play(top, mIndex);
        }
        mPlaying = top;
    }

    private void stopPlaying() {
        if (mPlaying != null && mAdapter instanceof CardPlayer) {
            // The position is looked up in the cache and is -1 when the card is not there, for
            // example after setAdapter cleared the cache.
            int position = mMade.indexOf(mPlaying);
            ((CardPlayer) mAdapter).stop(mPlaying, position);
        }
        mPlaying = null;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 0 right, 1 down, 2 left, 3 up: the side the card was moved towards. */
    private static int sectionOf(float dx, float dy) {
        // Ties go to the horizontal side: dx 30, dy -30 gives 0, and dx -10, dy -40 gives 3.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx >= 0 ? 0 : 2;
        }
        return dy >= 0 ? 1 : 3;
    }

    private final OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mAnimating) {
                return true;
            }
            float dx = event.getRawX() - mDownX;
            float dy = event.getRawY() - mDownY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDragging = false;
                    // Returning true on down is what makes the rest of the gesture arrive here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // swipeStart fires once per gesture, when the finger first passes the touch
                    // slop.
                    if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                        mDragging = true;
                        if (mListener != null) {
                            mListener.swipeStart(sectionOf(dx, dy), (float) Math.hypot(dx, dy));
                        }
                    }
                    if (mDragging) {
                        v.setTranslationX(dx);
                        v.setTranslationY(dy);
                        // Tilts the card one degree per 40 px, so 200 px to the right gives 5°.
                        v.setRotation(dx / 40f);
                        if (mListener != null) {
                            mListener.swipeContinue(sectionOf(dx, dy), dx, dy);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Without a drag, an up counts as a tap and a cancel does nothing.
                    if (!mDragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
                            mListener.topCardTapped();
                        }
                        return true;
                    }
                    mDragging = false;
                    float distance = (float) Math.hypot(dx, dy);
                    // With no listener, the card always slides back.
                    if (mListener != null && mListener.swipeEnd(sectionOf(dx, dy), distance)) {
                        discardTop(sectionOf(dx, dy), dx, dy);
                    } else {
                        slideBack(v);
                    }
                    return true;
            }
            return false;
        }
    };

    /** Moves the top card back to its place. */
    private void slideBack(final View v) {
        mAnimating = true;
        v.animate().translationX(0).translationY(0).rotation(0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // ViewPropertyAnimator keeps its listener for later animations of the same
                        // view, so it is cleared here.
                        v.animate().setListener(null);
                        mAnimating = false;
                    }
                });
    }

    /**
     * Throws the top card out on the side it was moved to; the cards below move up a place (their
     * margins animated) and the next card comes on top.
     */
    private void discardTop(final int direction, float dx, float dy) {
        if (mFrames.isEmpty()) {
            return;
        }
        final View top = mFrames.get(0);
        // The direction is normalised by a length of at least 1, so a zero offset never divides by
        // zero.
        double len = Math.max(1, Math.hypot(dx, dy));
        // Far enough to leave the screen: 1080 by 1920 px at density 3 gives 2 × 1920 + 1200 =
        // 5040 px along the swipe.
        int far = Math.max(getWidth(), getHeight()) * 2 + dp(400);
        stopPlaying();
        mAnimating = true;
        top.animate().translationX((float) (dx / len * far)).translationY((float) (dy / len * far))
                .setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        top.animate().setListener(null);
                        contentOf(top).removeAllViews();
                        removeView(top);
                        mFrames.remove(0);
                        mCards.remove(0);
                        mIndex++;
                        for (int i = 0; i < mFrames.size(); i++) {
                            moveToDepth(mFrames.get(i), i);
                        }
                        // Cleared before refresh, which would otherwise return at once; refresh
                        // adds the next bottom card and plays the new top, and the listener hears
                        // afterwards, with the index already raised.
                        mAnimating = false;
                        refresh();
                        if (mListener != null) {
                            mListener.discarded(mIndex, direction);
                        }
                    }
                });
    }

    private void moveToDepth(final View frame, int depth) {
        LayoutParams from = (LayoutParams) frame.getLayoutParams();
        // The start is a copy of the frame's current params and the end differs only in top
        // margin; the evaluator's values are applied on each frame while the scale animates over
        // the same 200 ms.
        LayoutParams to = new LayoutParams(from);
        to.topMargin = depthMargin(depth);
        ValueAnimator animator = ValueAnimator.ofObject(new RelativeLayoutParamsEvaluator(), from, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frame.setLayoutParams((LayoutParams) animation.getAnimatedValue());
            }
        });
        animator.start();
        frame.animate().scaleX(depthScale(depth)).scaleY(depthScale(depth)).setDuration(200);
    }
}
