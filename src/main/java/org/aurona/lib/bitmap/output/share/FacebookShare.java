package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Sends a picture to the Facebook app.
 */
public class FacebookShare {

    public static void shareImage(Activity activity, Bitmap bitmap) {
        SystemShare.shareImage(activity, bitmap, "com.facebook.katana");
    }
}
