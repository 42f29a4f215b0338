package com.facebook.adx.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the ad library: the remote config values, which the remote-config fetch writes into
 * the preferences file named after the package, and the flags the app stores there itself. A
 * remote value may be stored as a boolean, an int or a string, so every getter reads it as text.
 */
public class AppConfig {
    private static final String REMOVE_ADS = "is_remove_ads";
    private static AppConfig instance;
    private final Context context;
    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppConfig(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String def) {
        Object value = prefs.getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolean(String key, boolean def) {
        return Boolean.parseBoolean(getString(key, String.valueOf(def)));
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long def) {
        return Long.parseLong(getString(key, String.valueOf(def)));
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInteger(String key) {
        return Integer.parseInt(getString(key, "0"));
    }

    public void putInteger(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean isRemoveAds() {
        return getBoolean(REMOVE_ADS, false);
    }

    public void setRemoveAds(boolean removeAds) {
        putBoolean(REMOVE_ADS, removeAds);
    }

    public void setRewardVip(boolean rewardVip) {
        putBoolean("reward_vip", rewardVip);
    }

    public void setRewardDate(long date) {
        putLong("reward_date", date);
    }

    public boolean isForceUpdate() {
        return getBoolean("force_update", false);
    }

    /** The Play licence key that the billing processor checks purchases with. */
    public String getIapBase64() {
        return getString("iap_base64", "");
    }

    public String getAppId() {
        return context.getPackageName();
    }
}
