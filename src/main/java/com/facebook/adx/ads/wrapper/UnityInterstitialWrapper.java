/*
 * Loads and shows a Unity Ads full-screen ad for one placement, reporting through an AdListener
 * and LogAdsEvent. The constructor registers a global UnityAds listener that is filtered to this
 * placement. loadAd requests the placement, and once it loads, reports onAdLoaded and shows it
 * right away through displayInterstitialAd. onDestroy removes the global listener and must be
 * called when the wrapper is discarded.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;

public class UnityInterstitialWrapper implements AdWrapper {

    private Context context;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;
    private String placement;
    private IUnityAdsListener unityAdsListener;

    /**
     * context must be an Activity, because displayInterstitialAd casts it when showing the ad.
     */
    public UnityInterstitialWrapper(Context context, final AdListener adListener, final String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        this.placement = adUnitId;

        logAdsEvent = new LogAdsEvent(context, AdNetwork.UNITY, AdsType.FULL, from, adUnitId);

        // The listener is registered globally with UnityAds until onDestroy, so it skips the
        // events of other placements. Errors name no placement and reach every wrapper.
        // adListener must be non-null, since the ready and error callbacks call it without a check.
        unityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placement) {
                if (!adUnitId.equals(placement)) return;
                adListener.onAdLoaded();
                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onUnityAdsStart(String placement) {
                if (!adUnitId.equals(placement)) return;
                // The impression is logged when playback starts, not when the ad loads.
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Interstitial", "Unity", adUnitId));
            }

            @Override
            public void onUnityAdsFinish(String placement, UnityAds.FinishState state) {
                if (!adUnitId.equals(placement)) return;
                if (adListener != null) {
                    adListener.onAdClosed();
                }

                logAdsEvent.logClose();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                adListener.onAdError("UNITY: " + message);
                logAdsEvent.logError();
                LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Interstitial", "Unity", adUnitId));
            }
        };
        UnityAds.addListener(unityAdsListener);
    }

    @Override
    public void showAd() {

    }

    @Override
    public void loadAd() {
        // The load outcome goes to this listener for this call only, apart from the global
        // listener.
        UnityAds.load(placement, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                adListener.onAdLoaded();
                // logOpen is recorded on load, just before the show attempt.
                logAdsEvent.logOpen();
                displayInterstitialAd();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId) {
                adListener.onAdError("UNITY: " + placementId);
                logAdsEvent.logError();
            }
        });
    }

    /**
     * Shows only if UnityAds reports the placement ready; otherwise nothing happens and no
     * callback fires.
     */
    public void displayInterstitialAd() {
        if (UnityAds.isReady(placement)) {
            UnityAds.show((Activity) context, placement);
        }
    }

    @Override
    public boolean isAdLoaded() {
        // Readiness is asked of UnityMonetization for the same placement id, not of UnityAds.
        return UnityMonetization.isReady(placement);
    }

    @Override
    public void onDestroy() {
        // After this, no UnityAds events reach adListener through the global listener.
        UnityAds.removeListener(unityAdsListener);
    }
}
