/*
 * The process-wide Application, which also acts as its own HttpUtils callback for two startup
 * requests. onCreate sets the static instance, records the screen size, starts SDKs and restores
 * the saved user info from preferences. It then posts the config request and, when logged in, the
 * follows request. Their answers are parsed in asyncExecute and stored in onSucceed, both
 * dispatched by url. Each session method that changes mUserInfo ends in saveUserInfo, keeping the
 * stored JSON copy in step, and logout clears everything bound to the session.
 */
package com.rallerel.mglive.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.config.ConfigModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.SharePreferenceUtils;
import com.rallerel.mglive.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The application: one instance reached as getInstance() or getApp(). Holds the session (user
 * info with uid and token, kept in preferences across starts), the uids of the followed stars,
 * the global config and the free-gift count. At start it restores the session, loads the config
 * and, when logged in, the follows.
 */
public class MaxApplication extends Application implements HttpUtils.callBack {

    private static final String FILE_KEY_USER_DATA = "com.rallerel.mglive.FILE_KEY_USER_DATA";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String FILE_KEY_HINT_DATA = "com.rallerel.mglive.FILE_KEY_HINT_DATA";

    /** The key MgEncodUtil signs the free-gift requests with. */
    private static final String SIGN_FILL_0 = "0000000000000000";
    /** The analytics app key (the store build sets its own). */
    private static final String UMENG_APPKEY = "mglive";

    /**
     * Set first thing in onCreate; before that getInstance and getApp return null and
     * getAppContext throws.
     */
    private static MaxApplication sInstance;

    /** True when a saved session was restored at start (MainActivity then keeps its token fresh). */
    public boolean isSaveToken;

    private UserInfoData mUserInfo;
    /**
     * Synchronized so adds and reads from different threads don't corrupt the set; iterating it
     * still needs a synchronized block on the set itself.
     */
    private final Set<String> mFollows = Collections.synchronizedSet(new HashSet<String>());
    private ConfigModel mConfigModel;
    /**
     * Reset to 0 by logout; otherwise only setFreeGiftCount changes it.
     */
    private int mFreeGiftCount;
    private HttpUtils mHttp;

    public static MaxApplication getInstance() {
        return sInstance;
    }

    public static MaxApplication getApp() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before SDK start-up so anything reaching getInstance during it already sees the
        // app.
        sInstance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Constant.sRealWidth = dm.widthPixels;
        Constant.sRealHeight = dm.heightPixels;
        // The push SDK, the APM agent (its ANR monitor) and the analytics (with the package's channel) start here.
        com.igexin.sdk.PushManager.getInstance().initialize(this);
        com.pelrovo.agent.android.PelroVoAgent.start(this);
        com.umeng.analytics.MobclickAgent.startWithConfigure(new com.umeng.analytics.MobclickAgent.UMAnalyticsConfig(this, UMENG_APPKEY, com.rallerel.mglive.utils.ChannelUtil.getChannel(this)));

        String saved = getSharedPreferences(FILE_KEY_USER_DATA, MODE_PRIVATE).getString(KEY_USER_INFO, null);
        if (!StringUtil.isNullorEmpty(saved)) {
            // Parsing may give null; isSaveToken then stays false and the app counts as logged
            // out.
            mUserInfo = JSON.parseObject(saved, UserInfoData.class);
            isSaveToken = mUserInfo != null;
        }

        // Must exist before the post below, which delegates to it.
        mHttp = new HttpUtils(this, this);
        // The config request sends no fields.
        Map<String, String> params = new FormEncodingBuilderEx().build();
        post(BuildConfig.URL_COMMON_CONFIG, params);
        // Depends on mUserInfo having been restored just above.
        if (isLogin()) {
            loadFollows();
        }
    }

    /** The followed stars' uids, the first 200, into getFollows(). */
    private void loadFollows() {
        // A single page of 200, so follows beyond the first 200 are not loaded.
        Map<String, String> params = new FormEncodingBuilderEx().add("uid", getUid()).add("page", "1").add("pageSize", "200").build();
        post(BuildConfig.URL_USER_STARS, params);
    }

    /* ---------- session ---------- */

    public UserInfoData getUserInfo() {
        return mUserInfo;
    }

    /** A new session (login, register): stored and kept across starts. */
    public void setUserInfo(UserInfoData userInfo) {
        mUserInfo = userInfo;
        saveUserInfo();
        new SharePreferenceUtils(this, FILE_KEY_HINT_DATA).setUpdateTokenTime(System.currentTimeMillis());
        // Cleared before the reload so the previous user's follows don't linger; loadFollows reads
        // the new uid.
        mFollows.clear();
        loadFollows();
    }

    /** New user info for the same session: the token is kept when the answer has none. */
    public void refreshUserInfo(UserInfoData userInfo) {
        if (userInfo == null) {
            return;
        }
        // Example: an answer with token "" while the stored token is "t1" is saved with "t1".
        if (StringUtil.isNullorEmpty(userInfo.getToken())) {
            userInfo.setToken(getToken());
        }
        mUserInfo = userInfo;
        saveUserInfo();
    }

    /** The session was extended with a new token. */
    public void refreshToken(String token) {
        if (mUserInfo == null) {
            return;
        }
        mUserInfo.setToken(token);
        saveUserInfo();
        new SharePreferenceUtils(this, FILE_KEY_HINT_DATA).setUpdateTokenTime(System.currentTimeMillis());
    }

    /** Stores the current user info (after a change to it). */
    public void saveUserInfo() {
        SharedPreferences.Editor editor = getSharedPreferences(FILE_KEY_USER_DATA, MODE_PRIVATE).edit();
        if (mUserInfo == null) {
            editor.remove(KEY_USER_INFO);
        } else {
            editor.putString(KEY_USER_INFO, JSON.toJSONString(mUserInfo));
        }
        // commit writes synchronously on the calling thread and returns only after the write.
        editor.commit();
    }

    public void logout() {
        mUserInfo = null;
        isSaveToken = false;
        mFollows.clear();
        mFreeGiftCount = 0;
        // With mUserInfo null this removes the stored JSON, so the next start restores no session.
        saveUserInfo();
    }

    public boolean isLogin() {
        // Both uid and token must be non-empty; user info without a token counts as logged out.
        return mUserInfo != null && !StringUtil.isNullorEmpty(mUserInfo.getUid())
                && !StringUtil.isNullorEmpty(mUserInfo.getToken());
    }

    public String getUid() {
        // Gives "" only when there is no user info; a stored object with a null uid still returns
        // null.
        return mUserInfo == null ? "" : mUserInfo.getUid();
    }

    public String getToken() {
        return mUserInfo == null ? "" : mUserInfo.getToken();
    }

    public String getSignFill0() {
        return SIGN_FILL_0;
    }

    /* ---------- follows, config, free gifts ---------- */

    /** The uids of the stars the user follows. */
    public Set<String> getFollows() {
        // The live set, not a copy: changes made by callers and by the follows reload show
        // through.
        return mFollows;
    }

    public void addFollow(String uid) {
        mFollows.add(uid);
    }

    public void removeFollow(String uid) {
        mFollows.remove(uid);
    }

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public int getFreeGiftCount() {
        return mFreeGiftCount;
    }

    public void setFreeGiftCount(int count) {
        mFreeGiftCount = count;
    }

    /**
     * Takes a downloaded hot patch: copies it into the app's patch folder (filesDir/apatch), where
     * the patches of this version are kept.
     */
    public void addPatch(String path) throws IOException {
        File src = new File(path);
        File dir = new File(getFilesDir(), "apatch");
        // Throws only when the folder is missing and can't be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        // Keeps the source file name, so a patch with the same name overwrites the earlier copy.
        File dst = new File(dir, src.getName());
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when the
                // copy throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /* ---------- HttpUtils.callBack: config and follows at start ---------- */

    @Override
    public boolean post(String url, Map<String, String> param) {
        return mHttp.post(url, param);
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        // The parsed object becomes the result's dataModel, which onSucceed reads back; any other
        // url yields null.
        if (BuildConfig.URL_COMMON_CONFIG.equals(url)) {
            return JSON.parseObject(resultModel.getData(), ConfigModel.class);
        } else if (BuildConfig.URL_USER_STARS.equals(url)) {
            return JSON.parseArray(resultModel.getData(), StarModel.class);
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSucceed(String url, ResultModel resultModel) {
        if (BuildConfig.URL_COMMON_CONFIG.equals(url)) {
            // The cast holds because asyncExecute produced a ConfigModel for this url.
            mConfigModel = (ConfigModel) resultModel.getDataModel();
        } else if (BuildConfig.URL_USER_STARS.equals(url) && resultModel.getDataModel() != null) {
            // Adds to the existing set without clearing it first.
            for (StarModel star : (List<StarModel>) resultModel.getDataModel()) {
                mFollows.add(star.getUid());
            }
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
    }

    @Override
    public void onError(String url, Exception e) {
    }
}
