/*
 * Wraps the platform Toast so it can be built and shown from any thread. The text and duration are
 * fixed when it is made. show() builds the real toast on the main thread, posting itself there
 * through one shared main-looper Handler when it is called from another thread.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 提示：用应用的 Context 弹出系统 Toast；show() 可在任何线程调用(切到主线程显示)
 */
public class Toast {
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final CharSequence mText;
    private final int mDuration;

    private Toast(Context context, CharSequence text, int duration) {
        // Holding the application context keeps the toast from keeping an Activity alive. The
        // given context is used only if it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mText = text;
        mDuration = duration;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        // The resource text is looked up now, with the caller's context, not when the toast is
        // shown.
        return new Toast(context, context.getResources().getText(resId), duration);
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.widget.Toast.makeText(mContext, mText, mDuration).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs on the main looper, so the call takes the first branch.
                    show();
                }
            });
        }
    }
}
