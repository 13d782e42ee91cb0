/*
 * Stand-in for the qupai live SDK's session (com.duanqu.qupai.live.LiveSession): a camera and a
 * pusher together. Plain: startLiveRecord starts a LiveRecorderManager on the URL fed by the
 * session's camera; switchCamera switches the camera.
 */
package com.duanqu.qupai.live;

import com.duanqu.qupai.android.camera.CameraClient;

public class LiveSession {

    private final CameraClient mCamera;
    private LiveRecorderManager mRecorder;

    public LiveSession(CameraClient camera) {
        mCamera = camera;
    }

    public CameraClient getCameraClient() {
        return mCamera;
    }

    public void startLiveRecord(String url, String format) {
        mRecorder = new LiveRecorderManager();
        mRecorder.init(url, format);
        mRecorder.addVideoStream().setInput(mCamera);
        mRecorder.addAudioStream();
        mRecorder.start();
    }

    public void switchCamera() {
        mCamera.nextCamera();
    }
}
