/*
 * Stand-in for the qupai SDK's camera surface controller
 * (com.duanqu.qupai.android.camera.CameraSurfaceController): where a camera draws on a surface.
 * Plain state.
 */
package com.duanqu.qupai.android.camera;

public class CameraSurfaceController {

    private boolean mVisible;
    private int mDisplayMethod;
    private int mWidth, mHeight;

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setDisplayMethod(int method) {
        mDisplayMethod = method;
    }

    public void setResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
