/*
 * Each start call spawns one daemon thread that posts a count-down to the main looper and waits
 * for it up to timeout ms. If the main thread runs the post in time, the wait ends and nothing
 * happens. Otherwise every thread's stack is captured right then and passed to the monitor.
 * Separate start calls run independently of each other.
 */
package com.pelrovo.agent.android.module.anr.common;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A watchdog for one collection: it sends a ping to the main thread and waits up to the timeout.
 * An unanswered ping means the main thread is still blocked, so the stacks of that moment are
 * handed to the monitor (postCollect, which collects on a new thread when the monitor's thread
 * has ended).
 */
public class AnrTimeoutWatcher {
    private final long timeout;
    private final Context context;

    public AnrTimeoutWatcher(long timeout, Context context) {
        this.timeout = timeout;
        this.context = context;
    }

    public void start(final AnrMonitor monitor) {
        // Without a context there is no main looper to ping, so nothing is watched.
        if (context == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch ping = new CountDownLatch(1);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ping.countDown();
                    }
                });
                try {
                    // Example: with a timeout of 5000 and the main thread stuck for 8000 ms, await
                    // returns false at 5000 and the stacks show the block. The ping that runs
                    // later only counts down a latch nobody waits on.
                    if (!ping.await(timeout, TimeUnit.MILLISECONDS)) {
                        monitor.postCollect(Thread.getAllStackTraces());
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports nothing.
                    Thread.currentThread().interrupt();
                }
            }
        }, "anr-timeout-watcher");
        // A daemon thread, so a pending wait never keeps the process alive.
        t.setDaemon(true);
        t.start();
    }
}
