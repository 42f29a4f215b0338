/*
 * Robolectric tests for GenerateImageActivity against the local AI server from Lite.setUp. A test
 * fills the prompt, may pick an aspect ratio by its label, clicks generate, then waits with
 * Lite.await until the download button is shown. reopen rewrites one value in the stored ai_lite
 * config and builds the screen again, so a test can change the key, URL or ad unit before the
 * screen reads them.
 */
package com.miui.lite;

import static com.miui.lite.Lite.await;
import static com.miui.lite.Lite.field;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.AiService;

@RunWith(RobolectricTestRunner.class)
public class GenerateImageActivityTest {

    /**
     * Screen under test, built in setUp and built again by reopen.
     */
    private GenerateImageActivity screen;

    @Before
    public void setUp() throws Exception {
        Lite.setUp(null);
        screen = Robolectric.buildActivity(GenerateImageActivity.class).setup().get();
    }

    @Test
    public void promptThroughTheRewardAdShowsTheGeneratedPicture() throws Exception {
        ((EditText) field(screen, "promptInput")).setText("a red fox in the snow");
        ArrayList<View> ratio = new ArrayList<>();
        // Finds the ratio button by its visible label and clicks the first match.
        screen.getWindow().getDecorView().findViewsWithText(ratio, "16:9", View.FIND_VIEWS_WITH_TEXT);
        ratio.get(0).performClick();
        ((View) field(screen, "generateButton")).performClick();

        View download = field(screen, "downloadButton");
        // The download button only shows once the picture has arrived, so polling it covers the
        // background request.
        await(() -> download.getVisibility() == View.VISIBLE);
        Bitmap picture = ((BitmapDrawable) ((ImageView) field(screen, "resultImage")).getDrawable()).getBitmap();
        assertEquals(512, picture.getWidth());
        // 16:9 at a width of 512 gives 512 * 9 / 16 = 288.
        assertEquals(288, picture.getHeight());
    }

    /** Opens the screen again, with one value of the config changed. */
    private void reopen(Intent intent, String section, String key, String value) throws Exception {
        // setUp rewrites a fresh config and clears the cached one first, so only this one change
        // differs from the default.
        Context app = Lite.setUp(null);
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        JSONObject config = new JSONObject(prefs.getString("ai_lite", null));
        // The section must already exist in the config, or getJSONObject throws JSONException.
        config.getJSONObject(section).put(key, value);
        prefs.edit().putString("ai_lite", config.toString()).commit();
        screen = Robolectric.buildActivity(GenerateImageActivity.class, intent).setup().get();
    }

    @Test
    public void keyAndUrlFromTheIntentGoTogether() throws Exception {
        // Base URL of the local AI server, on the port it was started on.
        String url = "http://127.0.0.1:" + Lite.ai.getAddress().getPort();
        // The intent carries the key the server accepts together with its URL, while the
        // configured image key is wrong, so the picture arrives only when the intent's key and URL
        // are used as a pair.
        reopen(new Intent().putExtra("api_key", AiService.IMAGE_KEY).putExtra("api_url", url),
                "ai_image", "api_key", "key-of-the-configured-host");
        ((EditText) field(screen, "promptInput")).setText("a red fox in the snow");
        ((View) field(screen, "generateButton")).performClick();

        View download = field(screen, "downloadButton");
        await(() -> download.getVisibility() == View.VISIBLE);
    }

    @Test
    public void retryWithoutAnAdUnitStillAsksForTheAd() throws Exception {
        // An empty reward_ad_unit leaves no ad to show.
        reopen(null, "settings", "reward_ad_unit", "");
        ((EditText) field(screen, "promptInput")).setText("a red fox in the snow");
        ((View) field(screen, "generateButton")).performClick();
        TextView status = field(screen, "statusMessage");
        assertEquals("Ad not available. Please try again.", status.getText().toString());

        ((View) field(screen, "retryButton")).performClick();
        // Retry asks for the ad again and ends with the same message.
        assertEquals("Ad not available. Please try again.", status.getText().toString());
    }

    @Test
    public void emptyPromptIsRefused() {
        ((View) field(screen, "generateButton")).performClick();
        // An empty prompt is refused by a toast before any work starts.
        assertEquals("Please enter a prompt", ShadowToast.getTextOfLatestToast());
        // The progress indicator stays hidden.
        assertEquals(View.GONE, ((View) field(screen, "generateProgress")).getVisibility());
    }
}
