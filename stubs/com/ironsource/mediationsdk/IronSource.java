// Stand-in for ironSource (not served here): one interstitial. With an empty app key a load fails with the
// invalid key error, else it fills with a blank ad (both on the main looper); showing it runs opened, show
// succeeded, closed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {
    private static String appKey;
    private static InterstitialListener listener;
    private static boolean ready;

    private IronSource() {
    }

    public enum AD_UNIT {
        INTERSTITIAL
    }

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = appKey != null && !appKey.isEmpty();
            if (listener == null) return;
            if (ready) listener.onInterstitialAdReady();
            else listener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_INVALID_KEY_VALUE, "Invalid app key"));
        });
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static void showInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean shown = ready;
            ready = false;
            if (listener == null) return;
            if (!shown) {
                listener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                return;
            }
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }
}
