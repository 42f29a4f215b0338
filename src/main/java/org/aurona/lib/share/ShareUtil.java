package org.aurona.lib.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Sends text to another app, and tells whether Instagram is installed.
 */
public class ShareUtil {

    /** Sends to the app named, or through the system share sheet when packageName is null. */
    public static void shareText(Activity activity, String packageName, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(packageName == null ? Intent.createChooser(send, subject)
                : send.setPackage(packageName));
    }

    public static boolean isInstagramInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.instagram.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
