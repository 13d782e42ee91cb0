/* Stand-in (stubs/) for the pelrovo APM agent's entry point: holds the application context and,
 * on start, starts the app's ANR module (com.pelrovo.agent.android.module.anr). No
 * upload of its own. */
package com.pelrovo.agent.android;

import android.content.Context;

import com.pelrovo.agent.android.module.anr.common.AnrModule;

public class PelroVoAgent {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /** Called from the app's start, as the real agent is. */
    public static synchronized void start(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            AnrModule.start();
        }
    }
}
