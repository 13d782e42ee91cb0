/*
 * Stand-in for what the qupai SDK's camera client reports about the device
 * (CameraClient.getCharacteristics()): a plain camera with exposure compensation -12..12.
 */
package com.duanqu.qupai.android.camera;

public class CameraCharacteristics {

    public int getMaxExposureCompensation() {
        return 12;
    }
}
