/*
 * Stand-in for the qupai SDK's camera session settings (com.duanqu.qupai.android.camera.SessionRequest).
 */
package com.duanqu.qupai.android.camera;

public class SessionRequest {

    public int mExposureCompensation;
}
