// Stand-in for EasyPrefs (com.pixplicity.easyprefs, not served here): static access to one SharedPreferences
// file, chosen once by Prefs.Builder; the app's com.miui.easyprefs callers use it too.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public final class Prefs {
    private static SharedPreferences preferences;

    private Prefs() {
    }

    /** The file Builder chose; throws when no Builder has been built yet, as the library does. */
    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            throw new IllegalStateException("Prefs is not built: call new Prefs.Builder().setContext(..).build() first");
        }
        return preferences;
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public static final class Builder {
        private Context context;
        private int mode = ContextWrapper.MODE_PRIVATE;
        private String prefsName;
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        /** Opens the file: the given name (else the package name), with "_preferences" for the default one. */
        public void build() {
            if (context == null) throw new IllegalStateException("Prefs.Builder needs a context");
            String name = prefsName == null || prefsName.isEmpty() ? context.getPackageName() : prefsName;
            // Here a set prefs name is dropped for the default file, whereas the library appends
            // the suffix to that name instead.
            if (useDefault) name = context.getPackageName() + "_preferences";
            preferences = context.getSharedPreferences(name, mode);
        }
    }
}
