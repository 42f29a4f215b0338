/*
 * A view-hosted controller that loads and shows a full-screen interstitial ad, set up from a JSON
 * config stored in preferences under the view's tag. initAndLoad resolves the config and calls
 * loadAd. loadAd applies a show-every-N-activities gate, then shows a cached ad or starts a load.
 * The load callback stores the ad and, unless auto-show was turned off, calls showAd. showAd
 * installs the full-screen callback, whose dismissal handler preloads the next ad with auto-show
 * off. The loaded ad lives in a static field, so all instances share and consume the same ad,
 * while the loading flags belong to each instance.
 */
package com.miui.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pixplicity.easyprefs.library.Prefs;
import com.google.gson.Gson;
import com.miui.sdk.ads.config.AdConfig;

public class MyInterAd extends FrameLayout {

    String adConfigId = "";
    AdConfig mAdConfig;
    /**
     * Shared by all instances: an ad loaded by one can be shown by another, and showing it clears
     * the field for everyone.
     */
    public static InterstitialAd mInterstitialAd;
    Activity mActivity;
    private boolean isLoading = false;
    private boolean isLoaded = false;
    /**
     * When true, a finished load is shown at once and loadAd shows a cached ad; showAd sets it
     * back to true whenever it has to start a load.
     */
    private boolean needShowAfterLoaded = true;

    private MyInterAdListener listener;

    /**
     * Unlike the other constructors this one does not load; the caller sets the tag and then calls
     * initAndLoad.
     */
    public MyInterAd(Context context) {
        super(context);
    }

    public MyInterAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAndLoad();
    }

    public MyInterAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAndLoad();
    }

    public void initAndLoad() {
        // The activity is read from the lifecycle tracker at call time; if it is null, loadAd
        // neither loads nor shows.
        mActivity = BaseAppLifecycle.globalActivity;

        // The id is read from the tag until one is found; later calls reuse it even if the tag changes.
        if (adConfigId == null || adConfigId.isEmpty()) {
            adConfigId = (String) getTag();
        }
        String adConfigJson = Prefs.getString(adConfigId, "");
        if (!adConfigJson.isEmpty()) {
            mAdConfig = new Gson().fromJson(adConfigJson, AdConfig.class);
            Logger.d("mAdConfig: " + mAdConfig.toString());
        }

        // If no JSON is stored, mAdConfig keeps its previous value, so a first call with no config
        // does nothing.
        if (mAdConfig != null) {
            loadAd();
        }
    }

    /**
     * Call before the load completes to keep the loaded ad cached for a later showAd; a showAd
     * that finds no ad turns auto-show back on.
     */
    public void disableAutoShow() {
        this.needShowAfterLoaded = false;
    }

    private void loadAd() {
        Logger.d("loadAd InterAd (" + mAdConfig.getId() + ") - isLoading = " + isLoading + ", isLoaded = " + isLoaded + ", mInterstitialAd not null = " + (mInterstitialAd != null));
        // Blocks a second concurrent request; only the load callbacks clear this flag.
        if (isLoading) {
            return;
        }

        if (mAdConfig != null && mActivity != null) {
            int displayCount = BaseAppLifecycle.getActivityCount();
            Logger.d(mActivity.getClass().getSimpleName() + " - displayCount: " + displayCount + " - showBetweenConfig: " + mAdConfig.getShow_between());
            // A show_between of N lets the call through only when the activity count is a multiple
            // of N: with 3, counts 3 and 6 pass while 4 returns here without loading or showing. A
            // value of 0 turns the gate off and also avoids a modulo by zero.
            if (mAdConfig.getShow_between() != 0 && (displayCount % mAdConfig.getShow_between() != 0)) {
                Logger.d("skip show interAd by showBetween: " + displayCount + " / " + mAdConfig.getShow_between());
                return;
            }

            // A cached ad is reused instead of requesting another; with auto-show off the call
            // falls through, and a fresh load replaces the cached ad.
            if (mInterstitialAd != null && needShowAfterLoaded) {
                showAd();
                return;
            }

            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            Logger.d("call InterstitialAd.load() - " + mAdConfig.getId());

            InterstitialAd.load(mActivity, mAdConfig.getId(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            isLoading = false;
                            isLoaded = true;

                            // The listener hears about the load before any automatic show starts.
                            if (listener != null) {
                                listener.onAdLoaded();
                            }

                            if (needShowAfterLoaded) {
                                showAd();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialAd = null;
                            isLoading = false;
                            isLoaded = false;
                        }
                    });
        }
    }

    public void setAdListener(MyInterAdListener adListener) {
        listener = adListener;
    }

    public void showAd() {
        Logger.d("show InterAd (" + mAdConfig.getId() + ")");
        // With no ad ready the show is deferred: the flag makes the load callback show the ad,
        // subject to the same gate in loadAd.
        if (mInterstitialAd == null) {
            needShowAfterLoaded = true;
            loadAd();
            return;
        }

        if (mActivity != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Logger.d("InterAd onAdDismissedFullScreenContent, id = " + mAdConfig.getId());
                    isLoaded = false;

                    if (listener != null) {
                        listener.onAdClosed();
                    }

                    // Auto-show is switched off before reloading, so the next ad is only preloaded
                    // and waits for an explicit showAd.
                    needShowAfterLoaded = false;
                    Logger.d("Call loadAd() again after adDismissed");
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Logger.d("InterAd onAdFailedToShowFullScreenContent, id = " + mAdConfig.getId() + ", error = " + adError.toString());
                    // The broken ad is dropped, so the next showAd loads a fresh one.
                    mInterstitialAd = null;
                    // Listeners get onAdClosed for a failed show as well as for a dismissal, so
                    // both paths look the same to them.
                    isLoaded = false;

                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                    Logger.d("InterAd onAdImpression, id = " + mAdConfig.getId());
                }

                @Override
                public void onAdClicked() {
                    // Called when ad is clicked.
                    Logger.d("InterAd onAdClicked, id = " + mAdConfig.getId());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Code to be executed when the ad showed full screen content.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Logger.d("InterAd onAdShowedFullScreenContent, id = " + mAdConfig.getId());
                    mInterstitialAd = null;

                    if (listener != null) {
                        listener.onAdShowed();
                    }

                }
            });
            Logger.d("call mInterstitialAd.show()" + mAdConfig.getId());
            mInterstitialAd.show(mActivity);
        }
    }

    public interface MyInterAdListener {
        void onAdClosed();

        void onAdLoaded();

        void onAdShowed();
    }
}
