/*
 * A lazily created singleton that queues Runnables on a Handler bound to the main looper, so they
 * run on the UI thread.
 */
package com.rallerel.mglive.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread from any thread.
 */
public class ThreadManager {

    private static ThreadManager sInstance;

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    public static synchronized ThreadManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadManager();
        }
        return sInstance;
    }

    public void executeOnUIHandler(Runnable runnable) {
        // Always queued, even when called on the main thread, so the runnable runs after the
        // current message.
        mUIHandler.post(runnable);
    }
}
