/*
 * Starts a Weibo SSO authorisation and acts as the SDK's auth listener, with the login listener
 * fixed at construction. login() opens the authorisation, and the hosting activity must forward
 * its result through authorizeCallBack. onComplete then passes the returned code to a
 * ThirdLoginRequest. An SDK exception becomes a ResultModel carrying the exception message and
 * goes to the request's failure path; a cancel reports nothing.
 */
package com.rallerel.mglive.ui.handle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.ui.user.login.intf.ILoginListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.SsoHandler;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Weibo login: Weibo grants an authorisation code, which the server trades for the app's user
 * (URL_THIRD_LOGIN, platform "2"); the outcome goes to the login listener.
 */
public class WBHandle implements WeiboAuthListener {

    public static final String APP_KEY = "mglive-weibo";
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String PLATFORM_TYPE_WB = "2";

    private final SsoHandler mSsoHandler;
    private final ThirdLoginRequest mRequest = new ThirdLoginRequest();

    public WBHandle(Activity activity, ILoginListener listener) {
        mSsoHandler = new SsoHandler(activity, new AuthInfo(activity, APP_KEY, REDIRECT_URL, "all"));
        mRequest.setLoginListener(listener);
    }

    public void login() {
        mSsoHandler.authorize(this);
    }

    /** Weibo answers through the activity's result, which the login screens pass on here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Bundle values) {
        // Bundle.getString gives null when the bundle has no code entry, and that null is passed
        // on to login as it is.
        mRequest.login(values.getString("code"), PLATFORM_TYPE_WB);
    }

    @Override
    public void onWeiboException(Exception e) {
        ResultModel ds = new ResultModel();
        ds.setMsg(e.getMessage());
        // As in the QQ handler, a null URL marks a failure raised before any request was sent.
        mRequest.onFailure(null, ds);
    }

    @Override
    public void onCancel() {
    }
}
