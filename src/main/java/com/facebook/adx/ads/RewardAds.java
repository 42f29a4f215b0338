/*
 * Wraps one AppLovin MAX rewarded ad kept in the static BaseAppLifecycle.rewardedAd. The
 * constructor creates and loads it, and the listener records the time of each reward under the key
 * in BaseAppLifecycle.REWARD_KEY. The static helpers show the ad and set that key, report whether
 * it is ready, and check whether enough minutes have passed since the last reward.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.commons.AppConfig;

public class RewardAds {
    private Activity context;

    public RewardAds(Activity context, String adUnitId) {
        this.context = context;

        AppConfig appConfig = AppConfig.getInstance(context);

        // MaxRewardedAd.getInstance returns a shared instance for the ad unit, stored statically
        // for the static helpers.
        BaseAppLifecycle.rewardedAd = MaxRewardedAd.getInstance(adUnitId, context);
        BaseAppLifecycle.rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // Rewarded ad was displayed and user should receive the reward
                long time = System.currentTimeMillis();
                // The reward time is stored under whatever key show() last set, so each key has
                // its own cooldown.
                appConfig.putLong(BaseAppLifecycle.REWARD_KEY, time);
            }
        });
        BaseAppLifecycle.rewardedAd.loadAd();
    }
    public static void show(String adKey) {
        if (BaseAppLifecycle.rewardedAd==null) return;
        if (BaseAppLifecycle.rewardedAd.isReady()) {
            BaseAppLifecycle.rewardedAd.showAd();
            // The key is set only when the ad was ready and showAd() was called.
            BaseAppLifecycle.REWARD_KEY = adKey;
        }
    }
    public static void show() {
        RewardAds.show("rewarded");
    }
    public static boolean isReady() {
        if (BaseAppLifecycle.rewardedAd==null) return false;
        return BaseAppLifecycle.rewardedAd.isReady();
    }

    public static boolean hasAd(Context context, int limit) {
        // Both the cooldown for the current key and a loaded ad are required.
        if (!isTimeout(context, BaseAppLifecycle.REWARD_KEY, limit)) return false;
        if (!isReady()) return false;
        return true;
    }
    public static boolean isTimeout(Context context, String key, int limited) {
        AppConfig appConfig = AppConfig.getInstance(context);
        // Minutes to milliseconds, computed in int before widening, so limited must stay below
        // 35,792 for the product to fit: 30 gives 1,800,000.
        long limit = limited*60*1000; // minute
        long lastTime = appConfig.getLong(key, 0L);
        // No stored reward time means no cooldown applies.
        if (lastTime==0L) return  true;
        long now = System.currentTimeMillis();
        long diff = now - lastTime;
        // With a 30-minute limit and a reward 10 minutes ago, diff is 600,000 < 1,800,000, so the
        // result is false.
        if (diff >= limit) return true;
        return false;
    }
}
