package com.miui.activity;

import static com.miui.activity.FirstRunTest.HOME;
import static com.miui.activity.FirstRunTest.find;
import static com.miui.activity.FirstRunTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.miui.sdk.ads.MyNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the first run rests on: the splash's flag order, the intro's language fallback, a disabled ad slot. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunRulesTest {
    @Before
    public void setUp() {
        new FirstRunTest().setUp();
    }

    /** Where a splash opened within the skip window goes at once. */
    static String splash() {
        prefs().edit().putLong("last_app_open_time", System.currentTimeMillis()).commit();
        Robolectric.buildActivity(MySplashScreen.class).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSplashChecksLanguageThenIntroThenPolicy() {
        assertEquals(LanguageSelectionActivity.class.getName(), splash());
        assertEquals(NewIntroActivity.class.getName(), splash());
        assertEquals(PolicyActivity.class.getName(), splash());
        assertEquals(HOME, splash());
        // as a fetched remote config sets it: sdk_time_open keeps the bundled defaults from being applied again
        prefs().edit().putBoolean("policy_screen_displayed", false).putInt("sdk_time_open", 1)
                .putBoolean("show_policy_screen", false).commit();
        assertEquals(HOME, splash());
    }

    @Test
    public void theIntroFallsBackToEnglish() {
        prefs().edit().putString("KEY_LANG", "fr").commit();
        Activity intro = Robolectric.buildActivity(NewIntroActivity.class).setup().get();
        assertNotNull(find(intro.getWindow().getDecorView(), "Skip"));
        assertNotNull(find(intro.getWindow().getDecorView(), "Glitter camera"));
    }

    @Test
    public void aDisabledAdSlotShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs().edit().putString("ad_native_home", "{\"id\":\"unit\",\"size\":\"medium\",\"enable\":false}").commit();
        MyNativeAd disabled = new MyNativeAd(activity);
        disabled.setTag("ad_native_home");
        disabled.loadAdAndShow();
        prefs().edit().putString("ad_native_home", "{\"id\":\"unit\",\"size\":\"medium\",\"enable\":true}").commit();
        MyNativeAd enabled = new MyNativeAd(activity);
        enabled.setTag("ad_native_home");
        enabled.loadAdAndShow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, disabled.getChildCount());
        assertTrue(enabled.getChildAt(0) instanceof NativeAdView);
    }
}
