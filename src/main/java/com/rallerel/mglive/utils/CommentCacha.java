/*
 * Stores one JSON list of DynamicMessageData per user, under the key uid_ plus the uid, in a
 * private preferences file. Reading and saving both go through merge: the new list comes first,
 * then the kept one, repeated ids are dropped and the result stops at MAX_COUNT. Saving writes
 * that merged list back.
 */
package com.rallerel.mglive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.rallerel.mglive.common.MaxApplication;
import com.rallerel.mglive.data.user.DynamicMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, per user, the comments on the user's posts that were already shown (the server sends each
 * comment message once), up to MAX_COUNT of the newest, so the comment list can show them again.
 */
public class CommentCacha {

    public static final int MAX_COUNT = 100;
    private static final String FILE = "dynamic_comment_cache";
    private static CommentCacha sInstance;

    /**
     * Created lazily under the class lock; the instance holds no state of its own, only access to
     * the preferences file.
     */
    public static synchronized CommentCacha getInstance() {
        if (sInstance == null) {
            sInstance = new CommentCacha();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return MaxApplication.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The new comments (may be null) followed by the kept ones not among them, at most MAX_COUNT.
     */
    public List<DynamicMessageData> getMaxDynamicComment(List<DynamicMessageData> list, String uid) {
        List<DynamicMessageData> cached = null;
        String json = prefs().getString(key(uid), null);
        if (json != null) {
            // With nothing stored yet, cached stays null, and merge skips it.
            cached = JSON.parseArray(json, DynamicMessageData.class);
        }
        return merge(list, cached);
    }

    /** Keeps the given comments, newest first, ahead of those kept before. */
    public void saveDynamicComment(List<DynamicMessageData> list, String uid) {
        // A null or empty list saves nothing, so the kept list is not rewritten.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<DynamicMessageData> all = getMaxDynamicComment(list, uid);
        prefs().edit().putString(key(uid), JSON.toJSONString(all)).apply();
    }

    private static List<DynamicMessageData> merge(List<DynamicMessageData> first, List<DynamicMessageData> then) {
        List<DynamicMessageData> out = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // New items come before kept ones, so a repeated id keeps the new copy. New a,b with kept
        // b,c gives a,b,c, holding the new b.
        for (List<DynamicMessageData> part : new List[]{first, then}) {
            if (part == null) {
                continue;
            }
            for (DynamicMessageData d : part) {
                // Checked before each add, so the result holds at most 100 items and the oldest
                // kept ones fall off first.
                if (out.size() >= MAX_COUNT) {
                    return out;
                }
                // Items without an id are never treated as repeats and are always kept while room
                // remains.
                if (d.getId() == null || !ids.contains(d.getId())) {
                    ids.add(d.getId());
                    out.add(d);
                }
            }
        }
        return out;
    }

    private static String key(String uid) {
        return "uid_" + uid;
    }
}
