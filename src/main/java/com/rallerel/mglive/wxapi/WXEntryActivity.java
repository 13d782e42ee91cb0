/*
 * Completes WeChat login: the activity receives the WeChat SDK response, posts the returned token
 * to the third-party login URL, stores the returned user, and then loads that user's followed
 * stars before closing itself and the WXHandle UI. It acts as its own HttpUtils callback, so
 * onSucceed chains the two requests by the URL each was sent to. A failure, an error, a request or
 * a cancelled login closes the screen instead.
 */
package com.rallerel.mglive.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.StarModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.ui.handle.WXHandle;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.Toast;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;

import java.util.List;

import org.json.JSONException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,
        HttpUtils.callBack {
    private WXHandle wx;
    private HttpUtils http;
    public static final String PLATFORM_TYPE_WX = "3";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built without a Context, so failure codes never show the HttpUtils message dialog here.
        http = new HttpUtils(this);
        // This activity is passed as the handler for the onReq and onResp calls.
        WXHandle.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("微信登录取消", "");
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        if (null != resp) {
            // These responses only close the screen and send no login request.
            if ((resp != null) && (resp.transaction != null)
                    && (resp.transaction.contains("webpage"))) {
                finish();
                return;
            }

            switch (resp.errCode) {
                case 0:
                    // The token is sent as the login code, together with PLATFORM_TYPE_WX as the
                    // platform.
                    String code = ((SendAuth.Resp) resp).token; 
                    RequestBody requestBody = new FormEncodingBuilderEx()
                            .add("code", code).add("platform", PLATFORM_TYPE_WX).build();
                    // If this URL is still pending, post returns false and this response sends
                    // nothing.
                    http.post(BuildConfig.URL_THIRD_LOGIN, requestBody);
                    break;
                default:
                    // Cancelled or denied: the screen closes and the login screen stays.
                    finish();
                    break;
            }
        }
    }

    public void onSucceed(String url, ResultModel resultModel) throws JSONException {      
        // The two requests are told apart only by the URL they were posted to.
        if (BuildConfig.URL_THIRD_LOGIN.equals(url)) {

            UserInfoData data = JSON.parseObject(resultModel.getData(), UserInfoData.class);
            MaxApplication max = (MaxApplication) getApplication();
            max.setUserInfo(data);

            loadUserFollows(data.getUid());
        } else if (BuildConfig.URL_USER_STARS.equals(url)) {
            List<StarModel> stars = JSON.parseArray(resultModel.getData(), StarModel.class);
            for (StarModel star : stars) {
                MaxApplication.getApp().getFollows().add(star.getUid());
            }

            // Both screens close only after the follows load, so a failure in either request ends
            // in onFailure or onError instead.
            WXEntryActivity.this.finish();
            WXHandle.getInstance().closeUi();
        }
    }

    private void loadUserFollows(String uid) {

        RequestBody requestBody = new FormEncodingBuilderEx()
                .add("uid", uid).add("page", "1").add("pageSize", "200").build();
        http.post(BuildConfig.URL_USER_STARS, requestBody);
    }

    public void onFailure(String url, ResultModel resultModel) {
        // Shows the server's message, then closes as onError does.
        Toast.makeText(this, resultModel.getMsg(), Toast.LENGTH_SHORT).show();
        finish();
        WXHandle.getInstance().closeUi();
    }

    /**
     * These overrides return false, just as the interface defaults do, and HttpUtils never calls
     * them.
     */
    public boolean get(String url) {
        return false;
    }

    public boolean post(String url, String json) {
        return false;
    }

    public boolean post(String url, RequestBody requestBody) {
        return false;
    }

    @Override
    public boolean post(String url, Request request) {
        return false;
    }

    @Override
    public void onError(String url, Exception e) {
        finish();
        WXHandle.getInstance().closeUi();
    }

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        // Returns null, so no data model is attached to any result.
        return null;
    }
}
