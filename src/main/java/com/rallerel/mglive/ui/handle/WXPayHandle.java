/*
 * Builds a WeChat PayReq from the server's order fields in WxPayModel and sends it through the API
 * from WXHandle, using the application context. It is a lazily created singleton with no state of
 * its own.
 */
package com.rallerel.mglive.ui.handle;

import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.pay.WxPayModel;
import com.tencent.mm.sdk.openapi.PayReq;

/**
 * WeChat pay: hands an order to WeChat, which answers by starting wxapi.WXPayEntryActivity.
 */
public class WXPayHandle {

    private static WXPayHandle sInstance;

    public static synchronized WXPayHandle getInstance() {
        if (sInstance == null) {
            sInstance = new WXPayHandle();
        }
        return sInstance;
    }

    /** True when WeChat took the request. */
    public boolean pay(WxPayModel model) {
        PayReq req = new PayReq();
        req.appId = model.getAppid();
        req.partnerId = model.getPartnerId();
        req.prepayId = model.getPrepayId();
        req.packageValue = model.getPackageValue();
        req.nonceStr = model.getNonceStr();
        req.timeStamp = model.getTimeStamp();
        req.sign = model.getSign();
        // The pay prefix and the timestamp keep payment transactions apart from login ones and
        // from each other.
        req.transaction = "pay" + System.currentTimeMillis();
        // This returns sendReq's own result; the payment outcome arrives later, in
        // WXPayEntryActivity.
        return WXHandle.getInstance().getApi(MaxApplication.getAppContext()).sendReq(req);
    }
}
