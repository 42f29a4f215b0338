/*
 * Drives the sticker pack detail screen against a local HTTP sticker store, started before each
 * test and stopped after it. The hint view is both the status label and the action. Tapping it
 * starts a download whose progress shows as a percentage; when the download ends, the hint becomes
 * an apply action. Apply stores the pack's name and returns the pack to the caller. Background
 * downloads are awaited by polling with real sleeps while idling the main looper, since their
 * callbacks are posted there.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.google.gson.Gson;
import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDownloader;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerManager;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.aurona.lib.util.PreferenceUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StickerStore;

@RunWith(RobolectricTestRunner.class)
public class StickerMaterialDetailActivityTest {

    private HttpServer store;

    @Before
    public void startStore() throws Exception {
        // A fresh server for each test, on the fixed port that the sticker URLs point at.
        store = StickerStore.start(StickerStore.PORT);
    }

    @After
    public void stopStore() {
        // Stops with no delay so the port is free for the next test's start.
        store.stop(0);
    }

    /**
     * Puts either a pack id string or a whole StickerGroup under the given key; any value that is
     * not a String is cast to StickerGroup. for_result is set every time, and the apply test reads
     * the returned pack under that same key.
     */
    private static Intent detail(String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerMaterialDetailActivity.class);
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else {
            intent.putExtra(key, (StickerGroup) value);
        }
        return intent.putExtra("for_result", true);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all, idling the main looper each
        // round so posted callbacks run. The final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_hint)).getText().toString();
    }

    @Test
    public void newPackDownloadsWithProgressThenOffersApply() throws Exception {
        Activity activity = Robolectric.buildActivity(StickerMaterialDetailActivity.class,
                detail("sticker_id", "stars")).setup().get();
        // The id stars is looked up to a group whose display name is Stars.
        assertEquals("Stars", ((TextView) activity.findViewById(R.id.tv_sticker_g_name)).getText().toString());
        assertEquals(activity.getString(R.string.material_free), hint(activity));

        activity.findViewById(R.id.tv_hint).performClick();
        ProgressBar progress = activity.findViewById(R.id.material_progress);
        // First waits for a percentage hint, which proves progress was shown, then for the apply
        // label.
        waitFor(() -> hint(activity).endsWith("%"));
        waitFor(() -> activity.getString(R.string.material_apply).equals(hint(activity)));
        assertEquals(100, progress.getProgress());
        // The downloaded state is checked through a new downloader instance, not through the
        // activity.
        assertTrue(new StickerDownloader(activity).isDownloaded(StickerManager.getInstance().getStickerGroup("stars")));
    }

    @Test
    public void applyStoresThePackAndReturnsIt() throws Exception {
        StickerGroup hearts = StickerManager.getInstance().getStickerGroup("hearts");
        boolean[] done = new boolean[1];
        // Downloads the pack before the screen opens, so the screen starts in the apply state; the
        // listener only flags completion.
        new StickerDownloader(RuntimeEnvironment.getApplication()).download(
                RuntimeEnvironment.getApplication(), hearts, new StickerDownloader.DownloadListener() {
                    public void onProgress(int current, int max) {
                    }

                    public void onComplete() {
                        done[0] = true;
                    }

                    public void onError() {
                    }
                });
        waitFor(() -> done[0]);

        Activity activity = Robolectric.buildActivity(StickerMaterialDetailActivity.class,
                detail("sticker", hearts)).setup().get();
        assertEquals(activity.getString(R.string.material_apply), hint(activity));
        activity.findViewById(R.id.tv_hint).performClick();
        assertTrue(activity.isFinishing());
        // Applying must finish the screen with result code 1640 and the pack in the for_result
        // extra.
        assertEquals(1640, shadowOf(activity).getResultCode());
        StickerGroup returned = (StickerGroup) shadowOf(activity).getResultIntent().getSerializableExtra("for_result");
        assertEquals("Hearts", returned.getName());
        // Applying also writes the pack's name under key_smd_apply in the sp_smd preferences file.
        assertEquals("Hearts", PreferenceUtil.get(activity, "sp_smd", "key_smd_apply"));
    }

    @Test
    public void failedDownloadShowsDataErrorAndAllowsRetry() throws Exception {
        // A pack parsed from JSON whose URLs point at /lost paths on the local store, which makes
        // its download end in the error state.
        StickerGroup unreachable = new Gson().fromJson("{\"name\":\"Lost\",\"banner\":\"http://127.0.0.1:"
                + StickerStore.PORT + "/lost/banner.png\",\"thumbs\":\"http://127.0.0.1:"
                + StickerStore.PORT + "/lost/none\",\"sticker_number\":3}", StickerGroup.class);
        Activity activity = Robolectric.buildActivity(StickerMaterialDetailActivity.class,
                detail("sticker", unreachable)).setup().get();
        activity.findViewById(R.id.tv_hint).performClick();
        waitFor(() -> activity.getString(R.string.data_error).equals(hint(activity)));
        // After the error the hint stays clickable, so the download can be started again.
        assertTrue(activity.findViewById(R.id.tv_hint).isClickable());
    }
}
