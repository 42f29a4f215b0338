/*
 * Logs messages at debug level and throwables at warning level, both under the tag adx.
 */
package com.facebook.adx.commons;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "adx";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable error) {
        Log.w(TAG, error);
    }
}
