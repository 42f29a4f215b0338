/*
 * Builds and loads an AdMob banner view behind the BannerAdWrapper interface. The constructor sets
 * the unit id, size and listener on a single AdView, so getAdView can be placed in a layout before
 * or after loadAd. loadAd builds a request, may add keywords read from AppConfig, and starts the
 * load. A successful load is forwarded to the caller's AdListener and recorded through LogAdsEvent
 * and as an adx_impression event; opens and closes are logged as clicks and closes.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdmobBannerWrapper implements BannerAdWrapper {
    private final String TAG = AdmobBannerWrapper.this.getClass().getSimpleName();
    private AdView adView;
    private int adHeight = 0;
    private LogAdsEvent logAdsEvent;
    private Context context;

    public AdmobBannerWrapper(Context context, String unitId, AdListener adListener, AdConfig adConfig) {
        this.context = context;
        // When ToolUtils.checkInstallSource returns false, the passed unit id is replaced by a
        // fixed id that the log line calls a test unit. Every later use sees the replaced id,
        // including the event logger and the listener's event parameters.
        if (!ToolUtils.checkInstallSource(context)) {
            unitId = "ca-app-pub-3940256099942544/6300978111";
            LogUtils.log("Show Test Unit: " + unitId);
        }
        // The logger is created after the replacement above, so its events carry the id that is
        // actually requested.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.BANNER, From.INAPP, unitId);
        adView = new AdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdSize(getAdmobAdsize(adConfig.getAdSize()));
        // unitId is reassigned above, so it is not effectively final and the anonymous listener
        // cannot capture it; this final copy is captured instead.
        String finalUnitId = unitId;
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                logAdsEvent.logClose();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // An opened banner is recorded as a click, not as an open.
                logAdsEvent.logClick();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                logAdsEvent.logRequestSuccess();

                // The impression event is sent from onAdLoaded, so it is sent once for each
                // onAdLoaded call and not from a separate impression callback.
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Banner", "Admob", finalUnitId));
            }
        });

    }

    /**
     * MEDIUM maps to the fixed MEDIUM_RECTANGLE size. Every other value, including null, falls
     * through to the adaptive width-based size.
     */
    private com.google.android.gms.ads.AdSize getAdmobAdsize(AdSize adSize) {
        if (adSize == AdSize.MEDIUM) {
            return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        }
        return getAdSize();
    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // This converts the width from pixels to dp, for example 1080 px at density 3.0 gives 360
        // dp. The cast drops any fraction.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {

        AdRequest.Builder adRequest = new AdRequest.Builder();
        try {
            // Keywords are added only when AdsUtils.checkPermission passes. Any exception in this
            // block is printed and swallowed, so the request below is still built and loaded,
            // possibly without keywords.
            if (AdsUtils.checkPermission(context)) {
                LogUtils.log("Admob with location");

                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (!AppConfig.getInstance(context).getString("keyword", null).isEmpty()) {
                    String keywordList = AppConfig.getInstance(context).getString("keyword", null);

                    // A comma splits the stored value into separate keywords, so "news,sports"
                    // adds "news" and "sports". Pieces are not trimmed, so "a, b" adds "a" and "
                    // b". A value without a comma is added whole as one keyword.
                    if (keywordList.contains(",")) {
                        String[] keywordArray = keywordList.split(",");
                        for (String keyword : keywordArray) {
                            adRequest.addKeyword(keyword);
                        }
                    } else {
                        adRequest.addKeyword(keywordList);

                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adView.loadAd(adRequest.build());
        // The request is logged right after loadAd starts it, before any result arrives.
        logAdsEvent.logLoad();
    }
}
