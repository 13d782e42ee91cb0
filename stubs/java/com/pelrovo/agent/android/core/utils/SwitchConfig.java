/* Stand-in (stubs/) for the pelrovo APM agent's remote switch config. No config server here, so
 * the ANR upload switch stays off unless set. */
package com.pelrovo.agent.android.core.utils;

public class SwitchConfig {
    private static volatile boolean anrSwitch = false;

    public static boolean getAnrSwitch() {
        return anrSwitch;
    }

    public static void setAnrSwitch(boolean on) {
        anrSwitch = on;
    }
}
