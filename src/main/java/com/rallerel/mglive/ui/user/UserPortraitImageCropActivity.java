/*
 * Lets the user crop a chosen picture for a portrait and hands the result back to the screen that
 * started it. Callers start it through one of two static helpers, passing either a file path or a
 * content Uri and the file the crop is written to. The image is loaded only at the crop layout's
 * first pre-draw. Confirm writes the crop and returns RESULT_OK with a success flag and both
 * paths, while cancel just finishes, so the caller receives Android's default RESULT_CANCELED.
 */
package com.rallerel.mglive.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.widget.imagecrop.ImageCropLayout;

public class UserPortraitImageCropActivity extends BaseActionActivity {

    private ImageCropLayout mImageCropLayout;
    private String mSrcFileUri;

    /**
     * Start portrait crop activity.
     */
    public static void startPortraitCropActivity(Context ctx, int requestCode, String srcImagePath, String dstLocalFilePath) {
        // ctx must be an Activity, because the result comes back to it through
        // startActivityForResult; any other Context makes the cast throw.
        Activity activity = (Activity) ctx;
        Intent intent = new Intent(activity, UserPortraitImageCropActivity.class);
        intent.putExtra("src_image_path", srcImagePath);
        intent.putExtra("dst_image_path", dstLocalFilePath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Start portrait crop activity.
     */
    public static void startPortraitCropActivity(Context ctx, int requestCode, Uri srcImageUri, String dstLocalFilePath) {
        Activity activity = (Activity) ctx;
        Intent intent = new Intent(activity, UserPortraitImageCropActivity.class);
        intent.putExtra("src_image_uri", srcImageUri);
        intent.putExtra("dst_image_path", dstLocalFilePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("头像裁剪");
        setContentView(R.layout.activity_user_portrait_crop);
        mImageCropLayout = (ImageCropLayout) findViewById(R.id.image_crop_view);

        // Loading waits for the first pre-draw so the crop layout already has its measured size;
        // the listener removes itself so this runs once, and returning false skips that frame.
        mImageCropLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mImageCropLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                initImage();
                return false;
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm_crop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                UserPortraitImageCropActivity.this.cropImage(intent.getStringExtra("dst_image_path"));
            }
        });
    }

    private void initImage() {
        Intent intent = getIntent();
        mSrcFileUri = intent.getStringExtra("src_image_path");
        // A non-empty path wins over the Uri, and mSrcFileUri keeps whichever one was used as a
        // string.
        if (!TextUtils.isEmpty(mSrcFileUri)) {
            mImageCropLayout.setImagePath(mSrcFileUri);
        } else {
            Uri uri = intent.getParcelableExtra("src_image_uri");
            if (null != uri) {
                mSrcFileUri = uri.toString();
                mImageCropLayout.setImagePath(uri);
            }
        }
    }

    private void cropImage(String dstPath) {
        boolean srcDone = mImageCropLayout.cropImage(dstPath);

        Intent data = new Intent();
        data.putExtra("is_success", srcDone);
        data.putExtra("dst_image_path", dstPath);
        data.putExtra("src_image_uri", mSrcFileUri);
        // RESULT_OK is set even when cropping fails, so callers must read is_success.
        setResult(RESULT_OK, data);
        finish();
    }
}
