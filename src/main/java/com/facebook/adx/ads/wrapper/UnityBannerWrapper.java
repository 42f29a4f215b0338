/*
 * Wraps a Unity Ads BannerView as wide as the screen and passes its callbacks on to an AdListener.
 * The constructor measures the default display, picks a height from the AdSize, creates the banner
 * for the Activity and sets its listener. loadAd then starts the request and logs it. getAdView
 * returns the banner for the caller to attach to a layout.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

/*
  1.constructor can create a adview
  2.set listener
  3.load
 */

public class UnityBannerWrapper implements BannerAdWrapper {

    private final String TAG = getClass().getSimpleName();

    private BannerView adView;
    private Context context;
    private AdSize adsize;
    private LogAdsEvent logAdsEvent;

    /**
     * context must be an Activity, because the BannerView is built with a cast to Activity.
     */
    public UnityBannerWrapper(Context context, String unitId, final AdListener adListener, AdSize adSize) {
        this.context = context;
        this.logAdsEvent = new LogAdsEvent(context, AdNetwork.UNITY, AdsType.BANNER, From.INAPP, unitId);

        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float widthPixels = outMetrics.widthPixels;

        // Converts the screen width to dp; the cast to int drops the fraction, so 1080 px at
        // density 2.75 gives 392.7, sent as 392.
        float widthDp = widthPixels / density;
        float heightDp = 50f;

        // MEDIUM and LARGER request a 250dp height; every other size gets 50dp.
        if (adSize == AdSize.MEDIUM || adSize == AdSize.LARGER) {
            heightDp = 250f;
        }

        adView = new BannerView((Activity) context, unitId, new UnityBannerSize((int) widthDp, (int) heightDp));

        adView.setListener(new BannerView.IListener() {

            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onBannerClick(BannerView bannerAdView) {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                if (adListener != null) {
                    // The error text carries a "UNITY: " prefix and ends with the banner's
                    // placement id, so the network and placement can be identified.
                    adListener.onAdError("UNITY: " + errorInfo.errorMessage + " - " + bannerAdView.getPlacementId());
                }
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerAdView) {
                // Leaving the application is reported to the listener as onAdClosed.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // The result arrives later through the listener set in the constructor; logLoad only
        // records that a request was made.
        adView.load();
        logAdsEvent.logLoad();
    }
}
