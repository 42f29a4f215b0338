// Stand-in for the anjlab Android In-App Billing library (not served here). There is no Play store
// to buy from: it answers unpaid. Nothing is purchased or subscribed, and every purchase or
// subscription ends in a billing error (Play's "billing unavailable") on the main looper.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
    /** Play Billing's BILLING_UNAVAILABLE response code. */
    private static final int BILLING_UNAVAILABLE = 3;
    private final IBillingHandler handler;
    private boolean initialized;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(handler::onBillingInitialized);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean subscribe(Activity activity, String productId) {
        return fail(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        return fail(productId);
    }

    public boolean isSubscribed(String productId) {
        return false;
    }

    private boolean fail(String productId) {
        new Handler(Looper.getMainLooper()).post(() -> handler.onBillingError(BILLING_UNAVAILABLE,
                new IllegalStateException("Billing unavailable: " + productId + " cannot be bought here")));
        return true;
    }
}
