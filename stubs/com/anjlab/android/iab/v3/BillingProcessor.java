// Stand-in for anjlab Android In-App Billing v3 2.x (not served here): it answers unpaid. Nothing is purchased
// or subscribed, and a purchase or subscription ends in onBillingError with "billing unavailable". Only a test
// may set an id paid, by filling the package-private set below from the tests.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Product ids owned; empty outside tests. */
    static final Set<String> paid = new HashSet<>();

    private final IBillingHandler handler;
    private boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        initialized = true;
        post(() -> {
            if (handler != null) handler.onBillingInitialized();
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSubscribed(String productId) {
        return paid.contains(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return purchase(activity, productId);
    }

    public boolean purchase(Activity activity, String productId) {
        boolean owned = paid.contains(productId);
        post(() -> {
            if (handler == null) return;
            if (owned) handler.onProductPurchased(productId, new PurchaseInfo());
            else handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, new IllegalStateException("Billing unavailable"));
        });
        return owned;
    }

    private static void post(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
