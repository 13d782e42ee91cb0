/*
 * Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk.auth): the app's key, redirect URL and
 * scope for a sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    final String appKey;

    /**
     * Only the key is kept here, while the SDK also keeps the redirect URL and scope.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
