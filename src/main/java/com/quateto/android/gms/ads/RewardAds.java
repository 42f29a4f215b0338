/*
 * Loads and shows a shared AdMob rewarded ad for a named placement, using a JSON network list
 * stored in Prefs under the placement name. Construction reads the config and turns ads off for
 * VIP users or when Config reports a VPN on a connected network. load() starts at
 * currentNetworkIndex, and loadAdmob() requests the ad; each load failure raises the index and
 * resumes through loadNextAds(). The loaded ad lives in the static mRewardedAd, so show() and
 * showAd() on any instance can use it, and show() grants the reward whenever no ad can be played.
 */
package com.quateto.android.gms.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.sdk.ads.BaseAppLifecycle;
import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.Log;
import com.quateto.android.gms.ads.models.AdConfig;
import com.quateto.android.gms.ads.models.AdItem;

import java.util.List;
import java.util.Map;

public class RewardAds {
    /**
     * Held until the ad is shown or fails to show, then cleared by the content callback set in
     * loadAdmob().
     */
    public static RewardedAd mRewardedAd;

    private boolean disable_ads = false;
    private List<Map<String, AdItem>> networks;
    private int currentNetworkIndex;
    private String placement;
    private AdConfig adConfig;
    private OnUserRewarded rewardedListener;
    private RewardAdLoadCallback lisener;
    /**
     * Used to load and show the ad; with the one-argument constructor it is the global activity at
     * construction time.
     */
    private final Activity mActivity;

    public RewardAds(String placement) {
        mActivity = BaseAppLifecycle.globalActivity;
        this.placement = placement;
        if (Prefs.getBoolean(Config.VIP_PARAM, false)) {
            disable_ads = true;
        }

        if (Config.isVPN() && Config.isNetworkConnected(mActivity)) {
            Log.print("Ad not show on VPN");
            disable_ads = true;
        }
        currentNetworkIndex = 0;
        parseNetworks();
    }

    /**
     * Uses the given activity, rather than the global one, for the VPN network check and for
     * loading and showing.
     */
    public RewardAds(String placement, Activity activity) {
        this.mActivity = activity;
        this.placement = placement;
        if (Prefs.getBoolean(Config.VIP_PARAM, false)) {
            disable_ads = true;
        }

        if (Config.isVPN() && Config.isNetworkConnected(activity)) {
            Log.print("Ad not show on VPN");
            disable_ads = true;
        }
        currentNetworkIndex = 0;
        parseNetworks();
    }

    /**
     * Leaves networks null when nothing is stored or the JSON fails to parse, which makes load()
     * report failure.
     */
    private void parseNetworks() {
        String ads = Prefs.getString(placement);
        if (ads == null || ads.isEmpty()) {
            return;
        }
        try {
            adConfig = new Gson().fromJson(ads, AdConfig.class);
            this.networks = adConfig.getNetworks();
        } catch (JsonSyntaxException e) {
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Calls rewarded() at once when ads are off or no ad is held, so the caller's reward path
     * still runs without an ad. With an ad, rewarded() runs only from the earned-reward callback,
     * so closing the ad early gives nothing.
     */
    public void show(OnUserRewarded listener) {
        if (Prefs.getBoolean(Config.VIP_PARAM)) {
            listener.rewarded();
            return;
        }
        if (disable_ads) {
            listener.rewarded();
            return;
        }
        if (mRewardedAd != null) {
            mRewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    listener.rewarded();
                }
            });
        } else {
            listener.rewarded();
        }
    }

    /**
     * Returns true once a show is started, and the listener gets the earned-reward event. Falls
     * back to the current global activity when none was captured.
     */
    public boolean showAd(OnUserEarnedRewardListener listener) {
        if (Prefs.getBoolean(Config.VIP_PARAM)) return false;
        if (disable_ads) return false;
        if (mRewardedAd != null) {
            if (mActivity == null) {
                mRewardedAd.show(BaseAppLifecycle.globalActivity, listener);
            } else {
                mRewardedAd.show(mActivity, listener);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports failure when ads are off, the user is VIP or there is no network list; otherwise
     * tries the network at currentNetworkIndex.
     */
    public void load() {
        if (disable_ads) {
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
            return;
        }
        if (Prefs.getBoolean(Config.VIP_PARAM)) {
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
            return;
        }

        if (networks == null || networks.size() == 0) {
            Log.print("No networks " + placement);
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
            return;
        }

        if (currentNetworkIndex < networks.size()) {
            Map<String, AdItem> adItemMap = networks.get(currentNetworkIndex);
            // Only "admob" entries are handled here; other keys are passed over, and a map without
            // one ends the attempt without a callback.
            for (Map.Entry<String, AdItem> entry : adItemMap.entrySet()) {
                String key = entry.getKey();
                AdItem adItem = entry.getValue();
                if (key.equals("admob")) {
                    loadAdmob(adItem.getId());
                    return;
                }
            }
        } else {
            Log.print("Empty network");
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
        }
    }
    private void loadAdmob(String id) {
        if (mRewardedAd != null) {
            if (lisener != null) {
                if (lisener != null) {
                    lisener.onAdLoaded(null);
                }
                return;
            }
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        // Reports failure rather than calling RewardedAd.load without an activity.
        if (mActivity == null) {
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
            return;
        }
        RewardedAd.load(mActivity, id, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mRewardedAd = null;
                // Raising the index and calling loadNextAds() tries the next configured AdMob id
                // until the list runs out.
                currentNetworkIndex += 1;
                loadNextAds();
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                mRewardedAd = rewardedAd;
                // A shown ad is used up, and so is one that failed to show: clearing it lets the
                // next load fetch a new one.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mRewardedAd = null;
                    }
                });
                // lisener gets null; callers reach the ad through mRewardedAd.
                if (lisener != null) {
                    lisener.onAdLoaded(null);
                }
            }
        });
    }
    /**
     * Reached only after a load failure; the null and empty checks return quietly because load()
     * has already handled those cases before any request.
     */
    private void loadNextAds() {
        if (networks == null || networks.size() == 0) {
            return;
        }
        if (currentNetworkIndex < networks.size()) {
            Map<String, AdItem> adItemMap = networks.get(currentNetworkIndex);
            for (Map.Entry<String, AdItem> entry : adItemMap.entrySet()) {
                String key = entry.getKey();
                AdItem adItem = entry.getValue();
                if (key.equals("admob")) {
                    loadAdmob(adItem.getId());
                    return;
                }
            }
        } else {
            Log.print("Empty network");
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
        }
    }

    /**
     * Callback for show(); rewarded() runs when the user earns the reward or when no ad is played.
     */
    public interface OnUserRewarded {
        void rewarded();
        void cancel();
    }
    /**
     * Load outcome callbacks; this class passes null to both.
     */
    public interface RewardAdLoadCallback {
        void onAdLoaded(Object obj);
        void onAdFailedToLoad(Object obj);
    }

    /**
     * Receives callbacks from load() and from the fallback walk after failures.
     */
    public void setLisener(RewardAdLoadCallback lisener) {
        this.lisener = lisener;
    }
}
