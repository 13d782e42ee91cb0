/*
 * Shares text through the system ACTION_SEND intent. Every public method ends in send, which joins
 * the content and link into one text. A null package shows the system chooser; a package constant
 * targets that app directly, and if that app is not installed a toast appears and nothing starts.
 */
package com.rallerel.mglive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.rallerel.mglive.common.BuildConfig;

/**
 * 分享：把标题、内容和链接交给系统分享(可指定 QQ、微信、微博)
 */
public class ShareUtil {
    private static final String PKG_QQ = "com.tencent.mobileqq";
    private static final String PKG_WX = "com.tencent.mm";
    private static final String PKG_SINA = "com.sina.weibo";

    /** 分享类型：动态 */
    public static final int TYPE_DYNAMIC = 4;

    private Context mContext;

    public ShareUtil(Context context) {
        mContext = context;
    }

    /** 选择分享到哪里 */
    public void share(String title, String content, String image, String url) {
        send(null, title, content, url);
    }

    /** 全屏播放时的分享，同 share */
    public void shareAsFull(String title, String content, String image, String url) {
        share(title, content, image, url);
    }

    /**
     * 按类型分享一条内容：type 为 TYPE_DYNAMIC 时分享动态 id 的详情页
     */
    public void share(String uid, String token, int type, String id, String targetUid, String title, String content) {
        // The dynamic-detail link is built first and replaced by the artist-space link for
        // targetUid when the type is anything else. For example, type 4, id "9" and targetUid "7"
        // give URL_SHARE_DYNAMIC_DETAILS + "?dynamicId=9&uid=7". Values are concatenated without
        // encoding.
        String url = BuildConfig.URL_SHARE_DYNAMIC_DETAILS + "?dynamicId=" + id + "&uid=" + targetUid;
        if (type != TYPE_DYNAMIC) {
            url = BuildConfig.URL_SHARE_ARTIST_SPACE + "?auid=" + targetUid;
        }
        share(title, content, null, url);
    }

    public void shareToQQ(String title, String des, String url, String image) {
        send(PKG_QQ, title, des, url);
    }

    public void shareToQzone(String title, String des, String url, String image) {
        // Sends to the same package as shareToQQ; the two methods differ only by name.
        send(PKG_QQ, title, des, url);
    }

    public void shareToWX(String title, String des, String url, String image) {
        send(PKG_WX, title, des, url);
    }

    public void shareToMoments(String title, String des, String url, String image) {
        // Sends to the same package as shareToWX.
        send(PKG_WX, title, des, url);
    }

    public void shareToSina(String title, String des, String url, String image) {
        send(PKG_SINA, title, des, url);
    }

    private void send(String pkg, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, StringUtil.isNullorEmpty(title) ? "" : title);
        StringBuilder text = new StringBuilder();
        if (!StringUtil.isNullorEmpty(content)) {
            text.append(content).append(' ');
        }
        if (!StringUtil.isNullorEmpty(url)) {
            text.append(url);
        }
        // Content "hi" and url "u" give "hi u". With no url the trailing space is trimmed, and an
        // empty text is still sent.
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        Intent start;
        if (pkg != null) {
            intent.setPackage(pkg);
            // resolveActivity checks whether an installed app in that package accepts this
            // ACTION_SEND text intent.
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                Toast.makeText(mContext, "未安装该应用，无法分享", Toast.LENGTH_SHORT).show();
                return;
            }
            start = intent;
        } else {
            start = Intent.createChooser(intent, "分享到");
        }
        if (!(mContext instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(start);
    }
}
