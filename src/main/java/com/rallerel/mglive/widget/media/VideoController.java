/*
 * Binds a screen's pause button, seek bar and two time labels to an IjkVideoView, which links
 * itself back through setController. updateProgress reads position, duration and playing state
 * from the view and writes them into the widgets. It runs on a repeating post while shown, after
 * each tap and seek, and when playback completes. The seek bar uses a fixed 0 to MAX scale mapped
 * linearly onto the duration, and mDragging keeps refreshes from moving the thumb during a drag.
 */
package com.rallerel.mglive.widget.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Drives a player screen's own pause button, seek bar and time labels for an IjkVideoView: while
 * shown it refreshes them once a second, the button plays and pauses (selected while paused), and
 * a drag on the seek bar seeks when released. The seek-bar listener hears when a drag starts and
 * ends.
 */
public class VideoController {

    /**
     * onTouchEnd comes after the seek has been issued and the widgets refreshed.
     */
    public interface onSeekBarTouch {
        void onTouchStart();

        void onTouchEnd();
    }

    /**
     * Seek bar range: one step is a thousandth of the duration, e.g. 120 ms of a two-minute video.
     */
    private static final int MAX = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IjkVideoView mPlayer;
    private View mPauseButton;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private boolean mShowing;
    private boolean mDragging;
    private onSeekBarTouch mSeekBarTouch;

    /**
     * Reposts itself only while mShowing; hide clears the flag and removes any pending post, so
     * the chain stops.
     */
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mShowing) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public VideoController(Context context) {
    }

    void setMediaPlayer(IjkVideoView player) {
        mPlayer = player;
    }

    public void setSeekBarTouchListener(onSeekBarTouch l) {
        mSeekBarTouch = l;
    }

    /**
     * Any widget may be null and is then skipped everywhere; the listeners exist only after this
     * call.
     */
    public void initControllerView(View pauseButton, SeekBar seekBar, TextView currentTime, TextView endTime) {
        mPauseButton = pauseButton;
        mSeekBar = seekBar;
        mCurrentTime = currentTime;
        mEndTime = endTime;
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlayer == null) {
                        return;
                    }
                    // Toggles on the view's live playing state; while preparing, isPlaying is
                    // false, so a tap calls start, which sets the target to playing.
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    } else {
                        mPlayer.start();
                    }
                    updateProgress();
                }
            });
        }
        if (mSeekBar != null) {
            mSeekBar.setMax(MAX);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mPlayer != null && mCurrentTime != null) {
                        // Shows the time under the thumb during a drag; the long cast keeps
                        // duration * progress from overflowing int.
                        mCurrentTime.setText(stringForTime((long) mPlayer.getDuration() * progress / MAX));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mDragging = true;
                    if (mSeekBarTouch != null) {
                        mSeekBarTouch.onTouchStart();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mDragging = false;
                    if (mPlayer != null && mPlayer.getDuration() > 0) {
                        // Progress 250 on a 120000 ms video seeks to 120000 * 250 / 1000 = 30000
                        // ms; nothing is sought while the duration is unknown.
                        mPlayer.seekTo((long) mPlayer.getDuration() * seekBar.getProgress() / MAX);
                    }
                    // Runs after mDragging is cleared, so the thumb and labels are refreshed from
                    // the player after the seek.
                    updateProgress();
                    if (mSeekBarTouch != null) {
                        mSeekBarTouch.onTouchEnd();
                    }
                }
            });
        }
    }

    public void show() {
        mShowing = true;
        setVisible(View.VISIBLE);
        // Removing first keeps repeated show calls from starting a second refresh chain.
        mHandler.removeCallbacks(mUpdate);
        mHandler.post(mUpdate);
    }

    public void hide() {
        mShowing = false;
        setVisible(View.INVISIBLE);
        mHandler.removeCallbacks(mUpdate);
    }

    public boolean isShowing() {
        return mShowing;
    }

    private void setVisible(int visibility) {
        for (View v : new View[]{mPauseButton, mSeekBar, mCurrentTime, mEndTime}) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    void updateProgress() {
        // Skipped during a drag so a refresh doesn't pull the thumb away from the user's finger.
        if (mPlayer == null || mDragging) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (mSeekBar != null && duration > 0) {
            // 30000 ms of 120000 gives 1000 * 30000 / 120000 = 250; the long math is needed past
            // about 35 minutes, where 1000 * position would exceed int.
            mSeekBar.setProgress((int) ((long) MAX * position / duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }
        if (mEndTime != null) {
            // An unknown duration (-1) is shown as 0:00.
            mEndTime.setText(stringForTime(Math.max(duration, 0)));
        }
        if (mPauseButton != null) {
            mPauseButton.setSelected(!mPlayer.isPlaying());
        }
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour up; 75000 ms gives "1:15".
     */
    static String stringForTime(long ms) {
        // 3725000 ms gives total 3725 s, so h 1, m 2, s 5 and "1:02:05"; leftover milliseconds are
        // dropped. Locale.US keeps the digits ASCII whatever the device locale.
        long total = ms / 1000;
        long s = total % 60, m = (total / 60) % 60, h = total / 3600;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
