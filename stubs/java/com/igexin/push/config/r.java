/* Stand-in (stubs/) for a GeTui push SDK config class: r.a is the SDK's log mode ("debug" logs). */
package com.igexin.push.config;

public class r {
    public static String a = "release";
}
