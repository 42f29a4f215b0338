/*
 * Shows automatic ads as the app's activities move through their lifecycle, driven by JSON
 * placement configs read from AppConfig. onActivityStarted is the hub: it keeps one shared
 * interstitial loaded, shows an app-open ad (AdMob AppOpenAd if an admob unit id is configured,
 * otherwise an "ad_open" interstitial), prepares an AppLovin rewarded ad, and may show the shared
 * interstitial for a per-activity "auto_" placement. The static isShowing flag and lastTimeAds
 * timestamp are shared by all these paths. They make every show wait for no ad on screen and more
 * than 8 seconds since the last ad. onActivityCreated and onActivityDestroyed track which activity
 * hosts the current ad, so its destruction ends the isShowing state.
 */
package com.facebook.adx;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdsUtils;
import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.Interstitial;
import com.facebook.adx.ads.OnBackDialog;
import com.facebook.adx.ads.RewardAds;
import com.facebook.adx.ads.wrapper.banner.BannerInterstitialActivity;
import com.facebook.adx.ads.wrapper.native_ad.NativeInterstitialActivity;
import com.facebook.adx.ads.wrapper.web.WebInterstitialActivity;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.DialogListener;
import com.facebook.adx.commons.DialogLoading;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAppLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Static so that other code and the callbacks can reach the context and the most recently
     * started or resumed activity; activity is cleared whenever any activity is destroyed.
     */
    public static Context context;
    public static Activity activity;
    public static String REWARD_KEY = "rewarded";
    private String currentActivity;
    private String adActivity;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * One interstitial is shared by every "auto_" placement and the delayed show; it is null while
     * none is loading or loaded.
     */
    public static Interstitial fullscreen;
    /**
     * Interstitials keyed by placement; only "ad_open" is stored here, and "load" configs remove
     * entries by id when their activity is destroyed.
     */
    private Map<String, Interstitial> fullscreenList = new HashMap<>();
    private Map<String, Boolean> activityIsShowAd = new HashMap<>();
    public static OnBackDialog onBackDialog;

    private String AD_ACTION = "ad_action";

    /**
     * Set when the tracked activity saves its instance state, so the "ad_open" interstitial only
     * shows on the next start after that.
     */
    private boolean canShow = false;


    public BaseAppLifecycle(Context source) {
        context = source;
        appConfig = AppConfig.getInstance(context);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity.getClass().getSimpleName();
        // An activity created while an ad is showing is taken to be the ad's own screen; when it
        // is destroyed, isShowing is cleared.
        if (isShowing) {
            adActivity = currentActivity;
        }
    }

    private void loadInterstitialAd(Activity activity) {
        // A loaded interstitial, or one still loading, is kept and reused, so repeated starts do
        // not request a new one.
        if (fullscreen != null) {
            if (fullscreen.isAdLoaded()) {
                LogUtils.log("###MON: AD IS READY!!!!");
            }
            return;
        }
        this.fullscreen = new Interstitial(activity, "fullscreen");
        fullscreen.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdError(String str) {
                // Dropping the failed ad lets the next activity start request a new one.
                fullscreen = null;
            }

            @Override
            public void onAdClosed() {
                // Clearing before reloading is needed because loadInterstitialAd returns early
                // while fullscreen is non-null.
                fullscreen = null;
                loadInterstitialAd(activity);
                LogUtils.log("###MON: Re-load ADS");
            }
        });
        fullscreen.loadAd();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        loadInterstitialAd(activity);
        if (currentActivity == null) {
            currentActivity = activity.getClass().getSimpleName();
        }
        // For MainActivity the placement is "auto_mainactivity", and its config is read from the
        // key "ad_auto_mainactivity".
        String placement = "auto_" + activity.getClass().getSimpleName().toLowerCase();
        // Set before initRewards, which reads the static activity.
        this.activity = activity;
        if (checkActivity(activity)) {
            // loadNetwork must run before the AD_UNIT_ID test; it sets the id only when the
            // "ad_ad_open" network list has an admob entry.
            loadNetwork();
            if (AD_UNIT_ID != null) {
                showOpenAdIfAvailable();
            } else {
                showAdIfAvailable(activity);
            }
        }
        // Rewards are prepared even when ads are removed, because the removal check comes after
        // this call.
        initRewards();
        if (appConfig.isRemoveAds()) return;
        String dataJson = appConfig.getString("ad_" + placement, "");
        if (!dataJson.isEmpty()) {
            try {
                // Placement JSON may carry "status" (0 disables it), targeting read by
                // AdsUtils.checkTarget, and "config", which is itself a JSON string and is parsed
                // a second time.
                JSONObject jsonObject = new JSONObject(dataJson);
                if (jsonObject.has("status")) {
                    if (jsonObject.getInt("status") == 0) {
                        LogUtils.log("MON", "PLACEMENT " + jsonObject + " DISABLE FROM SERVER");
                        return;
                    }
                }
                boolean isOn = AdsUtils.checkTarget(context, jsonObject);
                if (!isOn) return;
                if (jsonObject.has("config")) {
                    JSONObject config = new JSONObject(jsonObject.getString("config"));
                    if (config.has("skip")) {
                        // "skip" and "time_limit" are counted per placement by AdsUtils; either
                        // one can veto this start.
                        boolean ok = AdsUtils.checkSkip(context, placement, config.getInt("skip"));
                        if (!ok) return;
                    }

                    if (config.has("time_limit")) {
                        boolean ok = AdsUtils.checkLimitTime(context, placement, config.getInt("time_limit"));
                        if (!ok) return;
                    }


                    if (config.has(AD_ACTION) && config.getString(AD_ACTION).equals("show")) {
                        // Nothing is queued when the ad is not loaded yet; the chance to show on
                        // this start is simply lost.
                        if (fullscreen != null && fullscreen.isAdLoaded()) {
                            if (config.has("show_after")) {
                                // "show_after" is in seconds and showDelay takes milliseconds, so
                                // 3 becomes 3000.
                                showDelay(config.getInt("show_after") * 1000, config);
                            } else {
                                fullscreen.showAd();
                                LogUtils.log("###SHOW AD FOR PLACEMENT: " + placement);
                            }
                        } else
                            LogUtils.log("###MON: AD NOT READY!!!");
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Shows a countdown dialog for delay milliseconds, then shows the shared interstitial. The
     * optional "background" colour string in jsonObject overrides the default overlay colour.
     */
    public void showDelay(int delay, JSONObject jsonObject) {
        int background = Color.parseColor("#D8000000");
        if (jsonObject != null) {
            try {
                if (jsonObject.has("background"))
                    background = Color.parseColor(jsonObject.getString("background"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        DialogLoading dialog = new DialogLoading(context);
        dialog.setBackground(background);
        dialog.setListener(new DialogListener() {
            @Override
            public void process(TextView textView, Dialog dialog) {
                // Ticks every 1000 ms; the text shows the remaining milliseconds divided by 1000,
                // so 2400 ms left reads "2s".
                CountDownTimer countDownTimer = new CountDownTimer(delay, 1000) {
                    @Override
                    public void onTick(long l) {
                        textView.setText("AD WILL SHOW IN " + l / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        // Reads the shared fullscreen field when the timer ends, not when the
                        // dialog opened.
                        fullscreen.show();
                    }
                }.start();
            }
        });
        dialog.show();
    }


    /**
     * Builds an AppLovin rewarded ad for an "auto_reward_" placement once the reward timeout since
     * the last reward has passed. The same status, targeting, skip and time_limit checks as the
     * interstitial path apply, in that order.
     */
    private void initRewards() {
        String placement = "auto_reward_" + activity.getClass().getSimpleName().toLowerCase();
        String dataJson = appConfig.getString("ad_" + placement, "");
        if (!dataJson.isEmpty()) {
            long lastTimeActive = appConfig.getLong(REWARD_KEY, 0);
            // reward_timeout is a string holding a whole number of hours. The default of 24 also
            // stands for any other value.
            int hours = 24;
            try {
                hours = Integer.parseInt(appConfig.getString("reward_timeout", "24"));
            } catch (NumberFormatException ex) {
            }
            // With hours = 24, nothing is loaded until RewardAds reports 24 hours passed for
            // REWARD_KEY.
            if (RewardAds.isTimeout(activity, REWARD_KEY, hours)) {
                try {
                    JSONObject jo = new JSONObject(dataJson);
                    if (jo.has("status")) {
                        if (jo.getInt("status") == 0) {
                            LogUtils.log("MON", "PLACEMENT " + placement + " DISABLE FROM SERVER");
                            return;
                        }
                    }
                    JSONObject config = null;
                    if (jo.has("config")) {
                        config = new JSONObject(jo.getString("config"));
                    }

                    boolean ok = AdsUtils.checkTarget(context, jo);
                    if (!ok) {
                        return;
                    }

                    if (config != null && config.has("skip")) {
                        ok = AdsUtils.checkSkip(context, placement, config.getInt("skip"));
                        if (!ok) return;
                    }

                    if (config != null && config.has("time_limit")) {
                        ok = AdsUtils.checkLimitTime(context, placement, config.getInt("time_limit"));
                        if (!ok) return;
                    }

                    // The network list comes from AdUtils for this placement. Only the first
                    // APPLOVIN entry is used, and its id goes to RewardAds; other networks are
                    // skipped.
                    JSONArray jsonArray = AdUtils.getNetworkList(activity, placement, dataJson);
                    if (jsonArray != null) {
                        int counter = jsonArray.length();
                        for (int i = 0; i < counter; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String network = jsonObject.getString("network");
                            String id = jsonObject.getString("id");
                            AdNetwork adNetwork = AdNetwork.getAdNetwork(network);
                            if (adNetwork == AdNetwork.APPLOVIN) {
                                new RewardAds(activity, id);
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
        // Keeps the static activity pointing at the foreground screen, which showOpenAdIfAvailable
        // passes to AppOpenAd.show.
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (currentActivity != null) {
            // Only the tracked current activity arms canShow; other activities saving state have
            // no effect.
            if (currentActivity.equals(activity.getClass().getSimpleName())) {
                canShow = true;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // These resets happen for any destroyed activity, not only the current one.
        currentActivity = null;
        this.activity = null;
        canShow = false;
        String placement = "auto_" + activity.getClass().getSimpleName().toLowerCase();
        String dataJson = appConfig.getString("ad_" + placement, "");
        if (!dataJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(dataJson);
                if (jsonObject.has("config")) {
                    JSONObject config = new JSONObject(jsonObject.getString("config"));
                    // For "load" configs, "ad_show" holds one placement id or a comma-separated
                    // list of ids to drop from fullscreenList.
                    if (config.has(AD_ACTION) && config.getString(AD_ACTION).equals("load")) {
                        String adShowIds = (config.getString("ad_show"));
                        if (adShowIds.contains(",")) {
                            String[] ids = adShowIds.split(",");
                            for (String id : ids) {
                                this.fullscreenList.remove(id);
                                LogUtils.log("####Destroy AD: " + id);
                            }
                        } else {
                            this.fullscreenList.remove(adShowIds);
                            LogUtils.log("####Destroy AD: " + adShowIds);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        if (adActivity != null) {
            // When the ad's host activity goes away, the ad is treated as closed, and lastTimeAds
            // restarts the 8-second gap from this moment.
            if (adActivity.equals(activity.getClass().getSimpleName())) {
                this.isShowing = false;
                adActivity = null;
                lastTimeAds = System.currentTimeMillis();
            }
        }
    }


    /**
     * Decides whether the app-open ad may show on this activity's start. Ad, splash, policy,
     * privacy and billing screens are refused by lower-case name substring or by class, as is any
     * start while an ad is showing. Then the "ad_ad_open" config must exist and pass its checks.
     */
    private boolean checkActivity(Activity activity) {
        String name = activity.getClass().getSimpleName().toLowerCase();
        if (isShowing) return false;
        if (name.contains("splash")) return false;
        if (name.contains("policy")) return false;
        if (name.contains("privacy")) return false;
        if (name.contains("billing")) return false;
        if (name.contains("ads")) return false;
        if (name.contains("adactivity")) return false;
        if (name.contains("audiencenetworkactivity")) return false;
        if (name.contains("adunit")) return false;
        if (activity instanceof BannerInterstitialActivity) return false;
        if (activity instanceof NativeInterstitialActivity) return false;
        if (activity instanceof WebInterstitialActivity) return false;
        if (activity instanceof AppLovinFullscreenActivity) return false;

        String placement = "ad_ad_open";
        String dataJson = appConfig.getString(placement, "");
        if (dataJson.isEmpty()) return false;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            if (jsonObject.has("status")) {
                if (jsonObject.getInt("status") == 0) {
                    LogUtils.log("MON", "PLACEMENT " + placement + " DISABLE FROM SERVER");
                    return false;
                }
            }
            if (jsonObject.has("config")) {
                JSONObject config = new JSONObject(jsonObject.getString("config"));
                if (config.has("exclude")) {
                    String exclude = config.getString("exclude");
                    // The test is on the "exclude" string: exclude "MainActivity,SettingsActivity"
                    // matches MainActivity, and the original-case simple name is used.
                    if (exclude.contains(activity.getClass().getSimpleName())) {
                        return false;
                    }
                }
                // A true result from AdUtils.checkTarget blocks the ad, the opposite sense of
                // AdsUtils.checkTarget used elsewhere.
                boolean isHack = AdUtils.checkTarget(activity, jsonObject, placement);
                if (isHack) return false;

                if (config.has("skip")) {
                    boolean ok = AdsUtils.checkSkip(context, placement, config.getInt("skip"));
                    if (!ok) return false;
                }

                if (config.has("time_limit")) {
                    boolean ok = AdsUtils.checkLimitTime(context, placement, config.getInt("time_limit"));
                    if (!ok) return false;
                }
            }
        } catch (Exception ex) {
            // A parse failure after the config was found falls through to true, allowing the ad.
            ex.printStackTrace();
        }
        return true;
    }


    public static MaxRewardedAd rewardedAd;
    public static boolean isShowing = false;
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0;
    /**
     * Static and set only by loadNetwork, so once an admob id is found, later starts use the
     * AppOpenAd path.
     */
    private static String AD_UNIT_ID;

    private AppConfig appConfig;

    /**
     * Requests a portrait AdMob app-open ad unless a fresh one is held, the AdMob class is
     * missing, the install-source check fails, or no unit id is known. The result arrives later in
     * loadCallback.
     */
    private void fetchAdOpen() {
        if (isAdAvailable()) {
            return;
        }
        if (!ToolUtils.classExists("com.google.android.gms.ads.appopen.AppOpenAd")) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        // loadTime feeds the 4-hour freshness check in isAdAvailable.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                };

        if (AD_UNIT_ID != null) {
            if (!ToolUtils.checkInstallSource(context)) {
                LogUtils.log("###MON: Disable App Open");
                return;
            }
        }

        if (AD_UNIT_ID == null) return;
        try {
            AdRequest request = getAdRequest();
            AppOpenAd.load(
                    context, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        } catch (Exception ex) {

        }
    }

    private void loadNetwork() {
        String placement = "ad_ad_open";
        String dataJson = appConfig.getString(placement, "");
        if (dataJson.isEmpty()) return;
        try {
            JSONArray jsonArray = AdUtils.getNetworkList(context, placement, dataJson);
            if (jsonArray != null) {
                int counter = jsonArray.length();
                for (int i = 0; i < counter; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String network = jsonObject.getString("network");
                    String id = jsonObject.getString("id");
                    if (network.equals("admob")) {
                        AD_UNIT_ID = id;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * An ad counts as available only while held, loaded less than 4 hours ago (14,400,000 ms), and
     * ads are not removed.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null
                && wasLoadTimeLessThanNHoursAgo(4) && !appConfig.isRemoveAds();
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Creates a new "ad_open" interstitial on each call and replaces the map entry. Its config key
     * is "ad_ad_open", the same one checkActivity reads.
     */
    private void fetchAd() {
        String placement = "ad_open";
        String dataJson = appConfig.getString("ad_" + placement, "");
        if (dataJson.isEmpty()) {
            LogUtils.log("###MON: NO AD OPEN CONFIG");
            return;
        }
        Interstitial interstitial = new Interstitial(context, placement);
        interstitial.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdError(String str) {
                System.out.println("###Erorr:" + str);
            }

            @Override
            public void onAdClosed() {
                // Closing this interstitial is what ends isShowing for the fallback path.
                isShowing = false;
            }
        });
        interstitial.loadAd();
        fullscreenList.put(placement, interstitial);
    }

    public void showOpenAdIfAvailable() {
        if (!isShowing && isAdAvailable()) {

            // checkTimeShow stamps lastTimeAds when it passes, so the gap restarts even if the
            // show then fails.
            if (!checkTimeShow()) return;
            // Set the fullscreen callback.
            FullScreenContentCallback fullScreenCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowing = false;

                            // The shown ad cannot be reused, so the next one is requested as soon
                            // as this one is dismissed.
                            fetchAdOpen();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowing = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenCallback);
            appOpenAd.show(activity);
        } else {
            // When an ad is already showing or none is available, a load is started so the next
            // eligible start can show one.
            fetchAdOpen();
        }

    }


    private void showAdIfAvailable(Activity activity) {
        if (!ToolUtils.classExists("com.google.android.gms.ads.appopen.AppOpenAd")) {
            return;
        }

        if (fullscreenList.get("ad_open") != null && fullscreenList.get("ad_open").isAdLoaded()) {
            // A loaded ad waits here without a new fetch until canShow is armed by
            // onActivitySaveInstanceState.
            if (!canShow) return;
            if (!canShowAd(activity)) return;
            fullscreenList.get("ad_open").show();
            isShowing = true;
            // Disarming canShow needs another save-state cycle before the next fallback show.
            canShow = false;
        } else {
            fetchAd();
        }
    }

    /**
     * The result depends only on checkTimeShow; both branches return true and only record the
     * activity name in activityIsShowAd.
     */
    private Boolean canShowAd(Activity activity) {
        if (!checkTimeShow()) return false;
        if (activityIsShowAd.get(activity.getClass().getSimpleName()) == null) {
            activityIsShowAd.put(activity.getClass().getSimpleName(), true);
            return true;
        } else {
            return true;//@NOTE: Bỏ qua activity
        }
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // loadTime starts at 0, so before any load the difference is the full epoch time and the
        // result is false.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    ////////////SLOW DOWN
    public static long lastTimeAds = 0;

    /**
     * Global rate limit shared by every show path. The first call passes and stamps the time;
     * later calls pass only when more than 8 whole seconds have elapsed. Because of integer
     * division, 8.9 s gives t = 8 and fails, while 9.0 s passes. Each pass resets the stamp.
     */
    public static boolean checkTimeShow() {
        if (lastTimeAds == 0) {
            lastTimeAds = System.currentTimeMillis();
            return true;
        }
        long now = System.currentTimeMillis();
        long t = (now - lastTimeAds) / 1000;
        if (t > 8) {
            lastTimeAds = System.currentTimeMillis();
            return true;
        } else {
            LogUtils.log("####Slowdown baby! " + t);
            return false;
        }
    }
}
