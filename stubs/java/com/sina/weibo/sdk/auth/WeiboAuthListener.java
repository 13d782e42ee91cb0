/*
 * Stand-in for the Weibo sign-in SDK (com.sina.weibo.sdk.auth): receives the outcome of a Weibo
 * sign-in; onComplete's bundle holds the authorisation "code".
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(Exception e);

    void onCancel();
}
