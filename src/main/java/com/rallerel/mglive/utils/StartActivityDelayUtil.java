/*
 * Opens the page for a host uid through one shared instance. startAcitiy posts the uid to
 * URL_LIVE_IS_OPEN, and the reply in onSucceed either opens LiveDetailActivity with the returned
 * lId and type or falls back to StarDetailActivity, as onFailure also does. mIsLoading stays set
 * from the request until start() runs or onError clears it, and mLastStartTime blocks new requests
 * for DELAY ms after each opening, so taps in between are dropped. instance() should be called
 * with the current context before startAcitiy, because that context both builds the HttpUtils and
 * starts the activity.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.ui.live.LiveDetailActivity;
import com.rallerel.mglive.ui.live.StarDetailActivity;

import java.util.Map;

/**
 * 按主播 uid 打开页面：先查是否在直播（URL_LIVE_IS_OPEN），在直播进直播间，否则进明星详情。
 * 查询期间和打开后的短时间内再次点击不处理，防止连点打开多个页面。
 */
public class StartActivityDelayUtil implements HttpUtils.callBack {

    /** 两次打开的最小间隔（毫秒） */
    private static final long DELAY = 1000;

    private static StartActivityDelayUtil sInstance;

    private Context mContext;
    private HttpUtils mHttpUtils;
    private boolean mIsLoading;
    private long mLastStartTime;

    private StartActivityDelayUtil(Context context) {
        mContext = context;
    }

    public static synchronized StartActivityDelayUtil instance(Context context) {
        if (sInstance == null) {
            sInstance = new StartActivityDelayUtil(context);
        } else if (sInstance.mContext != context && !sInstance.mIsLoading) {
            sInstance.mContext = context;
            sInstance.mHttpUtils = null;
        }
        return sInstance;
    }

    public void startAcitiy(String uid) {
        // Example: with a page opened at t=0, a tap at t=600 ms returns here and a tap at t=1200
        // ms goes ahead.
        if (StringUtil.isNullorEmpty(uid) || mIsLoading || System.currentTimeMillis() - mLastStartTime < DELAY) {
            return;
        }
        mIsLoading = true;
        Map<String, String> param = new FormEncodingBuilderEx()
                .add("uid", uid)
                .build();
        // A false result means no request went out, so no callback will come to clear the flag.
        if (!post(BuildConfig.URL_LIVE_IS_OPEN, param)) {
            mIsLoading = false;
        }
    }

    private void toStarDetail(String uid) {
        Intent intent = new Intent(mContext, StarDetailActivity.class);
        intent.putExtra(StarDetailActivity.KEY_STAR_ID, uid);
        start(intent);
    }

    private void start(Intent intent) {
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The flag is cleared and the time stamped just before starting, so the DELAY window
        // counts from each opening.
        mIsLoading = false;
        mLastStartTime = System.currentTimeMillis();
        mContext.startActivity(intent);
    }

    @Override
    public boolean get(String url, Map<String, String> param) {
        // No GET is sent here; only post() makes requests.
        return false;
    }

    @Override
    public boolean post(String url, Map<String, String> param) {
        if (mHttpUtils == null) {
            mHttpUtils = new HttpUtils(mContext, this);
        }
        return mHttpUtils.post(url, param);
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        return null;
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws org.json.JSONException, RemoteException {
        if (BuildConfig.URL_LIVE_IS_OPEN.equals(url)) {
            // The uid is read back from the request parameters carried on the result, because the
            // reply is matched only by its URL.
            String uid = resultModel.getParam().get("uid");
            JSONObject live = JSON.parseObject(resultModel.getData());
            // {isLive:"1", lId, type}：在直播
            if (live != null && "1".equals(live.getString("isLive")) && !StringUtil.isNullorEmpty(live.getString("lId"))) {
                Intent intent = new Intent(mContext, LiveDetailActivity.class);
                intent.putExtra(LiveDetailActivity.JUMP_INTENT_LID, live.getString("lId"));
                // A missing or empty type is sent as "0".
                intent.putExtra(LiveDetailActivity.JUMP_INTENT_TYPE, StringUtil.isNullorEmpty(live.getString("type")) ? "0" : live.getString("type"));
                start(intent);
            } else {
                toStarDetail(uid);
            }
        }
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        if (BuildConfig.URL_LIVE_IS_OPEN.equals(url)) {
            toStarDetail(resultModel.getParam().get("uid"));
        }
    }

    @Override
    public void onError(String url, Exception e) {
        // An error opens nothing. It only releases the guard so the next tap can try again.
        mIsLoading = false;
        L.e("StartActivityDelayUtil", url, e);
    }
}
