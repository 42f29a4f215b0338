package org.aurona.lib.io;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Pictures handed between screens of one process by name.
 */
public class BitmapIO {

    private static final Map<String, Bitmap> cache = new HashMap<>();

    public static synchronized void saveBitmap(String name, Bitmap bitmap) {
        cache.put(name, bitmap);
    }

    /** The picture last saved under the name, or null. */
    public static synchronized Bitmap loadBitmap(String name) {
        return cache.get(name);
    }
}
