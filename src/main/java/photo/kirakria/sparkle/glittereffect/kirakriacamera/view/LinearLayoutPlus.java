/*
 * A layout that serves as an upgrade entry point. When ads are not removed, tapping it opens the
 * billing screen; when they are, it hides itself.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.adx.commons.AppConfig;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.activity.BillingActivity;

public class LinearLayoutPlus extends LinearLayout {
    public LinearLayoutPlus(Context context) {
        super(context);
    }

    public LinearLayoutPlus(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (AppConfig.getInstance(context).isRemoveAds()) {
            setVisibility(GONE);
        } else {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is checked again on each tap because the user may have paid after
                    // the view was built; in that case the view hides itself and says so instead
                    // of reopening billing.
                    if (AppConfig.getInstance(context).isRemoveAds()) {
                        setVisibility(GONE);
                        Toast.makeText(context, "You have already paid!", Toast.LENGTH_SHORT).show();
                    } else {
                        // A plain startActivity with no request code, so no purchase result comes
                        // back to this view.
                        context.startActivity(new Intent(context, BillingActivity.class));
                    }
                }
            });
        }
    }
}
