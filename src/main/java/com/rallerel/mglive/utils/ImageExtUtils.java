/*
 * Starts a gallery pick or a camera capture and routes the result to a listener through a headless
 * Fragment, which is found by tag or added to the activity before startActivityForResult. The
 * fragment keeps one pending request code and callback. Its onActivityResult matches the code,
 * clears the callback and calls it once. Each public method then turns the raw result into success
 * or cancel.
 */
package com.rallerel.mglive.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 从相册选图、用相机拍照。结果不经过调用方的 onActivityResult：
 * 由挂在 Activity 上的一个无界面 Fragment 接收后交给监听器。
 */
public class ImageExtUtils {
    private static final String TAG_RESULT_FRAGMENT = "ImageExtUtils.result";

    public interface OnChooseImageListener {
        void onChosen(Uri imageUri);

        void onCanceled();
    }

    public interface OnCaptureImageByCameraListener {
        void onSuccess(String filePath);

        void onCanceled();
    }

    public static void chooseImage(Activity activity, int requestCode, final OnChooseImageListener listener) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The listener is invoked without a null check, so callers must pass one.
        ResultFragment fragment = attach(activity);
        fragment.start(intent, requestCode, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Success needs RESULT_OK and a non-null data Uri; anything else, including
                // backing out of the picker, becomes onCanceled.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    listener.onChosen(data.getData());
                } else {
                    listener.onCanceled();
                }
            }
        });
    }

    public static void captureImageByCamera(Activity activity, final String destFilePath, int requestCode, final OnCaptureImageByCameraListener listener) {
        File file = new File(destFilePath);
        if (file.getParentFile() != null) {
            // The parent directory is created so the camera app can write the image to
            // destFilePath.
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ResultFragment fragment = attach(activity);
        fragment.start(intent, requestCode, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // Success is judged by the file existing at destFilePath, not by the returned
                // Intent, because the image is written to the EXTRA_OUTPUT location.
                if (resultCode == Activity.RESULT_OK && new File(destFilePath).exists()) {
                    listener.onSuccess(destFilePath);
                } else {
                    listener.onCanceled();
                }
            }
        });
    }

    private static ResultFragment attach(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG_RESULT_FRAGMENT);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG_RESULT_FRAGMENT).commitAllowingStateLoss();
            // Executing the add immediately attaches the fragment before start() calls
            // startActivityForResult, which needs an attached fragment. commitAllowingStateLoss
            // lets the add go through even after the activity has saved its state.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    /** 无界面 Fragment：发起 startActivityForResult 并把结果交给回调 */
    public static class ResultFragment extends Fragment {
        private int mRequestCode;
        private ResultCallback mCallback;

        /**
         * A second start before the first result arrives replaces the stored code and callback, so
         * only the latest request gets called back.
         */
        void start(Intent intent, int requestCode, ResultCallback callback) {
            mRequestCode = requestCode;
            mCallback = callback;
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == mRequestCode && mCallback != null) {
                ResultCallback callback = mCallback;
                // The callback is cleared before it is invoked, so a repeated delivery does
                // nothing. It also means a new request started from inside the callback keeps its
                // own callback instead of having it wiped afterwards.
                mCallback = null;
                callback.onResult(resultCode, data);
            }
        }
    }
}
