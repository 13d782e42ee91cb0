/* Stand-in (stubs/) for the pelrovo APM agent's foreground monitor: counts started activities. */
package com.pelrovo.agent.android.core.background;

public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();
    private int started;

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted() {
        started++;
    }

    public synchronized void activityStopped() {
        if (started > 0) {
            started--;
        }
    }

    public synchronized boolean isForeground() {
        return started > 0;
    }
}
