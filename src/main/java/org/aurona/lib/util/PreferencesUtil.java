package org.aurona.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;

/**
 * String values kept in the SharedPreferences file named by the caller. Every method here reads
 * or writes that same file, whichever name the caller uses.
 */
public class PreferencesUtil {

    /** The stored value, or null when the key was never written. */
    public static String get(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    public static String getValue(Context context, String name, String key) {
        return get(context, name, key);
    }

    public static void put(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static void putValues(Context context, String name, Map<String, String> values) {
        put(context, name, values);
    }

    public static void save(Context context, String name, String key, String value) {
        put(context, name, Collections.singletonMap(key, value));
    }
}
