/*
 * A thin wrapper over android.util.Log whose methods print only while the public static isDebug
 * flag is true. The flag defaults to true, and any code may change it at run time.
 */
package com.rallerel.mglive.utils;

import android.util.Log;

/**
 * 日志工具：调试开关打开时才输出
 */
public class L {
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into "null", since Log does not accept null
            // messages.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable t) {
        if (isDebug) {
            Log.e(tag, String.valueOf(t), t);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg), t);
        }
    }
}
