package com.quateto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Toolbar icons as base64 PNGs. The art is not in the tree: each is a plain solid square.
 */
public class ImageConfig {
    public static String iconBack = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAHUlEQVR42mP4TyXAMGrQqEGjBo0aNGrQqEEDbxAARwW5m9lkRpoAAAAASUVORK5CYII=";
    public static String iconMenu = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAHUlEQVR42mOYRyXAMGrQqEGjBo0aNGrQqEEDbxAASrYqvQNzxg8AAAAASUVORK5CYII=";

    public static Bitmap imageFromBase64(String base64Png) {
        byte[] bytes = Base64.decode(base64Png, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
