/* Stand-in (stubs/) for the blueware APM agent's exception notifier: logs the exception. */
package com.blueware.agent.android.harvest;

import android.util.Log;

public class ExceptionNotifier {
    public static void noticeException(Throwable t) {
        Log.w("ExceptionNotifier", String.valueOf(t), t);
    }
}
