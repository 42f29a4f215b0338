/*
 * Wraps an AdMob interstitial behind AdWrapper. loadAd requests an ad asynchronously, the load
 * callback stores it and sets isAdLoaded, and showAd displays it on the Activity held as context.
 * The stored ad, the loaded flag and the caller's AdListener are shared between these callbacks
 * and the public methods. Callers must therefore call loadAd, wait for onAdLoaded or a true
 * isAdLoaded(), then call showAd, and load again before the next show. Full-screen callbacks are
 * attached only after a successful load; they report show failures and dismissals to the listener.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobInterstitialWrapper implements AdWrapper {

    private final String TAG = AdmobInterstitialWrapper.this.getClass().getSimpleName();
    private InterstitialAd interstitialAd;
    /**
     * This is set true only in onAdLoaded, after the full-screen callback is attached. A failed
     * load and showAd both clear it.
     */
    private boolean isAdLoaded = false;
    private LogAdsEvent logAdsEvent;
    private String adUnitId;
    private com.facebook.adx.ads.AdListener adListener;
    private com.facebook.adx.ads.From from;
    private Context context;

    public AdmobInterstitialWrapper(Context context, AdListener adListener, String adUnitId, From from) {
        this.context = context;
        this.adListener = adListener;
        LogUtils.log(adUnitId);
        // When ToolUtils.checkInstallSource returns false, the given id is swapped for a fixed id
        // that the log calls a test unit.
        if (!ToolUtils.checkInstallSource(context)) {
            adUnitId = "ca-app-pub-3940256099942544/1033173712";
            LogUtils.log("Show Test Unit: " + adUnitId);
        }

        // The id is stored after any swap, so loadAd and the logger below use the same id.
        this.adUnitId = adUnitId;
        this.from = from;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.FULL, from, adUnitId);
    }

    @Override
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // InterstitialAd.load returns at once and the result arrives later in one of the
        // callbacks. Each successful load replaces interstitialAd with the new ad.
        InterstitialAd.load(context, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The callback is attached before the flag is set and the listener is
                        // notified, so a show started from the listener's onAdLoaded already
                        // reports dismissal and show failure.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                if (adListener != null) {
                                    adListener.onAdError(adError.getMessage());
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                logAdsEvent.logOpen();
                                LogUtils.log("G - ShowAds ");

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }

                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                // For this wrapper, logLoad is fed by the impression callback;
                                // loadAd itself records nothing through LogAdsEvent.
                                logAdsEvent.logLoad();
                            }
                        });
                        isAdLoaded = true;
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        // A failed load drops any earlier ad and clears the flag, so isAdLoaded()
                        // tells callers not to call showAd.
                        interstitialAd = null;
                        isAdLoaded = false;
                        if (adListener != null) {
                            adListener.onAdError(loadAdError.getMessage());
                        }
                    }
                });
        Log.wtf("showFull", "loadAd " + TAG);

        LogUtils.log("G - LoadAds");
    }

    @Override
    public void showAd() {
        // Call only after isAdLoaded() returns true. The context must be an Activity, or the cast
        // throws. A shown ad is spent, so isAdLoaded() is false until the next load.
        isAdLoaded = false;
        interstitialAd.show((Activity) context);
    }

    @Override
    public boolean isAdLoaded() {
        return isAdLoaded;
    }

    @Override
    public void onDestroy() {
        // onDestroy only reports a close to the listener; it does nothing with the stored ad.
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
