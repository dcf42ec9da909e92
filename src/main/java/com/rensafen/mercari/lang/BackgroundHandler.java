/*
 * Lazily starts one background HandlerThread and a Handler bound to its looper, then queues
 * runnables onto it. ensureStarted builds both under the class lock, and post calls it first
 * whenever no handler exists yet. All posted tasks share that single looper, so they run one at a
 * time in the order they were posted.
 */
package com.rensafen.mercari.lang;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundHandler {
    private static Looper looper;
    private static Handler handler;

    public static void ensureStarted() {
        synchronized (BackgroundHandler.class) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("SecondLooperHandler");
                thread.start();
                looper = thread.getLooper();
            }
            if (handler == null) {
                handler = new Handler(looper);
            }
        }
    }

    public static void post(Runnable runnable) {
        if (handler == null) {
            ensureStarted();
        }
        handler.post(runnable);
    }
}
