/*
 * Checks a server for a newer patch and installs it. update reads the stored patch version from
 * the "patch_version" preferences and posts it with the app version name to
 * BuildConfig.URL_UPDATE_PATCH through HttpUtils. asyncExecute parses the response data into a
 * PatchModel, and onSucceed starts a download when the model has a non-empty URL. downloadPatch
 * streams the file into the app files directory on its own thread, records the new version, then
 * hands the path to MaxApplication.addPatch.
 */
package com.rallerel.mglive.widget.versionupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.version.PatchModel;
import com.rallerel.mglive.utils.DeviceInfoUtil;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.L;
import com.rallerel.mglive.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;

public class PatchUpdate implements HttpUtils.callBack {
    private static final String TAG = "PatchUpdate";
    private Context mContext;

    public PatchUpdate(Context mContext) {
        this.mContext = mContext;
        // HttpUtils receives this object as its callback, so responses come back through
        // asyncExecute, onSucceed, onError and onFailure.
        this.mHttp = new HttpUtils(mContext, this);
    }

    /**
     * Returns once the request is posted; any download happens later from the callbacks.
     */
    public void update() {
        String patch = getPatch();
        loadNewPatch(patch);
    }

    private void loadNewPatch(String patch) {
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("bigVersion", DeviceInfoUtil.getVersionName(mContext))
                .add("smallVersion", patch)
                .build();
        post(BuildConfig.URL_UPDATE_PATCH, param);
    }

    private String getPatch() {
        SharedPreferences shared = MaxApplication.getInstance().getSharedPreferences("patch_version", Context.MODE_PRIVATE);
        // Returns an empty string until a patch has been stored, so the first request sends an
        // empty smallVersion.
        return shared.getString("patch", "");
    }

    private void setPatch(String newPatch) {
        SharedPreferences shared = MaxApplication.getInstance().getSharedPreferences("patch_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("patch", newPatch);
        // apply persists asynchronously; here it is reached from the download thread after the
        // stream ends.
        editor.apply();
    }

    private HttpUtils mHttp;
    private String mPatchPath;

    /**
     * Returns immediately; every call starts a new thread, and concurrent calls share mPatchPath.
     */
    public void downloadPatch(final PatchModel model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            try {
                URL url = new URL(model.getDownloadUrl());
                HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = mContext.getFilesDir();
                // For patch version "3", the path becomes <filesDir>/patch_3.apatch.
                mPatchPath = file.getAbsolutePath() + "/patch_" + model.getPatchVersion() + ".apatch";
                if (!file.exists()) {
                    file.mkdir();
                }
                File patchFile = new File(mPatchPath);
                //如果文件已存在,则先删除
                if (!patchFile.exists() || patchFile.exists() && patchFile.delete()) {
                    patchFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(patchFile);
                byte[] buf = new byte[1024];
                int count = 0;
                while (true) {
                    // read returns −1 at end of stream, which ends the loop; length is −1 when the
                    // server sends no length.
                    int numread = is.read(buf);
                    count += numread;
                    L.d(TAG, "下载进度:" + count + "/" + length);
                    if (numread <= 0) {
                        // The order is: save the version, load the patch, then close both streams.
                        setPatch(model.getPatchVersion());
                        //加载补丁包
                        loadPatch(mPatchPath);
                        fos.close();
                        is.close();
                        return;
                    }
                    // Only the numread bytes actually read are written, not the whole 1024-byte
                    // buffer.
                    fos.write(buf, 0, numread);
                }
            } catch (Exception e) {
                // Network, file and addPatch failures all end here; there is no retry.
                L.d(TAG, "下载补丁包失败");
                e.printStackTrace();
            }
            }
        }).start();


    }

    private void loadPatch(String patchPath) throws IOException {
        // Requires the application context to be a MaxApplication; otherwise the cast throws
        // ClassCastException.
        MaxApplication app = (MaxApplication) mContext.getApplicationContext();
        app.addPatch(patchPath);
    }

    @Override
    public Object asyncExecute(String apiName, ResultModel resultModel) {
        if (BuildConfig.URL_UPDATE_PATCH.equals(apiName)) {
            // Only the patch API is parsed; every other apiName gets null.
            return JSON.parseObject(resultModel.getData(), PatchModel.class);
        }
        return null;
    }

    @Override
    public void onSucceed(String apiName, ResultModel resultModel) throws JSONException, RemoteException {
        if (BuildConfig.URL_UPDATE_PATCH.equals(apiName)) {
            PatchModel model = (PatchModel) resultModel.getDataModel();
            // A null model or an empty download URL means no patch is available, so nothing is
            // downloaded.
            if (model != null && !StringUtil.isNullorEmpty(model.getDownloadUrl())) {
                downloadPatch(model);
            }
        }
    }

    @Override
    public void onError(String apiName, Exception e) {
        L.e(TAG, e);
    }

    @Override
    public void onFailure(String apiName, ResultModel resultModel) {
        L.d(TAG, resultModel.getMsg());
    }

    @Override
    public boolean get(String url, Map<String, String> params) {
        return mHttp.get(url, params);
    }

    @Override
    public boolean post(String url, Map<String, String> params) {
        // Both get and post delegate to the HttpUtils built in the constructor.
        return mHttp.post(url, params);
    }
}
