/*
 * Stand-in for the Baidu wallet SDK (com.baidu.wallet.api.BaiduWallet), a billing service that
 * can't be had here. doPay answers on the main thread with payResult, by default 2 (cancelled: not
 * paid); only a test's own assignment may set 0 (paid). The result text names the order as
 * order_no={X}, taken from the order string's order_no=X&.
 */
package com.baidu.wallet.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pay.PayCallBack;

public class BaiduWallet {

    /** The stand-in's answer: 2 = cancelled, not paid. */
    public static int payResult = 2;

    private static final BaiduWallet INSTANCE = new BaiduWallet();

    public static BaiduWallet getInstance() {
        return INSTANCE;
    }

    public void doPay(Context context, String orderInfo, final PayCallBack callBack) {
        final int code = payResult;
        String orderNo = "";
        int start = orderInfo == null ? -1 : orderInfo.indexOf("order_no=");
        if (start >= 0) {
            String rest = orderInfo.substring(start + "order_no=".length());
            int end = rest.indexOf('&');
            orderNo = end >= 0 ? rest.substring(0, end) : rest;
        }
        final String result = "order_no={" + orderNo + "}&pay_result=" + code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onPayResult(code, result);
            }
        });
    }
}
