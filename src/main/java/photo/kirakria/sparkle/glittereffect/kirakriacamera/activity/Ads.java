/*
 * Keeps one shared full-screen interstitial in a static field of BaseAppLifecycle. The first call
 * creates it, attaches a listener and starts loading. Later calls reload it only while it has not
 * finished loading.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.content.Context;

import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.Interstitial;

public class Ads {
    public static void initAds(Context context) {
        if (BaseAppLifecycle.fullscreen == null) {
            BaseAppLifecycle.fullscreen = new Interstitial(context);
            BaseAppLifecycle.fullscreen.setBaseAdListener(new BaseAdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdError(String error) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // Clearing the field on close makes the next initAds call build and load a
                    // fresh interstitial.
                    BaseAppLifecycle.fullscreen = null;
                }
            });
            BaseAppLifecycle.fullscreen.loadAd();
            System.out.println("####First load ADs");
        } else if(!BaseAppLifecycle.fullscreen.isAdLoaded()) {
            System.out.println("####Reload ADs");
            BaseAppLifecycle.fullscreen.loadAd();
        }
    }
}
