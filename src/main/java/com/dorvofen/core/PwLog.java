package com.dorvofen.core;

import android.util.Log;

/**
 * Logging for the location providers, written to the Android log.
 */
public final class PwLog {

    private PwLog() {
    }

    /**
     * Prints a message at info level.
     */
    public static void p(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
