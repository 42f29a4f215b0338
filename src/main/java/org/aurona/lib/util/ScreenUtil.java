/*
 * Delegates to DensityUtil and ScreenInfo under other names; dip2px rounds to the nearest pixel
 * exactly as dpToPx does.
 */
package org.aurona.lib.util;

import android.content.Context;

public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenInfo.screenWidth(context);
    }
}
