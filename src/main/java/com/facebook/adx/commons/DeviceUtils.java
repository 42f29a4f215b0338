/*
 * Reports device facts: the app's version code, maker and model, the Android ID, the screen size
 * in pixels and a rooted-device guess. Each getInstance call builds a new instance holding the
 * application context.
 */
package com.facebook.adx.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;

public class DeviceUtils {
    private final Context context;

    private DeviceUtils(Context context) {
        this.context = context;
    }

    public static DeviceUtils getInstance(Context context) {
        return new DeviceUtils(context.getApplicationContext());
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure yields 0 rather than an exception.
            return 0;
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ID becomes an empty string, so callers need no null check.
        return id == null ? "" : id;
    }

    public String getDisplayResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width then height, e.g. 1080x2340.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** A build signed with test keys, or an su binary on the usual paths, counts as rooted. */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        // Only these three su paths are looked at.
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
