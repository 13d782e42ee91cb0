/* Stand-in (stubs/) for a GeTui push SDK state class: e = log file prefix, O = file log on,
 * P = file log expiry (ms). */
package com.igexin.push.core;

public class g {
    public static String e = "getui";
    public static boolean O = false;
    public static long P = 0L;
}
