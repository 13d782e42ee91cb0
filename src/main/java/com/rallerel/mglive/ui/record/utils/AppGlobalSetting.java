/*
 * Wraps one private SharedPreferences file of boolean flags: reads return the stored value or the
 * given default, and writes go through apply.
 */
package com.rallerel.mglive.ui.record.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's settings kept between runs (e.g. AppConfig.PREF_VIDEO_EXIST_USER, whether the
 * first-run guide is still to be shown).
 */
public class AppGlobalSetting {

    private static final String PREF_NAME = "qupai_global_setting";

    private final SharedPreferences mPref;

    public AppGlobalSetting(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanGlobalItem(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void saveGlobalConfigItem(String key, boolean value) {
        // apply updates memory at once and writes the file in the background, so a read right
        // after already sees the new value.
        mPref.edit().putBoolean(key, value).apply();
    }
}
