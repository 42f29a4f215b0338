// Stand-in for AppLovin MAX (not served here): what MaxInterstitialAd and MaxRewardedAd share. A load with an
// empty ad unit id fails with the invalid ad unit error, any other fills with a blank ad (both on the main
// looper); showing it runs displayed, the reward steps, hidden.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAd ad;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxError error = MaxError.check(adUnitId);
            if (error == null) ad = new MaxAd();
            if (listener == null) return;
            if (error != null) listener.onAdLoadFailed(adUnitId, error);
            else listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd shown = ad;
            ad = null;
            if (listener == null) return;
            if (shown == null) {
                listener.onAdDisplayFailed(null, new MaxError(MaxError.FULLSCREEN_AD_NOT_READY, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(shown);
            reward(shown);
            listener.onAdHidden(shown);
        });
    }

    void reward(MaxAd shown) {
    }
}
