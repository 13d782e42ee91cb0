/*
 * Opens the scanner camera in every onResume and closes it in onPause, so the camera is held only
 * while the screen is visible. The QrCamera callback onDecoded packs the text into the result
 * intent and closes the screen.
 */
package com.rallerel.mglive.ui.user;

import android.content.Intent;
import android.os.Bundle;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;

import device.QrCamera;

/**
 * 扫一扫: reads a QR code with the camera and hands its text back to the caller with result code
 * RESULT_QR_CODE (60) under QR_CODE_SCAN_KEY. The camera runs only while the screen is in front.
 */
public class QrCodeScanActivity extends BaseActionActivity implements QrCamera.Callback {

    public static final String QR_CODE_SCAN_KEY = "QR_CODE_SCAN_KEY";
    public static final int RESULT_QR_CODE = 60;

    /**
     * Null whenever the screen is paused.
     */
    private QrCamera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);
        setTitle(R.string.qr_scan_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = QrCamera.open(this);
    }

    @Override
    protected void onPause() {
        // Closed before super.onPause so the camera is freed as the screen leaves the front;
        // nulling it lets the next onResume open a fresh one.
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void onDecoded(String text) {
        Intent data = new Intent();
        data.putExtra(QR_CODE_SCAN_KEY, text);
        // A caller must check for 60, not RESULT_OK, to read the text.
        setResult(RESULT_QR_CODE, data);
        finish();
    }
}
