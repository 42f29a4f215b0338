/*
 * Checks the rules the first-run flow rests on, reusing FirstRunTest's setup, preference file and
 * text search. Splash routing is tested by launching the splash repeatedly inside its skip window:
 * each launch moves one step along language, intro, policy, then home, so the step reached is kept
 * across launches. The ad tests use slots configured as JSON strings in the same preference file,
 * each with an id, a size and an enable flag. They cover a slot whose tag is set late, a retry
 * after a failed load, a disabled slot, the absence of star ratings, and the app-open ad on a
 * switch between screens.
 */
package com.miui.activity;

import static com.miui.activity.FirstRunTest.HOME;
import static com.miui.activity.FirstRunTest.find;
import static com.miui.activity.FirstRunTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.miui.sdk.ads.BaseAppLifecycle;
import com.miui.sdk.ads.MyInterAd;
import com.miui.sdk.ads.MyNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The rules the first run rests on: the splash's flag order, the intro's language fallback, and its ads. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunRulesTest {
    /**
     * Reuses FirstRunTest's setUp, so the remote-config task runs inline and Prefs uses the same
     * file that prefs() opens.
     */
    @Before
    public void setUp() {
        new FirstRunTest().setUp();
    }

    /** Where a splash opened within the skip window goes at once. */
    static String splash() {
        // The time is written with commit before the splash is built, so the splash reads it
        // during its own creation.
        prefs().edit().putLong("last_app_open_time", System.currentTimeMillis()).commit();
        Robolectric.buildActivity(MySplashScreen.class).setup();
        // Takes the start off the application's queue, so each call sees only the start its own
        // splash made.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSplashChecksLanguageThenIntroThenPolicy() {
        // Each launch advances one step, so the order of these asserts is the order under test; no
        // screen in between is ever opened.
        assertEquals(LanguageSelectionActivity.class.getName(), splash());
        assertEquals(NewIntroActivity.class.getName(), splash());
        assertEquals(PolicyActivity.class.getName(), splash());
        assertEquals(HOME, splash());
        // as a fetched remote config sets it: sdk_time_open keeps the bundled defaults from being applied again
        prefs().edit().putBoolean("policy_screen_displayed", false).putInt("sdk_time_open", 1)
                .putBoolean("show_policy_screen", false).commit();
        // With the policy flag cleared but show_policy_screen false, the splash skips the policy
        // screen and goes home.
        assertEquals(HOME, splash());
    }

    @Test
    public void theIntroFallsBackToEnglish() {
        // With KEY_LANG set to fr, the intro must still show the English labels Skip and Glitter
        // camera.
        prefs().edit().putString("KEY_LANG", "fr").commit();
        Activity intro = Robolectric.buildActivity(NewIntroActivity.class).setup().get();
        assertNotNull(find(intro.getWindow().getDecorView(), "Skip"));
        assertNotNull(find(intro.getWindow().getDecorView(), "Glitter camera"));
    }

    /** The first view of the given class in the tree, or null. */
    static <T extends View> T first(View view, Class<T> type) {
        // Depth-first, each parent before its children; the first match in that order is returned.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static MyNativeAd nativeAd(Activity activity, String slot) {
        MyNativeAd ad = new MyNativeAd(activity);
        // The tag names the preference key whose JSON config the ad uses; the callers write that
        // key before calling.
        ad.setTag(slot);
        ad.loadAdAndShow();
        // Idles the looper so the load callback has filled the view before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void aSplashThatSkipsItsWaitLoadsNoAds() {
        prefs().edit().putLong("last_app_open_time", System.currentTimeMillis()).commit();
        Activity screen = Robolectric.buildActivity(MySplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the fetch and its 5 s timeout
        // No MyNativeAd is in the splash's view tree, so skipping the wait also skips loading ads.
        assertNull(first(screen.getWindow().getDecorView(), MyNativeAd.class));
    }

    @Test
    public void aSwitchBetweenTheAppsScreensShowsNoOpenAd() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly rather than registered, so the test calls the lifecycle callbacks itself,
        // in the order it needs.
        BaseAppLifecycle lifecycle = new BaseAppLifecycle();
        lifecycle.onActivityPaused(first);
        // A pause followed by 12 s of idle looper time puts the app in the background before it
        // resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        lifecycle.onActivityResumed(first); // back from the background while the open ad still loads
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] shown = {false};
        lifecycle.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                shown[0] = true;
            }
        });
        // Pausing one screen and resuming another with no idle time between them is a switch
        // inside the app, and it must not show the open ad.
        lifecycle.onActivityPaused(first);
        lifecycle.onActivityResumed(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown[0]);
    }

    @Test
    public void anInterstitialInflatedWithoutATagShowsOnceItHasOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs().edit().putString("google_inter_ad_splash", "{\"id\":\"unit-inter\",\"enable\":true,\"show_between\":1}").commit();
        // Built as layout inflation builds it, from an attribute set with no tag, so the slot is
        // unknown until setTag.
        MyInterAd ad = new MyInterAd(activity, Robolectric.buildAttributeSet().build());
        boolean[] shown = {false};
        ad.setAdListener(new MyInterAd.MyInterAdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShowed() {
                shown[0] = true;
            }
        });
        // Setting the tag after construction must be enough for initAndLoad to find the slot's
        // config and show the ad.
        ad.setTag("google_inter_ad_splash");
        ad.initAndLoad();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown[0]);
    }

    @Test
    public void aNativeAdShowsAfterAnEarlierLoadFailed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty id makes this first load fail.
        prefs().edit().putString("ad_native_home", "{\"id\":\"\",\"size\":\"medium\",\"enable\":true}").commit();
        MyNativeAd ad = nativeAd(activity, "ad_native_home");
        // The retry reads the updated config, so the same view must recover from the earlier
        // failure.
        prefs().edit().putString("ad_native_home", "{\"id\":\"unit-retry\",\"size\":\"medium\",\"enable\":true}").commit();
        ad.loadAdAndShow();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful load puts a NativeAdView as the first child and makes the container
        // visible.
        assertTrue(ad.getChildAt(0) instanceof NativeAdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void aNativeAdShowsNoStarRatingOfItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs().edit().putString("ad_native_home", "{\"id\":\"unit-medium\",\"size\":\"medium\",\"enable\":true}")
                .putString("google_native_ad_language", "{\"id\":\"unit-large\",\"size\":\"large\",\"enable\":true}").commit();
        // One medium slot and one large slot, so both templates are checked.
        for (String slot : new String[]{"ad_native_home", "google_native_ad_language"}) {
            // the ad has no rating (getStarRating() is null), so no stars show
            assertNotEquals(slot, View.VISIBLE, first(nativeAd(activity, slot), RatingBar.class).getVisibility());
        }
    }

    @Test
    public void aDisabledAdSlotShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the constructors first show the splash slot, as the bundled defaults store it
        prefs().edit().putString("google_native_ad_splash", "{\"id\":\"unit-splash\",\"size\":\"medium\",\"enable\":true}").commit();
        prefs().edit().putString("ad_native_home", "{\"id\":\"unit\",\"size\":\"medium\",\"enable\":false}").commit();
        MyNativeAd disabled = new MyNativeAd(activity);
        disabled.setTag("ad_native_home");
        disabled.loadAdAndShow();
        // The slot is re-enabled only after the disabled view has loaded, which shows that view
        // stays empty instead of picking up the later config.
        prefs().edit().putString("ad_native_home", "{\"id\":\"unit\",\"size\":\"medium\",\"enable\":true}").commit();
        MyNativeAd enabled = new MyNativeAd(activity);
        enabled.setTag("ad_native_home");
        enabled.loadAdAndShow();
        shadowOf(Looper.getMainLooper()).idle();
        // The disabled slot adds no child at all.
        assertEquals(0, disabled.getChildCount());
        assertTrue(enabled.getChildAt(0) instanceof NativeAdView);
    }
}
