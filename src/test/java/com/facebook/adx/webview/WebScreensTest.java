/*
 * Checks two web entry points to billing under Robolectric with native graphics. The first is a
 * manifest intent filter that routes only links carrying the billing marker in their path to
 * Billing. The second is the Webview screen's client, which intercepts subscribe and close links.
 * Purchases cannot complete here, so each attempt must end in the error toast with ad removal
 * still off. The WebView is read by reflection from a private field named webView, so renaming
 * that field breaks the test.
 */
package com.facebook.adx.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.adx.commons.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebScreensTest {
    /**
     * The exact toast text shown on a failed purchase. It is compared with equals in two tests, so
     * any change in wording fails both.
     */
    private static final String ERROR = "Something went wrong during processing, please try again!";

    @Test
    public void billingDeepLinkSubscribesAndReportsTheError() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example.com/app.billing/yearly_new"));
        // Resolving through the package manager checks the manifest's intent filter, not the
        // activity's code.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(Billing.class.getName(), handler.activityInfo.name);

        Billing billing = Robolectric.buildActivity(Billing.class, link).setup().get();
        // Lets the failed purchase post its toast before the assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        // A failed purchase must leave ad removal switched off.
        assertFalse(AppConfig.getInstance(billing).isRemoveAds());
    }

    @Test
    public void billingFilterLeavesOtherLinksAlone() {
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example.com/yearly_new"));
        // Same host and same last segment, but without the app.billing path: no activity in the
        // app matches, so resolveActivity returns null.
        assertEquals(null, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(page, 0));
    }

    @Test
    public void webLinksSubscribePurchaseAndClose() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Webview.class).putExtra(Webview.EXTRA_URL, "https://games.example.com/page");
        Webview screen = Robolectric.buildActivity(Webview.class, intent).setup().get();
        // webView is private, so reflection reads the instance the screen created in setup.
        java.lang.reflect.Field field = Webview.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(screen);
        assertEquals("https://games.example.com/page", shadowOf(webView).getLastLoadedUrl());

        // A return of true means the client consumed the link instead of loading it in the page.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://games.example.com/sub_yearly_new"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getInstance(screen).isRemoveAds());
        // a link with nothing after the marker names no product
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://games.example.com/pub/"));
        assertFalse(screen.isFinishing());
        // The close link is also consumed, and it finishes the screen.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://games.example.com/close"));
        assertTrue(screen.isFinishing());
    }
}
