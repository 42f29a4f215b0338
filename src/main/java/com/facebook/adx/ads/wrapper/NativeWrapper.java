/*
 * Base for native ad wrappers. It holds the context, unit id, listener and config, and lazily
 * builds one BaseAdView template that matches the configured size. getTemplateView creates the
 * view on its first call, applies the config, padding and margins, caches the view, and returns
 * the cached one on later calls. A view given to the constructor or to setAdView takes the cache's
 * place as it is. Subclasses do the loading and implement showAd to fill the template.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.view.AdViewIcon;
import com.facebook.adx.ads.view.AdViewLarge;
import com.facebook.adx.ads.view.AdViewLargeNoIcon;
import com.facebook.adx.ads.view.AdViewSimple;
import com.facebook.adx.ads.view.AdViewSmall;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.InterstitialAdViewLayout;
import com.facebook.adx.commons.Convert;

public abstract class NativeWrapper implements BannerAdWrapper {

    private Context context;
    private String unitId;
    private AdListener adListener;
    private BaseAdView adView;
    private AdConfig config;

    /**
     * config is stored before getTemplateView runs, because building a template reads
     * config.getAdSize().
     */
    public NativeWrapper(Context context, String unitId, AdListener adListener, AdConfig config, BaseAdView adView) {
        this.context = context;
        this.unitId = unitId;
        this.adListener = adListener;
        this.config = config;
        if (adView == null) {
            this.adView = getTemplateView();
        } else {
            this.adView = adView;
        }
    }

    public abstract void showAd();

    public AdConfig getConfig() {
        return this.config;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Once a view is cached it is returned unchanged, so later config changes don't reach it.
     */
    public BaseAdView getTemplateView() {
        if (adView != null) {
            return adView;
        }
        // MEDIUM maps to the large layout without an icon, LARGER to AdViewLarge and FULL to the
        // interstitial layout; any other size falls back to AdViewSmall.
        switch (config.getAdSize()) {
            case SMALL:
                adView = new AdViewSmall(getContext());
                break;
            case ICON:
                adView = new AdViewIcon(getContext());
                break;
            case MEDIUM:
                adView = new AdViewLargeNoIcon(getContext());
                break;
            case LARGER:
                adView = new AdViewLarge(getContext());
                break;
            case SIMPLE:
                adView = new AdViewSimple(getContext());
                break;
            case FULL:
                adView = new InterstitialAdViewLayout(getContext());
                break;
            default:
                adView = new AdViewSmall(getContext());
                break;
        }

        adView.setAdConfig(config);

        // Reads four dp values in Android's left, top, right, bottom order and converts each to
        // pixels; for example {8, 0, 8, 0} gives 8dp of padding at the sides only.
        if (getConfig().getPadding() != null) {
            adView.getAdContainer().setPadding(Convert.dpToPx(getContext(), getConfig().getPadding()[0]),
                    Convert.dpToPx(getContext(), getConfig().getPadding()[1]),
                    Convert.dpToPx(getContext(), getConfig().getPadding()[2]),
                    Convert.dpToPx(getContext(), getConfig().getPadding()[3]));
        }

        if (getConfig().getMargin() != null) {
            // The cast requires the container's layout params to be FrameLayout.LayoutParams;
            // setting them back afterwards makes the new margins take effect.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getAdContainer().getLayoutParams();
            layoutParams.setMargins(Convert.dpToPx(getContext(), getConfig().getMargin()[0]),
                    Convert.dpToPx(getContext(), getConfig().getMargin()[1]),
                    Convert.dpToPx(getContext(), getConfig().getMargin()[2]),
                    Convert.dpToPx(getContext(), getConfig().getMargin()[3]));
            adView.getAdContainer().setLayoutParams(layoutParams);
        }

        return adView;
    }

    /**
     * The next getTemplateView call returns this view as it is, with no config, padding or margins
     * applied.
     */
    public void setAdView(BaseAdView adView) {
        this.adView = adView;
    }

    public String getUnitId() {
        return unitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

}
