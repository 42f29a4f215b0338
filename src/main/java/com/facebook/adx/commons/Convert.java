/*
 * Converts dp to pixels, rounding to nearest: 10 dp at density 2.75 gives 28.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.view.View;

public class Convert {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int createIdView() {
        return View.generateViewId();
    }
}
