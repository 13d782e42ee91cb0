/*
 * Gives every screen request methods that forward to one lazily made HttpUtils. That HttpUtils is
 * created with this activity as both context and callback, so results come back to the overridable
 * callbacks below. The default callbacks do nothing on success, log failures and errors, and
 * return null from asyncExecute. The session getters read MaxApplication, and jumpToLogin opens
 * LoginDialogActivity, optionally carrying a floating player's intent.
 */
package com.rallerel.mglive.common;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rallerel.mglive.data.ResultModel;
import com.rallerel.mglive.data.login.UserInfoData;
import com.rallerel.mglive.ui.user.login.LoginDialogActivity;
import com.rallerel.mglive.utils.HttpUtils;
import com.rallerel.mglive.utils.L;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

import org.json.JSONException;

/**
 * The base of the app's screens: sends requests through one HttpUtils (a URL already pending is
 * refused) and takes its callbacks (asyncExecute on the worker, the others on the main thread),
 * and gives the session helpers.
 */
public class BaseActivity extends AppCompatActivity implements HttpUtils.callBack {

    /**
     * Holds the runtime class's simple name, so subclasses log under their own names without
     * setting it.
     */
    protected String TAG = getClass().getSimpleName();

    private HttpUtils mHttp;

    /**
     * One HttpUtils per activity, created on the first request; every later request shares it.
     */
    private HttpUtils http() {
        if (mHttp == null) {
            mHttp = new HttpUtils(this, this);
        }
        return mHttp;
    }

    public Context getContext() {
        return this;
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
        startActivity(new Intent(this, cls));
    }

    /** Opens the login chooser with the given title. */
    public void jumpToLogin(String title) {
        jumpToLogin(title, null);
    }

    /**
     * Opens the login chooser; a floating player's intent (its action and extras) goes with it,
     * so the chooser can close the player when the user logs in with the MG account.
     */
    public void jumpToLogin(String title, Intent floatIntent) {
        Intent intent = new Intent(this, LoginDialogActivity.class);
        // Without a floating player, only the title is sent.
        if (floatIntent != null) {
            intent.setAction(floatIntent.getAction());
            if (floatIntent.getExtras() != null) {
                intent.putExtras(floatIntent.getExtras());
            }
            // Set only together with the player's action and extras.
            intent.putExtra(LoginDialogActivity.KEY_CLOSE_VIDEO_VIEW, true);
        }
        // Put after the copied extras, so a KEY_TITLE among them is replaced by this title.
        intent.putExtra(LoginDialogActivity.KEY_TITLE, title);
        startActivity(intent);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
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
        // Without this check, a form typed as RequestBody would go to the generic overload; here
        // it is sent down the Map path instead.
        if (requestBody instanceof FormEncodingBuilderEx.FormBody) {
            return post(url, (FormEncodingBuilderEx.FormBody) requestBody);
        }
        return http().post(url, requestBody);
    }

    /** A built form: sent as its Map, so its params come back on the result. */
    public boolean post(String url, FormEncodingBuilderEx.FormBody form) {
        // The cast hands the form to HttpUtils' Map overload.
        return http().post(url, (Map<String, String>) form);
    }

    @Override
    public boolean post(String url, com.squareup.okhttp.Request request) {
        return http().post(url, request);
    }

    /* ---------- callbacks ---------- */

    @Override
    public Object asyncExecute(String url, ResultModel resultModel) {
        // Returns null, so no background result is produced unless a subclass overrides this.
        return null;
    }

    @Override
    public void onSucceed(String url, ResultModel resultModel) throws JSONException {
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // Only logs the url, code and message; screens that must react override it.
        L.d(TAG, "onFailure " + url + " " + resultModel.getCode() + " " + resultModel.getMsg());
    }

    @Override
    public void onError(String url, Exception e) {
        L.e(TAG, e);
    }
}
