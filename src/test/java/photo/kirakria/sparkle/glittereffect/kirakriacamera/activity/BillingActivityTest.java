/*
 * Tests the upsell screen on a first visit. It stores an intro ad config in the package-named
 * shared preferences, taps subscribe, and under Robolectric that ends with an error toast and ads
 * still on. Closing the screen then lets the intro ad show before HomeActivity is started and the
 * screen finishes.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.facebook.adx.commons.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Test
    public void firstVisitShowsTheIntroAdThenHomeAndSubscribingEndsUnpaid() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // `commit()` writes synchronously, so the config is in place before the activity is built
        // and reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("ad_intro", "{\"id\":\"ca-app-pub-0000000000000000/1\"}").commit();
        BillingActivity upsell = Robolectric.buildActivity(BillingActivity.class).setup().get();
        Button button = upsell.findViewById(R.id.adsense_load);
        assertEquals("CONTINUE", button.getText().toString());

        button.performClick();
        // Idling runs the work posted by the subscribe tap, and that is when the failure toast
        // appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong, please try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getInstance(upsell).isRemoveAds());

        upsell.findViewById(R.id.adsense_close).performClick();
        // Right after close, nothing has been started yet. The home screen is started only once
        // the looper runs the posted work, so HomeActivity comes only after that idle.
        assertNull(shadowOf(upsell).getNextStartedActivity()); // the ad is showing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(upsell).getNextStartedActivity().getComponent().getClassName());
        assertTrue(upsell.isFinishing());
        assertFalse(AppConfig.getInstance(upsell).isRemoveAds());
    }
}
