/*
 * Stand-in for the Baidu wallet SDK (com.baidu.android.pay): receives a payment's outcome
 * (0 paid, 1 processing, 2 cancelled) and its result text.
 */
package com.baidu.android.pay;

public interface PayCallBack {
    void onPayResult(int errorCode, String result);

    boolean isHideLoadingDialog();
}
