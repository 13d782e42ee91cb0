/*
 * Stand-in for JsBridge's CallBackFunction (com.github.lzyzsd.jsbridge, no registry serves it):
 * the answer channel of one bridge call.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
