/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): receives what the WeChat app
 * sends back to the app's wxapi activities.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
