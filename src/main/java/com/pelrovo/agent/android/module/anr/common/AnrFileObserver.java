/*
 * Relays each file event in the watched folder to the monitor's handler. Trace files are therefore
 * read on the monitor's thread rather than on the observer's own event thread.
 */
package com.pelrovo.agent.android.module.anr.common;

import android.os.FileObserver;

/**
 * Watches the system's ANR trace folder; a trace file written there means an ANR, and its name
 * goes to the monitor, which reads the main thread's stack from it (on the monitor's thread).
 */
public class AnrFileObserver extends FileObserver {
    private final AnrMonitor monitor;

    public AnrFileObserver(AnrMonitor monitor, String path, int mask) {
        super(path, mask);
        this.monitor = monitor;
    }

    @Override
    public void onEvent(int event, final String path) {
        // Some events come with no file name, and then there is nothing to read.
        if (path == null) {
            return;
        }
        monitor.getAnrHandler().post(new Runnable() {
            @Override
            public void run() {
                monitor.collectAnr(path, null);
            }
        });
    }
}
