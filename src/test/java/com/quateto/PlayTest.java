package com.quateto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;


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
        Play.launch(app, "https://games.test/play?hl={hl}&d={device_d}&vip={is_vip}&sdk={build_version_sdk_int}");
        Play play = Robolectric.buildActivity(Play.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Field field = Play.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(play);

        assertEquals("https://games.test/play?hl=US&d=" + FirebaseAnalytics.getInstance(app).getFirebaseInstanceId()
                + "&vip=false&sdk=" + Build.VERSION.SDK_INT, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://games.test/close"));
        assertTrue(play.isFinishing());
    }
}
