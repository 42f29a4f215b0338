/*
 * The inverse of ViewFree: a frame visible only once ads are removed and hidden otherwise, decided
 * once at inflation from AppConfig.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.adx.commons.AppConfig;

public class ViewVip extends FrameLayout {
    public ViewVip(Context context) {
        super(context);
    }

    public ViewVip(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppConfig.getInstance(context).isRemoveAds()) {
            setVisibility(VISIBLE);
        } else {
            // Overrides any visibility set in the layout, so VIP-only content stays hidden until
            // the flag is set and the view is built again.
            setVisibility(GONE);
        }
    }
}
