/*
 * Reads the package version, screen width, memory figures and this process's CPU share. Both
 * version lookups go through one package-info helper that yields null when the package is not
 * found, so callers get "" or 0 rather than an exception. The CPU figure samples two kernel
 * counters twice and divides the differences.
 */
package com.rallerel.mglive.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Process;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备与安装包信息：版本、屏幕宽度、内存、CPU 占用
 */
public class DeviceInfoUtil {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 屏幕宽度(px) */
    public static int getResolutionWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /** 本进程占用的内存(KB) */
    public static long getAppMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
        // getTotalPss is in kilobytes; a null, empty or null-element result reads as 0.
        return infos == null || infos.length == 0 || infos[0] == null ? 0 : infos[0].getTotalPss();
    }

    /** 系统空闲内存(KB) */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1024 gives kilobytes, the same unit as
        // getAppMemory.
        return mi.availMem / 1024;
    }

    /**
     * 本进程的 CPU 占用(%)：两次读取 /proc/stat 与 /proc/self/stat，间隔 100ms；读不到为 0
     */
    public static int getCpuUsedMsg() {
        try {
            long[] t1 = readCpu();
            // This blocks the calling thread for about 100 ms between the two samples.
            Thread.sleep(100);
            long[] t2 = readCpu();
            long total = t2[0] - t1[0];
            if (total <= 0) {
                return 0;
            }
            // The share is measured against all cores summed. For example, 400 total jiffies and
            // 12 process jiffies over the interval give 100*12/400 = 3. Multiplying before
            // dividing keeps integer precision, and the result truncates.
            return (int) (100 * (t2[1] - t1[1]) / total);
        } catch (IOException | InterruptedException | RuntimeException e) {
            return 0;
        }
    }

    /** {系统总 jiffies, 本进程 jiffies} */
    private static long[] readCpu() throws IOException {
        long total = 0;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/stat"))) {
            // The first line is the aggregate cpu line. Index 0 is its label, and every column
            // after it is summed as total time.
            String[] cpu = r.readLine().trim().split("\\s+");
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
        }
        long self;
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = r.readLine();
            // Cutting after the last ')' skips the command name, which may itself contain spaces
            // or parentheses, so f[0] is the state field.
            String[] f = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
            // utime、stime、cutime、cstime 在状态字段之后的第 12~15 项
            self = Long.parseLong(f[11]) + Long.parseLong(f[12]) + Long.parseLong(f[13]) + Long.parseLong(f[14]);
        }
        return new long[]{total, self};
    }
}
