/*
 * Stand-in for the qupai live SDK's push statistics (com.duanqu.qupai.live.LiveStreamStatus):
 * running totals since the push started. Plain holder.
 */
package com.duanqu.qupai.live;

public class LiveStreamStatus {

    private final long videoData, audioData, videoFrames, videoBuffers, videoDropped, videoDelay;

    public LiveStreamStatus(long videoData, long audioData, long videoFrames, long videoBuffers,
                            long videoDropped, long videoDelay) {
        this.videoData = videoData;
        this.audioData = audioData;
        this.videoFrames = videoFrames;
        this.videoBuffers = videoBuffers;
        this.videoDropped = videoDropped;
        this.videoDelay = videoDelay;
    }

    /** Video bytes sent. */
    public long getVideoData() {
        return videoData;
    }

    /** Audio bytes sent. */
    public long getAudioData() {
        return audioData;
    }

    /** Video frames sent. */
    public long getVideoFrameCount() {
        return videoFrames;
    }

    /** Video frames waiting in the send buffer. */
    public long getVideoBufferCount() {
        return videoBuffers;
    }

    /** Video frames dropped. */
    public long getVideoDroppedFrameCount() {
        return videoDropped;
    }

    /** Send delay, ms. */
    public long getVideoDelay() {
        return videoDelay;
    }
}
