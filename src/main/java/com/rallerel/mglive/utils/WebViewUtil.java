/*
 * Sets up a jsbridge BridgeWebView for the in-app browser. initWebView turns on JavaScript and DOM
 * storage and forwards page, title and download events to one IWebViewCallBack. registerFun adds
 * the login, btnApply and share handlers that page scripts can call through the bridge. The same
 * callback object is normally passed to both, so one screen receives all page events and the apply
 * button.
 */
package com.rallerel.mglive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.ui.user.login.LoginActivity;

/**
 * 内置浏览器（WebViewActivity、H5View）的 WebView 设置和 js 接口。
 */
public class WebViewUtil {

    /**
     * 网页事件回调
     */
    public interface IWebViewCallBack {
        void onReceivedTitle(WebView view, String title);

        /** 返回 true 表示由应用处理该链接 */
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        /** 网页中的报名按钮 */
        void btnApply();
    }

    public static void initWebView(BridgeWebView webView, final IWebViewCallBack callBack) {
        WebSettings settings = webView.getSettings();
        // The bridge needs JavaScript, and DOM storage serves pages that use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The answer comes from the callback alone. Returning true stops the WebView from
                // loading the URL itself.
                return callBack.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // super runs first, so the bridge client's own handling of the page is done before
                // the callback sees the event.
                super.onPageStarted(view, url, favicon);
                callBack.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                callBack.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                callBack.onReceivedTitle(view, title);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView does not download on its own; the callback decides what happens to
                // the link.
                callBack.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * 注册网页可调用的接口：
     * login 登录（已登录直接回答 "true"；否则打开登录页，结果码 10 由页面的 loginSuccess 收到），
     * btnApply 报名，share 分享（{title, content, img, url}）。
     */
    public static void registerFun(final Context context, BridgeWebView webView, final ShareUtil shareUtil, final IWebViewCallBack callBack) {
        webView.registerHandler("login", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A logged-in user gets "true" at once. Otherwise the login page opens and this
                // bridge call is never answered.
                if (MaxApplication.getInstance().isLogin()) {
                    function.onCallBack("true");
                    return;
                }
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("fromWebLogin", true);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 0);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
        webView.registerHandler("btnApply", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The data is ignored and the page gets no answer.
                callBack.btnApply();
            }
        });
        webView.registerHandler("share", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject json = null;
                try {
                    // Bad JSON is logged and nothing is shared. A missing field is passed on to
                    // share() as null.
                    json = JSON.parseObject(data);
                } catch (RuntimeException e) {
                    L.e("WebViewUtil", "share: " + data, e);
                }
                if (json != null && shareUtil != null) {
                    shareUtil.share(json.getString("title"), json.getString("content"), json.getString("img"), json.getString("url"));
                }
            }
        });
    }
}
