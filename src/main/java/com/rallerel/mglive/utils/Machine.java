/*
 * Checks whether the device brand or manufacturer string contains one fixed vendor name.
 */
package com.rallerel.mglive.utils;

import android.os.Build;

/**
 * Facts about the phone the app runs on.
 */
public class Machine {

    /** True on Meizu phones (their system draws some animations badly). */
    public static boolean isMeizu() {
        String brand = Build.BRAND == null ? "" : Build.BRAND;
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        // Both fields are matched as lowercase substrings. A null field counts as empty and never
        // matches.
        return brand.toLowerCase().contains("meizu") || maker.toLowerCase().contains("meizu");
    }
}
