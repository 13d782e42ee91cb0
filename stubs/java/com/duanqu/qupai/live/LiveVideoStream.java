/*
 * Stand-in for the qupai live SDK's video track (com.duanqu.qupai.live.LiveVideoStream): a video
 * encoder fed by a camera. Plain: keeps its settings.
 */
package com.duanqu.qupai.live;

import com.duanqu.qupai.android.camera.CameraClient;

public class LiveVideoStream {

    int width, height, bitRate, fps, iFrameInterval, minBitRate, maxBitRate;
    boolean mirrored, encoding = true;
    CameraClient input;

    public void init(int width, int height, int bitRate, int fps, int iFrameInterval) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.fps = fps;
        this.iFrameInterval = iFrameInterval;
    }

    public void setInput(CameraClient client) {
        input = client;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setBitRateRange(int min, int max) {
        minBitRate = min;
        maxBitRate = max;
    }

    public void stopMediaCodec() {
        encoding = false;
    }

    public void startMediaCodec() {
        encoding = true;
    }
}
