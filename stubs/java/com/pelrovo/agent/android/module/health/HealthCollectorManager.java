/* Stand-in (stubs/) for the pelrovo APM agent's health collector: keeps the agent's own errors in
 * memory and logs them. */
package com.pelrovo.agent.android.module.health;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HealthCollectorManager {
    private static final HealthCollectorManager INSTANCE = new HealthCollectorManager();
    private final List<String> errors = new ArrayList<>();

    public static HealthCollectorManager getHealthCollector() {
        return INSTANCE;
    }

    public synchronized void addExecption(Throwable t, String info) {
        errors.add(t + " " + info);
        Log.w("HealthCollector", info, t);
    }

    public synchronized List<String> getErrors() {
        return new ArrayList<>(errors);
    }
}
