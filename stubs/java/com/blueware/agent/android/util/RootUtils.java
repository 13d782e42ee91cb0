/* Stand-in (stubs/) for the blueware APM agent's root check: test-keys build or an su binary. */
package com.blueware.agent.android.util;

import android.os.Build;

import java.io.File;

public class RootUtils {
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
