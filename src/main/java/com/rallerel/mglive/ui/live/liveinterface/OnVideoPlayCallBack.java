/*
 * Receives video events: resume, pause, and IMediaPlayer prepared and completion, plus an error
 * hook returning a boolean.
 */
package com.rallerel.mglive.ui.live.liveinterface;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放回调
 */
public interface OnVideoPlayCallBack {

	/**
     * 播放video
     */
    void onVideoResum();

    /**
     * 暂停video
     */
    void onVideoPuse();

    void onPrepared(IMediaPlayer mp);

    void onCompletion(IMediaPlayer mp);

    boolean onError();
}
