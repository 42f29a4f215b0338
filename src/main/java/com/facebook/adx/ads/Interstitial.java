/*
 * Wraps a Google Mobile Ads interstitial. loadAd requests it with the unit id read from AppConfig
 * and, on success, stores it and forwards its full-screen events to the listener. showAd hands the
 * stored ad to the activity and clears the field first, so a second call does nothing until a new
 * load succeeds.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

/**
 * A full-screen ad for one placement. Its AdMob unit is the "id" of the config
 * "ad_&lt;placement&gt;", a JSON object like the app's other ad slots ({"id":"ca-app-pub-..."}).
 * Without one the load fails and the listener hears onAdError. A shown ad is spent: isAdLoaded is
 * false after it.
 */
public class Interstitial {
    /**
     * showAd casts this to Activity, so only an activity context can show an ad.
     */
    private final Context context;
    private final String placement;
    /**
     * May be null or set after loadAd; every callback checks it when its event arrives.
     */
    private BaseAdListener listener;
    private InterstitialAd interstitialAd;

    public Interstitial(Context context) {
        // The default placement makes the config key read ad_fullscreen.
        this(context, "fullscreen");
    }

    public Interstitial(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    public void setBaseAdListener(BaseAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        InterstitialAd.load(context, adUnitId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Stored before the listener hears onAdLoaded, so isAdLoaded is already true
                // inside that callback.
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (listener != null) listener.onAdOpened();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        if (listener != null) listener.onAdError(adError.getMessage());
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (listener != null) listener.onAdClosed();
                    }
                });
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load also drops any earlier ad that had not been shown.
                interstitialAd = null;
                if (listener != null) listener.onAdError(error.getMessage());
            }
        });
    }

    public boolean isAdLoaded() {
        return interstitialAd != null;
    }

    public void showAd() {
        if (interstitialAd == null) return;
        InterstitialAd ad = interstitialAd;
        // Cleared before show, so a repeated call while this ad is on screen returns early and the
        // same ad is never shown twice.
        interstitialAd = null;
        ad.show((Activity) context);
    }

    public void show() {
        showAd();
    }

    private String adUnitId() {
        try {
            // A missing key yields {} and so no id; text that is not valid JSON is logged and
            // likewise yields no id.
            return new JSONObject(AppConfig.getInstance(context).getString("ad_" + placement, "{}")).optString("id");
        } catch (Exception e) {
            LogUtils.log(e);
            return "";
        }
    }
}
