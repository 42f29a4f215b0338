// Stand-in for Unity Ads 3.x monetization (not served here): readiness is that of UnityAds.
package com.unity3d.services.monetization;

import com.unity3d.ads.UnityAds;

public final class UnityMonetization {
    private UnityMonetization() {
    }

    public static boolean isReady(String placementId) {
        return UnityAds.isReady(placementId);
    }
}
