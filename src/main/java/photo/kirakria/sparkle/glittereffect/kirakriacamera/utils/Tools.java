/*
 * Two prompts for paid features, each throttled through values stored in AppConfig.
 * showFirstBilling opens the billing screen only when the billing service is available and ads are
 * not removed, and at most once per ten minutes. showHelpPremium shows its toast once, then stores
 * a flag so later calls do nothing.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.inapp.RxInApps;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.activity.BillingActivity;

public class Tools {

    public static void showFirstBilling(Context context) {
        if (!RxInApps.isIabServiceAvailable(context)) {
            LogUtils.log("#No Billing service or account: ERROR CODE: 3");
        } else {
            AppConfig config = AppConfig.getInstance(context);
            if (!config.isRemoveAds()) {
                long time = config.getLong("show_billing", 0);
                // 10 * 60 * 1000 is ten minutes in milliseconds; with the default stored value of
                // 0 the difference is the whole clock, so the first call always passes.
                if ((System.currentTimeMillis() - time) > 10 * 60 * 1000) {
                    // The timestamp is written before the launch, so a second call within ten
                    // minutes does nothing even if the launch throws; the context must be an
                    // Activity because of the cast, and 1 is the request code.
                    config.putLong("show_billing", System.currentTimeMillis());
                    ((Activity) context).startActivityForResult(
                            new Intent(context, BillingActivity.class),
                            1);
                }
            }
        }
    }

    public static void showHelpPremium(Context context) {
        boolean show = AppConfig.getInstance(context).getBoolean("show_help");
        if (!show) {
            AppConfig.getInstance(context).putBoolean("show_help", true);
            Toast.makeText(context, "VIP members can record videos over 10 seconds", Toast.LENGTH_SHORT).show();
        }
    }
}
