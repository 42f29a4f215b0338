/*
 * Stores a pack under a folder named after the group, one file per sticker numbered from 1 to
 * getSticker_number. isDownloaded checks that those files exist. download fetches them in order on
 * a new thread and posts progress, completion or error to the main thread. A failure stops the
 * loop but keeps the files already stored, and a later download fetches every sticker again.
 */
package com.mirino.libstickercollage.stickervertical.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a pack's stickers from its URLs into app storage (files/sticker/NAME/N.png).
 */
public class StickerDownloader {

    /** Called on the main thread. */
    public interface DownloadListener {
        void onProgress(int current, int max);

        void onComplete();

        void onError();
    }

    private final File root;

    public StickerDownloader(Context context) {
        root = new File(context.getFilesDir(), "sticker");
    }

    /** True once every sticker of the pack is stored. */
    public boolean isDownloaded(StickerGroup group) {
        // A pack with zero stickers counts as downloaded.
        for (int i = 1; i <= group.getSticker_number(); i++) {
            if (!file(group, i).exists()) {
                return false;
            }
        }
        return true;
    }

    private File file(StickerGroup group, int number) {
        // Sticker 3 of a group named hearts maps to files/sticker/hearts/3.png.
        return new File(new File(root, group.getName()), number + ".png");
    }

    /** Fetches the stickers one by one on a worker thread, reporting each. */
    public void download(Context context, final StickerGroup group, final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // max is read once, on the worker thread.
            int max = group.getSticker_number();
            try {
                for (int i = 1; i <= max; i++) {
                    // The number and .png are appended straight to getThumbs, so that value must
                    // end with its own path separator.
                    fetch(group.getThumbs() + i + ".png", file(group, i));
                    // Copied into a final local so each posted runnable reports its own number,
                    // not the loop's later value.
                    final int current = i;
                    main.post(() -> listener.onProgress(current, max));
                }
                main.post(listener::onComplete);
            } catch (IOException e) {
                // Only IOException is caught here; a runtime exception ends the thread without the
                // listener being called.
                main.post(listener::onError);
            }
        }).start();
    }

    /** Written beside the target and renamed, so a broken fetch leaves no file behind. */
    private static void fetch(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200 fails the whole download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            target.getParentFile().mkdirs();
            File part = new File(target.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // The loop stops when read returns -1 at end of stream; with a non-empty buffer a
                // blocking read never returns 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // A failed rename leaves the .part file in place and throws.
            if (!part.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        } finally {
            // Disconnect runs on success and on every failure path.
            connection.disconnect();
        }
    }
}
