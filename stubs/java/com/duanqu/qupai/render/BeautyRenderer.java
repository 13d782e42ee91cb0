/*
 * Stand-in for the qupai SDK's beauty renderer (com.duanqu.qupai.render.BeautyRenderer), a GL
 * renderer for a camera preview with skin smoothing. Plain: keeps on/off and the degree.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;

import com.duanqu.qupai.android.camera.CameraClient;

public class BeautyRenderer implements CameraClient.RendererCallback {

    private boolean mBeautyOn;
    private int mProgress;

    public BeautyRenderer(AssetManager assets) {
    }

    public void setBeautyOn(boolean on) {
        mBeautyOn = on;
    }

    public void updateProgress(int progress) {
        mProgress = progress;
    }
}
