/*
 * Turns the main thread's current stack into text, one "at <frame>" line per element. It then has
 * the monitor collect a report with no trace file and that text, capturing the main thread
 * wherever it is at that moment.
 */
package com.pelrovo.agent.android.module.anr.common;

import android.os.Looper;

/**
 * Collects a report on the monitor's thread, with the main thread's current stack as the text
 * to use when no trace file or cached stacks exist.
 */
public class AnrCollectRunnable implements Runnable {
    private final AnrMonitor monitor;

    public AnrCollectRunnable(AnrMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        StringBuilder main = new StringBuilder();
        for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
            main.append("at ").append(e).append("\n");
        }
        monitor.collectAnr(null, main.toString());
    }
}
