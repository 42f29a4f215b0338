/*
 * A frame layout that shows one banner ad, set up from a JSON config stored in preferences under
 * the key held in the view's tag. Each constructor saves the context and runs init. init parses
 * the config with Gson and hands it to loadBannerAd. loadBannerAd builds an AdView, takes its size
 * from the config or from getAdSize's adaptive width, adds any collapsible extra, starts the
 * request and swaps the new view in. The config and context stay in fields so the ad listener and
 * later loads can read them.
 */
package com.miui.sdk.ads;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.google.gson.Gson;
import com.miui.sdk.ads.config.AdConfig;

import java.util.Objects;

public class MyBannerAd extends FrameLayout {

    /**
     * Parsed config from the last successful init; it stays null while no JSON has been found, and
     * then loadBannerAd does nothing.
     */
    AdConfig mAdConfig;
    private Context mContext;

    public MyBannerAd(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyBannerAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void loadAdAndShow() {
        // The tag carries the config id that init uses as the preferences key, so without it no
        // config can be found.
        if (getTag() == null) {
            Logger.e("Must be set AdConfigId to tag before load ad!!!");
            return;
        }
        // load ad
        init();
    }

    private void init() {
        String configId = (String) getTag();
        Logger.d("Init BannerAd - adConfigId = " + configId);
        // A missing key yields the empty default, which sends control to the error branch below
        // instead of parsing.
        String adConfigJson = Prefs.getString(configId, "");
        if (!adConfigJson.isEmpty()) {
            mAdConfig = new Gson().fromJson(adConfigJson, AdConfig.class);
            Logger.d("BannerAd - adConfig: " + mAdConfig.toString());
            loadBannerAd();
        } else {
            Logger.e("BannerAd - adConfig is null");
        }

    }

    private void loadBannerAd() {
        if (mAdConfig != null) {
            // A disabled config leaves the layout's existing children untouched.
            if (mAdConfig.getEnable()) {
                Logger.d("BannerAd - loadBannerAd: " + mAdConfig.getId());
                AdView adView = new AdView(mContext);
                // The adaptive size is only the fallback: any size name the switch below does not
                // match keeps it.
                AdSize adSize = getAdSize();
                switch (mAdConfig.getSize()) {
                    case "BANNER":
                        adSize = AdSize.BANNER;
                        break;
                    case "LARGE_BANNER":
                        adSize = AdSize.LARGE_BANNER;
                        break;
                    case "FULL_BANNER":
                        adSize = AdSize.FULL_BANNER;
                        break;
                    case "LEADERBOARD":
                        adSize = AdSize.LEADERBOARD;
                        break;
                    case "MEDIUM_RECTANGLE":
                        adSize = AdSize.MEDIUM_RECTANGLE;
                        break;
                    case "SMART_BANNER":
                        adSize = AdSize.SMART_BANNER;
                        break;
                }
                adView.setAdSize(adSize);
                adView.setAdUnitId(mAdConfig.getId());

                Bundle extra = new Bundle();
                // Only the exact values bottom and top add the collapsible extra; any other value,
                // including null, sends an empty bundle, giving a normal banner.
                if (Objects.equals(mAdConfig.getExpand(), "bottom")) {
                    extra.putString("collapsible", "bottom");
                } else if (Objects.equals(mAdConfig.getExpand(), "top")) {
                    extra.putString("collapsible", "top");
                }

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extra)
                        .build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Logger.d("BannerAd - onAdLoaded!!! - " + mAdConfig.getId());
                        // Code to be executed when an ad finishes loading.
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdImpression() {
                        Logger.d("BannerAd - onAdImpression!!! - " + mAdConfig.getId());
                        // Code to be executed when the ad is displayed.
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.d("BannerAd - onAdClosed!!! - " + mAdConfig.getId());
                        super.onAdClosed();
                    }
                });

                adView.loadAd(adRequest);
                // Clearing first means a repeated init replaces the earlier AdView rather than
                // placing a second banner beside it.
                this.removeAllViews();
                this.addView(adView);
            }
        }

    }

    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        // Get the screen's density scale.
        final float scale = this.getResources().getDisplayMetrics().density;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int adWidthPixels = displayMetrics.widthPixels;

        // On API level 30 and later the current window bounds of the global activity are used,
        // which can be narrower than the full display when the app runs in a window; otherwise the
        // display width stands.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && BaseAppLifecycle.globalActivity != null) {
            adWidthPixels = BaseAppLifecycle.globalActivity.getWindowManager()
                    .getCurrentWindowMetrics()
                    .getBounds()
                    .width();
        }

        // Pixels are converted to density-independent units with truncation: 1080 px at density
        // 2.75 gives 392 dp, the width passed to the adaptive size call.
        int adWidth = (int) (adWidthPixels / scale);
        // Get the adaptive ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }
}
