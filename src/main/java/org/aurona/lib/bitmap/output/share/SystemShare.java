package org.aurona.lib.bitmap.output.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends a picture or a video to another app: the app named, else the one the user chooses in the
 * system share sheet. Files go out through the app's FileProvider.
 */
public class SystemShare {

    public static void shareImage(Activity activity, Bitmap bitmap) {
        shareImage(activity, bitmap, null);
    }

    /** Writes the picture to the cache folder the FileProvider serves, then shares that file. */
    static void shareImage(Activity activity, Bitmap bitmap, String packageName) {
        File file = new File(activity.getCacheDir(), "share/share.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        share(activity, Uri.fromFile(file), "image/jpeg", packageName);
    }

    /**
     * A file uri is turned into the FileProvider's content uri. When the app named is not
     * installed, the share sheet opens instead.
     */
    public static void share(Activity activity, Uri uri, String type, String packageName) {
        if ("file".equals(uri.getScheme())) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                    new File(uri.getPath()));
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            try {
                activity.startActivity(new Intent(send).setPackage(packageName));
                return;
            } catch (ActivityNotFoundException e) {
                // not installed: the share sheet below
            }
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
