/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service that can't be had
 * here. pay() answers in Alipay's form resultStatus={..};memo={..};result={..} with resultStatus,
 * by default "6001" (cancelled: not paid); only a test's own assignment may set "9000" (paid), in
 * which case result repeats the order string with success="true".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The stand-in's answer: "6001" = not paid. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String status = resultStatus;
        if ("9000".equals(status)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={" + status + "};memo={用户取消};result={}";
    }
}
