/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): a request sent to the WeChat app.
 * WeChat is a sign-in and billing service that can't be had here; see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
