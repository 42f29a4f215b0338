// Stand-in for the maker's ad library libcmadvertisement (not served here): an interstitial that nothing here
// loads, so it is never loaded; showing it anyway closes and finishes at once on the main looper.
package com.melralin.libcmadvertisement.businessbatmobi;

import android.os.Handler;
import android.os.Looper;

public class viewBusinessInterstital {
    public boolean isLoaded() {
        return false;
    }

    public void show(InterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onClosed();
            listener.onFinished();
        });
    }

    public interface InterstitialListener {
        void onClosed();

        void onFinished();
    }
}
