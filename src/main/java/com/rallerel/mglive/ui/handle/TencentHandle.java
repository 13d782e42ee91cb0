/*
 * Starts a QQ login through the Tencent SDK and acts as its listener. login() opens the
 * authorisation, and the hosting activity must forward its result through onActivityResultData.
 * onComplete then hands the access token to a ThirdLoginRequest. SDK errors become a ResultModel
 * carrying the SDK message and are fed into the same request's failure path, so the login listener
 * sees both kinds of failure alike; a cancel reports nothing.
 */
package com.rallerel.mglive.ui.handle;

import android.app.Activity;
import android.content.Intent;

import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.ui.user.login.intf.ILoginListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ login: QQ grants an access token, which the server trades for the app's user
 * (URL_THIRD_LOGIN, platform "1"); the outcome goes to the login listener.
 */
public class TencentHandle implements IUiListener {

    public static final String APP_ID = "mglive-qq";
    public static final String PLATFORM_TYPE_QQ = "1";

    private final Activity mActivity;
    private final Tencent mTencent;
    private final ThirdLoginRequest mRequest = new ThirdLoginRequest();

    public TencentHandle(Activity activity) {
        mActivity = activity;
        mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
    }

    public void setLoginListener(ILoginListener listener) {
        mRequest.setLoginListener(listener);
    }

    public void login() {
        mTencent.login(mActivity, "all", this);
    }

    /** QQ answers through the activity's result, which the login screens pass on here. */
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        mTencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
        // The token is read from the SDK's JSON answer and passed on together with the QQ platform
        // code.
        String token = ((JSONObject) response).optString("access_token");
        mRequest.login(token, PLATFORM_TYPE_QQ);
    }

    @Override
    public void onError(UiError error) {
        ResultModel ds = new ResultModel();
        ds.setMsg(error.errorMessage);
        // A null URL marks a failure raised inside the SDK, before any server request was made.
        mRequest.onFailure(null, ds);
    }

    @Override
    public void onCancel() {
    }
}
