/*
 * Plain stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), a native (FFmpeg)
 * media player: a device that can't run here. It decodes nothing; it keeps the player's state and
 * clock and gives the callbacks in the order a player gives them, on the thread that created it:
 * prepareAsync -> onPrepared, then onInfo(MEDIA_INFO_VIDEO_RENDERING_START) once started, and
 * onCompletion when the clock reaches the duration. A VOD source lasts DURATION_MS; a live source
 * (rtmp:// or a path with "/live/") has no duration and never completes. A source that is empty or
 * has no scheme the player knows fails with onError(MEDIA_ERROR_IO) instead of preparing.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class IjkMediaPlayer implements IMediaPlayer {

    /** How long a VOD source plays, in ms. */
    public static final long DURATION_MS = 60000;

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, COMPLETED = 5, ERROR = -1, END = -2;

    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private String mPath;
    private int mState = IDLE;
    private boolean mLive;
    private long mPosition;
    private long mStartedAt;
    private boolean mRenderingStarted;
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnInfoListener mOnInfo;

    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            if (mState == STARTED) {
                mPosition = DURATION_MS;
                mState = COMPLETED;
                if (mOnCompletion != null) {
                    mOnCompletion.onCompletion(IjkMediaPlayer.this);
                }
            }
        }
    };

    public static void loadLibrariesOnce(Object libLoader) {
        // nothing native to load
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) {
        mPath = path;
        mLive = path != null && (path.startsWith("rtmp://") || path.contains("/live/"));
    }

    @Override
    public void prepareAsync() {
        mState = PREPARING;
        final boolean ok = mPath != null && mPath.matches("(?i)(https?|rtmp|rtsp|file)://.+|/.+");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != PREPARING) {
                    return;
                }
                if (ok) {
                    mState = PREPARED;
                    if (mOnPrepared != null) {
                        mOnPrepared.onPrepared(IjkMediaPlayer.this);
                    }
                } else {
                    mState = ERROR;
                    if (mOnError != null) {
                        mOnError.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                    }
                }
            }
        });
    }

    @Override
    public void start() {
        if (mState == PREPARED || mState == PAUSED || mState == COMPLETED) {
            if (mState == COMPLETED) {
                mPosition = 0;
            }
            mState = STARTED;
            mStartedAt = SystemClock.uptimeMillis();
            if (!mRenderingStarted) {
                mRenderingStarted = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnInfo != null && mState == STARTED) {
                            mOnInfo.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                    }
                });
            }
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mComplete);
        if (!mLive) {
            mHandler.postDelayed(mComplete, Math.max(0, DURATION_MS - mPosition));
        }
    }

    @Override
    public void pause() {
        if (mState == STARTED) {
            mPosition = getCurrentPosition();
            mState = PAUSED;
            mHandler.removeCallbacks(mComplete);
        }
    }

    @Override
    public void stop() {
        if (mState == STARTED || mState == PAUSED || mState == PREPARED || mState == COMPLETED) {
            mPosition = getCurrentPosition();
            mState = IDLE;
        }
        mHandler.removeCallbacks(mComplete);
    }

    @Override
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mState = END;
    }

    @Override
    public void seekTo(long msec) {
        if (mLive) {
            return;
        }
        mPosition = Math.max(0, Math.min(msec, DURATION_MS));
        if (mState == STARTED) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mState == STARTED) {
            long p = mPosition + SystemClock.uptimeMillis() - mStartedAt;
            return mLive ? p : Math.min(p, DURATION_MS);
        }
        return mPosition;
    }

    @Override
    public long getDuration() {
        return mLive || mState == IDLE || mState == PREPARING || mState == ERROR ? 0 : DURATION_MS;
    }

    @Override
    public boolean isPlaying() {
        return mState == STARTED;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPrepared = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletion = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnError = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mOnInfo = l;
    }
}
