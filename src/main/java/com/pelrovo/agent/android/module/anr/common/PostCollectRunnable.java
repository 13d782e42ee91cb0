/*
 * Asks the monitor to collect with neither a trace file nor stack text, leaving it to use whatever
 * stacks it has cached.
 */
package com.pelrovo.agent.android.module.anr.common;

/**
 * Collects a report on the monitor's thread from the stacks cached when the block was seen.
 */
public class PostCollectRunnable implements Runnable {
    private final AnrMonitor monitor;

    public PostCollectRunnable(AnrMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.collectAnr(null, null);
    }
}
