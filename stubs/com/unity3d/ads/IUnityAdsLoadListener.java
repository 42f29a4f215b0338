// Stand-in for Unity Ads 3.x (not served here): listener of one load.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId);
}
