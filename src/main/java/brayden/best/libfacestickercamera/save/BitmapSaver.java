/*
 * Names the file from the current time down to milliseconds plus an extension matching the format,
 * makes sure the public folder of the chosen SaveDIR exists, and encodes the bitmap at quality
 * 100. All work runs on the caller's thread; the callback hears either onSaveFailed alone, or
 * onProgress(100) followed by onSaved.
 */
package brayden.best.libfacestickercamera.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import brayden.best.libfacestickercamera.save.callback.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.aurona.lib.bitmap.output.save.SaveDIR;

/**
 * Saves a picture as a new file in a shared folder, where the gallery finds it.
 */
public class BitmapSaver {

    public static void saveBitmap(Context context, Bitmap bitmap, SaveDIR dir,
                                  Bitmap.CompressFormat format, SaveCallback callback) {
        // Locale.US keeps the digits ASCII whatever the device's locale; any format other than PNG
        // or JPEG gets .webp.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
                + (format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp");
        File file = null;
        try {
            File folder = Environment.getExternalStoragePublicDirectory(dir.folder);
            // mkdirs returns false when the folder already exists, so isDirectory is checked first
            // to let an existing folder pass.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot make " + folder);
            }
            file = new File(folder, name);
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(format, 100, out)) {
                    throw new IOException("cannot encode " + name);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A partly written file is removed; file is still null when the folder step failed, so
            // nothing is deleted then.
            if (file != null) {
                file.delete();
            }
            callback.onSaveFailed(e);
            return;
        }
        callback.onProgress(100);
        // The scan lets the gallery index the new file; it is started without waiting for it to
        // finish.
        MediaScannerConnection.scanFile(context, new String[] {file.getPath()}, null, null);
        callback.onSaved(file.getPath(), Uri.fromFile(file));
    }
}
