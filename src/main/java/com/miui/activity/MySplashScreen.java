/*
 * Runs a splash screen that builds its own layout in code, fetches remote configuration in the
 * background, tries to load a native ad and an interstitial, and then moves on to the next screen
 * in the onboarding chain. onCreate sets up preferences and config, starts the fetch with a
 * 5-second timeout, and then takes one of three paths: leave at once if the app was opened within
 * the skip window, leave after one second with no network, or wait up to 10 seconds. The fetch
 * callback and the timeout share a one-element flag so that ads are requested at most once,
 * whichever finishes first. Every exit path funnels through nextScreen, which guards against
 * running twice and picks language, intro, policy or main based on stored flags.
 */
package com.miui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.pixplicity.easyprefs.library.Prefs;
import com.miui.sdk.ads.FetchRemoteConfigTask;
import com.miui.sdk.ads.Logger;
import com.miui.sdk.ads.MyInterAd;
import com.miui.sdk.ads.MyNativeAd;
import com.miui.sdk.ads.Utils;
import com.miui.sdk.ads.config.ApplicationConfig;

public class MySplashScreen extends Activity {
    /**
     * Set by the first nextScreen call so that the timers and the interstitial close callback can
     * each reach nextScreen without starting two activities.
     */
    private boolean isFinishedScreen = false;
    /**
     * Set when the interstitial appears, so the 10-second timeout no longer moves on while the ad
     * is on screen.
     */
    private boolean isInterAdShowed = false;
    private FrameLayout nativeAdContainer;
    private MyInterAd myInterAd;
    /**
     * Static, so the last loaded native ad outlives this activity and other screens can read it
     * through getCachedNativeAd; it stays null until a load succeeds.
     */
    private static NativeAd cachedNativeAd;
    private CountDownTimer countDownTimerFinish;
    private CountDownTimer countDownTimerFetchConfig;
    private static final String LAST_APP_OPEN_TIME = "last_app_open_time";
    /**
     * 259,200,000 ms is 72 hours.
     */
    private static final long SKIP_WAITING_WINDOW_MILLIS = 259200000L;
    private static final String CONFIG_CACHE_KEY = "config_cache";
    private static final String CONFIG_CACHE_TIME_KEY = "config_cache_time";
    /**
     * 24*60*60*1000 = 86,400,000 ms, which still fits in an int before widening to long.
     */
    private static final long CONFIG_CACHE_DURATION = 24 * 60 * 60 * 1000; // 24 giờ

    /**
     * Valid only when both keys exist and the stored time is less than 24 hours old; for example,
     * a cache written 23 hours ago passes and one written 25 hours ago fails.
     */
    private boolean isCacheValid() {
        if (!Prefs.contains(CONFIG_CACHE_KEY) || !Prefs.contains(CONFIG_CACHE_TIME_KEY)) {
            return false;
        }
        long cacheTime = Prefs.getLong(CONFIG_CACHE_TIME_KEY, 0);
        long currentTime = System.currentTimeMillis();
        return (currentTime - cacheTime) < CONFIG_CACHE_DURATION;
    }

    /**
     * On the very first launch the key is absent, so lastOpenTime is 0 and the difference is the
     * whole current epoch time, which never falls inside the window.
     */
    private boolean shouldSkipWaiting() {
        long lastOpenTime = Prefs.getLong(LAST_APP_OPEN_TIME, 0);
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastOpenTime) < SKIP_WAITING_WINDOW_MILLIS;
    }

    private void updateLastOpenTime() {
        Prefs.putLong(LAST_APP_OPEN_TIME, System.currentTimeMillis());
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d("onCreate MySplashScreen");

        // Must run before any Prefs call below, including shouldSkipWaiting and the fetch
        // callbacks, because they all read this store.
        new Prefs.Builder()
                .setContext(getApplicationContext())
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(false)
                .build();

        // Load config
        ApplicationConfig.loadConfig(this);

        // Separate Firebase and Config fetching into a separate method
        initializeFirebaseAndFetchConfig(new boolean[]{false}); // Track if ads loaded

        // Create UI
        setContentView(createUI());

        // Skip waiting if the app was opened recently
        if (shouldSkipWaiting()) {
            // updateLastOpenTime is not called on this path, so the window keeps counting from the
            // last launch that did wait; launches inside those 72 hours never extend it.
            Logger.d("Within 30 minutes of last open - skipping wait");
            // This path leaves the fetch running, but no ads load once the splash is finishing, the
            // timeout is cancelled at destroy, and the ten-second timer never starts.
            nextScreen();
            return;
        } else {
            // Cập nhật thời gian mở app
            updateLastOpenTime();
        }

        // Kiểm tra kết nối mạng
        if (!isNetworkAvailable()) {
            // The fetch timeout still fires later, but loadNativeAdAndShow and loadInterAd both
            // check the network and the finishing state, so no ads are requested.
            Logger.d("No network connection - skipping ads");
            // Chờ 1 giây
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // No tick action needed
                }

                @Override
                public void onFinish() {
                    nextScreen();
                }
            }.start();
            return;
        }

        // The fallback exit when ads are slow; if an interstitial loads first, onAdLoaded cancels
        // this timer and the splash then waits for the ad to close.
        countDownTimerFinish = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.d(
                        "Splash countdown: " + millisUntilFinished / 1000 + "s remaining");
            }

            @Override
            public void onFinish() {
                // If the ad is already showing, onAdClosed handles the exit instead.
                if (!isInterAdShowed) {
                    Logger.d("Final timeout splash -> next screen");
                    nextScreen();
                }
            }
        }.start();
    }

    /**
     * hasLoadedAds is an array so the anonymous callback and the timer can both read and set the
     * same flag; whichever of them runs first with config available requests the ads.
     */
    private void initializeFirebaseAndFetchConfig(boolean[] hasLoadedAds) {
        try {
            // Checks that Firebase is on the classpath; if it is not, the catch below skips the
            // fetch and the timeout, so no ads are requested and only the 10-second timer or the
            // quick exits move the splash on.
            Class.forName("com.google.firebase.FirebaseApp");
            try {
                FirebaseApp.initializeApp(this);
            } catch (Exception e) {
                // Fallback when default initialization throws: it builds FirebaseOptions from
                // string resources looked up by name in this package and initializes again,
                // logging any second failure.
                String appId = this.getString(
                    this.getResources().getIdentifier("google_app_id", "string", this.getPackageName()));
                String apiKey = this.getString(
                    this.getResources().getIdentifier("google_api_key", "string", this.getPackageName()));
                String databaseUrl = this.getString(
                    this.getResources().getIdentifier("firebase_database_url", "string", this.getPackageName()));
                String projectId = this.getString(
                    this.getResources().getIdentifier("project_id", "string", this.getPackageName()));
                String storageBucket = this.getString(
                    this.getResources().getIdentifier("google_storage_bucket", "string", this.getPackageName()));
                String senderId = this.getString(
                    this.getResources().getIdentifier("gcm_defaultSenderId", "string", this.getPackageName()));

                FirebaseOptions option = new FirebaseOptions.Builder()
                        .setApplicationId(appId)
                        .setApiKey(apiKey)
                        .setDatabaseUrl(databaseUrl)
                        .setProjectId(projectId)
                        .setStorageBucket(storageBucket)
                        .setGcmSenderId(senderId)
                        .build();

                try {
                    FirebaseApp.initializeApp(this, option);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                System.out.println("#### Init Firebase App");
            }

            // Fetch remote config from Firebase (background, không chờ)
            FetchRemoteConfigTask.FetchConfigCallback callback = new FetchRemoteConfigTask.FetchConfigCallback() {
                @Override
                public void onComplete(String status) {
                    Logger.d("onComplete fetch config with message: " + status);
                    // Stops the 5-second timeout so its onFinish cannot also try to load ads.
                    if (countDownTimerFetchConfig != null) {
                        countDownTimerFetchConfig.cancel();
                    }

                    // Chỉ load ads sau khi fetch xong config (success hoặc fail)
                    if (!hasLoadedAds[0]) {
                        // Nếu fetch thành công hoặc fail, đều load ads với config hiện có (có thể là default hoặc cached)
                        // Cache lại config sau khi fetch thành công
                        Prefs.putBoolean(CONFIG_CACHE_KEY, true);
                        // The cache mark is written whatever the status is, and only in this
                        // branch; if the timeout already loaded ads, a later completion does not
                        // refresh the cache time.
                        Prefs.putLong(CONFIG_CACHE_TIME_KEY, System.currentTimeMillis());
                        Prefs.getPreferences().edit().commit();
                        Logger.d("Config fetched and cached, loading ads");
                        hasLoadedAds[0] = true;
                        loadNativeAdAndShow();
                        loadInterAd();
                    } else {
                        Logger.d("Ads already loaded or no config available");
                    }
                }
            };

            // Runs without blocking; the timeout below starts right after, so the two race.
            new FetchRemoteConfigTask(this.getApplicationContext(), callback).execute();

            // Timeout 5 giây
            countDownTimerFetchConfig = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.d(
                            "Fetch config countdown: " + millisUntilFinished / 1000 + "s remaining");
                }

                @Override
                public void onFinish() {
                    // Here ads load only if config is already present, either a stored native tag
                    // key or a cache mark under 24 hours old; for example, a mark from 10 hours
                    // ago with a slow fetch lets ads start at 5 s, and the later callback only
                    // logs.
                    Logger.d("Timeout fetch config splash after 5s");
                    
                    // Load ads sau timeout, sử dụng config hiện có (có thể là default hoặc cached)
                    if (!hasLoadedAds[0]) {
                        // Kiểm tra xem có config cached không
                        if (Prefs.contains("google_native_ad_splash") || isCacheValid()) {
                            Logger.d("Loading ads with cached/default config after timeout");
                            hasLoadedAds[0] = true;
                            loadNativeAdAndShow();
                            loadInterAd();
                        } else {
                            // Không có config, không load ads
                            Logger.d("No cached config available after timeout");
                        }
                    }
                }
            }.start();
        } catch (ClassNotFoundException e) {
            // Without Firebase, countDownTimerFetchConfig stays null, which onDestroy's null check
            // allows for.
            Logger.d("FirebaseApp class not found. Skipping initialization.");
        }
    }


    /**
     * Lays out a centered icon and app label, a native ad slot pinned to the bottom, and a spinner
     * with a message just above that slot; config values override the default colors and sizes.
     */
    private RelativeLayout createUI() {
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // An empty config string picks the default; a non-empty one goes to Color.parseColor,
        // which throws IllegalArgumentException if the string is not a valid color.
        if (ApplicationConfig.getSplashBackgroundColor().isEmpty()) {
            rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            rootLayout.setBackgroundColor(Color.parseColor(ApplicationConfig.getSplashBackgroundColor()));
        }

        // The background image setting is read but not applied
        ApplicationConfig.getSplashBackgroundImage().isEmpty();

        LinearLayout iconLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams icLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        icLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconLayout.setLayoutParams(icLayoutParams);
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(this);
        LinearLayout.LayoutParams icParams = new LinearLayout.LayoutParams(dp2px(80), dp2px(80));
        iconView.setLayoutParams(icParams);
        iconView.setId(View.generateViewId());
        // Set app icon from AndroidManifest
        iconView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        
        TextView titleView = new TextView(this);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp2px(16);
        titleView.setLayoutParams(titleParams);
        // Set app title from AndroidManifest
        titleView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // A size of 0 means unset and falls back to 20sp.
        if (ApplicationConfig.getSplashTitleTextSize() != 0) {
            titleView.setTextSize(ApplicationConfig.getSplashTitleTextSize());
        }else{
            titleView.setTextSize(20);
        }

        if (ApplicationConfig.getSplashTextColor().isEmpty()) {
            titleView.setTextColor(Color.parseColor("#000000"));
        }else{
            titleView.setTextColor(Color.parseColor(ApplicationConfig.getSplashTextColor()));
        }

        titleView.setTypeface(null, Typeface.BOLD);

        // Kept in a field so loadNativeAdAndShow can add the ad view later; its background uses
        // the #AARRGGBB form, so the color is partly transparent.
        nativeAdContainer = new FrameLayout(this);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nativeAdContainer.setId(View.generateViewId());
        nativeAdContainer.setBackgroundColor(Color.parseColor("#CCD8D8D8"));
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nativeAdContainer.setLayoutParams(adParams);

        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The container id must be generated before this rule uses it, or the bottom block would
        // not be placed above the ad slot.
        bottomParams.addRule(RelativeLayout.ABOVE, nativeAdContainer.getId());
        bottomParams.bottomMargin = dp2px(12);
        bottomLayout.setLayoutParams(bottomParams);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(this);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp2px(32), dp2px(32));
        progressParams.bottomMargin = dp2px(12);
        progressBar.setLayoutParams(progressParams);

        TextView bottomMessageView = new TextView(this);
        bottomMessageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        bottomMessageView.setGravity(Gravity.CENTER);
        bottomMessageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        if (ApplicationConfig.getSplashBottomMessage().isEmpty()) {
            bottomMessageView.setText("This action may contain ads");
        }else{
            bottomMessageView.setText(ApplicationConfig.getSplashBottomMessage());
        }

        if (ApplicationConfig.getSplashBottomMessageColor().isEmpty()) {
            bottomMessageView.setTextColor(Color.GRAY);
        } else {
            bottomMessageView.setTextColor(Color.parseColor(ApplicationConfig.getSplashBottomMessageColor()));
        }
        if (ApplicationConfig.getSplashBottomMessageSize() == 0) {
            bottomMessageView.setTextSize(14);
        } else {
            bottomMessageView.setTextSize(ApplicationConfig.getSplashBottomMessageSize());
        }
        iconLayout.addView(iconView);
        iconLayout.addView(titleView);
        bottomLayout.addView(progressBar);
        bottomLayout.addView(bottomMessageView);

        // Children are added after all ids and rules are set; the rules, not this order, decide
        // where each view sits.
        rootLayout.addView(iconLayout);
        rootLayout.addView(nativeAdContainer);
        rootLayout.addView(bottomLayout);
        return rootLayout;
    }

    /**
     * Rounds density times dp; for example, at density 2.625, dp2px(12) is 31.5, which rounds to
     * 32 pixels.
     */
    private int dp2px(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    private void loadInterAd() {
        // Only one interstitial per splash, and only if a network is up at call time and the
        // splash is not finishing.
        if (myInterAd == null && isNetworkAvailable() && !isFinishing()) {
            Logger.d("loadInterAd SplashScreen");
            myInterAd = new MyInterAd(this);
            // The tag names the slot the ad wrapper uses; it matches the key name that the fetch
            // timeout checks in the native path.
            myInterAd.setTag("google_inter_ad_splash");
            myInterAd.setAdListener(new MyInterAd.MyInterAdListener() {
                // Cancelling the finish timer means the splash now leaves only through onAdClosed
                // (or onDestroy).
                @Override
                public void onAdLoaded() {
                    Logger.d("onInterAdLoaded SplashScreen");
                    // The finish timer is not started when waiting was skipped
                    if (countDownTimerFinish != null) {
                        countDownTimerFinish.cancel();
                    }
                }

                @Override
                public void onAdClosed() {
                    Logger.d("onInterAdClosed SplashScreen");
                    nextScreen();
                }

                @Override
                public void onAdShowed() {
                    Logger.d("onInterAdShowed SplashScreen");
                    // Read by the finish timer's onFinish so the splash does not move on
                    // underneath a visible ad.
                    isInterAdShowed = true;
                }
            });
            myInterAd.initAndLoad();
        }
    }

    /**
     * Returns null until the first successful native load in this process.
     */
    public static NativeAd getCachedNativeAd() {
        return cachedNativeAd;
    }

    private void loadNativeAdAndShow() {
        // Returns quietly offline or while finishing, which covers loads triggered after
        // nextScreen has already run.
        if (!isNetworkAvailable() || isFinishing()) {
            return;
        }
        
        Logger.d("loadNativeAdAndShow SplashScreen");
        // Tạo và load native ad mới để đảm bảo hiển thị trong splash screen
        AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forNativeAd(nativeAd -> {
                    // The NativeAd delivered here is only stored in the static field; what appears
                    // in the container is a separate MyNativeAd that does its own loading by tag.
                    Logger.d("Native ad loaded successfully in splash screen");
                    // Cache ad để sử dụng sau này
                    cachedNativeAd = nativeAd;
                    
                    // Tạo MyNativeAd và hiển thị ngay
                    MyNativeAd myNativeAd = new MyNativeAd(this);
                    myNativeAd.setTag("google_native_ad_splash");
                    myNativeAd.loadAdAndShow();
                    nativeAdContainer.addView(myNativeAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failure is only logged; the splash still leaves through the timers or
                        // the interstitial.
                        Logger.e("Native ad failed to load: " + loadAdError.getMessage());
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers keeps a late onFinish from loading ads or calling nextScreen
        // after the activity is gone; the one-second no-network timer is not kept, so only the
        // isFinishedScreen guard covers it.
        if (countDownTimerFinish != null) countDownTimerFinish.cancel();
        if (countDownTimerFetchConfig != null) countDownTimerFetchConfig.cancel();
        super.onDestroy();
    }

    private void nextScreen() {
        // Several paths can arrive here, such as the timeout, an ad closing or the no-network
        // timer, and only the first proceeds.
        if (isFinishedScreen) {
            return;
        }
        isFinishedScreen = true;
        
        // Each flag defaults to false, so a first launch goes to language selection, the next to
        // the intro, then the policy screen, then the main screen.
        boolean languageScreenDisplayed = Prefs.getBoolean("language_screen_displayed", false);
        boolean introScreenDisplayed = Prefs.getBoolean("intro_screen_displayed", false);
        boolean policyScreenDisplayed = Prefs.getBoolean("policy_screen_displayed", false);
        
        Logger.d("nextScreen, languageShown: " + languageScreenDisplayed + 
                       ", introShown: " + introScreenDisplayed + 
                       ", policyShown: " + policyScreenDisplayed);
        
        // Keep the correct flow: Language -> Intro -> Policy -> Main
        if (!languageScreenDisplayed) {
            Intent languageIntent = new Intent(this, LanguageSelectionActivity.class);
            // The flag is set before the screen starts, so the screen counts as shown even if the
            // user leaves it early; the commit writes it to disk before the switch.
            Prefs.putBoolean("language_screen_displayed", true);
            Prefs.getPreferences().edit().commit();
            startActivity(languageIntent);
            finish();
        } else if (!introScreenDisplayed) {
            // Go to intro screen
            Intent introIntent = new Intent(this, NewIntroActivity.class);
            Prefs.putBoolean("intro_screen_displayed", true);
            Prefs.getPreferences().edit().commit();
            startActivity(introIntent);
            finish();
        } else if (!policyScreenDisplayed && Prefs.getBoolean("show_policy_screen", true)) {
            // Go to policy screen
            Intent policyIntent = new Intent(this, PolicyActivity.class);
            // This branch is also skipped when show_policy_screen is false;
            // policy_screen_displayed then stays false and the main screen opens.
            Prefs.putBoolean("policy_screen_displayed", true);
            Prefs.getPreferences().edit().commit();
            startActivity(policyIntent);
            finish();
        } else {
            // If Utils.mainClass returns null, the splash simply closes without starting anything.
            Class<?> mainClass = Utils.mainClass();
            if (mainClass != null) {
                startActivity(new Intent(this, mainClass));
                finish();
            } else {
                finish();
            }
        }
    }
}
