// Stand-in for Google Mobile Ads (not served here): listener of banner and native ad loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    /** Answers a load on the main looper: invalid request for an empty ad unit id, else {@code fill} then loaded. */
    public static void answer(String adUnitId, AdListener listener, Runnable fill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadAdError error = LoadAdError.check(adUnitId);
            if (error != null) {
                if (listener != null) listener.onAdFailedToLoad(error);
                return;
            }
            if (fill != null) fill.run();
            if (listener != null) listener.onAdLoaded();
        });
    }
}
