/*
 * Keeps the app's remove-ads setting in step with the purchase history. Purchase history is the
 * only callback with any code; the SKU-list and purchase-completed callbacks are left empty.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.iap.OnPurchasedListener;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.List;

class PurchaseListener implements OnPurchasedListener {

  private final StarLightApplication app;

  PurchaseListener(StarLightApplication app) {
    this.app = app;
  }
  @Override public void onSkuListResponse(HashMap<String, SkuDetails> responseItems) {
  }

  @Override  public void onPurchasehistoryResponse(List<Purchase> inAppItems, List<Purchase> subscriptionItems) {
    // Starts false so that a history with no matching item, including an empty list, ends with ad
    // removal switched off.
    Boolean isPremium = false;
    for (Purchase item: inAppItems){
      // Only in-app items whose SKU equals this exact string count; each match also tags the user
      // as VIP in OneSignal.
      if(item.getSku().equals("com.brmobile.kirakira.yearly")){
        AppConfig.getInstance(app.getApplicationContext()).setRemoveAds(true);
        isPremium = true;
        OneSignal.sendTag("user_type","VIP");
      }
    }
    // Checked only after the whole loop, so one match anywhere in the list keeps ads removed.
    if(!isPremium)
      AppConfig.getInstance(app.getApplicationContext()).setRemoveAds(false);
  }

  @Override public void onPurchaseCompleted(BillingResult billingResult, Purchase purchaseItem) {
  }
}
