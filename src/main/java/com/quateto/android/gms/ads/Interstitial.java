/*
 * Loads and shows one shared interstitial ad for a named placement, trying ad networks in the
 * order given by a JSON config stored in Prefs under the placement name. The constructor reads
 * that config and a per-placement counter. It switches ads off for VIP users, or when Config
 * reports a VPN on a connected network. load() applies the show_between pacing, then loadNextAds()
 * tries each network in turn; each load failure raises currentNetworkIndex and calls back into it.
 * Loaded ads sit in static fields, so a later instance or the static show methods can show an ad
 * loaded by another instance, choosing AdMob first, then AppLovin, then IronSource.
 */
package com.quateto.android.gms.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.miui.sdk.ads.BaseAppLifecycle;
import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.Log;
import com.quateto.Utils;
import com.quateto.android.gms.ads.models.AdConfig;
import com.quateto.android.gms.ads.models.AdItem;

import java.util.List;
import java.util.Map;

public class Interstitial {
    /**
     * Static, so a loaded ad is shared by every instance and placement until it is shown.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * AppLovin counterpart of mInterstitialAd, also static; cleared once its ad is displayed or
     * fails to load.
     */
    public static MaxInterstitialAd maxInterstitialAd;
    private boolean disable_ads = false;
    /**
     * Ordered fallback list from the config; each element maps a network key such as "admob",
     * "applovin" or "ironsource" to the AdItem holding its id. Stays null when no config is stored
     * or it fails to parse.
     */
    private List<Map<String, AdItem>> networks;
    /**
     * Position in networks of the network being tried; raised by each load failure.
     */
    private int currentNetworkIndex;
    /**
     * Pacing divisor from the config; 0 or 1 lets every load() call request an ad.
     */
    private int show_between = 0;
    private String placement;
    private AdConfig adConfig;
    /**
     * Count of load() calls for this placement, read from Prefs once in the constructor and
     * persisted under placement + "_show_time".
     */
    private int showTime;
    private InterstitialAdLoadCallback lisener;
    /**
     * Taken from BaseAppLifecycle.globalActivity when the instance is built and not updated
     * afterwards; used to load AdMob and AppLovin ads and to show AdMob ones.
     */
    private final Activity mActivity = BaseAppLifecycle.globalActivity;

    /**
     * Runs parseNetworks() last, so the config's disable flag can join the VIP and VPN switches
     * set above.
     */
    public Interstitial(String placement) {
        this.placement = placement;
        showTime = Prefs.getInt(placement + "_show_time", 0);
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
     * Keeps the older signature; the activity argument is ignored and the ad activity still comes
     * from BaseAppLifecycle.globalActivity.
     */
    @Deprecated
    public Interstitial(Activity activity, String placement) {
        this(placement);
    }

    /**
     * Reads the placement's JSON from Prefs into adConfig; with no stored string, networks stays
     * null and loadNextAds() later reports failure. On malformed JSON it returns before
     * show_between and the disable flag are read, so both keep their earlier values.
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
            return;
        }
        this.show_between = adConfig.getShowBetween();
        // The config can switch ads off, but not undo the constructor's switch-off.
        this.disable_ads = disable_ads || adConfig.isDisable();
    }

    /**
     * Does nothing for VIP users (the flag is rechecked here because it may change after
     * construction) or for disabled placements. Otherwise shows the first ready ad in the order
     * AdMob, AppLovin, IronSource; an AdMob ad counts as ready simply by being held.
     */
    public void show() {
        if (Prefs.getBoolean(Config.VIP_PARAM)) return;
        if (disable_ads) return;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(mActivity);
        } else if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else if (Utils.classExists("com.ironsource.mediationsdk.IronSource")
                && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    /**
     * Same order as show(), but AdMob shows on the given activity instead of the one captured at
     * construction.
     */
    public void show(Activity activity) {
        if (Prefs.getBoolean(Config.VIP_PARAM)) return;
        if (disable_ads) return;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else if (Utils.classExists("com.ironsource.mediationsdk.IronSource")
                && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }

    /**
     * Returns true when a show was started and false when ads are off or no network has an ad
     * ready. If the captured activity is null, AdMob falls back to the current global activity.
     */
    public boolean showAd() {
        if (Prefs.getBoolean(Config.VIP_PARAM)) return false;
        if (disable_ads) return false;
        if (mInterstitialAd != null) {
            if (mActivity == null) {
                mInterstitialAd.show(BaseAppLifecycle.globalActivity);
            } else {
                mInterstitialAd.show(mActivity);
            }
            return true;
        } else if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
            return true;
        } else if (Utils.classExists("com.ironsource.mediationsdk.IronSource")
                && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            return true;
        }
        return false;
    }
    /**
     * The activity argument is ignored.
     */
    public static void showAdPreload(Activity activity) {
        showAdPreload();
    }
    /**
     * Static, so it skips the VIP and disable checks of the instance methods and shows whatever ad
     * is held across all instances, AdMob on BaseAppLifecycle.globalActivity.
     */
    public static void showAdPreload() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(BaseAppLifecycle.globalActivity);
        } else if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else if (Utils.classExists("com.ironsource.mediationsdk.IronSource")
                && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        }
    }
    /**
     * Checks AdMob and AppLovin only; an IronSource ad that the show methods would play does not
     * count here.
     */
    public static boolean isReady() {
        return mInterstitialAd != null || (maxInterstitialAd != null && maxInterstitialAd.isReady());
    }
    /**
     * Reports failure through lisener when ads are off or pacing skips this call; otherwise
     * restarts the counter and begins the network walk.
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
        // With show_between 3 across successive instances: a stored count of 0 loads and stores 1;
        // counts 1 and 2 skip, storing 2 and 3; count 3 passes (3 % 3 == 0) and loads again, so
        // one call in three requests an ad.
        if (show_between != 0 && showTime % show_between != 0) {
            showTime += 1;
            Prefs.putInt(placement + "_show_time", showTime);
            Log.print("Skip load ad because show_time = " + showTime + " : show_between = " + show_between);
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
            return;
        }

        // Restarting at 1 means the next show_between - 1 calls on new instances are skipped.
        Prefs.putInt(placement + "_show_time", 1);
        // Each load walks the network list again from the first entry.
        currentNetworkIndex = 0;
        loadNextAds();
    }

    /**
     * Tries the network at currentNetworkIndex. Load failures raise the index and call back here
     * until one loads or the list runs out. load() starts again from the first network.
     */
    private void loadNextAds() {
        // A missing config reports failure, whereas an empty list returns without any callback.
        if (networks == null) {
            Log.print("No networks " + placement);
            if (lisener != null) {
                lisener.onAdFailedToLoad(null);
            }
            return;
        }
        if (networks.size() == 0) {
            return;
        }
        // Once the index passes the last network, every network has failed and lisener gets
        // onAdFailedToLoad.
        if (currentNetworkIndex < networks.size()) {
            Map<String, AdItem> adItemMap = networks.get(currentNetworkIndex);
            // Only the first recognised key in the map is tried; a map with no recognised key ends
            // the walk without a callback.
            for (Map.Entry<String, AdItem> entry : adItemMap.entrySet()) {
                String key = entry.getKey();
                AdItem adItem = entry.getValue();
                if (key.equals("admob")) {
                    loadAdmob(adItem.getId());
                    return;
                }
                if (key.equals("applovin")) {
                    loadApplovin(adItem.getId());
                    return;
                }
                if (key.equals("ironsource")) {
                    loadIronsource(adItem.getId());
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
     * Reuses an AdMob ad already held in the static field, possibly loaded by another instance,
     * instead of requesting a new one.
     */
    private void loadAdmob(String id) {
        if (mInterstitialAd != null) {
            if (lisener != null) {
                lisener.onAdLoaded(null);
            }
            return;
        }
        InterstitialAd.load(mActivity, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                // Moves on to the next configured network; this runs from the SDK callback, so the
                // walk continues asynchronously.
                currentNetworkIndex += 1;
                loadNextAds();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                // A shown ad is used up, and so is one that failed to show: clearing it lets the
                // next load fetch a new one.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                    }
                });
                // lisener receives null rather than the ad; the ad is reached through the static
                // field.
                if (lisener != null) {
                    lisener.onAdLoaded(null);
                }
            }
        });

    }
    private void loadApplovin(String id) {
        // An existing AppLovin instance is treated as loaded, without checking isReady(); one
        // that failed to load or was shown has been cleared.
        if (maxInterstitialAd != null) {
            if (lisener != null) {
                lisener.onAdLoaded(null);
            }
            return;
        }
        // An exception from the constructor or from loadAd() is handled like a load failure,
        // moving on to the next network.
        try {
            maxInterstitialAd = new MaxInterstitialAd(id, mActivity);
            MaxAdListener maxAdListener = new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    if (lisener != null) {
                        lisener.onAdLoaded(null);
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    // Clearing lets the next loadApplovin() create a fresh instance instead of
                    // reporting this failed one as loaded.
                    maxInterstitialAd = null;
                    currentNetworkIndex += 1;
                    loadNextAds();
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    // A displayed AppLovin ad is used up; clearing it makes the next load build a
                    // new instance.
                    maxInterstitialAd = null;
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {

                }

                @Override
                public void onAdClicked(MaxAd maxAd) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {

                }
            };
            maxInterstitialAd.setListener(maxAdListener);
            maxInterstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            currentNetworkIndex += 1;
            loadNextAds();
        }
    }

    /**
     * Receives the outcome from load() and the network walk; both callbacks are passed null.
     */
    public void setLisener(InterstitialAdLoadCallback lisener) {
        this.lisener = lisener;
    }

    /**
     * The configured id is passed to IronSource.init as the app key, and the global IronSource
     * listener is replaced on each call, so only the latest instance receives IronSource events.
     */
    private void loadIronsource(String id) {
        IronSource.init(BaseAppLifecycle.globalActivity, id, IronSource.AD_UNIT.INTERSTITIAL);
        InterstitialListener interstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                // Readiness reaches lisener only; showing goes through
                // IronSource.isInterstitialReady() in the show methods.
                if (lisener != null) {
                    lisener.onAdLoaded(null);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                mInterstitialAd = null;
                currentNetworkIndex += 1;
                loadNextAds();
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdClosed() {

            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onInterstitialAdClicked() {

            }
        };
        IronSource.setInterstitialListener(interstitialListener);
        IronSource.loadInterstitial();
    }
}
