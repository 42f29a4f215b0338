package org.aurona.lib.util;

import android.content.Context;

public class DensityUtil {

    /** Rounds to the nearest pixel: 10dp at density 2.75 gives 28px. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
