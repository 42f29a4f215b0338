/*
 * Set the placement (setPlacement or parseTag), then call init, then load; load uses the template
 * that init creates. init parses the placement's config and adds exactly one template child. load
 * finds an AdMob unit id and requests a native ad, sending the ad to the template and the outcome
 * to the optional listener.
 */
package com.quateto.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.android.gms.ads.models.AdConfig;
import com.quateto.android.gms.ads.models.AdItem;
import com.quateto.android.gms.ads.models.AdSize;
import com.quateto.android.gms.ads.template.AdViewContent;
import com.quateto.android.gms.ads.template.AdViewLarge;
import com.quateto.android.gms.ads.template.AdViewLargeNoIcon;
import com.quateto.android.gms.ads.template.AdViewSimple;
import com.quateto.android.gms.ads.template.AdViewSmall;
import com.quateto.android.gms.ads.template.AdViewSmallContent;
import com.quateto.android.gms.ads.template.BaseAdView;

import java.util.Map;

/**
 * A native ad for a placement. The placement's AdConfig JSON (stored under the placement name)
 * picks the template by its size and gives the AdMob unit id; without a config, for VIP users or
 * when the load fails, the view collapses.
 */
public class AdView extends FrameLayout {
    /**
     * Also the Prefs key under which the placement's config JSON is stored.
     */
    private String placement;
    private AdConfig adConfig;
    private BaseAdView template;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /** A String tag, as a layout file sets it, names the placement. */
    public void parseTag() {
        if (getTag() instanceof String) placement = (String) getTag();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void init() {
        try {
            // An unstored key reads as "", which Gson turns into null, and malformed JSON is
            // caught; either way adConfig stays null.
            adConfig = new Gson().fromJson(Prefs.getString(placement, ""), AdConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to SMALL when the config is null, gives no size, or gives an unknown name;
        // "larger" upper-cases to LARGER and picks AdViewLarge.
        AdSize size = AdSize.SMALL;
        try {
            size = AdSize.valueOf(adConfig.getAdSize().toUpperCase());
        } catch (Exception ignored) {
        }
        switch (size) {
            case LARGER: template = new AdViewLarge(getContext()); break;
            case MEDIUM: template = new AdViewLargeNoIcon(getContext()); break;
            case SIMPLE: template = new AdViewSimple(getContext()); break;
            case ICON: template = new AdViewSmallContent(getContext()); break;
            case FULL: template = new AdViewContent(getContext()); break;
            default: template = new AdViewSmall(getContext());
        }
        // Without a config the template keeps its own defaults.
        if (adConfig != null) template.setAdConfig(adConfig);
        addView(template);
    }

    public void load() {
        String id = null;
        // A disabled config or one with no networks yields no id; otherwise the id comes from the
        // first network entry, in list order, that has an "admob" key.
        if (adConfig != null && adConfig.getNetworks() != null && !adConfig.isDisable()) {
            for (Map<String, AdItem> network : adConfig.getNetworks()) {
                if (id == null && network.containsKey("admob")) id = network.get("admob").getId();
            }
        }
        // VIP users and placements without an id collapse the template right away, and the
        // listener is told of a failure with a null error.
        if (id == null || Prefs.getBoolean(Config.VIP_PARAM)) {
            template.noAdFound();
            if (listener != null) listener.onAdFailedToLoad(null);
            return;
        }
        new AdLoader.Builder(getContext(), id)
                .forNativeAd(ad -> template.setNative(ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed request collapses the template, just as the no-id case does.
                        template.noAdFound();
                        if (listener != null) listener.onAdFailedToLoad(error);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Success only forwards the event; the template already has the ad from
                        // forNativeAd.
                        if (listener != null) listener.onAdLoaded();
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }
}
