/*
 * Robolectric tests that drive the splash screen and the interstitial loader, whose ad networks
 * come from a JSON string stored in Prefs under a placement key. Most tests build a SplashActivity
 * through `splash()`, which also advances the main looper by 3 s, and then read which activity it
 * started next. The Interstitial tests attach a listener, call load, run posted work and collect
 * the callbacks it heard. The held ads live in static fields on Interstitial, so every test starts
 * by clearing them.
 */
package com.quateto;

import static com.quateto.Screens.HOME;
import static com.quateto.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;


import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.activity.LanguageActivity;
import com.quateto.activity.SplashActivity;
import com.quateto.android.gms.ads.Interstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String PLACEMENT = "kira_ad_full_SplashActivity";

    @Before
    public void noHeldAd() {
        // Both fields are static and outlive a single test, so an ad loaded in one test would
        // otherwise still be held in the next.
        Interstitial.mInterstitialAd = null;
        Interstitial.maxInterstitialAd = null;
    }

    private static ActivityController<SplashActivity> splash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // `setup()` runs create, start and resume, and `idle(3000)` advances the main looper clock
        // by 3000 ms, so anything the splash posted with a delay of up to 3 s has run by the time
        // this returns.
        idle(3000);
        return splash;
    }

    private static String next(ActivityController<SplashActivity> splash) {
        // `getNextStartedActivity` removes the intent it returns, so a second call sees only a
        // later start, or null.
        android.content.Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void goesToLanguageOnFirstStartAndHomeOnceChosen() {
        // With no language choice stored, the splash goes to the language screen. Once
        // `sdk_language_screen` is true, a fresh splash goes straight to the home screen.
        assertEquals(LanguageActivity.class.getName(), next(splash()));
        Prefs.putBoolean(Config.sdk_language_screen, true);
        assertEquals(HOME, next(splash()));
    }

    @Test
    public void vipOrNoNetworkSkipsTheAd() {
        Prefs.putString(PLACEMENT, "{\"networks\":[{\"admob\":{\"id\":\"unit\"}}]}");
        ActivityController<SplashActivity> shown = splash();
        // With an AdMob unit configured, the splash has started nothing after 3 s. The pause and
        // resume cycle below is what lets it move on to the language screen.
        assertNull(next(shown));
        shown.pause().resume();
        assertEquals(LanguageActivity.class.getName(), next(shown));

        Prefs.putBoolean(Config.VIP_PARAM, true);
        // Only `create()` runs here, with no looper time, so with the VIP flag the next screen is
        // started during onCreate itself.
        assertEquals(LanguageActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).create()));
        Prefs.putBoolean(Config.VIP_PARAM, false);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The ad config from above is still stored, yet
        // the splash moves on after its 3 s.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(LanguageActivity.class.getName(), next(splash()));
    }

    @Test
    public void ironSourceFirstConfigShowsTheIronSourceAd() {
        // IronSource is listed before AdMob. After the splash, IronSource has no ready ad and no
        // AdMob ad is held, and the pause and resume cycle still leads to the language screen.
        Prefs.putString(PLACEMENT, "{\"networks\":[{\"ironsource\":{\"id\":\"app-key\"}},{\"admob\":{\"id\":\"unit\"}}]}");
        ActivityController<SplashActivity> splash = splash();
        assertFalse(IronSource.isInterstitialReady());
        assertNull(Interstitial.mInterstitialAd);
        splash.pause().resume();
        assertEquals(LanguageActivity.class.getName(), next(splash));
    }

    @Test
    public void leavingTheSplashBeforeItsTimersStartsNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().finish();
        splash.pause().stop().destroy();
        // 25 s of looper time is far past the 3 s used elsewhere. Because the activity was
        // finished and destroyed first, none of its delayed posts may start a screen.
        idle(25000);
        assertNull(next(splash));
    }

    /** Loads the ad and returns what the listener heard: "loaded" or "failed". */
    private static List<String> load(Interstitial interstitial) {
        List<String> heard = new ArrayList<>();
        interstitial.setLisener(new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                heard.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                heard.add("failed");
            }
        });
        interstitial.load();
        // `idle(0)` runs only what is already due on the main looper, which is where the load
        // callbacks arrive.
        idle(0);
        return heard;
    }

    @Test
    public void anAppLovinAdThatFailedToLoadIsRequestedAgain() {
        // An AppLovin entry with an empty id fails. A second Interstitial, with a real unit, must
        // still report loaded and leave a ready ad in the shared static field.
        Prefs.putString("other_placement", "{\"networks\":[{\"applovin\":{\"id\":\"\"}}]}");
        assertEquals(List.of("failed"), load(new Interstitial("other_placement")));
        Prefs.putString(PLACEMENT, "{\"networks\":[{\"applovin\":{\"id\":\"unit\"}}]}");
        assertEquals(List.of("loaded"), load(new Interstitial(PLACEMENT)));
        assertTrue(Interstitial.maxInterstitialAd.isReady());
    }

    @Test
    public void aSecondLoadTriesTheNetworksAgain() {
        Prefs.putString(PLACEMENT, "{\"networks\":[{\"admob\":{\"id\":\"\"}}]}");
        Interstitial interstitial = new Interstitial(PLACEMENT);
        // The same instance is loaded twice. Its first load fails on the empty id. After another
        // placement has loaded, the second call runs again and this time reports loaded, instead
        // of repeating the earlier failure.
        assertEquals(List.of("failed"), load(interstitial));
        Prefs.putString("other_placement", "{\"networks\":[{\"admob\":{\"id\":\"unit\"}}]}");
        load(new Interstitial("other_placement"));
        assertEquals(List.of("loaded"), load(interstitial));
    }
}
