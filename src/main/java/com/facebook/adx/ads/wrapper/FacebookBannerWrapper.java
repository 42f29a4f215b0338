/*
 * Builds a Facebook Audience Network banner view for the library's BannerAdWrapper interface. The
 * constructor picks the unit id, switching to a test unit when the install-source check fails, and
 * creates the AdView at a size mapped from AdConfig. It also prepares a listener that reports load
 * and error to the optional AdListener and records load, click, impression and error through
 * LogAdsEvent. Callers place getAdView in their layout and call loadAd, which attaches that
 * listener to the request.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;

public class FacebookBannerWrapper implements BannerAdWrapper {
    private com.facebook.ads.AdListener fbListener;
    private final String TAG = this.getClass().getSimpleName();
    private AdView adView;
    private com.facebook.ads.AdSize adSize;
    private AdListener adListener;
    private LogAdsEvent logAdsEvent;
    private Context context;
    private String adUnitId;
    private int adHeight = 0;

    /**
     * logAdsEvent and the adUnitId field get the id exactly as passed, before any test prefix. The
     * AdView and the callbacks' placement ids carry the prefixed id. config must be non-null,
     * because its size is read without a guard.
     */
    public FacebookBannerWrapper(Context context, AdListener adListener, String adUnitId, AdConfig config) {
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.BANNER, From.INAPP, adUnitId);
        this.context = context;
        this.adUnitId = adUnitId;
        this.adListener = adListener;
        LogUtils.log("###MON: SHOW FACEBOOK");
        // When ToolUtils.checkInstallSource returns false, the id gets the test-ad prefix. The SDK
        // is also put into debug mode, with integration errors raised as crashes.
        if (!ToolUtils.checkInstallSource(context)) {
            adUnitId = "IMG_16_9_APP_INSTALL#" + adUnitId;
            LogUtils.log("Show Test Unit: " + adUnitId);
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
        adView = new AdView(context, adUnitId,
                getAdSizeFacebook(config.getAdSize()));
        fbListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (adListener != null) {
                    adListener.onAdError("FACEBOOK: error " + adError.getErrorMessage() + " - " + ad.getPlacementId());
                }
                logAdsEvent.logError(adError.getErrorCode());
                LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Banner", "Facebook", ad.getPlacementId()));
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
                logAdsEvent.logImpression();
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Banner", "Facebook", ad.getPlacementId()));
            }
        };
    }

    /**
     * MEDIUM maps to the 250-high rectangle and SIMPLE to the 90-high banner. Any other value,
     * null included, falls through to the 50-high banner.
     */
    private com.facebook.ads.AdSize getAdSizeFacebook(AdSize adSize) {
        if (adSize == AdSize.MEDIUM) {
            return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        }
        if (adSize == AdSize.SIMPLE) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        }

        return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // Exceptions from building or starting the request are printed and swallowed. logLoad is
        // then skipped, so no load is recorded for a failed call.
        try {
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(fbListener).build());
            logAdsEvent.logLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
