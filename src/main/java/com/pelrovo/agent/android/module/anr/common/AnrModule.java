/*
 * Builds the module's pieces once under the class lock: a handler thread, the harvest shared with
 * AnrDataSender, and the monitor bound to that thread's looper. Later calls return the same
 * monitor. initBlockCanary runs on the caller's thread, while startAnrMonitor is posted so that it
 * runs on the new thread.
 */
package com.pelrovo.agent.android.module.anr.common;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelrovo.agent.android.module.anr.AnrDataSender;
import com.pelrovo.agent.android.module.anr.AnrHarvestData;

/**
 * Starts the ANR module once (from the APM agent's start): a monitor whose collection runs on a
 * thread of its own, its logger on the main looper, and the observer of the trace folder.
 */
public class AnrModule {
    private static AnrMonitor sMonitor;
    private static AnrHarvestData sHarvestData;

    public static synchronized AnrMonitor start() {
        if (sMonitor == null) {
            // Started before getLooper is called, since getLooper needs a running thread to return
            // its looper.
            HandlerThread thread = new HandlerThread("pelrovo-anr");
            thread.start();
            sHarvestData = new AnrHarvestData();
            // Attached before the monitor exists, so any report the monitor adds reaches a harvest
            // the sender already drains.
            AnrDataSender.getInstance().setHarvestData(sHarvestData);
            final AnrMonitor monitor = new AnrMonitor(thread.getLooper(), sHarvestData);
            monitor.initBlockCanary();
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AnrMonitor.startAnrMonitor(monitor);
                }
            });
            sMonitor = monitor;
        }
        return sMonitor;
    }

    /** The reports collected and not yet sent. */
    public static synchronized AnrHarvestData getHarvestData() {
        return sHarvestData;
    }
}
