/*
 * Posts a code and a platform id to the server's third-party login endpoint and turns each
 * HttpUtils callback into a login-listener call. Network exceptions are wrapped into a ResultModel
 * holding the exception message and routed through onFailure, so the listener has a single failure
 * path. When no listener is set, every outcome is dropped.
 */
package com.rallerel.mglive.ui.handle;

import com.rallerel.mglive.common.BuildConfig;
import com.rallerel.mglive.common.FormEncodingBuilderEx;
import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.ui.user.login.intf.ILoginListener;
import com.rallerel.mglive.utils.HttpUtils;
import com.squareup.okhttp.RequestBody;

import org.json.JSONException;

/**
 * Trades a third-party authorisation code for the app's user (URL_THIRD_LOGIN{code, platform}) and
 * reports the server's answer to the login listener: the UserInfoData JSON on success, the
 * server's message otherwise.
 */
class ThirdLoginRequest implements HttpUtils.callBack {

    private final HttpUtils mHttp = new HttpUtils(this);
    private ILoginListener mListener;

    void setLoginListener(ILoginListener listener) {
        mListener = listener;
    }

    void login(String code, String platform) {
        RequestBody body = new FormEncodingBuilderEx().add("code", code).add("platform", platform).build();
        mHttp.post(BuildConfig.URL_THIRD_LOGIN, body);
    }

    @Override
    public Object asyncExecute(String url, ResultModel ds) {
        // No background parsing is done; the raw ResultModel goes straight to the listener in
        // onSucceed.
        return null;
    }

    @Override
    public void onSucceed(String url, ResultModel ds) throws JSONException {
        if (mListener != null) {
            mListener.loginSuccess(ds);
        }
    }

    @Override
    public void onFailure(String url, ResultModel ds) {
        if (mListener != null) {
            mListener.loginFailure(ds);
        }
    }

    @Override
    public void onError(String url, Exception e) {
        ResultModel ds = new ResultModel();
        ds.setMsg(e.getMessage());
        onFailure(url, ds);
    }
}
