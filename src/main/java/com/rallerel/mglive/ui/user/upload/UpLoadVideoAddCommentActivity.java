/*
 * Lets the user preview a recorded video, write a description and publish it. Upload credentials
 * are fetched from the server at start; with them a background thread uploads the file under a
 * fresh random key, and the upload listener callbacks drive the progress button. After the upload
 * the file's metadata is saved, and that reply picks the final post by the from extra: a dynamic
 * post, an activity video or a contest entry, each of which finishes the activity on success.
 * isUpload, uploadData and fileKey are shared between the main thread and the upload thread. An
 * expired token triggers a fresh credential fetch, and that fetch resumes the running upload.
 */
package com.rallerel.mglive.ui.user.upload;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.discovery.VideoUploadData;
import com.rallerel.mglive.ui.WebViewActivity;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.RandomUtil;
import com.rallerel.mglive.utils.StringUtil;
import com.rallerel.mglive.utils.Toast;
import com.rallerel.mglive.widget.Toast.LoadingProgressBarWithCancelController;
import com.rallerel.mglive.widget.button.ProgressButton;
import com.mirevio.max.sdk.vod.IUploadListener;
import com.mirevio.max.sdk.vod.UploadManager;
import com.mirevio.max.sdk.vod.ali.AliUploadManagerImp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UpLoadVideoAddCommentActivity extends BaseActionActivity implements ProgressButton.OnProgressButtonClickListener,
        IUploadListener {

    /**
     * Callers must pass the video path under this constant; its value is spelled differently from
     * its name.
     */
    public static final String KEY_VIDEO_FILE = "KEY_VEDIO_FILE";

    private VideoView mVideoView;
    private ProgressButton btnSubmit;
    private EditText edtCommon;
    private UploadManager upload;

    /**
     * True while an upload runs; it blocks a second submit and makes a new credential reply resume
     * the upload instead of only storing it. resetUI and both end-of-upload callbacks clear it.
     */
    private boolean isUpload = false;

    /**
     * Upload credentials from URL_UPLOAD_ADDRESS (token, bucket and SDK flag); null until that
     * reply arrives.
     */
    private VideoUploadData uploadData;
    private File videoFile;
    private String videoPath;
    /**
     * Random key the file is uploaded under; it is later sent as the video reference in the save
     * and post requests.
     */
    private String fileKey;

    public static final String TAG = "UpLoadVideoAddCommentActivity";
    /**
     * Values of the SDK flag in uploadData; only UPLOAD_ALI starts an upload.
     */
    public static final String UPLOAD_ALI = "0";
    public static final String UPLOAD_TENCENT = "1";
    private String columnid = "0";
    private int enterStatus = 3;
    private int from; // 0表示从动态点上传功能，1表示报名比赛上传功能,2表示活动上传视频
    private String aid;
    private String topic;
    LoadingProgressBarWithCancelController mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_video_add_comment);
        setTitle("马上发布");

        Intent i = getIntent();
        if (i != null) {
            videoPath = i.getStringExtra(KEY_VIDEO_FILE);
            // from defaults to 1, the contest-entry path, when the extra is missing.
            from = i.getIntExtra("from", 1);
            aid = i.getStringExtra("aId");
            columnid = i.getStringExtra("columnId");
            topic = i.getStringExtra("topic");
            upload = new AliUploadManagerImp(getApplicationContext());
            initView();
            // Credentials are requested at once so they are usually ready when the user submits;
            // upload() requests them again if they are not.
            initUploadUrl();
        }
    }

    // 获取当前比赛状态
    void loadEnterStatus() {
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken())
                .add("columnId", columnid).build();
        post(BuildConfig.GET_ENTERSTATUS, params);
    }

    void initView() {
        edtCommon = (EditText) findViewById(R.id.edtCommon);
        btnSubmit = (ProgressButton) findViewById(R.id.btnSubmit);
        btnSubmit.setOnProgressButtonClickListener(this);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        String strFile = "file://" + videoPath;
        mVideoView.setVideoPath(strFile);
        resetUI();
        // Each prepared player starts and loops, so the preview plays on repeat.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        mVideoView.start();
        mToast = new LoadingProgressBarWithCancelController(this);
    }

    @Override
    public void onClickListener() {
        upload();
        // The analytics event is only sent on the dynamic-post path.
        if (from == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("c", "");
            MobclickAgent.onEvent(this, "at1", map);
        }
    }

    @Override
    public void onBackClick(View v) {
        // Back reports a false return to the caller on the contest path (RESULT_UPLOADVIDEO) and
        // on the activity path (code 100); the dynamic path sets no result.
        if (from == 1) {
            Intent i = new Intent();
            i.putExtra("return", "false");
            setResult(WebViewActivity.RESULT_UPLOADVIDEO, i);
        } else if (from == 2) {
            if (from == 2) {
                Intent i = new Intent();
                i.putExtra("return", "false");
                setResult(100, i);
            }
        }
        finish();
    }

    /**
     * The checks run in order: file on disk, logged in, non-empty description, no upload already
     * running. The first one that fails shows a toast and returns before the spinner starts.
     */
    public void upload() {
        L.d(TAG, videoPath);
        videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            Toast.makeText(this, "文件不能为空。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isLogin()) {
            Toast.makeText(this, "您还没有登录。", Toast.LENGTH_SHORT).show();
            return;
        }
        String strText = edtCommon.getText().toString();
        if (strText.length() < 1) {
            Toast.makeText(this, "请输入视频介绍内容。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isUpload) {
            Toast.makeText(this, "正在上传中...", Toast.LENGTH_SHORT).show();
            return;
        }
        
        mToast.beginLoading("");
        // Without credentials no upload is attempted; a fresh fetch starts and the user has to
        // submit again.
        if (uploadData != null) {
            btnSubmit.setText("上传中...");
            if (UPLOAD_ALI.equals(uploadData.getSdkFlag())) {
                uploadAli();
            } else if (UPLOAD_TENCENT.equals(uploadData.getSdkFlag())) {
            }
        } else {
            initUploadUrl();
            Toast.makeText(this, "上传初始化失败，正在尝试重新获取上传地址，请稍后重试。", Toast.LENGTH_SHORT).show();
        }
    }

    public void resetUI() {
        // Restores the idle button and clears isUpload; it is called at setup, on failure and
        // after each final success.
        isUpload = false;
        btnSubmit.setBackgroundColor(getResources().getColor(R.color.red_btn_color));
        btnSubmit.setForeground(getResources().getColor(R.color.red_btn_color));
        btnSubmit.setTextColor(getResources().getColor(R.color.white));
        btnSubmit.setText("马上发布");
        btnSubmit.setProgress(0);
    }

    public void uploadAli() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A new key is made on every attempt, so a retried upload goes under a different
                // key.
                fileKey = RandomUtil.makeDateRamdom();
                L.d("fileKey", fileKey);
                isUpload = true;
                try {
                    // The activity is passed as the IUploadListener, so progress, success, failure
                    // and token expiry come back to the overrides below.
                    upload.uploadFile(uploadData.getToken(), videoPath, fileKey, uploadData.getBucket(), UpLoadVideoAddCommentActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Turns the button grey once uploadFile returns without throwing.
                            btnSubmit.setBackgroundColor(getResources().getColor(R.color.gray));
                        }
                    });
                } catch (Exception e) {
                    // The failure path resets the button and the spinner on the main thread.
                    onUploadFailed(-1, e.toString());
                }
            }
        }).start();
    }

    private void initUploadUrl() {
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken()).build();

        post(BuildConfig.URL_UPLOAD_ADDRESS, params);
    }

    @Override
    public void onSucceed(String urlPrex, ResultModel resultModel) throws JSONException {

        if (BuildConfig.URL_UPLOAD_ADDRESS.equals(urlPrex)) {
            try {
                // A parsing error is caught and leaves the previous uploadData in place.
                uploadData = JSON.parseObject(resultModel.getData(), VideoUploadData.class);
                // If an upload was stopped by an expired token, the new token resumes it.
                if (isUpload) {
                    upload.resumeUploadWithToken(uploadData.getToken());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (BuildConfig.URL_SAVE_UPLOAD_INFO.equals(urlPrex)) {
            // The metadata save comes before the final post, and from picks which post follows: 0
            // is a dynamic post, 2 an activity video, and any other value a contest entry.
            if (from == 0) {
                postTopic();
            } else if (from == 2) {
                postActVideo();
            } else {
                postUserEnter();
            }
        } else if (BuildConfig.URL_DYNAMIC_POST.equals(urlPrex)) {
            Toast.makeText(this, "发布成功！", Toast.LENGTH_SHORT).show();
            resetUI();
            // Result code 10 tells the caller that a dynamic post was published.
            setResult(10);
            finish();
        } else if (BuildConfig.URL_ACT_UPLOADVIDEO.equals(urlPrex)) {
            Toast.makeText(this, "发布成功！", Toast.LENGTH_SHORT).show();
            resetUI();
            if (from == 2) {
                Intent i = new Intent();
                i.putExtra("return", "true");
                setResult(100, i);
            }
            finish();
        } else if (BuildConfig.URL_USER_ENTER.equals(urlPrex)) {
            Toast.makeText(this, "报名成功!", Toast.LENGTH_SHORT).show();
            resetUI();
            if (from == 1) {
                Intent i = new Intent();
                i.putExtra("return", "true");
                setResult(WebViewActivity.RESULT_UPLOADVIDEO, i);
            }
            finish();
        } else if (BuildConfig.GET_ENTERSTATUS.equals(urlPrex)) {
            try {
                enterStatus = Integer.parseInt(JSON.parseObject(resultModel.getData()).getString("status"));
            } catch (Exception e) {
                e.printStackTrace();
                enterStatus = 3;
            }
        }
    }

    @Override
    public void onFailure(String urlPrex, ResultModel resultModel) {
        // A failure with a null URL is ignored. Any other failure dismisses the spinner and resets
        // the button, but only activity-video and upload-address failures show a message.
        if (urlPrex != null) {
            try {
                if (BuildConfig.URL_ACT_UPLOADVIDEO.equals(urlPrex)) {
                    Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
                } else if (BuildConfig.URL_UPLOAD_ADDRESS.equals(urlPrex)) {
                    Toast.makeText(this, "初始化上传地址失败, 错误原因：" + resultModel.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mToast.dismiss();
            resetUI();
        }

    }

    /**
     * Contest entry: content and video are only sent when non-empty, and columnId and aid come
     * from the intent extras.
     */
    private void postUserEnter() {
        FormEncodingBuilderEx fuilder = new FormEncodingBuilderEx();
        fuilder.add("uid", MaxApplication.getApp().getUid());
        fuilder.add("token", MaxApplication.getApp().getToken());
        String strText = edtCommon.getText().toString();
        if (strText.length() > 0) {
            fuilder.add("content", strText);
        }
        if (fileKey != null && fileKey.length() > 0) {
            fuilder.add("video", fileKey);
        }
        fuilder.add("columnId", columnid);
        fuilder.add("aid", aid);

        Map<String, String> params = fuilder.build();
        post(BuildConfig.URL_USER_ENTER, params);
    }

    @Override
    public void onUploadSucceed() {
        // isUpload is cleared before the save request, so a credential reply that arrives now
        // stores the token without resuming anything.
        isUpload = false;
        uploadForProduct();
    }

    // 发表动态视频
    private void postTopic() {
        FormEncodingBuilderEx fuilder = new FormEncodingBuilderEx();
        fuilder.add("uid", MaxApplication.getApp().getUid());
        fuilder.add("token", MaxApplication.getApp().getToken());
        String strText = edtCommon.getText().toString();
        // type is 0 for text only and 2 when a video key is present; after a successful upload
        // fileKey is set, so 2 is sent.
        int nType = 0;
        if (strText != null && strText.length() > 0) {
            fuilder.add("content", strText);
        }
        if (fileKey != null && fileKey.length() > 0) {
            nType = 2;
            fuilder.add("video", fileKey);
        }
        fuilder.add("type", String.valueOf(nType));

        Map<String, String> params = fuilder.build();
        post(BuildConfig.URL_DYNAMIC_POST, params);
    }

    private void postActVideo() {
        FormEncodingBuilderEx fuilder = new FormEncodingBuilderEx();
        fuilder.add("uid", MaxApplication.getApp().getUid());
        fuilder.add("token", MaxApplication.getApp().getToken());
        String strText = edtCommon.getText().toString();

        if (strText.length() > 0) {
            if (!StringUtil.isNullorEmpty(topic)) {
                // A non-empty topic is put in # marks before the text, e.g. topic run and text hi
                // give #run#hi; an empty description sends neither content nor tag.
                strText = "#" + topic + "#" + strText;
            }
            L.d("act topic", strText);
            fuilder.add("content", strText);
        }
        if (fileKey != null && fileKey.length() > 0) {
            fuilder.add("video", fileKey);
        }
        fuilder.add("actId", aid);
        fuilder.add("stageId", columnid);
        Map<String, String> params = fuilder.build();
        post(BuildConfig.URL_ACT_UPLOADVIDEO, params);
    }

    // 保存上传的视频信息
    private void uploadForProduct() {
        // fileSize is the byte count from File.length, fileLength is the player's duration in
        // milliseconds, and remark is the description; upload() sets videoFile before any upload
        // starts.
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).add("token", getToken())
                .add("fileName", videoFile.getName()).add("fileSize", videoFile.length() + "")
                .add("fileLength", mVideoView.getDuration() + "").add("remark", edtCommon.getText().toString())
                .add("type", "UGC").add("fileKey", fileKey).add("yunFlag", uploadData.getSdkFlag()).build();
        post(BuildConfig.URL_SAVE_UPLOAD_INFO, params);
    }

    @Override
    public void onUploadFailed(final long code, final String message) {
        // This can be called from the upload thread, including the catch in uploadAli, so the UI
        // work is posted to the main thread, and any exception it throws is only printed.
        isUpload = false;
        L.d(TAG, "onfailed ------------------ " + code + " " + message);
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    mToast.dismiss();
                    resetUI();
                    Toast.makeText(UpLoadVideoAddCommentActivity.this, "很抱歉上传失败，请重试！", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }                
            }
        });
        
    }

    @Override
    public void onUploadProgress(long uploadedSize, long totalSize) {
        isUpload = true;
        L.d(TAG, "onProgress ------------------ " + uploadedSize + " " + totalSize);
        // Multiplying before dividing keeps the percentage exact in long arithmetic: 5,000,000 of
        // 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25, shown as 25%.
        final int progress = (int) ((uploadedSize * 100) / totalSize);
        final String strText = "上传中:" + String.format("%d", progress) + "%";
        // Progress comes on the upload thread; the button is updated on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnSubmit.setText(strText);
                btnSubmit.setProgress(progress);
            }
        });
    }

    @Override
    public void onUploadTokenExpired() {
        // 上传token过期了，请重新初始化上传地址
        initUploadUrl();
    }

    @Override
    protected void onDestroy() {
        // Both calls sit in a try, so super.onDestroy still runs if teardown throws.
        try {
            mToast.dismiss();
            mVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
