package com.quateto;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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
import java.net.URL;
import javax.imageio.ImageIO;

import server.Upscale;

@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {
    private HttpServer server;
    private File image;

    @Before
    public void startService() throws Exception {
        server = Upscale.start(0);
        Prefs.putString("data_api", "http://127.0.0.1:" + server.getAddress().getPort());
        image = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", image);
    }

    @After
    public void stopService() {
        server.stop(0);
        image.delete();
    }

    private DisplayActivity upscale(String imageUrl) {
        Intent intent = new Intent().putExtra("imageUrl", imageUrl);
        DisplayActivity activity = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
        Screens.tap(activity, "2x");
        Screens.tap(activity, "Upscale Photo");
        return activity;
    }

    @Test
    public void upscale2xOpensTheImageTwiceAsLarge() throws Exception {
        Intent opened = Screens.waitStarted(upscale(image.toURI().toString()));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        BufferedImage result = ImageIO.read(new URL(opened.getDataString()));
        assertEquals(60, result.getWidth());
        assertEquals(40, result.getHeight());
    }

    @Test
    public void anErrorAnswerShowsTheErrorMessage() throws Exception {
        upscale(image.toURI() + ".missing");
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            Screens.idle(0);
        }
        assertEquals("We encountered some problems during processing, please try again.",
                ShadowToast.getTextOfLatestToast());
    }
}
