/*
 * Uploads a recorded video file and then registers it with the server. onCreate reads the file
 * path from the intent, creates the Ali upload manager and requests upload credentials. A publish
 * click runs upload(), which checks the file, login, the isUpload flag and the credentials, then
 * uploadAli sends the file on a worker thread under a new fileKey. The upload manager calls back
 * with progress, success, failure or an expired token. Success posts the file details to the save
 * endpoint, and an expired token fetches fresh credentials that onSucceed uses to resume the
 * running upload.
 */
package com.rallerel.mglive.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.VideoUploadData;
import com.rallerel.mglive.ui.user.upload.UploadRegisterActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.RandomUtil;
import com.rallerel.mglive.utils.Toast;
import com.mirevio.max.sdk.vod.IUploadListener;
import com.mirevio.max.sdk.vod.UploadManager;
import com.mirevio.max.sdk.vod.ali.AliUploadManagerImp;

import java.io.File;
import java.util.Map;

import org.json.JSONException;

/**
 * 上传界面
 */
public class PublishActivity extends BaseActivity implements IUploadListener, View.OnClickListener {
    public static final String TAG = "PublishActivity";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
                upload();
                break;
            default:
                break;
        }
    }

    /**
     * Created in onCreate with the Ali implementation; its upload callbacks come back to this
     * activity.
     */
    private UploadManager upload;

    /**
     * Null until the upload address request succeeds; it holds the token, bucket and sdkFlag that
     * later steps read.
     */
    private VideoUploadData uploadData;

    // 指定视频文件路径的key
    public final static String KEY_VIDEO_PATH = "KEY_VEDIO_FILE";

    private String videoPath;
    private File videoFile;
    private long videoFileLength;
    /**
     * Set anew for each upload and sent again with the save request, which ties the saved record
     * to the uploaded object.
     */
    private String fileKey;

    public static final String UPLOAD_ALI = "0"; // 阿里
    public static final String UPLOAD_TENCENT = "1"; // 腾讯


    private TextView uploadProgress;

    private TextView uploadBtn;

    /**
     * Set on the worker thread and by each progress callback, cleared by success or failure. It
     * blocks a second publish and tells onSucceed whether fresh credentials should resume an
     * upload.
     */
    private boolean isUpload = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        uploadBtn = (TextView)findViewById(R.id.btn_publish);
        uploadBtn.setOnClickListener(this);
        uploadProgress = (TextView) findViewById(R.id.txt_progress);

        setTitle("马上发布");
        // If the extra is absent, videoPath is null and upload() fails when it builds a File from
        // it.
        videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
        upload = new AliUploadManagerImp(getApplicationContext());
        // Credentials are requested up front so they are usually ready by the time publish is
        // clicked.
        initUploadUrl();

    }

    public void upload() {
        L.d(TAG, videoPath);
        // Checks run in order: file exists, user logged in, no upload already running, credentials
        // fetched.
        videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            Toast.makeText(this, "文件不能为空。", Toast.LENGTH_SHORT).show();
            return;
        }

        videoFileLength = videoFile.length();

        if (!isLogin()) {
            Toast.makeText(this, "您还没有登录。", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, UploadRegisterActivity.class);
            startActivity(intent);
            return;
        }

        if (isUpload) {
            Toast.makeText(this, "正在上传。", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without credentials the click only requests them again and asks the user to retry; no
        // upload starts.
        if (uploadData == null) {
            initUploadUrl();
            Toast.makeText(this, "上传初始化失败，正在尝试重新获取上传地址，请稍后重试。", Toast.LENGTH_SHORT).show();
        } else if (UPLOAD_ALI.equals(uploadData.getSdkFlag())) {
            uploadProgress.setText("上传中...");
            // Only the flag UPLOAD_ALI starts an upload from this method.
            uploadAli();
        } else if (UPLOAD_TENCENT.equals(uploadData.getSdkFlag())) {
        }
    }


    public void resetUI() {
    }

    /**
     * 阿里上传
     */
    public void uploadAli() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                fileKey = RandomUtil.makeDateRamdom();

                L.d("fileKey", fileKey);
                isUpload = true;

                try {
                    upload.uploadFile(uploadData.getToken(), videoPath, fileKey, uploadData.getBucket(),
                            PublishActivity.this);
                } catch (Exception e) {
                    // An exception from uploadFile goes through the failure callback so isUpload
                    // is cleared. This runs on the worker thread.
                    onUploadFailed(-1, e.toString());
                    resetUI();
                }
            }
        }).start();
    }

    private void initUploadUrl() {

        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken()).build();
        post(BuildConfig.URL_UPLOAD_ADDRESS, params);
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {


        if (BuildConfig.URL_UPLOAD_ADDRESS.equals(url)) {

            // New credentials replace any earlier ones; this also serves the refetch after a token
            // expires.
            uploadData = JSON.parseObject(resultModel.getData(), VideoUploadData.class);

            // During a running upload, the fresh token resumes it instead of starting a new one.
            if (isUpload) {
                upload.resumeUploadWithToken(uploadData.getToken());
            }
        } else if (BuildConfig.URL_SAVE_UPLOAD_INFO.equals(url)) {
            Toast.makeText(this, "上传成功。", Toast.LENGTH_SHORT).show();
            resetUI();
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Serves both the credential request and the save request.
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        resetUI();
    }

    @Override
    public void onUploadSucceed() {

        // The flag is cleared before saving, so publish can start another upload even while the
        // save request is pending.
        isUpload = false;

        // fileSize is the byte count read from the file now, and yunFlag records which upload
        // service stored it.
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).add("token",
                getToken()).add("fileName", videoFile.getName()).add("fileSize",
                videoFile.length() + "").add("fileLength", "8s").add("remark", "nothing...")
                .add("type", "UGC").add("fileKey", fileKey)
                .add("yunFlag", uploadData.getSdkFlag()).build();

        post(BuildConfig.URL_SAVE_UPLOAD_INFO, params);
    }

    @Override
    public void onUploadFailed(long code, String message) {
        isUpload = false;
        L.d(TAG, "onUploadFailed code: " + code + " message: " + message);
    }

    @Override
    public void onUploadProgress(long uploadedSize, long totalSize) {
        isUpload = true;
        L.d(TAG, "onUploadProgress uploadedSize: " + uploadedSize + " totalSize: " + totalSize);
        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
        // 2048 = 25, while dividing first would give 0.
        int progress = (int) ((100 * uploadedSize) / totalSize);
        final String strText = "上传中:" + String.format("%d", progress) + "%";
        // Progress comes on the upload thread; the text is updated on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadProgress.setText(strText);
            }
        });
    }

    @Override
    public void onUploadTokenExpired() {
        // Only requests new credentials; onSucceed resumes the upload when they arrive and
        // isUpload is still set.
        initUploadUrl();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
