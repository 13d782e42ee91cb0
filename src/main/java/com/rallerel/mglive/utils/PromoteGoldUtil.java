/*
 * Keeps the next prompt time for gold coins under one key of its own preferences file; resetting
 * sets that time to zero.
 */
package com.rallerel.mglive.utils;

import android.content.Context;

import com.rallerel.mglive.common.MaxApplication;

/**
 * 领金币提示的下次时间；登录后清零，下次检查立即提示
 */
public class PromoteGoldUtil {
    private static final String FILE = "promote_gold";
    private static final String KEY_NEXT_TIME = "next_time";

    public static void resetNextTime() {
        // commit writes synchronously, so the zero is on disk before the method returns.
        MaxApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong(KEY_NEXT_TIME, 0).commit();
    }
}
