/*
 * Mirrors BaseActivity for fragments. Request methods forward to one lazily made HttpUtils with
 * this fragment as the callback, and the default callbacks log failures and errors. Two things
 * differ: the context for HttpUtils is chosen when the first request is made, and jumpToLogin
 * sends only a title.
 */
package com.rallerel.mglive.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.ui.user.login.LoginDialogActivity;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.L;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * The base of the app's fragments: the same request and session helpers as BaseActivity. Its
 * requests work before the fragment is attached (they then run with the application context).
 */
public class BaseFragment extends Fragment implements HttpUtils.callBack {

    protected String TAG = getClass().getSimpleName();

    private HttpUtils mHttp;

    private HttpUtils http() {
        if (mHttp == null) {
            // Chosen once: a request made before attachment binds the application context for the
            // fragment's whole life, even after it is attached.
            Context context = getActivity() != null ? getActivity() : MaxApplication.getAppContext();
            mHttp = new HttpUtils(context, this);
        }
        return mHttp;
    }

    public boolean isLogin() {
        return MaxApplication.getInstance().isLogin();
    }

    public String getUid() {
        return MaxApplication.getInstance().getUid();
    }

    public String getToken() {
        return MaxApplication.getInstance().getToken();
    }

    public UserInfoData getUserInfo() {
        return MaxApplication.getInstance().getUserInfo();
    }

    public void navigate(Class<?> cls) {
        // getActivity() is the context here, so the fragment must be attached when this is called.
        startActivity(new Intent(getActivity(), cls));
    }

    /** Opens the login chooser with the given title. */
    public void jumpToLogin(String title) {
        Intent intent = new Intent(getActivity(), LoginDialogActivity.class);
        // Carries only the title, never a floating player's intent as BaseActivity's overload can.
        intent.putExtra(LoginDialogActivity.KEY_TITLE, title);
        startActivity(intent);
    }

    /* ---------- requests ---------- */

    @Override
    public boolean get(String url) {
        return http().get(url);
    }

    @Override
    public boolean get(String url, Map<String, String> param) {
        return http().get(url, param);
    }

    @Override
    public boolean post(String url, String json) {
        return http().post(url, json);
    }

    @Override
    public boolean post(String url, Map<String, String> param) {
        return http().post(url, param);
    }

    @Override
    public boolean post(String url, RequestBody requestBody) {
        // As in BaseActivity, routes a form typed as RequestBody to the Map path rather than the
        // generic overload.
        if (requestBody instanceof FormEncodingBuilderEx.FormBody) {
            return post(url, (FormEncodingBuilderEx.FormBody) requestBody);
        }
        return http().post(url, requestBody);
    }

    /** A built form: sent as its Map, so its params come back on the result. */
    public boolean post(String url, FormEncodingBuilderEx.FormBody form) {
        return http().post(url, (Map<String, String>) form);
    }

    @Override
    public boolean post(String url, com.squareup.okhttp.Request request) {
        return http().post(url, request);
    }

    /* ---------- callbacks ---------- */

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        // Null by default; a subclass returns its own background result.
        return null;
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) {
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Only logs; TAG holds the runtime subclass's name.
        L.d(TAG, "onFailure " + url + " " + resultModel.getCode() + " " + resultModel.getMsg());
    }

    @Override
    public void onError(String url, Exception e) {
        L.e(TAG, e);
    }
}
