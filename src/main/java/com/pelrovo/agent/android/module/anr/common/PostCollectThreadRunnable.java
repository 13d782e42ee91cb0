/*
 * Makes the same call as PostCollectRunnable, collectAnr with no file and no text; only the thread
 * it runs on differs.
 */
package com.pelrovo.agent.android.module.anr.common;

/**
 * Collects a report from the cached stacks on a thread of its own, for when the monitor's thread
 * has ended.
 */
public class PostCollectThreadRunnable implements Runnable {
    private final AnrMonitor monitor;

    public PostCollectThreadRunnable(AnrMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.collectAnr(null, null);
    }
}
