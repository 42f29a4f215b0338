/*
 * A shimmering frame for users who have not removed ads: it stays visible, opens the billing
 * screen when tapped and plays a short shimmer animation. Once ads are removed it is hidden and
 * gets no click handler and no shimmer. The choice is made once, in the attribute constructor.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.adx.commons.AppConfig;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.activity.BillingActivity;

public class FrameFree extends ShimmerFrameLayout {

    public FrameFree(Context context) {
        super(context);
    }

    public FrameFree(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppConfig.getInstance(getContext()).isRemoveAds()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getContext() must be an Activity, since it is cast for the billing launch.
                    BillingActivity.launch((Activity) getContext());
                }
            });
            Shimmer.AlphaHighlightBuilder shimmer = new Shimmer.AlphaHighlightBuilder();
            shimmer.setDuration(700);
            // Base alpha 0.8 keeps the content mostly opaque between highlight passes.
            shimmer.setBaseAlpha(0.8f);
            shimmer.setAutoStart(true);
            // Passes of 700 ms, repeated 10 times with 300 ms between them, so the animation ends
            // on its own rather than looping.
            shimmer.setRepeatCount(10);
            shimmer.setRepeatDelay(300);
            shimmer.setDropoff(1f);
            setShimmer(shimmer.build());
        }
    }
}
