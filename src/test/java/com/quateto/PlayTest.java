/*
 * Robolectric tests for the Play web screen. Play.launch starts the activity from the application,
 * and each test builds Play from that recorded intent and reads its private webView by reflection.
 * The WebView's client is then called directly to check placeholder filling, the close link, the
 * openbrowser link with nothing to open, and a failed page keeping its Retry panel. A further test
 * waits for the loading counter to stop posting work to the main looper.
 */
package com.quateto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.google.firebase.analytics.FirebaseAnalytics;
import com.quateto.activity.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Test
    public void pageLoadsWithPlaceholdersFilledAndCloseLinkCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each name in braces is replaced before the page is loaded.
        Play.launch(app, "https://games.test/play?hl={hl}&d={device_d}&vip={is_vip}&sdk={build_version_sdk_int}");
        // The next started activity is the intent Play.launch sent from the application.
        Play play = Robolectric.buildActivity(Play.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Field field = Play.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(play);

        // hl becomes US, d the Firebase instance id, vip false, and sdk the platform's SDK number.
        assertEquals("https://games.test/play?hl=US&d=" + FirebaseAnalytics.getInstance(app).getFirebaseInstanceId()
                + "&vip=false&sdk=" + Build.VERSION.SDK_INT, shadowOf(webView).getLastLoadedUrl());
        // Returning true means the WebView does not load the link itself; the close link finishes
        // the activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://games.test/close"));
        assertTrue(play.isFinishing());
    }

    private static Play play(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Play.launch(app, url);
        return Robolectric.buildActivity(Play.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static WebView webView(Play play) throws Exception {
        Field field = Play.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(play);
    }

    @Test
    public void theLoadingCounterStopsAfterItsHundredSteps() throws Exception {
        // The first screen is built and finished at once, before the one that is measured.
        play("https://games.test/play").finish();
        // The second screen builds fast, so its counter runs while the main thread takes each posted
        // step at once, as on a device. Quiet: nothing posted for 300 ms.
        play("https://games.test/play");
        // Counts the consecutive rounds in which the main looper has nothing to run.
        int quietFor = 0;
        // At most 1200 rounds of 10 ms, about 12 seconds; 30 quiet rounds in a row are 300 ms.
        for (int i = 0; i < 1200 && quietFor < 30; i++) {
            quietFor = shadowOf(Looper.getMainLooper()).isIdle() ? quietFor + 1 : 0;
            Screens.idle(0);
            Thread.sleep(10);
        }
        // Reaching 30 means the counter stopped posting steps.
        assertEquals(30, quietFor);
    }

    @Test
    public void anOpenBrowserLinkWithNothingToOpenDoesNotCrash() throws Exception {
        Play play = play("https://games.test/play");
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // link is handled with nothing to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView webView = webView(play);
        // The link is still handled, and no exception escapes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://games.test/openbrowser"));
    }

    @Test
    public void aFailedPageKeepsTheRetryPanel() throws Exception {
        Play play = play("https://games.test/play");
        WebView webView = webView(play);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Reports a host lookup error for the page, then its finish, in the order the WebView
        // would.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://games.test/play");
        client.onPageFinished(webView, "https://games.test/play");
        // The Retry panel is still shown after the page finishes.
        assertNotNull(Screens.find(play.getWindow().getDecorView(), "Retry"));
    }
}
