/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): the app's handle on the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Only three of the SDK's methods are here; isWXAppInstalled and the others are absent.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the request to the WeChat app; true when it took it. */
    boolean sendReq(BaseReq req);

    /** Reads an answer of the WeChat app out of the intent that started a wxapi activity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
