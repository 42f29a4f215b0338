/*
 * Runs a splash that may show one interstitial ad before moving on to the language or main screen.
 * onCreate schedules the ad load and a fallback timer. Four routes lead into nextScreen: a failed
 * load or setup, no network or a VPN, the timeout, or a resume after an ad has loaded. The isNext
 * guard lets only the first of them start the next screen. The canShowAd and isShowAd flags,
 * shared between the ad callback, the timer and the lifecycle methods, decide whether a late ad is
 * shown and whether the timer may still move on.
 */
package com.quateto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.Log;
import com.quateto.android.gms.ads.Interstitial;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Set once an ad has loaded, even if it is not shown. That stops the timeout and a later
     * failure from moving on, and leaves the move to onResume.
     */
    private boolean isShowAd = false;
    /**
     * Cleared by nextScreen and onDestroy, so an ad that loads after either of them is not shown.
     */
    private boolean canShowAd = true;
    private Interstitial interstitial;
    /**
     * Zero selects the longer config delay and the longer loading text.
     */
    private int timeOpen = 0;
    private static final int LOAD_AD_DELAY_MILLIS = 20000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards nextScreen so that it starts an activity and finishes at most once.
     */
    private boolean isNext = false;

    /**
     * Because this field is static, once it is raised to 2500 it stays raised for later splashes
     * in the same process.
     */
    private static int DELAY_LOAD_CONFIG = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // VIP users skip the ads and the layout entirely. The return keeps the rest of onCreate
        // from running.
        if (Prefs.getBoolean(Config.VIP_PARAM)) {
            nextScreen();
            return;
        }

        timeOpen = Prefs.getInt(Config.sdk_time_open);

        Log.print(timeOpen + " open");
        if (timeOpen == 0) {
            DELAY_LOAD_CONFIG = 2500;
        }
        // A missing pref reads as 0, which makes the elapsed time huge, so the delayed path is
        // taken. For example, a request stored 5 minutes ago gives 300000 ms, which is below
        // 600000, so ads start at once. Otherwise they start after DELAY_LOAD_CONFIG (1000 ms, or
        // 2500 ms on a first open).
        long sinceLastRequest = System.currentTimeMillis() - Prefs.getLong("LAST_REQUEST_TIME_PREF", 0);
        if (sinceLastRequest < 10 * 60 * 1000) {
            if (checkApp()) {
                initAds();
            }
        } else {
            handler.postDelayed(() -> {
                if (checkApp()) {
                    initAds();
                }
            }, DELAY_LOAD_CONFIG);
        }
        setContentView(createLayout());

        // Fallback timer: after 20 s it moves on unless an ad has loaded.
        handler.postDelayed(() -> {

            if (!isShowAd) {
                nextScreen();
            }
        }, LOAD_AD_DELAY_MILLIS);
    }

    /**
     * Builds a 200 dp looping animation centred in the parent, with the loading text pinned 10 dp
     * above the bottom.
     */
    private ConstraintLayout createLayout() {
        ConstraintLayout layout = new ConstraintLayout(this);
        layout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        LottieAnimationView view = new LottieAnimationView(this);
        int dp200 = dp(200);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(dp200, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        view.setLayoutParams(params);
        // Uses the animation JSON stored in prefs, falling back to Config.loadAnimation.
        view.setAnimationFromJson(Prefs.getString("loading_icon", Config.loadAnimation));
        view.loop(true);
        view.playAnimation();
        ConstraintSet set = new ConstraintSet();
        set.constrainWidth(view.getId(), dp200);
        set.constrainHeight(view.getId(), ConstraintSet.WRAP_CONTENT);

        TextView textView = new TextView(this);
        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        textParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        textParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        textParams.setMargins(0, 0, 0, dp(10));
        textView.setLayoutParams(textParams);

        if (timeOpen == 0) {
            textView.setText("Loading data, this action may contain ads!\nIt may take a little longer the first time\n\n");
            textView.setTextSize(13);
        } else {
            textView.setText("Loading data, this action may contain ads!\n\n");
            textView.setTextSize(12);
        }
        layout.addView(view);
        layout.addView(textView);
        return layout;
    }

    /**
     * On a VPN or with no network it moves on at once and returns false, so the caller does not
     * start the ad load.
     */
    private boolean checkApp() {
        if (isVPN() || !Config.isNetworkConnected(this)) {
            nextScreen();
            return false;
        }
        return true;
    }

    private void nextScreen() {
        // Cleared before the isNext check, so even a repeated call still blocks a late ad from
        // showing.
        canShowAd = false;
        if (isNext) return;
        Intent intent = new Intent();
        // Goes to the main class once the language screen has been passed, and to the language
        // screen until then.
        if (Prefs.getBoolean(Config.sdk_language_screen, false)) {
            intent.setClass(this, mainClass());
        } else {
            intent.setClass(this, languageClass());
        }
        startActivity(intent);
        isNext = true;
        finish();
    }

    public static Class<?> mainClass() {
        try {
            return Class.forName("photo.kirakria.sparkle.glittereffect.kirakriacamera.activity.HomeActivity");
        } catch (Exception e) {
            // Returns null when the class cannot be loaded.
            return null;
        }
    }

    private static Class<?> languageClass() {
        try {
            return Class.forName("com.quateto.activity.LanguageActivity");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If the load fails, or anything in the setup throws, it moves on unless an ad has already
     * loaded. On success it records the load and shows the ad only while canShowAd holds.
     */
    private void initAds() {
        try {
            interstitial = new Interstitial("kira_ad_full_SplashActivity");
            interstitial.setLisener(new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (!isShowAd) {
                        nextScreen();
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    isShowAd = true;
                    if (interstitial != null && canShowAd) {
                        interstitial.show();
                    }
                }
            });
            interstitial.load();
        } catch (Exception e) {
            if (!isShowAd) {
                nextScreen();
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once an ad has loaded, any resume moves on, such as coming back from the full-screen ad.
        if (isShowAd) {
            nextScreen();
        }
    }

    @Override
    protected void onDestroy() {
        // A splash the user has left loads, shows and starts nothing more: the delayed calls are
        // dropped, and a load that answers later neither shows its ad nor moves on.
        handler.removeCallbacksAndMessages(null);
        canShowAd = false;
        isNext = true;
        super.onDestroy();
    }
    /**
     * Returns true when any interface that is up has a name containing tun, ppp or pptp. An
     * interface that is down keeps the empty name, which matches none of these. A SocketException
     * yields false.
     */
    public static boolean isVPN(){
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {

                String networkName = "";

                if (networkInterface.isUp())
                    networkName = networkInterface.getName();



                if (networkName.contains("tun") || networkName.contains("ppp") || networkName.contains("pptp")) {
                    return true;
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scales by screen density and rounds up. For example, a density of 2.75 with a size of 200
     * gives 550.
     */
    private int dp(int size) {
        return (int) Math.ceil(getResources().getDisplayMetrics().density * size);
    }

}
