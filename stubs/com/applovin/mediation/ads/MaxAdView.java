// Stand-in for AppLovin MAX (not served here): a banner or MREC; a fill is a plain blank view.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    /**
     * Empty in this stub, unlike AppLovin MAX, where this sets the ad view's placement name.
     */
    public void setPlacement(String placement) {
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            MaxError error = MaxError.check(adUnitId);
            if (error != null) listener.onAdLoadFailed(adUnitId, error);
            else listener.onAdLoaded(new MaxAd());
        });
    }
}
