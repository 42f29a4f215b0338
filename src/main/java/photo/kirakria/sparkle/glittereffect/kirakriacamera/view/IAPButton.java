/*
 * A button that starts a yearly subscription purchase when tapped. Each click registers a purchase
 * listener with the shared IapHelper and then requests the subscription for the hosting Activity.
 * On success the listener records the purchase through AppConfig's remove-ads setter, thanks the
 * user and finishes the Activity. On a billing error it shows a retry toast. Only the attribute
 * constructor sets the click handler.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.iap.IapHelper;
import com.facebook.adx.iap.OnPurchasedListener;

public class IAPButton extends Button {
    public IAPButton(Context context) {
        super(context);
    }

    public IAPButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IapHelper purchaseHelper = IapHelper.getInstance(getContext());
                purchaseHelper.addOnBillingListener(new OnPurchasedListener() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        AppConfig.getInstance(context).setRemoveAds(true);
                        Toast.makeText(context, "Thank you for supporting Kirakira+", Toast.LENGTH_SHORT).show();
                        // The screen is finished only when the button's context is an Activity;
                        // any other context just gets the toast.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        Toast.makeText(context,
                                "Could not perform request, please try again!",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // The listener is added before this request so it is in place when the purchase
                // flow reports back; the cast means the button must be inflated inside an
                // Activity.
                purchaseHelper.onSubscription((Activity) context, "com.example.kirakira.yearly");
            }
        });
    }
}
