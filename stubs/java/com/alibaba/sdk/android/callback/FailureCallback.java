/*
 * Stand-in for the Alibaba mobile SDK's failure callback (com.alibaba.sdk.android.callback.FailureCallback).
 */
package com.alibaba.sdk.android.callback;

public interface FailureCallback {

    void onFailure(int code, String msg);
}
