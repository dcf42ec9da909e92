/*
 * Level-named wrappers that all funnel into log, which appends the caller's class, method, file
 * and line and writes to android.util.Log at the matching priority. isLoggable gates every call
 * and returns false for any tag. log therefore returns at its first check, and callers that test
 * isLoggable themselves, such as ImageCache, skip building their messages.
 */
package com.rensafen.mercari.lang;

import android.util.Log;

/**
 * 自作ログたち
 * isLoggableが常にfalseなので、ログは出力されない
 */
public class Logger {

    public static void verbose(String tag, String message) {
        log(2, tag, message, null);
    }

    public static void debug(String tag, String message) {
        log(3, tag, message, null);
    }

    public static void debugWithThrowable(String tag, String message, Throwable th) {
        log(3, tag, message, th);
    }

    public static void info(String tag, String message) {
        log(4, tag, message, null);
    }

    public static void warn(String tag, String message) {
        log(5, tag, message, null);
    }

    public static void error(String tag, String message, Throwable th) {
        log(6, tag, message, th);
    }

    public static void errorLog(String tag, String message) {
        log(6, tag, message, null);
    }

    public static void wtf(String tag, String message) {
        log(7, tag, message, null);
    }

    public static void wtfWithThrowable(String tag, String message, Throwable th) {
        log(7, tag, message, th);
    }

    private static void log(int priority, String tag, String message, Throwable th) {
        if (!isLoggable(tag)) {
            return;
        }
        // The caller location is added only after the isLoggable check, so the stack walk happens
        // only when the message will actually be written.
        message = message + callerLocation();
        // The numbers passed by the public methods, 2 to 7, match the Log.VERBOSE to Log.ASSERT
        // constants, so any other value reaches the default branch and throws.
        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message, th);
                break;
            case Log.ERROR:
                Log.e(tag, message, th);
                break;
            case Log.ASSERT:
                Log.wtf(tag, message, th);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private static String callerLocation() {
        // The depth counts frames down from the stack walk through getStackElement,
        // callerLocation, log and the public level method to the code that called it; adding or
        // removing a wrapper layer would shift it.
        final int DEPTH = 6;
        StackTraceElement e = getStackElement(DEPTH);
        return String.format("           -- at %s.%s(%s)\n", e.getClassName(), e.getMethodName(), e.getFileName() + ":" + e.getLineNumber());
    }

    private static StackTraceElement getStackElement(final int depth) {
        return Thread.currentThread().getStackTrace()[depth];
    }

    public static boolean isLoggable(String tag) {
        return false;
    }
}
