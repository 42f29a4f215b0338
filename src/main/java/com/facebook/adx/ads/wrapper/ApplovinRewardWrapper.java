/*
 * Wraps an AppLovin MAX rewarded ad behind RewardWrapper and relays every SDK callback to an
 * OnRewardListener without its arguments. The constructor only wires things up: it substitutes a
 * no-op listener for null, obtains the SDK ad for the unit id and attaches a forwarding
 * MaxRewardedAdListener. No request is sent until onLoadAd is called. onShowAd then shows with the
 * placement stored at construction.
 */
package com.facebook.adx.ads.wrapper;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.ads.OnRewardListener;

public class ApplovinRewardWrapper implements RewardWrapper {
    private OnRewardListener listener;
    private MaxRewardedAd rewardedAd;
    private int retryAttempt;
    private String placement;

    public ApplovinRewardWrapper(Context context, String fullID, String placement, OnRewardListener rewardListener) {
        this.placement = placement;
        this.listener = rewardListener;
        // Replacing a null listener with empty methods lets each forwarding callback below call
        // listener without a null check.
        if (rewardListener == null) {
            this.listener = new OnRewardListener() {
                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdDisplayFailed() {

                }

                @Override
                public void onAdDisplayed() {

                }

                @Override
                public void onAdHidden() {

                }

                @Override
                public void onAdLoadFailed() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onUserRewarded() {

                }

                @Override
                public void ononAdLoaded() {

                }
            };
        }

        // context must be an Activity, or this cast throws ClassCastException.
        rewardedAd = MaxRewardedAd.getInstance(fullID, (Activity) context);
        // The forwarder reads the listener field when each event fires, so it reaches whichever
        // listener was chosen above.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                listener.onRewardedVideoStarted();
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                listener.onRewardedVideoCompleted();
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The MaxReward amount and label are dropped, so listeners learn only that a
                // reward was earned.
                listener.onUserRewarded();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // Forwards to the listener method named ononAdLoaded, which is the interface's
                // load callback.
                listener.ononAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // The unit id and MaxError are discarded, so listeners cannot tell why loading
                // failed.
                listener.onAdLoadFailed();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                listener.onAdDisplayed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                listener.onAdHidden();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                listener.onAdClicked();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                listener.onAdDisplayFailed();
            }
        });
    }

    @Override
    public void onShowAd() {
        // Does not check readiness; it passes the placement from the constructor to the SDK.
        rewardedAd.showAd(placement);
    }

    @Override
    public void onLoadAd() {
        rewardedAd.loadAd();
    }
}
