/*
 * Stand-in for the qupai SDK's base of camera view bindings
 * (com.duanqu.qupai.recorder.ACameraViewBinding): a view tied to a camera client (_Holder) that
 * gets the camera's callbacks through its CameraBindingManager; each does nothing unless overridden.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.live.CameraBindingManager;

public abstract class ACameraViewBinding implements CameraClient.Callback {

    protected final CameraClient _Holder;

    protected ACameraViewBinding(CameraBindingManager manager) {
        _Holder = manager.getCameraClient();
        manager.add(this);
    }

    @Override
    public void onDeviceAttach(CameraClient client) {
    }

    @Override
    public void onSessionAttach(CameraClient client) {
    }

    @Override
    public void onCaptureUpdate(CameraClient client) {
    }

    @Override
    public void onSessionDetach(CameraClient client) {
    }

    @Override
    public void onDeviceDetach(CameraClient client) {
    }
}
