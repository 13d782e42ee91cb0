/*
 * Stand-in for the qupai SDK's camera client (com.duanqu.qupai.android.camera.CameraClient), a
 * camera device: plain state (facing, zoom, torch, surfaces) and the callbacks in the device's
 * order - startPreview attaches the device then the session, stopPreview detaches the session
 * then the device, a camera switch re-attaches the session, a zoom change is a capture update.
 * No frames are produced.
 */
package com.duanqu.qupai.android.camera;

import android.hardware.Camera.CameraInfo;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class CameraClient {

    public interface Callback {
        void onDeviceAttach(CameraClient client);

        void onSessionAttach(CameraClient client);

        void onCaptureUpdate(CameraClient client);

        void onSessionDetach(CameraClient client);

        void onDeviceDetach(CameraClient client);
    }

    public interface OnErrorListener {
        void onError(CameraClient client, int error);
    }

    /** What draws the camera frames: a renderer or a render graph. */
    public interface RendererCallback {
    }

    /** Current zoom, 1 = none. */
    public float zoomRatio = 1f;

    private int mFacing = CameraInfo.CAMERA_FACING_BACK;
    private int mWidth, mHeight;
    private boolean mPreview, mSession, mLight;
    private Callback mCallback;
    private OnErrorListener mErrorListener;
    private RendererCallback mRenderer;
    private final SessionRequest mRequest = new SessionRequest();
    private final CameraCharacteristics mCharacteristics = new CameraCharacteristics();
    private final Map<SurfaceHolder, CameraSurfaceController> mSurfaces = new HashMap<SurfaceHolder, CameraSurfaceController>();

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setRendererCallback(RendererCallback renderer) {
        mRenderer = renderer;
    }

    public void setCameraFacing(int facing) {
        mFacing = facing;
    }

    public boolean isFrontCamera() {
        return mFacing == CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setContentSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public SessionRequest getSessionRequest() {
        return mRequest;
    }

    public CameraCharacteristics getCharacteristics() {
        return mCharacteristics;
    }

    public void startPreview() {
        if (mPreview) return;
        mPreview = true;
        if (mCallback != null) mCallback.onDeviceAttach(this);
        mSession = true;
        if (mCallback != null) mCallback.onSessionAttach(this);
    }

    public void stopPreview() {
        if (!mPreview) return;
        mSession = false;
        if (mCallback != null) mCallback.onSessionDetach(this);
        mPreview = false;
        mLight = false;
        if (mCallback != null) mCallback.onDeviceDetach(this);
    }

    public boolean hasSession() {
        return mSession;
    }

    /** Switches to the other camera; an open session is re-attached on it. */
    public void nextCamera() {
        boolean session = mSession;
        if (session) {
            mSession = false;
            if (mCallback != null) mCallback.onSessionDetach(this);
        }
        mFacing = isFrontCamera() ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
        zoomRatio = 1f;
        mLight = false;
        if (session) {
            mSession = true;
            if (mCallback != null) mCallback.onSessionAttach(this);
        }
    }

    /** Focus at a point in 0..1 of the frame; only with a session. */
    public boolean autoFocus(float x, float y, CameraSurfaceController surface) {
        return mSession;
    }

    public void setZoom(float ratio, Object tag) {
        if (ratio != zoomRatio) {
            zoomRatio = ratio;
            if (mCallback != null) mCallback.onCaptureUpdate(this);
        }
    }

    public boolean isLightOn() {
        return mLight;
    }

    /** Toggles the torch (the front camera has none). */
    public void turnLight() {
        mLight = !mLight && mSession && !isFrontCamera();
    }

    public CameraSurfaceController addSurface(SurfaceHolder holder) {
        CameraSurfaceController c = new CameraSurfaceController();
        mSurfaces.put(holder, c);
        return c;
    }

    public void removeSurface(SurfaceHolder holder) {
        mSurfaces.remove(holder);
    }

    public void onDestroy() {
        stopPreview();
        mSurfaces.clear();
        mCallback = null;
        mErrorListener = null;
        mRenderer = null;
    }
}
