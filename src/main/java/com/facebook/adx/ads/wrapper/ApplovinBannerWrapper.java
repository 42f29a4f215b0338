/*
 * Creates an AppLovin MAX banner or MREC view sized from AdConfig and reports its lifecycle to the
 * caller's AdListener and to LogAdsEvent. The constructor chooses the format and height, builds
 * the MaxAdView on the Activity passed as context, and installs the listener. loadAd then starts
 * the request and records it. Loads, load failures, displays and clicks are forwarded or logged;
 * the remaining callbacks do nothing.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.LogUtils;

public class ApplovinBannerWrapper implements BannerAdWrapper {
    private final String TAG = ApplovinBannerWrapper.this.getClass().getSimpleName();
    private MaxAdView adView;
    private AdSize adsize;
    private int adHeight = 0;
    private LogAdsEvent logAdsEvent;
    private Context context;

    public ApplovinBannerWrapper(Context context, String unitId, AdListener adListener, AdConfig adConfig, String placement) {
        this.context = context;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.APPLOVIN, AdsType.BANNER, From.INAPP, unitId);
        MaxAdFormat adFormat = MaxAdFormat.BANNER;
        // A positive configured height wins over the defaults below. The format still follows the
        // size, so LARGER with height 300 gives an MREC 300 dp tall, while MEDIUM with height 0
        // gives 250 dp and any other size gives a 50 dp banner.
        if (adConfig.getAdHeight() > 0) {
            adHeight = adConfig.getAdHeight();
        }

        // default heights are in dp; converted to px below
        if (adConfig.getAdSize() == AdSize.MEDIUM || adConfig.getAdSize() == AdSize.LARGER) {
            adFormat = MaxAdFormat.MREC;
            if (adHeight <= 0) {
                adHeight = 250;
            }
        } else {
            if (adHeight <= 0) {
                adHeight = 50;
            }
        }

        // The context must be an Activity, or this cast throws.
        adView = new MaxAdView(unitId, adFormat, (Activity) context);

        if (adHeight > 0) {
            // The view fills its parent's width, and its height is converted from dp to pixels.
            // The params are RelativeLayout params, which suits a RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Convert.dpToPx(context, adHeight));
            adView.setLayoutParams(layoutParams);
        }
        adView.setPlacement(placement);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

                logAdsEvent.logRequestSuccess();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (adListener != null) {
                    // The message has the form "APPLOVIN: error <message> - <adUnitId>", using the
                    // id reported by the callback.
                    adListener.onAdError("APPLOVIN: error " + error.getMessage() + " - " + adUnitId);
                }
                // The numeric error code is logged, not the message text.
                logAdsEvent.logError(error.getCode());
                LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Banner", "Applovin", adUnitId));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                logAdsEvent.logImpression();
                // The display counts as the impression and is logged with the constructor's
                // unitId, while the failure event uses the id passed to the callback.
                LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Banner", "Applovin", unitId));

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                logAdsEvent.logClick();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }
        });
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        adView.loadAd();
        logAdsEvent.logLoad();
    }
}
