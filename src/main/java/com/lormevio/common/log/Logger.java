/*
 * Writes info and debug messages to the Android log, all under the single tag Lormevio.
 */
package com.lormevio.common.log;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Lormevio";

    private Logger() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
