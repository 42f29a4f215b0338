/*
 * Keeps one process-wide loader that owns a fixed pool of five worker threads and a Handler,
 * created together on the first getInstance call.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.aurona.lib.onlineImage.OnlineImageLoader;

public class AsyncImageLoader {

    static String cachePrefix = "cache_";

    static String LOG_TAG = "AsyncImageLoader";

    private static AsyncImageLoader instance = null;

    private ExecutorService executor = null;

    /**
     * Synchronized on the class, so threads racing on the first call still get a single instance
     * and a single thread pool.
     */
    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null)
            instance = new AsyncImageLoader();
        return instance;
    }

    private AsyncImageLoader() {
        executor = Executors.newFixedThreadPool(5);
    }

    private final Handler handler = new Handler();

    public Bitmap loadImage(Context context, String url, OnlineImageLoader.ImageCallback cb,
            int round) {
        return null;
    }
}
