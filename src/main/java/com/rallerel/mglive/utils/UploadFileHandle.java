/*
 * Uploads local files to Alibaba Cloud OSS in two steps. upload() saves the keys, paths, bucket
 * and callbacks, then posts the user's uid and token to URL_PIC_UPLOAD. The HttpUtils reply then
 * either starts every put in putAll or reports each file as failed in failAll. The saved fields
 * are shared between the call and its reply, so a second upload() on the same instance before the
 * reply arrives replaces them. Files and keys are paired by index, and the completed callback gets
 * one call per pair.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 图片上传到阿里云 OSS：先向 URL_PIC_UPLOAD 取临时凭证(token：accessKeyId、accessKeySecret、securityToken
 * 的 JSON 的 Base64，与视频上传的相同)，
 * 再把 paths 里的第 i 个文件以 keys 的第 i 个为对象名放进 bucket。每个文件各回调一次，在主线程上。
 * OSS 地址为 BuildConfig.SSO_ENDPOINT；-Dmglive.host 指向后端替身时用它。
 */
public class UploadFileHandle implements HttpUtils.callBack {
    private static final String TAG = "UploadFileHandle";

    private Context mContext;
    private HttpUtils mHttp;

    private List<String> mKeys;
    private String mBucket;
    private List<String> mPaths;
    private OSSProgressCallback<PutObjectRequest> mProgressCallback;
    private OSSCompletedCallback<PutObjectRequest, PutObjectResult> mCompletedCallback;

    public UploadFileHandle(Context context) {
        mContext = context;
        mHttp = new HttpUtils(context, this);
    }

    public void upload(List<String> keys, String bucket, List<String> paths,
                       OSSProgressCallback<PutObjectRequest> progressCallback,
                       OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // Copies are kept, so changes the caller makes to its lists after this call do not alter
        // what is uploaded.
        mKeys = new ArrayList<>(keys);
        mBucket = bucket;
        mPaths = new ArrayList<>(paths);
        mProgressCallback = progressCallback;
        mCompletedCallback = completedCallback;
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", MaxApplication.getInstance().getUid())
                .add("token", MaxApplication.getInstance().getToken()).build();
        post(BuildConfig.URL_PIC_UPLOAD, params);
    }

    static String endpoint() {
        String host = System.getProperty("mglive.host");
        // When the mglive.host system property is set, it is used as the whole endpoint, scheme
        // included. Otherwise https is put in front of SSO_ENDPOINT.
        return host != null ? host : "https://" + BuildConfig.SSO_ENDPOINT;
    }

    private void putAll(JSONObject credential) {
        ClientConfiguration conf = new ClientConfiguration();
        // After an error, the OSS client may retry each put up to two more times.
        conf.setMaxErrorRetry(2);
        // A new client is made for every credential, so each batch signs with the token just
        // fetched.
        OSS oss = new OSSClient(mContext.getApplicationContext(), endpoint(), new OSSStsTokenCredentialProvider(
                credential.getString("accessKeyId"), credential.getString("accessKeySecret"),
                credential.getString("securityToken")), conf);
        // the uploads run at once; each answer reaches the caller on the main thread, one at a time
        final Handler main = new Handler(Looper.getMainLooper());
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> onMain = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        mCompletedCallback.onSuccess(request, result);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException client, final ServiceException service) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        mCompletedCallback.onFailure(request, client, service);
                    }
                });
            }
        };
        // The loop stops at the shorter list, so unmatched entries are dropped: 3 paths with 2
        // keys put 2 objects. Every request shares the one progress callback, which is handed
        // straight to the OSS client rather than posted to the main thread.
        for (int i = 0; i < mPaths.size() && i < mKeys.size(); i++) {
            PutObjectRequest request = new PutObjectRequest(mBucket, mKeys.get(i), mPaths.get(i));
            request.setProgressCallback(mProgressCallback);
            oss.asyncPutObject(request, onMain);
        }
    }

    private void failAll(String message) {
        for (int i = 0; i < mPaths.size() && i < mKeys.size(); i++) {
            // Each pair gets a request built the same way as in putAll, plus a ClientException
            // carrying the message and no ServiceException. These calls run directly, not through
            // the main Handler.
            mCompletedCallback.onFailure(new PutObjectRequest(mBucket, mKeys.get(i), mPaths.get(i)), new ClientException(message), null);
        }
    }

    @Override
    public boolean get(String url, Map<String, String> param) {
        return mHttp.get(url, param);
    }

    @Override
    public boolean post(String url, Map<String, String> param) {
        return mHttp.post(url, param);
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        return null;
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException, RemoteException {
        if (BuildConfig.URL_PIC_UPLOAD.equals(url)) {
            // The token field holds Base64 text, with no line wrapping, of a UTF-8 JSON object.
            // Decoding it yields the three values the STS credential provider takes.
            JSONObject data = StringUtil.isNullorEmpty(resultModel.getData()) ? null : JSON.parseObject(resultModel.getData());
            JSONObject credential = null;
            if (data != null && data.getString("token") != null) {
                credential = JSON.parseObject(new String(Base64.decode(data.getString("token"), Base64.NO_WRAP), StandardCharsets.UTF_8));
            }
            // An empty reply, a missing token, or a credential without accessKeyId all fail every
            // file instead of starting puts.
            if (credential == null || credential.getString("accessKeyId") == null) {
                failAll("no upload credential");
            } else {
                putAll(credential);
            }
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_PIC_UPLOAD.equals(url)) {
            // The server's message becomes each file's failure message.
            failAll(resultModel.getMsg());
        }
    }

    @Override
    public void onError(String url, Exception e) {
        if (BuildConfig.URL_PIC_UPLOAD.equals(url)) {
            L.e(TAG, e);
            // The exception's text becomes each file's failure message after it is logged.
            failAll(String.valueOf(e));
        }
    }
}
