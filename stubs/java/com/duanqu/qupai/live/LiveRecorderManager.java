/*
 * Stand-in for the qupai live SDK's stream pusher (com.duanqu.qupai.live.LiveRecorderManager): an
 * encoder plus an RTMP/FLV push client. Plain: nothing is sent. Status codes come on the main
 * thread in the pusher's order - start: 1 (connecting) then 2 (connected); reconnect: 1, 2;
 * stop: 4 (closed). release() drops pending and later callbacks. The statistics grow with the
 * time pushed at the streams' frame rate and bit rates, with no frame dropped.
 */
package com.duanqu.qupai.live;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class LiveRecorderManager {

    public interface OnStatusCallback {
        void onNetworkStatusChange(int event);
    }

    public interface OnNetWorkBusyListener {
        void onNetWorkBusy();
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<LiveVideoStream> mVideo = new ArrayList<LiveVideoStream>();
    private final List<LiveAudioStream> mAudio = new ArrayList<LiveAudioStream>();
    private OnStatusCallback mStatusCallback;
    private OnNetWorkBusyListener mBusyListener;
    private String mUrl, mFormat;
    private int mThreshold;
    private long mStartedAt = -1, mPushedMs;

    public void init(String url, String format) {
        mUrl = url;
        mFormat = format;
    }

    public void setNetworkThreshHold(int percent) {
        mThreshold = percent;
    }

    public LiveVideoStream addVideoStream() {
        LiveVideoStream s = new LiveVideoStream();
        mVideo.add(s);
        return s;
    }

    public LiveAudioStream addAudioStream() {
        LiveAudioStream s = new LiveAudioStream();
        mAudio.add(s);
        return s;
    }

    public void setOnStatusCallback(OnStatusCallback callback) {
        mStatusCallback = callback;
    }

    public void setOnNetWorkBusyListener(OnNetWorkBusyListener listener) {
        mBusyListener = listener;
    }

    public void start() {
        mStartedAt = SystemClock.uptimeMillis();
        status(1);
        status(2);
    }

    public void reconnect() {
        status(1);
        status(2);
    }

    public void stop() {
        if (mStartedAt >= 0) {
            mPushedMs += SystemClock.uptimeMillis() - mStartedAt;
            mStartedAt = -1;
        }
        status(4);
    }

    public void release() {
        mMain.removeCallbacksAndMessages(null);
        mStatusCallback = null;
        mBusyListener = null;
    }

    public LiveStreamStatus getLiveStreamStatus() {
        long ms = mPushedMs + (mStartedAt >= 0 ? SystemClock.uptimeMillis() - mStartedAt : 0);
        long vData = 0, aData = 0, frames = 0;
        for (LiveVideoStream v : mVideo) {
            vData += (long) v.bitRate * ms / 8000;
            frames += (long) v.fps * ms / 1000;
        }
        for (LiveAudioStream a : mAudio) {
            aData += (long) a.bitRate * ms / 8000;
        }
        return new LiveStreamStatus(vData, aData, frames, 0, 0, 0);
    }

    private void status(final int event) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusCallback != null) mStatusCallback.onNetworkStatusChange(event);
            }
        });
    }
}
