package com.quateto;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quateto.activity.SplashActivity;

/**
 * Preference keys, ad placements, the service host and small helpers of the com.quateto screens.
 */
public class Config {
    public static final String VIP_PARAM = "is_vip";
    public static final String sdk_time_open = "sdk_time_open";
    public static final String sdk_language_screen = "sdk_language_screen";
    /** The upscale service's host is not in the tree; the "data_api" preference points the screen at another. */
    public static final String API_DOMAIN = "https://example.com";
    public static final String ad_ai_native_preview = "ad_ai_native_preview";
    public static final String ai_admob_reward_ads = "ai_admob_reward_ads";
    public static final String ai_admob_reward_error_full_ads = "ai_admob_reward_error_full_ads";
    public static final String ad_ai_native_dialog = "ad_ai_native_dialog";
    /** Placeholder loading animation (Lottie JSON): a blue square turning once a second. */
    public static final String loadAnimation = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":200,\"h\":200,"
            + "\"layers\":[{\"ty\":4,\"ind\":1,\"ip\":0,\"op\":30,\"st\":0,\"ks\":{\"o\":{\"a\":0,\"k\":100},"
            + "\"r\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0]},{\"t\":30,\"s\":[360]}]},\"p\":{\"a\":0,\"k\":[100,100]},"
            + "\"a\":{\"a\":0,\"k\":[0,0]},\"s\":{\"a\":0,\"k\":[100,100]}},\"shapes\":[{\"ty\":\"rc\",\"p\":{\"a\":0,\"k\":[0,0]},"
            + "\"s\":{\"a\":0,\"k\":[80,80]},\"r\":{\"a\":0,\"k\":0}},{\"ty\":\"fl\",\"c\":{\"a\":0,\"k\":[0.13,0.59,0.95,1]},"
            + "\"o\":{\"a\":0,\"k\":100}}]}]}";

    /** False for a null context. */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) return false;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isVPN() {
        return SplashActivity.isVPN();
    }

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap icon(String base64Png) {
        return ImageConfig.imageFromBase64(base64Png);
    }
}
