/*
 * Adapts an AppLovin MAX interstitial to the library's AdWrapper interface, acting as its own
 * MaxAdListener. The constructor creates the SDK ad, registers this object as its listener and
 * starts the only SDK load request. SDK callbacks are then turned into AdListener calls (loaded,
 * error, closed, and a click reported as onAdOpened) and into LogUtils analytics events. showAd
 * shows the ad for the stored placement and records an open through LogAdsEvent.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;

public class ApplovinInterstitialWrapper implements AdWrapper, MaxAdListener {
    private final String TAG = this.getClass().getSimpleName();
    private MaxInterstitialAd interstitialAd;
    private AdListener adListener;
    private int retryAttempt;
    private Context context;
    private String adUnitId;
    private LogAdsEvent logAdsEvent;
    private String mPlacement;

    /**
     * context must be an Activity, because it is cast for the SDK constructor, or a
     * ClassCastException is thrown. The listener is set before loadAd so no load callback is
     * missed. adListener must be non-null, because every callback calls it without a guard.
     */
    public ApplovinInterstitialWrapper(Context context, AdListener adListener, String fullID, String mPlacement) {
        this.context = context;
        this.adListener = adListener;
        interstitialAd = new MaxInterstitialAd(fullID, (Activity) context);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
        LogUtils.log(fullID);
        this.adUnitId = fullID;
        this.mPlacement = mPlacement;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.APPLOVIN, AdsType.FULL, From.INAPP, adUnitId);
    }

    @Override
    public void loadAd() {
        LogUtils.log("APPLOVIN - LoadAds");
    }

    @Override
    public void showAd() {
        interstitialAd.showAd(mPlacement);
        logAdsEvent.logOpen();
        LogUtils.log("G - ShowAds ");
    }

    @Override
    public boolean isAdLoaded() {
        return interstitialAd.isReady();
    }

    @Override
    public void onDestroy() {
        interstitialAd.destroy();
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        adListener.onAdLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        // The message uses the unit id supplied by the SDK. onAdDisplayFailed instead uses the
        // stored field and the numeric error code.
        adListener.onAdError("APPLOVIN: error " + maxError.getMessage() + " - " + adUnitId);
        LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Interstitial", "Applovin", adUnitId));
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        adListener.onAdError("APPLOVIN: error " + maxError.getCode() + " - " + adUnitId);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Interstitial", "Applovin", adUnitId));
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        adListener.onAdClosed();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        adListener.onAdOpened();
    }
}
