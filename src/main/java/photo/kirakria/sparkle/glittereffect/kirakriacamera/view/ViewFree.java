/*
 * A frame shown only to users who have not removed ads, decided once in the attribute constructor
 * from AppConfig; the plain constructor keeps the default visibility.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.adx.commons.AppConfig;

public class ViewFree extends FrameLayout {
    public ViewFree(Context context) {
        super(context);
    }

    public ViewFree(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppConfig.getInstance(context).isRemoveAds()) {
            setVisibility(GONE);
        } else {
            // Set explicitly, so it overrides any visibility given in the layout for users who
            // have not paid.
            setVisibility(VISIBLE);
        }
    }
}
