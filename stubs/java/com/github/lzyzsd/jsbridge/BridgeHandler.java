/*
 * Stand-in for JsBridge's BridgeHandler (com.github.lzyzsd.jsbridge, no registry serves it):
 * a Java handler that a page calls by name through BridgeWebView.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /** data is the page's argument; function answers the page. */
    void handler(String data, CallBackFunction function);
}
