/*
 * Builds and shows a new two-item AlertDialog on each call to show and maps the outcome onto
 * PictureFromCallback. Item 0 goes to the album, any other item to the camera, and cancellation to
 * onNoBackgroundCallback. The callback must not be null, since every path calls it without a
 * check.
 */
package com.rallerel.mglive.ui.discovery.publisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks where a picture comes from: the album or the camera. Closing it without a choice is
 * reported as onNoBackgroundCallback.
 */
public class PictureFromDialog {

    public interface PictureFromCallback {
        void onNoBackgroundCallback();

        void onTakePictureFromAlbumCallback();

        void onOpenCameraCallback();
    }

    private final Activity mActivity;
    private final PictureFromCallback mCallback;

    public PictureFromDialog(Activity activity, PictureFromCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void show() {
        new AlertDialog.Builder(mActivity)
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an item dismisses the dialog without cancelling it, so exactly
                        // one callback fires.
                        if (which == 0) {
                            mCallback.onTakePictureFromAlbumCallback();
                        } else {
                            mCallback.onOpenCameraCallback();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs when the dialog is cancelled, such as by the back key, while it is
                        // cancelable as it is by default.
                        mCallback.onNoBackgroundCallback();
                    }
                })
                .show();
    }
}
