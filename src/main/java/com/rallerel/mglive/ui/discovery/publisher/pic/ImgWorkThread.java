/*
 * Runs picture work off the UI thread. One lazily created instance owns a started HandlerThread,
 * and runnables posted to its looper run one at a time, in the order they were posted.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the picture queries; work posted to it runs in order.
 */
public class ImgWorkThread {

    private static ImgWorkThread sInstance;
    private final Handler mHandler;

    private ImgWorkThread() {
        HandlerThread thread = new HandlerThread("ImgWorkThread");
        // The thread must be started first, because getLooper returns null for a thread that is
        // not alive.
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static synchronized ImgWorkThread getInstance() {
        if (sInstance == null) {
            sInstance = new ImgWorkThread();
        }
        return sInstance;
    }

    public void postToWorkThread(Runnable runnable) {
        mHandler.post(runnable);
    }
}
