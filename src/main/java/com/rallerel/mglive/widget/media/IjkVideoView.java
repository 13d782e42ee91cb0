/*
 * Wraps one ijk media player at a time and tracks two states: mCurrentState, what the player has
 * reached, and mTargetState, what the caller last asked for. Calls that arrive while the player is
 * still preparing only record the request, as a target state or as mSeekWhenPrepared. The prepared
 * callback then seeks and starts as needed. stopPlayback keeps the position and drops the player,
 * so a later start builds a new player for the same path and resumes there. The attached
 * VideoController reads position, duration and playing state through this view.
 */
package com.rallerel.mglive.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view over an ijk player. setVideoPath opens a new player and prepares it; start, pause
 * and seekTo given before it is prepared are kept and applied once it is. start after stopPlayback
 * opens the path again and plays on from where it stopped. The VideoController set with
 * setController follows the player.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * Only ERROR, IDLE and PREPARING count as not playable in isInPlaybackState; in every other
     * state the player is called directly.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /** The player that plays on after enterBackground, until stopBackgroundPlay. */
    private static IMediaPlayer sBackgroundPlayer;

    private IMediaPlayer mMediaPlayer;
    private String mPath;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * Position in ms to apply once prepared; zero means no pending seek.
     */
    private long mSeekWhenPrepared;
    private VideoController mController;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public IjkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setController(VideoController controller) {
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A new path starts from the beginning, dropping any position kept by stopPlayback.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // release(false) keeps mTargetState, so a start requested before this reopen still takes
        // effect when the new player is prepared.
        release(false);
        if (mPath == null) {
            return;
        }
        IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The outside listener runs before the pending seek and start, so it sees the
                // player at its initial position.
                mCurrentState = STATE_PREPARED;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mSeekWhenPrepared != 0) {
                    // seekTo now finds a playable state, so it seeks directly and clears
                    // mSeekWhenPrepared.
                    seekTo(mSeekWhenPrepared);
                }
                if (mTargetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                if (mController != null) {
                    mController.updateProgress();
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mCurrentState = STATE_ERROR;
                mTargetState = STATE_ERROR;
                // The error counts as handled only when an outside listener is set and returns
                // true.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer = player;
        player.setDataSource(mPath);
        player.prepareAsync();
        // Until onPrepared fires, start, pause and seekTo only record what they were asked.
        mCurrentState = STATE_PREPARING;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        // With no player, after stopPlayback or release, a new one is opened for mPath; it is
        // still preparing, so only the target is set and onPrepared calls start again. E.g.
        // stopPlayback at 42000 ms, then start: the new player prepares, seeks to 42000 and plays.
        if (mMediaPlayer == null) {
            openVideo();
        }
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Pausing while preparing sets the target to PAUSED, so onPrepared will not start
        // playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * Before the player is prepared the position is kept and applied when it is.
     */
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Before preparation this reports the pending seek position, so a controller shows where
        // playback will resume.
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : (int) mSeekWhenPrepared;
    }

    public int getDuration() {
        // -1 marks the duration as unknown; VideoController then leaves the seek bar alone and
        // does not seek.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            // The position is saved before release so that start can resume from it.
            mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            // The target goes to IDLE, unlike release(false), so nothing restarts on its own; only
            // an explicit start reopens the path.
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Releases the player; with clearTargetState a later prepare no longer starts playing.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * This app has no background-play setting, so leaving a player screen stops its video.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /**
     * Hands the player over to play on without this view, until stopBackgroundPlay.
     */
    public void enterBackground() {
        // Any earlier background player is released first, so the static field holds at most one
        // player across all views.
        stopBackgroundPlay();
        sBackgroundPlayer = mMediaPlayer;
        // The player is handed over without being released, and mTargetState is left as it was; a
        // later start on this view opens a new player.
        mMediaPlayer = null;
        mCurrentState = STATE_IDLE;
    }

    public void stopBackgroundPlay() {
        if (sBackgroundPlayer != null) {
            sBackgroundPlayer.release();
            sBackgroundPlayer = null;
        }
    }
}
