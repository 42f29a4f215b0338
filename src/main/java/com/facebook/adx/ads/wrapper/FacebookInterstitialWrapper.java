/*
 * Wraps a Facebook Audience Network interstitial behind AdWrapper. The constructor may switch to a
 * test unit, then creates the SDK ad and the anonymous listener held in interstitialAdListener.
 * After that it creates the LogAdsEvent, tagged with the caller's From value. loadAd attaches that
 * listener to each request, so SDK events reach the AdListener and the analytics through it.
 * showAd displays the ad and logs an open.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;

public class FacebookInterstitialWrapper implements AdWrapper, InterstitialAdListener {
    private final String TAG = this.getClass().getSimpleName();
    private InterstitialAd interstitialAd;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;

    /**
     * When ToolUtils.checkInstallSource returns false, fullID gets the test-ad prefix before both
     * the SDK ad and LogAdsEvent receive it. The SDK is also put into debug mode, with integration
     * errors raised as crashes.
     */
    public FacebookInterstitialWrapper(Context context, AdListener adListener, String fullID, From from) {
        this.adListener = adListener;
        if(!ToolUtils.checkInstallSource(context)){
            fullID = "IMG_16_9_APP_INSTALL#"+fullID;
            LogUtils.log("Show Test Unit: "+fullID);
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
        interstitialAd = new InterstitialAd(context, fullID);

        // adListener must not be null, because these callbacks call it without a guard. Display
        // only logs, a click is reported as onAdOpened, and dismissal as onAdClosed. Each event is
        // also logged to logAdsEvent.
        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                logAdsEvent.logImpression();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adListener.onAdClosed();
                logAdsEvent.logClose();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The placement id comes from the SDK ad object, so it includes any test prefix.
                adListener.onAdError("FACEBOOK: " + adError.getErrorMessage() + " - " + ad.getPlacementId());
                logAdsEvent.logError(adError.getErrorCode());
                LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Interstitial", "Facebook", ad.getPlacementId()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onAdClicked(Ad ad) {
                adListener.onAdOpened();
                logAdsEvent.logClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Interstitial", "Facebook", ad.getPlacementId()));
            }
        };
        // This is created after the listener. That order works because the callbacks read this
        // field only when they fire, and they fire only after loadAd has sent a request.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.FULL, from, fullID);
    }

    @Override
    public void loadAd() {
        // Each call builds a fresh load config around the same listener and records a load. It
        // does not check whether an ad is already loaded.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
        logAdsEvent.logLoad();
        LogUtils.log("Fb - LoadAds");
    }

    @Override
    public void showAd() {
        // Shows without checking isAdLoaded, and logs an open whether or not the SDK displays
        // anything.
        interstitialAd.show();
        logAdsEvent.logOpen();
        LogUtils.log("Fb - LoadAds");
    }

    @Override
    public boolean isAdLoaded() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Assigned once in the constructor and attached to every request built in loadAd.
     */
    InterstitialAdListener interstitialAdListener;

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (adListener != null) {
            adListener.onAdOpened();
        }
        logAdsEvent.logImpression();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        logAdsEvent.logClose();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (adListener != null) {
            adListener.onAdError("Facebook: "+adError.getErrorMessage() + " - " + ad.getPlacementId());
        }
        LogUtils.log("Fb " + adError.getErrorMessage() + " " + adError.getErrorMessage());
        logAdsEvent.logError(adError.getErrorCode());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
        logAdsEvent.logRequestSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
        logAdsEvent.logClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
