/*
 * Keeps the app's JSON configuration and serves typed lookups that fall back to defaults. The
 * constructor reuses a process-wide static cache when one exists. Otherwise it parses the JSON
 * string stored in SharedPreferences under "ai_lite", and falls back to the bundled bot_lite.json
 * asset, which it also writes back under that key. After loading, it starts FetchRemoteConfigTask
 * if no config is stored or the last fetch is over an hour old. When the task completes, the
 * config is reloaded and the fetch time recorded. Every getter returns the supplied default when
 * config is null, the key is absent or the value cannot be read as the requested type.
 */
package com.miui.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    
    private JSONObject config;
    private Context context;
    private static final String CONFIG_KEY = "ai_lite";
    private static final String LAST_FETCH_TIME = "last_fetch_time";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour between remote fetches.
     */
    private static final long FETCH_INTERVAL = 1000 * 60 * 60;
    private static final String DEFAULT_HEADER_BG = "#608BC1";
    /**
     * Shared by all instances for the life of the process; once set, later instances skip both
     * loading and the fetch check.
     */
    private static JSONObject cachedConfig;
    private SharedPreferences prefs;
    private static final String KEY_HEADER_BG = "header_background";
    private static final String KEY_MAIN_BG = "main_background";
    private static final String DEFAULT_MAIN_BG = "#FFF5E6";
    

    public ConfigManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        
        // Use cached config if available
        if (cachedConfig != null) {
            // With the cache present no fetch is scheduled here, so a later fetch happens only
            // through refreshConfig.
            this.config = cachedConfig;
            return;
        }

        // Must run before the check, because loadDefaultConfig stores the asset under CONFIG_KEY.
        // On a first run, contains() is then true, but LAST_FETCH_TIME is still 0, so the age test
        // still triggers a fetch.
        loadConfig();  // Load existing config first
        if (shouldFetchRemoteConfig()) {
            fetchRemoteConfig();
        }
    }
    private boolean shouldFetchRemoteConfig() {
        if (!prefs.contains(CONFIG_KEY)) {
            return true;  // First time, need to fetch
        }

        long lastFetchTime = prefs.getLong(LAST_FETCH_TIME, 0);
        // For example, a fetch 30 minutes ago gives 1,800,000, which is not above 3,600,000, so no
        // fetch happens.
        return (System.currentTimeMillis() - lastFetchTime > FETCH_INTERVAL);
    }
    private void fetchRemoteConfig() {
        // onComplete runs on the main thread after the task ends, even when the network step
        // failed. The stored fetch time therefore advances either way. The result argument is
        // ignored.
        new FetchRemoteConfigTask(context, new FetchRemoteConfigTask.FetchConfigCallback() {
            @Override
            public void onComplete(String result) {
                // The task stores each remote entry under its own key, so this reload sees new
                // JSON only through whatever ends up under "ai_lite".
                loadConfig();
                prefs.edit().putLong(LAST_FETCH_TIME, System.currentTimeMillis()).apply();
                Log.d("ConfigManager", "Remote config fetched and loaded");
            }
        }).execute();
    }

    private void loadConfig() {
        try {
            String configString = prefs.getString(CONFIG_KEY, null);
            if (configString != null) {
                config = new JSONObject(configString);
                cachedConfig = config;  // Cache the config
            } else {
                // With nothing stored, fall back to the bundled asset.
                loadDefaultConfig(context);
            }
        } catch (JSONException e) {
            Log.e("ConfigManager", "Error parsing config: " + e.getMessage());
            // The asset also overwrites the unparseable stored string through loadDefaultConfig.
            loadDefaultConfig(context);  // Fallback to default if there's an error
        }
    }

    private void loadDefaultConfig(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("bot_lite.json");
            // The buffer is sized from available(), and readFully reads exactly that many bytes.
            byte[] buffer = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
            String jsonString = new String(buffer, "UTF-8");
            config = new JSONObject(jsonString);
            cachedConfig = config;  // Cache the config
            // Persisted so that later loads, and the contains() check in shouldFetchRemoteConfig,
            // find a stored config.
            prefs.edit().putString(CONFIG_KEY, jsonString).apply();
        } catch (IOException | JSONException e) {
            // On failure, config keeps its previous value, possibly null, and the getters return
            // their defaults.
            Log.e("ConfigManager", "Error loading default config: " + e.getMessage());
        }
    }
    public void refreshConfig() {
        fetchRemoteConfig();
    }

    /**
     * Returns the default when the section is missing or not an object, or when the key is absent
     * from it.
     */
    private String getStringFromSection(String section, String key, String defaultValue) {
        JSONObject sectionObj = getSection(section);
        if (sectionObj != null) {
            try {
                return sectionObj.getString(key);
            } catch (JSONException e) {
                Log.e("ConfigManager", "Error getting " + key + " from " + section + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        try {
            if (config != null && config.has(key)) {
                return config.getString(key);
            }
        } catch (JSONException e) {
            Log.e("ConfigManager", "Error getting string: " + key);
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns null, not a default, when the key is absent or its value is not a JSON object.
     */
    public JSONObject getSection(String key) {
        try {
            if (config != null && config.has(key)) {
                return config.getJSONObject(key);
            }
        } catch (JSONException e) {
            Log.e("ConfigManager", "Error getting section: " + key);
            e.printStackTrace();
        }
        return null;
    }

    public String getHeaderBackgroundColor() {
        return getStringFromSection("settings", KEY_HEADER_BG, DEFAULT_HEADER_BG);
    }

    public String getMainBackgroundColor() {
        return getStringFromSection("settings", KEY_MAIN_BG, DEFAULT_MAIN_BG);
    }

    /**
     * A present value that cannot be read as an int throws, is logged, and yields the default.
     */
    public int getInt(String key, int defaultValue) {
        try {
            if (config != null && config.has(key)) {
                return config.getInt(key);
            }
        } catch (JSONException e) {
            Log.e("ConfigManager", "Error getting int: " + key);
            e.printStackTrace();
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            if (config != null && config.has(key)) {
                return config.getBoolean(key);
            }
        } catch (JSONException e) {
            Log.e("ConfigManager", "Error getting boolean: " + key);
            e.printStackTrace();
        }
        return defaultValue;
    }
    
    /**
     * Returns the "params" array of the "ai_chat" section, or null when the section or the array
     * is missing.
     */
    public JSONArray getAIChatParams() {
        JSONObject aiChat = getSection("ai_chat");
        if (aiChat != null) {
            try {
                return aiChat.getJSONArray("params");
            } catch (JSONException e) {
                Log.e("ConfigManager", "Error getting ai_chat params: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

}
