/*
 * Tests the picture share screen. It covers the Instagram, Facebook and chooser sends, the
 * back-to-home flags, enlarging the thumbnail, closing when there is no picture, and the rate
 * prompt driven by a counter in the "star_light" preferences. `visit` builds a ShareActivity with
 * an optional picture uri and idles 1 s, so delayed work such as the prompt has run. The prompt
 * test traces the counter: 1 after the first visit, 0 when the dialog shows on the second, and 100
 * once answered, after which no new dialog appears.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.aurona.lib.io.BitmapIO;
import org.aurona.lib.util.PreferencesUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.rate.RateDialog;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.rate.RateDialogLauncher;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots statically. Clearing them lets shared content uris map to
        // this test's cache folder.
        Pictures.forgetFileProviderRoots();
    }

    private ShareActivity visit(Uri picture) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
        if (picture != null) {
            open.putExtra("keyShareBmp", picture.toString());
        }
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        // One second of looper time lets the delayed rate prompt appear before the caller checks
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return share;
    }

    private String rateCount() {
        return PreferencesUtil.get(RuntimeEnvironment.getApplication(), "star_light", "star_light_share_into_num");
    }

    @Test
    public void pictureIsSentEachWayAndHomeReturns() throws Exception {
        ShareActivity share = visit(Pictures.gallery("share.png", true));
        // The arrays run in parallel. A null target marks the "more" button, whose intent is a
        // chooser. Its inner send intent is unwrapped and has no package set.
        String[] targets = {"com.instagram.android", "com.facebook.katana", null};
        int[] buttons = {R.id.btn_share_instagram, R.id.btn_share_facebook, R.id.btn_share_more};
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            if (targets[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(targets[i], sent.getPackage());
            assertEquals("image/jpeg", sent.getType());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // Every sent stream is a content uri whose file under the cache, found through
            // `fileOf`, has been written and is non-empty.
            assertTrue(Pictures.fileOf(stream).length() > 0);
        }
        share.findViewById(R.id.btn_back_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with FLAG_ACTIVITY_CLEAR_TOP and the share screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());
    }

    @Test
    public void thumbnailEnlargesAndShrinks() throws Exception {
        ShareActivity share = visit(Pictures.gallery("share.png", true));
        share.findViewById(R.id.iv_share_bmp_preview).performClick();
        assertEquals(View.VISIBLE, share.findViewById(R.id.iv_share_big_bmp_preview).getVisibility());
        // Tapping the mask view hides the enlarged preview, making it INVISIBLE rather than GONE.
        share.findViewById(R.id.touch_event_mask_view).performClick();
        assertEquals(View.INVISIBLE, share.findViewById(R.id.iv_share_big_bmp_preview).getVisibility());
    }

    @Test
    public void noPictureClosesWithTheMessage() {
        // Storing null under "camera_ori_img" leaves no picture held there either. The visit with
        // no extra therefore has nothing to show, and the screen toasts the error and finishes.
        BitmapIO.saveBitmap("camera_ori_img", null);
        ShareActivity share = visit(null);
        assertEquals(share.getString(R.string.tips_share_error), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void promptOnSecondVisitStoresTheAnswerAndNeverShowsAgain() throws Exception {
        Uri picture = Pictures.gallery("share.png", true);
        visit(picture);
        // The first visit only counts up to "1". The second shows the RateDialog and resets the
        // count to "0".
        assertEquals("1", rateCount());
        ShareActivity second = visit(picture);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertEquals("0", rateCount());

        dialog.findViewById(R.id.iv_star_5).performClick();
        // Five stars reveal the rate button. Tapping it opens the store page, dismisses the dialog
        // and sets the count to "100".
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_rate).getVisibility());
        dialog.findViewById(R.id.iv_rate).performClick();
        Intent store = shadowOf(second).getNextStartedActivity();
        assertEquals("market://details?id=" + second.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        assertEquals("100", rateCount());

        visit(picture);
        visit(picture);
        // With the count at "100", two further visits show no new dialog, so the latest dialog is
        // still the one answered above.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fewerStarsSendFeedbackMail() throws Exception {
        ShareActivity share = visit(Pictures.gallery("share.png", true));
        // The launcher shows the dialog directly, without waiting for the visit count.
        new RateDialogLauncher().show(share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_star_1).performClick();
        // One star hides the rate button. Feedback then sends a mailto SENDTO with a subject and
        // still stores "100", so the prompt counts as answered this way too.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_rate).getVisibility());
        dialog.findViewById(R.id.iv_feedback).performClick();
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("100", rateCount());
    }
}
