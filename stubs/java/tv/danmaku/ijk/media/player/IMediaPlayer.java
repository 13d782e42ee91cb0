/*
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player), the player interface the
 * app's IjkVideoView and its listeners use. The real one wraps a native decoder; see IjkMediaPlayer.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    int MEDIA_ERROR_UNKNOWN = 1;
    int MEDIA_ERROR_IO = -1004;

    /**
     * No checked exceptions are declared here, unlike ijkplayer, whose setDataSource declares
     * IOException, so callers need not catch it.
     */
    void setDataSource(String path);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void setOnPreparedListener(OnPreparedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnInfoListener(OnInfoListener l);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
