/*
 * Returns the device's ANDROID_ID and the app's version through DeviceInfoUtil. It also tells
 * whether this app's process or a named activity is currently in front, both by querying
 * ActivityManager.
 */
package com.rallerel.mglive.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

/**
 * 安装包与前台状态：设备号、版本、应用或某个 Activity 是否在最前
 */
public class PackageUtil {

    /** 设备号：ANDROID_ID，取不到时为空串 */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersionName(Context context) {
        return DeviceInfoUtil.getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return DeviceInfoUtil.getVersionCode(context);
    }

    /** 本应用的进程是否在前台 */
    public static boolean isTopApplication(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named exactly like the package counts, and the first match decides.
            // If no such entry exists, the app is not in front.
            if (context.getPackageName().equals(info.processName)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 最前面的 Activity 是否是 className 这个类(全名，或 getLocalClassName() 给的相对包名的类名)
     */
    public static boolean isTopActivity(Context context, String className) {
        if (className == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is requested, which is the front one.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // An activity from another package on top always gives false, even if className names it.
        if (top == null || !context.getPackageName().equals(top.getPackageName())) {
            return false;
        }
        String name = top.getClassName();
        // For package "a.b", className "ui.Home" matches the top class "a.b.ui.Home", and so does
        // the full name itself.
        return name.equals(className) || name.equals(context.getPackageName() + "." + className);
    }
}
