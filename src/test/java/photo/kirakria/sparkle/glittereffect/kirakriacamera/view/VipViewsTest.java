package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.commons.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.activity.BillingActivity;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.utils.FrameLayoutFree;

@RunWith(RobolectricTestRunner.class)
public class VipViewsTest {

    @Test
    public void vipFlagHidesViewFreeAndShowsViewVip() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        assertEquals(View.VISIBLE, new ViewFree(activity, attrs).getVisibility());
        assertEquals(View.GONE, new ViewVip(activity, attrs).getVisibility());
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
        new FrameFree(activity, attrs).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        new LinearLayoutPlus(activity, attrs).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
