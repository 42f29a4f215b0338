// Stand-in for Meta Audience Network (not served here): a native ad; a fill is a plain blank ad with plain texts.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        AdError.answer(this, config.listener, null);
    }

    /**
     * Fixed texts in this stub, whereas the Audience Network SDK returns the loaded ad's own
     * texts.
     */
    public String getAdHeadline() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "Sponsored";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdvertiserName() {
        return null;
    }

    /**
     * Empty in this stub; the SDK registers these views for clicks and impressions.
     */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /** The load config and its builder in one. */
    public static final class NativeLoadAdConfig {
        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
