package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Sends a picture to the Instagram app.
 */
public class InstagramShare {

    /** With square set, the picture is first centred on a white square. */
    public static void shareImage(Activity activity, Bitmap bitmap, boolean square) {
        if (square && bitmap.getWidth() != bitmap.getHeight()) {
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap padded = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(padded);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, (side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f, null);
            bitmap = padded;
        }
        SystemShare.shareImage(activity, bitmap, "com.instagram.android");
    }
}
