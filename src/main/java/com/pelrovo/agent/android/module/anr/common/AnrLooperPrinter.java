/*
 * Installed as the main looper's logger, it turns the lines the looper prints around each message
 * into a start time and arms a delayed check on the monitor's handler. The check and the
 * end-of-dispatch path together report at most once per dispatch, through the reported flag. A
 * dispatchStart of 0 means no dispatch is being timed. Nothing is reported until setAnrLogic has
 * been called.
 */
package com.pelrovo.agent.android.module.anr.common;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Printer;

/**
 * The main looper's message logger. It passes every line on to the logger that was there
 * before and times each dispatch (">>>>> Dispatching" ... "<<<<< Finished"). When one dispatch
 * keeps the main thread busy for BLOCK_TIME ms, the stacks of all threads are taken at that
 * moment (on the monitor's thread) and handed to the monitor's postCollect; a dispatch that
 * ends later than that without such a report yields one from the stacks at its end.
 */
public class AnrLooperPrinter implements Printer {
    /** A dispatch this long (ms) counts as a block (the system's ANR limit for input). */
    public static final long BLOCK_TIME = 5000;

    private AnrMonitor anrLogic;
    private Printer oldPrinter;
    private long dispatchStart;
    /**
     * Volatile because the main thread resets it while the monitor's thread sets it in blockCheck.
     */
    private volatile boolean reported;

    private final Runnable blockCheck = new Runnable() {
        @Override
        public void run() {
            // Still timing and not yet reported means the main thread has been busy BLOCK_TIME ms
            // on one message, so the stacks are taken while it is still stuck.
            if (dispatchStart != 0 && !reported) {
                reported = true;
                anrLogic.postCollect(Thread.getAllStackTraces());
            }
        }
    };

    public void setAnrLogic(AnrMonitor anrLogic) {
        this.anrLogic = anrLogic;
    }

    public void setOldPrinter(Printer oldPrinter) {
        this.oldPrinter = oldPrinter;
    }

    @Override
    public void println(String x) {
        // Passed on before any early return, so chaining works even when no monitor is set.
        if (oldPrinter != null) {
            oldPrinter.println(x);
        }
        if (anrLogic == null || x == null) {
            return;
        }
        Handler handler = anrLogic.getAnrHandler();
        if (x.startsWith(">>>>> Dispatching")) {
            reported = false;
            dispatchStart = SystemClock.uptimeMillis();
            handler.postDelayed(blockCheck, BLOCK_TIME);
        } else if (x.startsWith("<<<<< Finished") && dispatchStart != 0) {
            handler.removeCallbacks(blockCheck);
            long took = SystemClock.uptimeMillis() - dispatchStart;
            dispatchStart = 0;
            // Traces: a dispatch ending at 3000 ms gives no report. One ending at 7000 ms after
            // blockCheck fired finds reported set, so there is no second report. One ending at
            // 5200 ms before blockCheck ran finds took >= 5000 and reports from the stacks at its
            // end.
            if (took >= BLOCK_TIME && !reported) {
                reported = true;
                anrLogic.postCollect(Thread.getAllStackTraces());
            }
        }
    }
}
