/*
 * Each load call starts its own background thread, which reads the whole response into memory,
 * decodes the image and posts it to the view.
 */
package com.quateto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.quateto.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the main thread, decodes it no larger than needed for the screen and
 * sets it on the view. A failed download leaves the view empty.
 */
public class ImageLoader {
    private final ImageView imageView;
    private final String url;

    public ImageLoader(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    public void load() {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The bytes are buffered because they are decoded twice: once for size, once for
                // pixels.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                byte[] bytes = out.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass only fills outWidth and outHeight, with no pixel memory, for the
                // sample-size calculation.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inSampleSize = Utils.calculateInSampleSize(imageView.getContext(), options);
                options.inJustDecodeBounds = false;
                // Data that is not an image decodes to null, so the posted call clears the view.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                // The view is only touched on the UI thread, through post.
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
