/*
 * Robolectric tests for DisplayActivity's photo upscale. Before each test a local Upscale server
 * is started, its URL stored as data_api in Prefs, and a 30 by 20 PNG written to a temp file.
 * upscale opens the activity on an image URL, then taps "2x" and "Upscale Photo". Each test then
 * checks the intent started from the answer, an error toast, a processing answer followed by a
 * second request, or the native ad layout.
 */
package com.quateto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.activity.DisplayActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import server.Upscale;

@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {
    private HttpServer server;
    private File image;

    @Before
    public void startService() throws Exception {
        server = Upscale.start(0);
        // The activity reads data_api as the base URL for its upscale requests.
        Prefs.putString("data_api", "http://127.0.0.1:" + server.getAddress().getPort());
        image = File.createTempFile("photo", ".png");
        // A blank 30 by 20 RGB image, so a doubled result must be 60 by 40.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", image);
    }

    @After
    public void stopService() {
        server.stop(0);
        // Removes the temp image after each test.
        image.delete();
    }

    private DisplayActivity upscale(String imageUrl) {
        // The activity takes the image location from the imageUrl extra.
        Intent intent = new Intent().putExtra("imageUrl", imageUrl);
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        Screens.tap(activity, "2x");
        Screens.tap(activity, "Upscale Photo");
        return activity;
    }

    @Test
    public void upscale2xOpensTheImageTwiceAsLarge() throws Exception {
        // waitStarted returns the intent the activity starts; here it views the upscaled image.
        Intent opened = Screens.waitStarted(upscale(image.toURI().toString()));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        BufferedImage result = ImageIO.read(new URL(opened.getDataString()));
        // 30 * 2 = 60 and 20 * 2 = 40.
        assertEquals(60, result.getWidth());
        assertEquals(40, result.getHeight());
    }

    @Test
    public void anErrorAnswerShowsTheErrorMessage() throws Exception {
        // A path to a file that does not exist, so the service answers with an error.
        upscale(image.toURI() + ".missing");
        // Up to 100 rounds of 50 ms, running main-looper work after each sleep, until a toast
        // appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            Screens.idle(0);
        }
        assertEquals("We encountered some problems during processing, please try again.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProcessingAnswerAsksAgainThreeSecondsLaterAndOpensTheResult() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers the first request with processing and a tip, and every later one with success
        // and an output URL.
        busy.createContext("/upscale.php", exchange -> {
            byte[] body = (requests.incrementAndGet() == 1 ? "{\"status\":\"processing\",\"tip\":\"In the queue\"}"
                    : "{\"status\":\"success\",\"output\":\"http://127.0.0.1/output/1.png\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        try {
            Prefs.putString("data_api", "http://127.0.0.1:" + busy.getAddress().getPort());
            DisplayActivity activity = upscale(image.toURI().toString());
            // Waits until the tip from the processing answer is shown.
            for (int i = 0; i < 100 && Screens.find(activity.getWindow().getDecorView(), "In the queue") == null; i++) {
                Thread.sleep(50);
                Screens.idle(0);
            }
            // Only one request has been made while the tip is shown.
            assertEquals(1, requests.get());
            // Lets the three-second wait before the second request pass.
            Screens.idle(3000);
            assertEquals("http://127.0.0.1/output/1.png", Screens.waitStarted(activity).getDataString());
            assertEquals(2, requests.get());
            // The processing answer shows no error toast.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void theSmallNativeAdKeepsItsTextLeftOfTheButton() {
        // A native ad config with one admob network.
        Prefs.putString(Config.ad_ai_native_preview, "{\"networks\":[{\"admob\":{\"id\":\"unit\"}}]}");
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class,
                new Intent().putExtra("imageUrl", image.toURI().toString())).setup().get();
        Screens.idle(0);
        int[] text = new int[2], button = new int[2];
        View description = Screens.find(activity.getWindow().getDecorView(), "Sponsored");
        description.getLocationInWindow(text);
        Screens.find(activity.getWindow().getDecorView(), "Open").getLocationInWindow(button);
        // The right edge of the description must not pass the left edge of the button.
        assertTrue(text[0] + description.getWidth() <= button[0]);
    }
}
