/*
 * Holds static, process-wide settings that loadConfig reads from app_config.json in the app's
 * assets; the getters return whatever the last load set. The JSON must contain three sections,
 * ad_config, app_config and splash_config, which are read in that order. Four ids come from string
 * resources instead of the JSON. Until loadConfig has run, each getter returns its field's initial
 * value, such as 0 for the intervals or an empty string.
 */
package com.miui.sdk.ads.config;

import android.content.Context;
import android.content.res.Resources;

import com.miui.sdk.ads.Logger;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ApplicationConfig {
    /**
     * Key names offered to callers; nothing in this class reads them.
     */
    public static final String LANGUAGE_SCREEN_DISPLAYED = "language_screen_displayed";
    public static final String INTRO_SCREEN_DISPLAYED = "intro_screen_displayed";
    public static final String POLICY_SCREEN_DISPLAYED = "policy_screen_displayed";

    public static final String LAST_AD_DISPLAY_TIME = "last_ad_display_time";
    private static final String CONFIG_FILE = "app_config.json";
    /**
     * Stays 0 until loadConfig reaches the ad_config section.
     */
    private static long minAdDisplayInterval;
    private static long adAppOpenDisplayInterval;
    private static String mainActivityName = "";
    private static String appName = "";
    private static boolean isVip = false;
    private static boolean enableOpenAd = false;
    private static String splashIcon = "";
    private static String splashTextColor = "";
    private static int splashTitleTextSize = 0;
    private static String splashBackgroundColor = "";
    private static String splashBackgroundImage = "";
    private static String splashBottomMessage = "";
    private static int splashBottomMessageSize = 0;
    private static String splashBottomMessageColor = "";
    private static String gcmDefaultSenderId = "";
    private static String googleApiKey = "";
    private static String googleAppId = "";
    private static String projectId = "";
    private static String packageNameFromConfig = "";

    public static void loadConfig(Context context) {
        try {
            InputStream inputStream = context.getAssets().open(CONFIG_FILE);
            // The buffer size comes from available(), and readFully throws EOFException if fewer
            // bytes arrive, which ends in the catch below.
            byte[] buffer = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            Logger.d("loadConfig: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // getJSONObject throws when a section is missing, which stops the load at that point.
            // Without app_config, the ad settings are kept but the app, splash and resource fields
            // keep their earlier values.
            JSONObject adConfig = jsonObject.getJSONObject("ad_config");
            // optLong falls back to the given default, here 10000 or 1_800_000, when the key is
            // missing or not numeric.
            minAdDisplayInterval = adConfig.optLong("min_ad_display_interval", 10000);
            adAppOpenDisplayInterval = adConfig.optLong("ad_appopen_display_interval", 1_800_000);
            enableOpenAd = adConfig.optBoolean("enable_open_ad", false);
            JSONObject appConfig = jsonObject.getJSONObject("app_config");
            mainActivityName = appConfig.optString("main_activity_name", "");
            appName = appConfig.optString("app_name", "");
            // An empty or missing app_name falls back to the string resource app_name. If that
            // resource is absent too, getIdentifier returns 0, getString throws
            // Resources.NotFoundException, and the load stops before is_vip.
            if (appName.isEmpty()) {
                int stringResId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
                appName = context.getString(stringResId);
            }
            isVip = appConfig.optBoolean("is_vip", false);
            // Defaults to the running app's own package name when the key is absent.
            packageNameFromConfig = appConfig.optString("package_name", context.getPackageName());
            JSONObject splashConfig = jsonObject.getJSONObject("splash_config");
            splashIcon = splashConfig.optString("icon", "");
            splashTextColor = splashConfig.optString("text_color", "");
            splashTitleTextSize = splashConfig.optInt("title_text_size", 0);
            splashBackgroundColor = splashConfig.optString("background_color", "");
            splashBackgroundImage = splashConfig.optString("background_image", "");
            splashBottomMessage = splashConfig.optString("bottom_message", "");
            splashBottomMessageSize = splashConfig.optInt("bottom_message_size", 0);
            splashBottomMessageColor = splashConfig.optString("bottom_message_color", "");
            // These go through getStringResource, which yields an empty string when the resource
            // is absent instead of throwing.
            gcmDefaultSenderId = getStringResource(context, "gcm_defaultSenderId");
            googleApiKey = getStringResource(context, "google_api_key");
            googleAppId = getStringResource(context, "google_app_id");
            projectId = getStringResource(context, "project_id");
            Logger.d("MainActivityName loaded: " + mainActivityName);
        } catch (Exception e) {
            Logger.e("Error loading config: " + e.getMessage());
        }
    }

    private static String getStringResource(Context context, String name) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(name, "string", context.getPackageName());
        return resourceId != 0 ? context.getString(resourceId) : "";
    }

    public static long getMinAdDisplayInterval() {
        return minAdDisplayInterval;
    }

    public static long getAdAppOpenDisplayInterval() {
        return adAppOpenDisplayInterval;
    }

    public static String getMainActivityName() {
        return mainActivityName;
    }

    public static String getAppName() {
        return appName;
    }

    public static boolean isVip() {
        return isVip;
    }

    public static boolean isEnableOpenAd() {
        return enableOpenAd;
    }

    public static String getSplashIcon() {
        return splashIcon;
    }

    public static String getSplashTextColor() {
        return splashTextColor;
    }

    public static int getSplashTitleTextSize() {
        return splashTitleTextSize;
    }

    public static String getSplashBackgroundColor() {
        return splashBackgroundColor;
    }

    public static String getSplashBackgroundImage() {
        return splashBackgroundImage;
    }

    public static String getSplashBottomMessage() {
        return splashBottomMessage;
    }

    public static int getSplashBottomMessageSize() {
        return splashBottomMessageSize;
    }
    
    public static String getSplashBottomMessageColor() {
        return splashBottomMessageColor;
    }
    
    public static String getGcmDefaultSenderId() {
        return gcmDefaultSenderId;
    }
    
    public static String getGoogleApiKey() {
        return googleApiKey;
    }
    
    public static String getGoogleAppId() {
        return googleAppId;
    }
    
    public static String getProjectId() {
        return projectId;
    }
    
    public static String getPackageNameFromConfig() {
        return packageNameFromConfig;
    }
}
