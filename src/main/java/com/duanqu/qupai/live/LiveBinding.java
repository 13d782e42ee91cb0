/*
 * Starts a live recording to the given URL in FLV format once the camera session attaches, and
 * registers as the camera client's error listener. Clearing the URL after the first start keeps
 * later attaches from starting it again.
 */
package com.duanqu.qupai.live;

import android.util.Log;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.recorder.ACameraViewBinding;

public class LiveBinding extends ACameraViewBinding implements CameraClient.OnErrorListener{

    private final static String TAG = "LiveBinding";
    private LiveSession mLiveSession;
    private String mUrl;

    /**
     * The session must already have a camera client, because the listener is registered at once.
     */
    public LiveBinding(CameraBindingManager context,LiveSession session,String path) {
        super(context);
        this.mUrl = path;
        this.mLiveSession = session;
        mLiveSession.getCameraClient().setOnErrorListener( this);
    }


    @Override
    public void onSessionAttach(CameraClient client) {
        if(mUrl != null){
            Log.i(TAG, "YYL4 Start assets.live record!");
            mLiveSession.startLiveRecord(mUrl, "flv");
            mUrl = null;
        }
    }

    @Override
    public void onError(CameraClient client, int error) {

    }
}
