/*
 * Loads one native ad through MonsterAdLoader and draws it into a BaseAdView template. loadAd asks
 * for the configured ad size and unit id. On success it stores the ad, tells the listener and
 * calls showAd; on failure it passes on the error message and logs an "adx_error" event. showAd
 * fills whichever text, rating and image views the template has, shows the view, makes the whole
 * container open the ad on click, and logs an impression. The template comes from the base class,
 * which builds and caches one view per wrapper.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ad.MonsterAd;
import com.facebook.adx.commons.ad.MonsterAdLoader;
import com.facebook.adx.commons.lazylist.ImageLoader;

public class MonNativeWrapper extends NativeWrapper {

    /**
     * Set only by the load success callback, and showAd reads it without a null check, so showAd
     * must run after a successful load.
     */
    private MonsterAd nativeAd;
    /**
     * Shadows the base class's private field; both end up pointing to the same object, because
     * getTemplateView returns the base's cached view once the super constructor has set it.
     */
    private BaseAdView adView;
    private AdConfig config;

    public MonNativeWrapper(Context context, String unitId, AdListener adListener, AdConfig config, BaseAdView adView) {
        super(context, unitId, adListener, config, adView);
        this.config = config;
        // The super constructor has already stored the given view or built one, so either branch
        // yields that same instance.
        if (adView == null) {
            this.adView = getTemplateView();
        } else {
            this.adView = adView;
        }
    }

    @Override
    public void showAd() {
        // Re-reads the base's cached template, so a view swapped in through setAdView is the one
        // that gets filled.
        adView = getTemplateView();

        // Falls back to 4.8 when the ad carries no rate or an empty or non-numeric one.
        float rate = 4.8f;
        if (nativeAd.getRate() != null) {
            try {
                rate = Float.parseFloat((nativeAd.getRate()));
            } catch (NumberFormatException e) {
            }
        }

        // Templates differ in which child views they have, so each field is filled only when its
        // view exists.
        if (adView.getAdTitleView() != null) {
            adView.getAdTitleView().setText(nativeAd.getTitle());
        }
        if (adView.getDescriptionView() != null) {
            adView.getDescriptionView().setText(nativeAd.getDescription());
        }
        if (adView.getAdvertiserView() != null) {
            adView.getAdvertiserView().setText(nativeAd.getDevName());
        }
        // The action view is cast to Button, so any template with an action view must supply a
        // Button there.
        if (adView.getAdActionView() != null) {
            ((Button) adView.getAdActionView()).setText(nativeAd.getCallAction());
        }
        if (adView.getAdRating() != null) {
            // Uses the parsed rate, or 4.8 when parsing was skipped or failed.
            adView.getAdRating().setRating(rate);
        }
        // Icon and banner images go through the shared ImageLoader instance for this context.
        if (adView.getAdIconView() != null) {
            ImageLoader.getInstance(getContext()).DisplayImage(nativeAd.getIcon(), (ImageView) adView.getAdIconView());
        }
        if (adView.getAdCoverView() != null) {
            ImageLoader.getInstance(getContext()).DisplayImage(nativeAd.getBanner(), (ImageView) adView.getAdCoverView());
        }
        adView.setVisibility(View.VISIBLE);
        // The whole container is clickable, not just the action button; a click opens the ad with
        // goBrowser and then reports onAdOpened.
        adView.getAdContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nativeAd.goBrowser(getContext());
                if (getAdListener() != null) {
                    getAdListener().onAdOpened();
                }
            }
        });

        // Ends the template's loading state once the content is in place.
        adView.stopLoading();

        // An impression is logged each time showAd runs, not once per load.
        LogUtils.logEvent(getContext(), "adx_impression", LogUtils.buildAdParams("Native", "Monster", getUnitId()));
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        // setAdType gets the enum constant's name, for example "SMALL" for AdSize.SMALL.
        new MonsterAdLoader.Builder(getContext())
                .setOnLoadMonsterAdListener(new MonsterAdLoader.OnLoadMonsterAdListener() {
                    @Override
                    public void onLoadMonsterAdSuccess(MonsterAd response) {
                        nativeAd = response;

                        // The listener hears onAdLoaded before showAd has filled the views.
                        if (getAdListener() != null) {
                            getAdListener().onAdLoaded();
                        }

                        showAd();
                    }

                    @Override
                    public void onLoadMonsterAdFail(String errorMessage) {
                        if (getAdListener() != null) {
                            getAdListener().onAdError(errorMessage);
                        }
                        LogUtils.logEvent(getContext(), "adx_error", LogUtils.buildAdParams("Native", "Monster", getUnitId()));
                    }
                }).setAdType(config.getAdSize().toString())
                .setPlacementId(getUnitId()).build().loadMonsterAd();
    }

}
