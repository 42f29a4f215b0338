package org.aurona.lib.util;

import android.content.Context;

/**
 * Reads the values {@link PreferencesUtil} writes.
 */
public class PreferenceUtil {

    public static String get(Context context, String name, String key) {
        return PreferencesUtil.get(context, name, key);
    }
}
