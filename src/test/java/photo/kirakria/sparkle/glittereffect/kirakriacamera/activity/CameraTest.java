/*
 * End-to-end tests of capturing, picking, previewing, saving and sharing pictures and videos.
 * `capture` taps the mode and capture buttons, takes the camera request off the activity, and
 * either writes a picture into the file behind the request's output uri or not. It then delivers
 * the result and returns whatever screen the camera opened in response. Later screens are built
 * from the intents the earlier ones started, so each test follows the app's own hand-offs.
 * Pictures supplies the 48x36 test images, maps FileProvider uris back to files, and blocks DCIM
 * to make saves fail.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.aurona.lib.util.PreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets a freshly set-up
     * camera activity.
     */
    private StarLightCameraActivity camera = Robolectric.buildActivity(StarLightCameraActivity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its root folders statically. Clearing the cache makes uris resolve
        // against this test's own sandbox directories.
        Pictures.forgetFileProviderRoots();
    }

    /** Taps capture; the camera app answers with a picture (or video) in the file asked for, or cancels. */
    private Intent capture(boolean video, boolean taken) throws Exception {
        camera.findViewById(video ? R.id.btn_mode_video : R.id.btn_mode_photo).performClick();
        camera.findViewById(R.id.btn_capture).performClick();
        // `asked` also drops the plain started intent, so the next started activity read later is
        // the app's reaction to the result, not the camera request itself.
        IntentForResult request = Pictures.asked(camera);
        assertEquals(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // EXTRA_OUTPUT is a content uri from the app's FileProvider. `fileOf` turns it back into
        // the cache file the app will read.
        File output = Pictures.fileOf(request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        if (taken) {
            // This writes the 48x36 PNG where a camera app would have put its output. A cancelled
            // capture leaves the file unwritten.
            Pictures.write(output, true);
        }
        // `receiveResult` delivers the result to the activity's onActivityResult with the same
        // request intent, as the system would.
        shadowOf(camera).receiveResult(request.intent, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void photoIsPreviewedSavedAndShared() throws Exception {
        Intent toPreview = capture(false, true);
        assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        // 48 is the width `Pictures.write` gives every test picture, so the preview shows the
        // captured bitmap at its own size.
        assertEquals(48, Pictures.shown(preview.findViewById(R.id.iv_photo)).getWidth());

        preview.findViewById(R.id.btn_share).performClick();
        Intent toShare = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        assertEquals(48, Pictures.shown(share.findViewById(R.id.iv_share_bmp_preview)).getWidth());

        preview.findViewById(R.id.btn_save).performClick();
        // The save toast reads "Saved: " followed by the path, so cutting that prefix off gives
        // the file to check.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved: ".length()));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void videoIsPreviewedAndShared() throws Exception {
        Intent toPreview = capture(true, true);
        assertEquals(VideoPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.btn_share).performClick();
        Intent sheet = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // After one video share, the share counter in the "star_light" preferences reads "1".
        assertEquals("1", PreferencesUtil.get(preview, "star_light", "star_light_share_into_num"));
    }

    @Test
    public void galleryPickIsShownAndShared() throws Exception {
        CameraPhotoSelectorActivity selector = Robolectric.buildActivity(CameraPhotoSelectorActivity.class).setup().get();
        selector.findViewById(R.id.btn_pick).performClick();
        IntentForResult request = Pictures.asked(selector);
        Uri picked = Pictures.gallery("picked.png", true);
        // The picked picture comes back as a file uri in the result's data, as a gallery app would
        // return it.
        shadowOf(selector).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent toItem = shadowOf(selector).getNextStartedActivity();
        assertEquals(StarLighPicVideoActivity.class.getName(), toItem.getComponent().getClassName());

        StarLighPicVideoActivity item = Robolectric.buildActivity(StarLighPicVideoActivity.class, toItem).setup().get();
        assertEquals(48, Pictures.shown(item.findViewById(R.id.iv_photo)).getWidth());
        item.findViewById(R.id.btn_share).performClick();
        Intent toShare = shadowOf(item).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        // The share screen receives the picked uri's string unchanged under "keyShareBmp".
        assertEquals(picked.toString(), toShare.getStringExtra("keyShareBmp"));
    }

    @Test
    public void pickedVideoGoesToTheShareSheet() throws Exception {
        // A tiny file named clip.mp4 under the cache's gallery folder is opened directly by file
        // uri. Sharing it goes to VideoShareActivity instead of ShareActivity.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24});
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StarLighPicVideoActivity.class).setData(Uri.fromFile(video));
        StarLighPicVideoActivity item = Robolectric.buildActivity(StarLighPicVideoActivity.class, open).setup().get();
        item.findViewById(R.id.btn_share).performClick();
        Intent toShare = shadowOf(item).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), toShare.getComponent().getClassName());
        VideoShareActivity share = Robolectric.buildActivity(VideoShareActivity.class, toShare).setup().get();
        // On setup, VideoShareActivity opens the chooser itself and finishes.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        assertTrue(share.isFinishing());
    }

    @Test
    public void cancelledCaptureOrPickOpensNothing() throws Exception {
        // A cancelled camera result opens no screen, and a cancelled pick opens nothing and leaves
        // the selector open.
        assertNull(capture(false, false));
        CameraPhotoSelectorActivity selector = Robolectric.buildActivity(CameraPhotoSelectorActivity.class).setup().get();
        selector.findViewById(R.id.btn_pick).performClick();
        IntentForResult request = Pictures.asked(selector);
        shadowOf(selector).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(selector).getNextStartedActivity());
        assertFalse(selector.isFinishing());
    }

    @Test
    public void failedSaveKeepsThePreview() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, capture(false, true)).setup().get();
        // DCIM is blocked only after capture and preview have been set up, so only the save fails.
        // It shows a "Save failed" toast and the preview stays open.
        Pictures.blockDcim();
        preview.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Save failed"));
        assertFalse(preview.isFinishing());
    }
}
