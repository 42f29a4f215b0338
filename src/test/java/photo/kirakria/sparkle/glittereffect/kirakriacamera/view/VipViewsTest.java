/*
 * Robolectric tests of the views that switch on the remove-ads flag in AppConfig, of the upsell
 * views that start BillingActivity, and of the frame timing of ImageViewAnimation. Each test
 * builds its own Activity and empty attribute set and constructs the views directly, reading them
 * without any layout pass. The flag test depends on order: views built before setRemoveAds(true)
 * show the free state, and those built after it show the paid state.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.ui.ImageViewAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.activity.BillingActivity;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.utils.FrameLayoutFree;

@RunWith(RobolectricTestRunner.class)
public class VipViewsTest {

    @Test
    public void vipFlagHidesViewFreeAndShowsViewVip() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // Visibility is read straight after the constructor with no looper idling, so each view is
        // expected to set it while being built.
        assertEquals(View.VISIBLE, new ViewFree(activity, attrs).getVisibility());
        assertEquals(View.GONE, new ViewVip(activity, attrs).getVisibility());
        // Only views built after this call are checked for the new state; the two views built
        // above are not read again.
        AppConfig.getInstance(activity).setRemoveAds(true);
        assertEquals(View.GONE, new ViewFree(activity, attrs).getVisibility());
        assertEquals(View.VISIBLE, new ViewVip(activity, attrs).getVisibility());
        assertEquals(View.GONE, new FrameLayoutFree(activity, attrs).getVisibility());
        assertEquals(View.GONE, new FrameFree(activity, attrs).getVisibility());
        assertEquals(View.GONE, new LinearLayoutPlus(activity, attrs).getVisibility());
    }

    @Test
    public void upsellViewsOpenBillingForAFreeUser() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // No flag is set in this test, so the user is free and a click is expected to start
        // BillingActivity.
        new FrameFree(activity, attrs).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the second
        // click sees only that click's start.
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        new LinearLayoutPlus(activity, attrs).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageAnimationPausesAfterEachPassAndStopsAtItsRepeat() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageViewAnimation view = new ImageViewAnimation(activity, Robolectric.buildAttributeSet().build());
        Bitmap a = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Three separate 1x1 bitmaps, so assertSame can tell which frame is being shown.
        view.addImages(a, b, c);
        view.setInterval(1000);
        view.setDelay(500);
        view.setRepeat(2);
        // With these values a pass of b, c and a takes 3000 ms and the delay adds 500 ms, so the
        // 3500 ms mark falls on b, the first frame of the second pass.
        view.launchAnimation();
        // b, c, then the first pass ends on a and pauses for the delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertSame(b, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // the second pass ends on a, and the animation stays there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertSame(a, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
