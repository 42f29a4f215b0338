/*
 * Runs one subscription purchase for a product id taken from the launching URI and, once the
 * subscription is confirmed, turns ads off in AppConfig. BillingProcessor callbacks report the
 * outcome through success or error, and onResume closes the screen once an outcome has been shown.
 */
package com.facebook.adx.webview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.facebook.adx.commons.AppConfig;
import com.onesignal.OneSignal;

public class Billing extends Activity implements BillingProcessor.IBillingHandler {
    BillingProcessor bp;
    private boolean isShowBilling = false;
    private String product_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bp = new BillingProcessor(this, AppConfig.getInstance(this).getIapBase64(), this);
        bp.initialize();
        // The product id follows ".billing/" in the launching URI
        String[] iap_id = getIntent().getData().toString().split(".billing/");
        if (iap_id.length > 1 && !iap_id[1].isEmpty()) {
            product_id = iap_id[1];
            bp.subscribe(this, iap_id[1]);
        } else {
            finish();
        }
    }

    private void success() {
        isShowBilling = true;
        AppConfig appConfig = AppConfig.getInstance(this);
        appConfig.setRemoveAds(true);
        Toast.makeText(this, "Payment is successful, welcome to our membership program.", Toast.LENGTH_SHORT).show();
        finish();
        OneSignal.deleteTag("billing_error");
    }

    private void error() {
        isShowBilling = true;
        Toast.makeText(this, "Something went wrong during processing, please try again!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a success or error toast, returning to this activity closes it.
        if (isShowBilling) {
            finish();
        }
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // Success needs the purchased id to match the requested one and the processor to report
        // the subscription as active; any mismatch shows the error toast.
        if (product_id != null && product_id.equals(productId) && bp.isSubscribed(product_id)) {
            success();
        } else {
            error();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // A restored history ends in success only if the requested product is already subscribed,
        // and otherwise nothing is shown.
        if (product_id != null && bp.isSubscribed(product_id)) {
            success();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        error();
    }
}
