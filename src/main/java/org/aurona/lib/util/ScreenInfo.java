/*
 * Reads the pixel width and height from the context's resource display metrics on every call;
 * nothing is cached, so each call sees the metrics in force at that moment.
 */
package org.aurona.lib.util;

import android.content.Context;

/**
 * Size of the display in pixels.
 */
public class ScreenInfo {

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
