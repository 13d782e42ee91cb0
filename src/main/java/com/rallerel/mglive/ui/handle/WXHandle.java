/*
 * Keeps one process-wide WeChat login helper. login() remembers the calling activity and sends an
 * auth request. handleIntent feeds WeChat's answer to the given handler, and closeUi finishes the
 * remembered activity and forgets it. getApi builds and registers a fresh API object on every
 * call; WXPayHandle also uses it for payments, so login and pay share one app id.
 */
package com.rallerel.mglive.ui.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rallerel.mglive.common.MaxApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat login. login() asks WeChat for authorisation; WeChat answers by starting
 * wxapi.WXEntryActivity, which reads the answer through handleIntent and, once the user is logged
 * in, calls closeUi() to close the login screen that started it.
 */
public class WXHandle {

    public static final String APP_ID = "mglive-wechat";

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static WXHandle sInstance;

    /**
     * Set by login and cleared by closeUi; a second login before closeUi replaces the first
     * activity.
     */
    private Activity mLoginUi;

    public static synchronized WXHandle getInstance() {
        if (sInstance == null) {
            sInstance = new WXHandle();
        }
        return sInstance;
    }

    IWXAPI getApi(Context context) {
        // A null context falls back to the application context, which is the case when
        // handleIntent's handler is not a Context.
        IWXAPI api = WXAPIFactory.createWXAPI(context != null ? context : MaxApplication.getAppContext(), APP_ID);
        api.registerApp(APP_ID);
        return api;
    }

    public void login(Activity activity) {
        mLoginUi = activity;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "mglive_login";
        // The timestamp keeps each login request's transaction string distinct.
        req.transaction = "login" + System.currentTimeMillis();
        getApi(activity).sendReq(req);
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        getApi(handler instanceof Context ? (Context) handler : null).handleIntent(intent, handler);
    }

    /** Closes the login screen that started the WeChat login, if it is still open. */
    public void closeUi() {
        if (mLoginUi != null && !mLoginUi.isFinishing()) {
            mLoginUi.finish();
        }
        // Cleared even when the activity was already finishing, so a later closeUi does nothing.
        mLoginUi = null;
    }
}
