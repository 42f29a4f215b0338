/*
 * A frame layout that hides itself when the stored AppConfig reports ads removed; only the
 * attribute constructor, used when inflating from XML, makes that check.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.adx.commons.AppConfig;

public class FrameLayoutFree extends FrameLayout {
    public FrameLayoutFree(@NonNull Context context) {
        super(context);
    }

    public FrameLayoutFree(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The check runs once at construction, so a purchase made later does not hide a view that
        // is already built.
        if (AppConfig.getInstance(context).isRemoveAds()) {
            setVisibility(GONE);
        }
    }
}
