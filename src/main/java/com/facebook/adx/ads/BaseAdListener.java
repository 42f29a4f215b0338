/*
 * Events an ad reports as it loads, shows, fails and closes.
 */
package com.facebook.adx.ads;

public interface BaseAdListener {
    void onAdLoaded();

    void onAdOpened();

    void onAdError(String error);

    void onAdClosed();
}
