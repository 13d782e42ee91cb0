/*
 * Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk.auth.sso.SsoHandler, kept in one package
 * here) and the Weibo app behind it, a sign-in service that can't be had here. authorize() is
 * granted at once: the listener's onComplete gets, on the main thread, a bundle whose "code" is
 * the authorisation code authCode (the backend stand-in turns it into its user). No activity
 * result is pending, so authorizeCallBack does nothing.
 */
package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SsoHandler {

    /** The code the stand-in Weibo app grants on sign-in. */
    public static String authCode = "wb-auth-code";

    /**
     * Both arguments are ignored here, where the SDK keeps them to start the Weibo app.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String code = authCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("code", code);
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
