/*
 * Stand-in for the qupai SDK's camera view glue (com.duanqu.qupai.live.CameraBindingManager): holds
 * a camera client and passes its callbacks on to every view binding made with it.
 */
package com.duanqu.qupai.live;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.recorder.ACameraViewBinding;

import java.util.ArrayList;
import java.util.List;

public class CameraBindingManager implements CameraClient.Callback {

    private final CameraClient mClient;
    private final List<ACameraViewBinding> mBindings = new ArrayList<ACameraViewBinding>();

    public CameraBindingManager(CameraClient client) {
        mClient = client;
        client.setCallback(this);
    }

    public CameraClient getCameraClient() {
        return mClient;
    }

    public void add(ACameraViewBinding binding) {
        mBindings.add(binding);
    }

    @Override
    public void onDeviceAttach(CameraClient client) {
        for (ACameraViewBinding b : mBindings) b.onDeviceAttach(client);
    }

    @Override
    public void onSessionAttach(CameraClient client) {
        for (ACameraViewBinding b : mBindings) b.onSessionAttach(client);
    }

    @Override
    public void onCaptureUpdate(CameraClient client) {
        for (ACameraViewBinding b : mBindings) b.onCaptureUpdate(client);
    }

    @Override
    public void onSessionDetach(CameraClient client) {
        for (ACameraViewBinding b : mBindings) b.onSessionDetach(client);
    }

    @Override
    public void onDeviceDetach(CameraClient client) {
        for (ACameraViewBinding b : mBindings) b.onDeviceDetach(client);
    }
}
