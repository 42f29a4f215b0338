/*
 * Watches activity lifecycle callbacks to load an AdMob app-open ad and show it when the app comes
 * back from background after a set time. onActivityPaused marks the app as backgrounded, and one
 * second later checkWaitingTime stamps appBackgroundTime if no activity has resumed in between.
 * onActivityResumed compares the elapsed time against the "open_ad_timeout" preference and calls
 * showAppOpenAdIfAvailable only for a real return. loadAppOpenAd parses the ad config from
 * preferences the first time it is needed, then loads one ad at a time, and dismissing a shown ad
 * clears it and starts the next load. Static fields share the current activity, the background
 * flag and per-class creation counts.
 */
package com.miui.sdk.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pixplicity.easyprefs.library.Prefs;
import com.google.gson.Gson;
import com.miui.sdk.ads.config.AdConfig;
import com.miui.sdk.ads.config.ApplicationConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseAppLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * The loaded ad waiting to be shown; null means none is ready, and while it is set
     * loadAppOpenAd does not start another load.
     */
    public AppOpenAd appOpenAd;
    /**
     * True from the start of AppOpenAd.load until either load callback or the catch block, so
     * repeated resumes do not start parallel loads.
     */
    public boolean isLoadingOpenAd = false;

    /**
     * Parsed from the "google_open_ad" preference on the first load attempt; it stays null if
     * parsing fails, so the next resume tries again.
     */
    private AdConfig openAdConfig;

    /**
     * Most recent activity seen in created, started or resumed; cleared only when that same
     * activity is destroyed, and used as the host when the ad is shown.
     */
    public static Activity globalActivity = null;

    /**
     * Matched as substrings of the full class name in isGoogleDefaultActivity, so any class whose
     * name contains one of these entries counts as an ad or library screen.
     */
    public static String[] excludedActivities = {
            "AdActivity", "InterstitialActivity",
            "InterstitialActivity", "AdUnitActivity",
            "AdUnitTransparentActivity", "AppLovinFullscreenActivity"
    };

    /**
     * Set on every pause and cleared on every resume; the delayed checkWaitingTime reads it to
     * tell a real move to background from a switch between activities.
     */
    public static boolean appInBackground = true;

    /**
     * Keyed by simple class name, so activities with the same simple name in different packages
     * share one count.
     */
    private static HashMap<String, Integer> activityCountMap = new HashMap<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        globalActivity = activity;

        String activityName = activity.getClass().getSimpleName();

        // Cập nhật số lần tạo của activity
        if (activityCountMap.containsKey(activityName)) {
            int count = activityCountMap.get(activityName);
            activityCountMap.put(activityName, count + 1);
        } else {
            activityCountMap.put(activityName, 1);
        }

        // Log số lần activity đã được tạo
        Logger.b("Activity " + activityName + " created " + activityCountMap.get(activityName) + " times");

        // In ra toàn bộ thống kê
        printActivityStatistics();

        Logger.b("#####onActivityCreated: " + activity.getClass().getSimpleName());
    }

    private void printActivityStatistics() {
        Logger.b("=== Activity Statistics ===");
        for (Map.Entry<String, Integer> entry : activityCountMap.entrySet()) {
            Logger.b(entry.getKey() + ": " + entry.getValue() + " times");
        }
        Logger.b("========================");
    }

    // Phương thức để lấy số lần tạo của Activity hiện tại
    public static int getActivityCount() {
        // Needs globalActivity to be set: it is null before the first lifecycle callback and after
        // the current activity is destroyed.
        String activityName = globalActivity.getClass().getSimpleName();
        return activityCountMap.getOrDefault(activityName, 0);
    }

    // Phương thức để lấy toàn bộ thống kê
    public static HashMap<String, Integer> getActivityStatistics() {
        // Returns the live map, so callers that change it change the counts kept here.
        return activityCountMap;
    }

    // Phương thức để reset thống kê
    public static void resetStatistics() {
        activityCountMap.clear();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        globalActivity = activity;

        activeActivityCount++;

        Logger.b("#####onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        globalActivity = activity;

        // Read before the flag is cleared, so the decision below still knows whether the previous
        // callback was a pause.
        boolean wasInBackground = appInBackground;
        appInBackground = false;

        Logger.b("#####onActivityResumed: " + activity.getClass().getSimpleName());

        // Check if this is Google's default activity
        if (isGoogleDefaultActivity(activity)) {
            Logger.b("GoogleDefaultActivity -> don't need check to show openAd");
            // Zeroing the timestamp discards any background period that ended on an ad or library
            // screen, so closing a full-screen ad cannot itself trigger another open ad.
            appBackgroundTime = 0; // Đặt thành 0 để chắc chắn sẽ không hiển thị quảng cáo
            return;
        }

        // Load ad if needed
        loadAppOpenAd(activity);

        // Get timeout value
        long timeout = Prefs.getInt("open_ad_timeout", 10000);
        // Uses the same monotonic clock as checkWaitingTime. Because the stamp is taken one second
        // after the pause, timeDiff is the background time minus about one second.
        long currentTime = SystemClock.elapsedRealtime();
        long timeDiff = currentTime - appBackgroundTime;

        Logger.b("#####onActivityResumed: " + currentTime + " - " + appBackgroundTime
                + " = " + timeDiff + " / openAdTimeout = " + timeout);

        // Chỉ hiển thị quảng cáo khi:
        // 1. Ứng dụng đang từ background quay lại
        // 2. Thời gian ở background vượt quá timeout
        // 3. appBackgroundTime không phải là 0 (tức là có lần onPause trước đó)
        if (wasInBackground && timeDiff > timeout && appBackgroundTime != 0) {
            // Example with the default 10000 ms timeout: paused at 100000, stamped at 101000,
            // resumed at 115000 gives 14000 > 10000, so the ad is shown. A return within one
            // second leaves the timestamp at 0 and never shows.
            showAppOpenAdIfAvailable(activity);
            // Used up, shown or not, so a later in-app switch is not taken for a return from background
            appBackgroundTime = 0;
        } else {
            // Reset appBackgroundTime sau khi đã sử dụng
            appBackgroundTime = 0;
            Logger.b("Skip showing ad - not coming from background or timeout not reached");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.b("#####onActivityPaused: " + activity.getClass().getSimpleName());

        appInBackground = true;

        Handler handler = new Handler();
        // The one-second delay lets the next activity's resume clear appInBackground during a
        // normal in-app transition, so only a pause that lasts past the delay is stamped. The
        // Handler is bound to the calling thread's looper, the main thread for lifecycle
        // callbacks.
        handler.postDelayed(() -> {
            checkWaitingTime();
        }, 1000);

        Logger.b("####App in Background: onActivityPaused, start load App Open Ads");
    }

    private void checkWaitingTime() {
        Logger.d("checkWaitingTime");

        if (!appInBackground) {
            return;
        }

        appBackgroundTime = SystemClock.elapsedRealtime();
        Logger.d("appBackgroundTime = " + appBackgroundTime);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.b("#####onActivityStopped: " + activity.getClass().getSimpleName());

        // Mark the app as in background when no activity is active
        if (activeActivityCount == 0) {
            appInBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.b("#####onActivityDestroyed: " + activity.getClass().getSimpleName());

        // Only the current activity clears the shared reference, so destroying an older activity
        // in the back stack keeps the ad host.
        if (activity == globalActivity) {
            globalActivity = null;
        }
    }

    // ----------------------------------
    // Section: Open ad
    // ----------------------------------
    private void loadAppOpenAd(Context context) {
        try {
            Logger.b("###loadAppOpenAd");

            if (isLoadingOpenAd) {
                Logger.b("####loadingOpenAd -> skip load");
                return;
            }

            // Kiểm tra cấu hình quảng cáo
            if (openAdConfig == null) {
                // Fallback with enable true, used when the preference is absent, so a config can
                // be parsed before any remote value has been stored.
                String defaultConfig = "{\"id\":\"ca-app-pub-0000000000000000/0000000000\",\"size\":\"\",\"enable\":true,\"show_between\":1,\"expand\":\"\"}";
                String configJson = Prefs.getString("google_open_ad", defaultConfig);

                Logger.b("###configJson: " + configJson);

                // A missing key yields the fallback, so only a stored empty value reaches this
                // branch; the "config_cache" key decides which message is logged.
                if (configJson == null || configJson.isEmpty()) {
                    if (!Prefs.contains("config_cache")) {
                        Logger.b("####Waiting for remote config...");
                    } else {
                        Logger.b("####No open ad config found");
                    }
                    return;
                }

                try {
                    // A malformed string throws here and leaves openAdConfig null, so parsing is
                    // retried on a later resume.
                    openAdConfig = new Gson().fromJson(configJson, AdConfig.class);
                    Logger.b("###mAdConfig: " + openAdConfig.toString());
                } catch (Exception e) {
                    Logger.e("###Error parsing open ad config: " + e.getMessage());
                    return;
                }
            }

            // Kiểm tra xem quảng cáo đã tải chưa
            if (appOpenAd != null) {
                Logger.b("####App Open is ready, skip load");
                return;
            }

            // Kiểm tra cấu hình
            if (openAdConfig == null || !openAdConfig.getEnable()) {
                Logger.b("####Open ad config is null or disabled");
                return;
            }

            final String openAdId = openAdConfig.getId();
            if (openAdId == null || openAdId.isEmpty()) {
                Logger.b("####Invalid open ad ID");
                return;
            }

            Logger.b("####Start load openAd: " + openAdId);

            // Set before the asynchronous load so a resume that arrives before a callback sees a
            // load in progress.
            isLoadingOpenAd = true;
            AdRequest request = new AdRequest.Builder().build();
            // Loads in portrait orientation; onAdLoaded keeps the ad in appOpenAd, and
            // onAdFailedToLoad only clears the flag, so the next resume tries again.
            AppOpenAd.load(context, openAdId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingOpenAd = false;
                            Logger.b("onAdLoaded openAd: " + openAdId);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Logger.e("onAdFailedToLoad openAd: " + openAdId + " - " + loadAdError.getMessage());
                            isLoadingOpenAd = false;
                        }
                    });
        } catch (Exception e) {
            Logger.e("####Error loading open ad: " + e.getMessage());
            isLoadingOpenAd = false;
        }
    }

    /**
     * Checks, in order, the simple name for the billing proxy, the full name against
     * excludedActivities, then the package prefix; for example
     * "com.google.android.gms.ads.AdActivity" matches on "AdActivity".
     */
    public boolean isGoogleDefaultActivity(Context activity) {
        final String className = activity.getClass().getName();

        Logger.d("isGoogleDefaultActivity: className = " + className);

        if (activity.getClass().getSimpleName().contains("ProxyBillingActivity")) {
            return true;
        }

        for (String actName : excludedActivities) {
            if (className.contains(actName.trim())) {
                return true;
            }
        }

        return className.startsWith("com.google.android") || className.startsWith("com.android");
    }

    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private int activeActivityCount = 0;
    /**
     * Zero means no stamped background entry; onActivityResumed resets it after each use.
     */
    private long appBackgroundTime = 0;  // Thời điểm app vào background

    private void showAppOpenAdIfAvailable(Context context) {
        Logger.b("showAppOpenAdIfAvailable - activity: " + context.getClass().getSimpleName());

        // VIP users never get the ad, although it may still be loaded.
        if (ApplicationConfig.isVip()) {
            return;
        }

        if (openAdConfig == null) {
            Logger.b("OpenAd config is null -> not show openAd!!!");
            return;
        }

        if (!openAdConfig.getEnable()) {
            Logger.b("OpenAd is disable -> not show openAd!!!");
            return;
        }

        // Kiểm tra Google's default activities
        if (isGoogleDefaultActivity(context)) {
            Logger.b("SKIP Activity from library: " + context.getClass().getSimpleName());
            return;
        }

        // The ad can only be shown on top of an Activity, so other Context types stop here.
        if (!(context instanceof Activity)) {
            Logger.b("Not Activity, can not show openAd");
            return;
        }

        Logger.b("Show App Open Ads");
        if (appOpenAd != null) {
            Logger.b("####Call adshow: " + context.getClass().getSimpleName());
            // Shown on globalActivity rather than context; both are the resumed activity here,
            // because onActivityResumed sets globalActivity before calling this method.
            appOpenAd.show(globalActivity);

            // The callback is attached after show is called; on dismissal it clears appOpenAd and
            // loads the next ad at once, so one is ready for the next return.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Logger.b("openAd - onAdDismissedFullScreenContent");
                    appOpenAd = null;
                    loadAppOpenAd(globalActivity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed show leaves appOpenAd set, so the same ad is tried again on the
                    // next qualifying resume.
                    Logger.b("openAd - onAdFailedToShowFullScreenContent: " + adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.b("openAd - onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Logger.b("openAd - onAdShowedFullScreenContent");
                }
            });
        } else {
            Logger.b("openAd null -> openAd isn't loaded!!!");
        }
    }
}
