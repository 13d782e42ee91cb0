/*
 * Wraps one preferences file chosen at construction, and every setter commits synchronously. Liked
 * dynamic ids are kept as a string set under one key, read with an empty default and rewritten
 * whole on each add or remove.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 按文件名存取的 SharedPreferences：登录账号、token 更新时间、点赞过的动态、开关
 */
public class SharePreferenceUtils {
    private static final String KEY_UPDATE_TOKEN_TIME = "update_token_time";
    private static final String KEY_LOGIN_ACCOUNT = "login_account";
    private static final String KEY_ZAN_DYNAMIC = "zan_dynamic";

    private SharedPreferences mPreferences;

    public SharePreferenceUtils(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** 上次更新 token 的时间(ms)，从未更新为 0 */
    public long getUpdateTokenTime() {
        return mPreferences.getLong(KEY_UPDATE_TOKEN_TIME, 0);
    }

    public void setUpdateTokenTime(long time) {
        mPreferences.edit().putLong(KEY_UPDATE_TOKEN_TIME, time).commit();
    }

    public String getLoginAccount() {
        return mPreferences.getString(KEY_LOGIN_ACCOUNT, "");
    }

    public void updateLoginAccount(String account) {
        mPreferences.edit().putString(KEY_LOGIN_ACCOUNT, account).commit();
    }

    public boolean isZaned(String dynamicId) {
        // A null id is never liked, and a missing set reads as empty.
        return dynamicId != null && mPreferences.getStringSet(KEY_ZAN_DYNAMIC, new HashSet<String>()).contains(dynamicId);
    }

    public void addZanDynamic(String dynamicId) {
        if (dynamicId == null) {
            return;
        }
        // The stored set is copied before it is changed, because the set returned by getStringSet
        // must not be modified and writing the same instance back may not be saved.
        Set<String> set = new HashSet<>(mPreferences.getStringSet(KEY_ZAN_DYNAMIC, new HashSet<String>()));
        set.add(dynamicId);
        mPreferences.edit().putStringSet(KEY_ZAN_DYNAMIC, set).commit();
    }

    public void removeZanDynamic(String dynamicId) {
        // Removing an id that is absent, or null, leaves the set unchanged but still rewrites it.
        Set<String> set = new HashSet<>(mPreferences.getStringSet(KEY_ZAN_DYNAMIC, new HashSet<String>()));
        set.remove(dynamicId);
        mPreferences.edit().putStringSet(KEY_ZAN_DYNAMIC, set).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Caller-chosen keys share this file with the fixed keys above, so a key equal to one of
        // them would read or overwrite that value.
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }
}
