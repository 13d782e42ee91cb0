/*
 * Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge, no registry serves it):
 * a WebView with a two-way call bridge between the page and Java, written for this app.
 * Page side (installed by BridgeWebViewClient when a page finishes):
 *   window.WebViewJavascriptBridge.callHandler(name, data, function(answer){...})
 *   window.WebViewJavascriptBridge.registerHandler(name, function(data, answer){...})
 * Java side: registerHandler(name, BridgeHandler) and callHandler(name, data, CallBackFunction).
 * Calls from the page arrive through a JavascriptInterface and run on the main thread.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** The name of the JavaScript interface through which the page calls. */
    public static final String NATIVE = "MgliveBridgeNative";

    /**
     * Unlike JsBridge's own page script, this one has no init or send for a default handler, so
     * the page can only reach handlers registered by name.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){handlers[n]=f;},"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='js_'+(++seq);callbacks[id]=cb;}"
            + NATIVE + ".send(n,d==null?'':(typeof d=='string'?d:JSON.stringify(d)),id);},"
            + "_fromNative:function(n,d,id){var f=handlers[n];if(f){f(d,function(r){if(id){" + NATIVE + ".respond(id,r==null?'':String(r));}});}},"
            + "_fromJava:function(id,d){var c=callbacks[id];if(c){delete callbacks[id];c(d);}}};"
            + "try{var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);}catch(x){}"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int seq;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Native(), NATIVE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    /** Calls the page's handler name; callback (may be null) gets its answer. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "";
        if (callback != null) {
            id = "java_" + (++seq);
            callbacks.put(id, callback);
        }
        loadUrl("javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._fromNative("
                + quote(name) + "," + quote(data) + "," + quote(id) + ");");
    }

    /** Installs the page side of the bridge into the loaded page. */
    void injectBridge() {
        // The page script here is the inline BRIDGE_JS, unlike JsBridge, which loads
        // WebViewJavascriptBridge.js from the app's assets when a page finishes.
        loadUrl("javascript:" + BRIDGE_JS);
    }

    /** Runs the Java handler name for a call from the page (on the main thread). */
    void dispatch(final String name, final String data, final String id) {
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (id != null && id.length() > 0) {
                    loadUrl("javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._fromJava("
                            + quote(id) + "," + quote(answer) + ");");
                }
            }
        });
    }

    /** The page's answer to a callHandler from Java. */
    void answer(String id, String data) {
        CallBackFunction callback = callbacks.remove(id);
        if (callback != null) {
            callback.onCallBack(data);
        }
    }

    static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder("'");
        for (char c : s.toCharArray()) {
            if (c == '\'' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c == '%' || c == 0x2028 || c == 0x2029) {
                // '%' too: loadUrl decodes javascript: urls
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('\'').toString();
    }

    private class Native {
        @JavascriptInterface
        public void send(final String name, final String data, final String id) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(name, data, id);
                }
            });
        }

        @JavascriptInterface
        public void respond(final String id, final String data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    answer(id, data);
                }
            });
        }
    }
}
