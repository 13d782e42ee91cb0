/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent) and the QQ app behind it, a sign-in
 * service that can't be had here. login() is granted at once: the listener's onComplete gets, on
 * the main thread, {"ret":0, "openid", "access_token"} whose access_token is the authorisation
 * code authCode (the backend stand-in turns it into its user). No activity result is pending, so
 * onActivityResultData reports nothing.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The code the stand-in QQ app grants on sign-in. */
    public static String authCode = "qq-auth-code";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The activity and scope are ignored and nothing is launched, unlike the QQ SDK, which starts
     * sign-in in the QQ app or a web page from this activity.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final String code = authCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("openid", appId + "-" + code);
                    response.put("access_token", code);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage()));
                    return;
                }
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
