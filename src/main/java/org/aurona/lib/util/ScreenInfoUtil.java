/*
 * Forwards to DensityUtil and ScreenInfo under other names, so its results match theirs, rounding
 * included.
 */
package org.aurona.lib.util;

import android.content.Context;

public class ScreenInfoUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static int screenWidth(Context context) {
        return ScreenInfo.screenWidth(context);
    }
}
