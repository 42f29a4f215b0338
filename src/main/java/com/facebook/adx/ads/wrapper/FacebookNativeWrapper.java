/*
 * Renders a Facebook Audience Network native ad into a template view supplied by the NativeWrapper
 * base class. loadAd takes the template, may switch to a test unit, creates a NativeAdLayout and a
 * NativeAd, and starts a request whose listener calls showAd as soon as the ad loads. showAd swaps
 * the template's icon and cover views for SDK MediaViews, fills the text fields and registers the
 * clickable views. It then attaches the ad-choices view and stops the template's loading state.
 * Errors, clicks and impressions go to the optional AdListener, to LogAdsEvent and to LogUtils.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.MediaView1x2;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.Countdown;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeWrapper extends NativeWrapper {
    private final String TAG = this.getClass().getSimpleName();
    private NativeAdLayout nativeAdLayout;
    private NativeAdListener nativeAdListener;
    private NativeAd nativeAd;
    private BaseAdView adView;
    private Context context;
    private String adUnitId;
    private LogAdsEvent logAdsEvent;

    /**
     * The adView argument is kept only until loadAd, which replaces it with getTemplateView.
     * adUnitId here is the unprefixed id used for analytics.
     */
    public FacebookNativeWrapper(Context context, String adUnitId, AdListener adListener, AdConfig config, BaseAdView adView) {
        super(context, adUnitId, adListener, config, adView);
        this.context = context;
        this.adUnitId = adUnitId;
        logAdsEvent = new LogAdsEvent(context, AdNetwork.FB, AdsType.NATIVE, From.INAPP, adUnitId);
        this.adView = adView;
    }

    @Override
    public View getAdView() {
        return adView;
    }


    @Override
    public void loadAd() {
        // Reassigning adView here means getAdView returns the template from this point on.
        adView = getTemplateView();
        String tagId = getUnitId();
        if(!ToolUtils.checkInstallSource(context)){
            tagId = "IMG_16_9_APP_INSTALL#"+tagId;
            LogUtils.log("Show Test Unit: "+tagId);
            AdSettings.isTestMode(context);
            AdSettings.setDebugBuild(true);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
        }
        // The layout spans the parent's width and wraps its height. It is not added to any view
        // here and serves only as the host passed to AdOptionsView in showAd.
        nativeAdLayout = new NativeAdLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nativeAdLayout.setLayoutParams(lp);
        nativeAd = new NativeAd(getContext(), tagId);
        // tagId is reassigned above, so it is not effectively final. This copy lets the anonymous
        // listener capture the possibly prefixed id.
        String finalAdUnitId = tagId;
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (getAdListener() != null) {
                    // adError is concatenated as an object, so the text comes from its toString
                    // rather than getErrorMessage.
                    getAdListener().onAdError("FACEBOOK: " + adError + " - " + ad.getPlacementId());
                }
                logAdsEvent.logError(adError.getErrorCode());
                LogUtils.log("Facebook Native error: " + finalAdUnitId+" - Code: "+adError.getErrorMessage());
                LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Native", "Facebook", finalAdUnitId));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (getAdListener() != null) {
                    getAdListener().onAdLoaded();
                }
                logAdsEvent.logRequestSuccess();
                // Loading leads straight to rendering, so showAd runs from the SDK callback once
                // nativeAd holds the loaded content.
                showAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                logAdsEvent.logClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The caller receives the SDK's impression, not a click, as onAdOpened.
                if (getAdListener() != null) {
                    getAdListener().onAdOpened();
                }
                logAdsEvent.logImpression();
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

        };
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
        logAdsEvent.logLoad();
    }

    @Override
    public void showAd() {
        // The view becomes visible even when the block below is skipped. That happens when the
        // icon view is absent or has no parent, so replaceWithAdIconView returns null.
        adView.setVisibility(View.VISIBLE);
        View adCoverView = adView.getAdCoverView();
        MediaView adIconView = replaceWithAdIconView(adView.getAdIconView());
        if (adIconView != null) {
            if (adView.getAdTitleView() != null)
                adView.getAdTitleView().setText(nativeAd.getAdHeadline());
            if (adView.getAdActionView() != null)
                ((Button) adView.getAdActionView()).setText(nativeAd.getAdCallToAction());
            if (adView.getAdDescriptionView() != null)
                adView.getAdDescriptionView().setText(nativeAd.getAdBodyText());
            if (adView.getAdvertiserView() != null && nativeAd.getAdvertiserName() != null)
                adView.getAdvertiserView().setText(nativeAd.getAdvertiserName());

            // The store field is hidden because nothing here fills it.
            if (adView.getStoreView() != null) {
                adView.getStoreView().setVisibility(View.GONE);
            }

            List<View> clickableViews = new ArrayList<>();
            if (adView.getAdActionView() != null)
                clickableViews.add(adView.getAdActionView());
            if (adIconView != null)
                clickableViews.add(adIconView);
            if (adView.getAdTitleView() != null)
                clickableViews.add(adView.getAdTitleView());
            if (adView.getAdDescriptionView() != null)
                clickableViews.add(adView.getAdDescriptionView());
            if (adView.getAdRating() != null) {
                clickableViews.add(adView.getAdRating());
            }
            // Unregistering first drops any earlier registration, so showAd can run again on the
            // same NativeAd.
            nativeAd.unregisterView();
            // SMALL, SIMPLE and ICON register only the icon MediaView. Other sizes also swap the
            // cover view for a MediaView1x2, which yields null when the cover is absent or
            // detached.
            if (getConfig().getAdSize() == AdSize.SMALL || getConfig().getAdSize() == AdSize.SIMPLE || getConfig().getAdSize() == AdSize.ICON) {
                nativeAd.registerViewForInteraction(adView, adIconView, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(adView, replaceWithMediaView(adCoverView), adIconView, clickableViews);
            }
            AdOptionsView adChoicesView = new AdOptionsView(getContext(), nativeAd, nativeAdLayout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.TOP | Gravity.END;
            adChoicesView.setLayoutParams(params);
            // A template with an ad-choices container has it emptied and refilled. Otherwise the
            // options view is added to the ad container's parent, which must then be a ViewGroup.
            if (adView.getAdChoiceView() != null) {
                adView.getAdChoiceView().removeAllViews();
                adView.getAdChoiceView().addView(adChoicesView);
            } else {
                ((ViewGroup) adView.getAdContainer().getParent()).addView(adChoicesView);
            }
            if (adView instanceof Countdown) {
                ((Countdown) adView).startCountdown();
            }
            adView.stopLoading();
            // The impression event carries the unprefixed adUnitId field, unlike the error event,
            // which uses the possibly prefixed id.
            LogUtils.logEvent(context,"adx_impression",LogUtils.buildAdParams("Native","Facebook",adUnitId));
        }
    }

    /**
     * Swaps view for a new MediaView at the same child index, with the same id and layout params,
     * so id-based layout rules still point at it. For example, a view at index 2 is removed and
     * the MediaView is inserted at index 2. Returns null if view is null or has no parent.
     */
    private MediaView replaceWithAdIconView(View view) {
        if (view == null) return null;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            MediaView newView = new MediaView(getContext());
            newView.setId(view.getId());
            newView.setLayoutParams(view.getLayoutParams());
            parent.removeView(view);
            parent.addView(newView, index);
            return newView;
        }
        return null;
    }

    /**
     * Does the same swap as replaceWithAdIconView but creates a MediaView1x2, and logs when the
     * view has no parent.
     */
    private MediaView replaceWithMediaView(View view) {
        if (view == null) return null;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            MediaView newView = new MediaView1x2(getContext());
            newView.setId(view.getId());
            newView.setLayoutParams(view.getLayoutParams());
            parent.removeView(view);
            parent.addView(newView, index);
            return newView;
        }
        LogUtils.log("Cannot replace mediaview");
        return null;
    }
}
