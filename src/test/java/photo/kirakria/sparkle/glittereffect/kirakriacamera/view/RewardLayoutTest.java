/*
 * Robolectric tests of how RewardLayout's visibility follows the number of layouts built and the
 * counters and timestamps kept in AppConfig. Each layout comes from inflate(), which builds one
 * with the shared tag attribute and then drains the main looper, so whatever the constructor
 * posted has run before visibility is read. The first test counts builds up to the one that shows
 * the offer and then clicks it; the second writes the stored values directly to find the edges of
 * the delay and timeout windows.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.adx.commons.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardLayoutTest {
    /**
     * Milliseconds in one minute, so the offsets below read as minutes before now; for example 71
     * * MINUTE is 4,260,000 ms.
     */
    private static final long MINUTE = 60 * 1000;
    private AppCompatActivity activity;
    private AttributeSet attrs;
    private AppConfig config;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, "reward-unit").build();
        config = AppConfig.getInstance(activity);
    }

    private RewardLayout inflate() {
        RewardLayout layout = new RewardLayout(activity, attrs);
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    @Test
    public void afterFiveInflationsTheRewardedAdUnlocksVip() {
        // With nothing stored yet, six layouts in a row are expected to stay hidden, and the
        // seventh is the first one expected to show.
        for (int i = 0; i < 6; i++) assertEquals(View.GONE, inflate().getVisibility());
        RewardLayout layout = inflate();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.performClick());
        // Drains whatever the click posted to the main looper before the stored reward is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, layout.getVisibility());
        assertTrue(config.getBoolean("reward_vip", false));
        assertTrue(config.getLong("reward_date", 0) > 0);
    }

    @Test
    public void rewardWindowHidesTheOfferUntilDelayAndTimeoutPass() {
        // Writes reward_main and the timestamps directly, so each step below tests a single time
        // window.
        config.putInteger("reward_main", 6);
        long now = System.currentTimeMillis();
        // 71 minutes since reward_date_delay keeps the offer hidden, and 73 minutes below is past
        // the delay, so that window ends between the two.
        config.putLong("reward_date_delay", now - 71 * MINUTE);
        assertEquals(View.GONE, inflate().getVisibility());

        config.putLong("reward_date_delay", now - 73 * MINUTE);
        config.setRewardVip(true);
        // Once the delay has passed, a reward granted 23 minutes ago still hides the offer, while
        // one granted 25 minutes ago shows it.
        config.setRewardDate(now - 23 * MINUTE);
        assertEquals(View.GONE, inflate().getVisibility());

        config.setRewardDate(now - 25 * MINUTE);
        RewardLayout layout = inflate();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.hasOnClickListeners());
        // Showing the offer again is expected to clear reward_date, which is read back here as not
        // above the fallback 0.
        assertFalse(config.getLong("reward_date", 0) > 0);
    }
}
