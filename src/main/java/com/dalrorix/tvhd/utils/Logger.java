/*
 * Static wrappers around android.util.Log that tag every message "Logger"; the Throwable overload
 * logs only toString, with no stack trace.
 */
package com.dalrorix.tvhd.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, e.toString());
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
