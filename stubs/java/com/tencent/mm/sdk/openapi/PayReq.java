/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): a WeChat pay request, filled from
 * the order the app's server made.
 */
package com.tencent.mm.sdk.openapi;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
