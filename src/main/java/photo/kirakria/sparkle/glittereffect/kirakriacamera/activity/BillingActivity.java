/*
 * Shows a screen offering the "yearly_new" subscription, with HomeActivity as the next screen,
 * sometimes reached through an interstitial ad. onCreate starts the billing processor and reads
 * the stored "first_time" flag. If the flag is set, buttonReadyMain wires the buttons at once. If
 * not, an "intro" interstitial loads, and buttonReady wires the buttons when it loads or fails.
 * The screen leaves through goMain when an ad closes, a purchase succeeds, a subscription is
 * restored, a close button is tapped without a loaded ad, or onResume runs once the screen is
 * ready.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.facebook.adx.ads.BaseAdListener;
import com.facebook.adx.ads.Interstitial;
import com.facebook.adx.commons.AppConfig;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;

public class BillingActivity extends Activity implements BillingProcessor.IBillingHandler {
    private Interstitial interstitialAd;
    private ImageView close;
    private Button continueButton;
    private boolean isBuy = false;
    /**
     * Set once buttonReady has run. From then on, every onResume leaves the screen, either by
     * showing the ad or by going to HomeActivity.
     */
    private boolean ready = false;
    /**
     * Set just before each subscribe call, so onBillingError shows its toast only for errors that
     * follow a payment attempt.
     */
    private boolean startPay = false;
    /**
     * Holds the value read in onCreate. The click handlers store true in AppConfig, but this field
     * keeps the value it had at creation.
     */
    private boolean first_time = false;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, BillingActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingProcessor = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
        billingProcessor.initialize();
        setContentView(R.layout.activity_adsense);
        close = findViewById(R.id.adsense_close);
        continueButton = findViewById(R.id.adsense_load);
        first_time = AppConfig.getInstance(this).getBoolean("first_time", false);
        // A stored true skips the intro ad, so interstitialAd is never created on this path.
        if (first_time) {
            buttonReadyMain();
        } else {
            createInterstitialAd();
            // The button keeps this label and has no click listener until the ad listener calls
            // buttonReady.
            continueButton.setText("Loading...");
        }
    }

    void createInterstitialAd() {
        interstitialAd = new Interstitial(this, "intro");
        interstitialAd.setBaseAdListener(new BaseAdListener() {
            // A load and a load error both end in buttonReady, so the button becomes usable
            // whether or not an ad is available.
            @Override
            public void onAdLoaded() {
                buttonReady();
            }

            @Override
            public void onAdError(String error) {
                buttonReady();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // After the ad has been shown, closing it is what moves on to HomeActivity.
                goMain();
            }
        });
        interstitialAd.loadAd();
    }

    private void goMain() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes this screen, so going back from HomeActivity does not return here.
        finish();
    }

    private void buttonReadyMain() {
        continueButton.setText("CONTINUE");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subscription flow comes first. The interstitial is only a fallback and is
                // used only if one was created.
                if (billingProcessor.isInitialized()) {
                    startPay = true;
                    billingProcessor.subscribe(BillingActivity.this, "yearly_new");
                } else if (interstitialAd != null) interstitialAd.showAd();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void buttonReady() {
        ready = true;
        continueButton.setText("CONTINUE");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing true sends the next launch down the buttonReadyMain path, which has no
                // intro ad.
                AppConfig.getInstance(BillingActivity.this).putBoolean("first_time", true);
                if (!billingProcessor.isInitialized()) {
                    if (interstitialAd.isAdLoaded()) interstitialAd.showAd();
                    else goMain();
                } else {
                    startPay = true;
                    billingProcessor.subscribe(BillingActivity.this, "yearly_new");
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppConfig.getInstance(BillingActivity.this).putBoolean("first_time", true);
                // Either shows a loaded ad, whose close callback then calls goMain, or goes
                // straight to HomeActivity.
                if (interstitialAd.isAdLoaded()) interstitialAd.showAd();
                else goMain();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ready) {
            // Because ready is set, coming back to this screen leaves it. The ad is shown only if
            // it is loaded and the flag read at creation was false.
            if (interstitialAd.isAdLoaded() && first_time == false) interstitialAd.showAd();
            else goMain();
        }
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // Ad removal is stored before the thank-you toast and the move to HomeActivity.
        AppConfig.getInstance(this).setRemoveAds(true);
        Toast.makeText(this, "Thank you! Now you are a member of our team, if you have any problem please don't hesitate to ask for support.", Toast.LENGTH_LONG).show();
        goMain();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        System.out.println("##onPurchaseHistoryRestored");
        // Only an active "yearly_new" subscription moves on. Any other restored history leaves the
        // screen as it is.
        if (billingProcessor.isSubscribed("yearly_new")) {
            AppConfig.getInstance(this).setRemoveAds(true);
            goMain();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors reported before initialisation, or with no Throwable, are ignored entirely. Every
        // other error stores "can_reward" as true.
        if (billingProcessor.isInitialized() && error != null) {
            if (startPay) {
                Toast.makeText(this, "Something went wrong, please try again!", Toast.LENGTH_LONG).show();
            }
            AppConfig.getInstance(this).putBoolean("can_reward", true);
            System.out.println("##Error Billing: " + errorCode);
            error.printStackTrace();
        }
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Assigned first thing in onCreate, before any click handler can be wired. Every handler uses
     * it without a null check.
     */
    BillingProcessor billingProcessor;
}
