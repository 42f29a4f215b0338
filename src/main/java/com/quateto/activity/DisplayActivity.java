/*
 * Shows one image from the "imageUrl" intent extra in a layout built entirely in code, and lets
 * the user open it in another app or send it for server-side upscaling. The upscale button shows
 * the progress dialog and runs UpscaleTask, which POSTs the URL, the chosen scale and the
 * face-enhance flag as JSON; on success it replaces imageUrl with the returned output and opens
 * it. The fields carry state between the UI listeners, the task and its retries, and the ad
 * callbacks. The ad path in initReward and initFull ends with the image opened: right away when
 * the interstitial fails, or on the next onResume after one was shown.
 */
package com.quateto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.Utils;
import com.quateto.android.gms.ads.AdView;
import com.quateto.android.gms.ads.Interstitial;
import com.quateto.android.gms.ads.RewardAds;
import com.quateto.ui.Toolbar;
import com.quateto.utils.CustomProgressDialog;
import com.quateto.utils.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayActivity extends Activity {
    private ImageView imageView;
    private Button downloadButton;
    /**
     * Starts as the intent extra and is overwritten by the server's output URL after a successful
     * upscale. Later downloads and upscale requests then use the upscaled image, while the
     * ImageView keeps showing the original.
     */
    private String imageUrl;

    private Button upscaleButton;

    private CustomProgressDialog dialog;
    private boolean isRewardLoaded;
    private RewardAds rewardAds;
    private Interstitial interstitial;
    private TextView textView;

    private FirebaseAnalytics mFirebaseAnalytics;
    private String upScaleImage;
    /**
     * Set once an interstitial has loaded and been shown. Nothing here clears it, so from then on
     * every onResume opens the image again.
     */
    private boolean isShowAd = false;
    private boolean face_enhance = false;
    /**
     * Scale sent to the server; 2 matches the 2x option, although no radio button starts checked.
     */
    private int upscale_size = 2;
    /**
     * Counts the "processing" answers that led to a retry; each upscale click resets it.
     */
    private int processingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Utils.classExists("com.google.firebase.analytics.FirebaseAnalytics") & false) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        dialog = new CustomProgressDialog(this);
        // Not cancelable by the user, so it closes only through task errors, server answers,
        // onResume or the ad callbacks.
        dialog.setCancelable(false);
        Interstitial.showAdPreload();

        this.imageUrl = getIntent().getStringExtra("imageUrl");

        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        toolbar.init();
        toolbar.getBackButton().setVisibility(View.VISIBLE);
        toolbar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout layoutParent = new LinearLayout(this);
        layoutParent.setOrientation(LinearLayout.VERTICAL);
        layoutParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layoutParent.addView(toolbar);


        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Utils.dpToPx reads BaseAppLifecycle.globalActivity, so that field must already be set
        // when this activity is created.
        layoutParams.setMargins(Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10), Utils.dpToPx(10));

        layout.setLayoutParams(layoutParams);


        // Khởi tạo ImageView
        imageView = new ImageView(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        imageView.setLayoutParams(imageParams);
        // Loaded once, so a later change of imageUrl does not refresh the picture.
        new ImageLoader(imageView, imageUrl).load();

        // Khởi tạo Button
        downloadButton = new Button(this);
        downloadButton.setText("Download Image");

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        downloadButton.setLayoutParams(buttonParams);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadImage(imageUrl);
            }
        });

        textView = new TextView(this);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        textView.setVisibility(View.GONE);
        textView.setTextSize(14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.setMargins(0, 20, 0, 0);
        textView.setLayoutParams(textParams);


        upscaleButton = new Button(this);
        upscaleButton.setText("Upscale Photo");
        LinearLayout.LayoutParams upscaleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        upscaleParams.bottomMargin = 50;
        upscaleButton.setLayoutParams(upscaleParams);

        upscaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.show();
                dialog.getTextView().setText("Sending processing request to server, please wait!");

                if (Utils.classExists("com.google.firebase.analytics.FirebaseAnalytics") & false) {
                    Bundle bundle = new Bundle();
                    bundle.putString("scale_size", String.valueOf(upscale_size));
                    mFirebaseAnalytics.logEvent("ai_upscale", bundle);
                }

                // A new click restarts the retry budget before the first request.
                processingCount = 0;
                new UpscaleTask().execute();
            }
        });


        TextView warning = new TextView(this);
        warning.setTextColor(Color.GRAY);
        warning.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        warning.setText("This feature requires a lot of server resources, so the number of ads in the features is also high enough to cover the cost of maintaining the server. Wish you sympathize!");
        warning.setTextSize(14);


        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        // Create the radio buttons
        RadioButton radioButton2x = new RadioButton(this);
        radioButton2x.setText("2x");
        // Ids 0 to 2 are set by hand so that the checked id maps directly onto the switch below.
        radioButton2x.setId(0);
        radioGroup.addView(radioButton2x);

        RadioButton radioButton3x = new RadioButton(this);
        radioButton3x.setText("3x");
        radioButton3x.setId(1);
        radioGroup.addView(radioButton3x);

        RadioButton radioButton5x = new RadioButton(this);
        radioButton5x.setText("5x");
        radioButton5x.setId(2);
        radioGroup.addView(radioButton5x);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, such as -1 when the group is cleared, leaves upscale_size
                // unchanged.
                switch (checkedId) {
                    case 0:
                        upscale_size = 2;
                        break;
                    case 1:
                        upscale_size = 3;
                        break;
                    case 2:
                        upscale_size = 5;
                        break;
                }
            }
        });

        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("Face Enhance");

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                face_enhance = isChecked;
            }
        });


        AdView adView = new AdView(this);
        LinearLayout.LayoutParams layoutAdParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutAdParams.topMargin = 20;
        layoutAdParams.bottomMargin = 50;
        adView.setLayoutParams(layoutAdParams);
        adView.setPlacement(Config.ad_ai_native_preview);
        adView.init();
        adView.load();

        layout.addView(imageView);
        layout.addView(downloadButton);
        layout.addView(textView);
        layout.addView(upscaleButton);
        layout.addView(radioGroup);
        layout.addView(checkBox);
        layout.addView(adView);
        layout.addView(warning);

        layoutParent.addView(layout);

        scrollView.addView(layoutParent);
        setContentView(scrollView);

    }

    /**
     * Hands the URL to whichever app the system picks for ACTION_VIEW; this opens both the
     * original image and the upscaled result.
     */
    private void downloadImage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow is handled the same way as the toolbar's back button.
            case android.R.id.home:
                onBackPressed();  // Đóng DisplayActivity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the waiting text and loads a rewarded ad. A failed load falls back to initFull's
     * interstitial, while a successful load only records isRewardLoaded.
     */
    private void initReward() {

        textView.setText("Image upload in progress, please wait a few minutes!");
        textView.setVisibility(View.VISIBLE);
        RewardAds ads = new RewardAds(Config.ai_admob_reward_ads, DisplayActivity.this);
        ads.setLisener(new RewardAds.RewardAdLoadCallback() {
            @Override
            public void onAdLoaded(Object ad) {
                isRewardLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(Object error) {
                if (Utils.classExists("com.google.firebase.analytics.FirebaseAnalytics") & false) {
                    mFirebaseAnalytics.logEvent("ai_load_reward_fail", new Bundle());
                }
                initFull();
            }
        });
        ads.load();
    }

    /**
     * One upscale request. The body is built and sent off the main thread, and the answer is
     * parsed in onPostExecute on the main thread, which may schedule a new instance as a retry.
     */
    private class UpscaleTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The server base comes from the "data_api" preference and defaults to
                // Config.API_DOMAIN.
                URL url = new URL(Prefs.getString("data_api", Config.API_DOMAIN) + "/upscale.php");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);

                JSONObject requestBody = new JSONObject();
                requestBody.put("url", imageUrl);
                // The body takes the activity's fields at send time, e.g. {"url": imageUrl,
                // "scale": 3, "face_enhance": true} after choosing 3x with the box ticked. Each
                // retry sends the current values again.
                requestBody.put("scale", upscale_size);
                requestBody.put("face_enhance", face_enhance);

                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(requestBody.toString().getBytes());
                outputStream.flush();

                // For an HTTP error status, getInputStream throws, so such answers end in the
                // catch below rather than in onPostExecute's parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                connection.disconnect();
                return response.toString();
            } catch (Exception e) {
                // Any network or HTTP failure is reported here and null is returned, which
                // onPostExecute treats as already handled.
                e.printStackTrace();
                // UI calls must run on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DisplayActivity.this, "We encountered some problems during processing, please try again.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null means doInBackground has already shown the error and dismissed the dialog.
            if (result == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "status", "output" or "tip" key throws JSONException and lands in the
                // catch below, which shows the same message as other failures.
                if (jsonObject.getString("status").equals("success")) {

                    imageUrl = jsonObject.getString("output");
                    // The dialog stays up while the viewer opens; onResume dismisses it when the
                    // user comes back.
                    dialog.getTextView().setText("The request has been sent successfully, waiting for the server to process");
                    downloadImage(imageUrl);


                } else {

                    if (jsonObject.getString("status").equals("processing")) {

                        // Each "processing" answer asks again 3 s later, at most three times; the
                        // next answer decides, and a fourth "processing" reports the failure.
                        if (processingCount < 3) {
                            processingCount++;
                            dialog.getTextView().setText(jsonObject.getString("tip"));
                            new Handler().postDelayed(() -> new UpscaleTask().execute(), 3000);
                        } else {
                            dialog.dismiss();
                            Toast.makeText(DisplayActivity.this, "We encountered some problems during processing, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(DisplayActivity.this, "We encountered some problems during processing, please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (JSONException e) {
                dialog.dismiss();
                Toast.makeText(DisplayActivity.this, "We encountered some problems during processing, please try again.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // After a shown interstitial, coming back to this screen hides the waiting text and opens
        // the current image.
        if (isShowAd) {
            textView.setVisibility(View.GONE);
            downloadImage(imageUrl);
        }
    }

    /**
     * Loads an interstitial as the fallback after the rewarded ad fails; either outcome ends with
     * the image opened.
     */
    private void initFull() {

        interstitial = new Interstitial(Config.ai_admob_reward_error_full_ads);
        interstitial.setLisener(new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // There is no ad to show, so the waiting UI is cleared and the image opens at
                // once.
                textView.setVisibility(View.GONE);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (Utils.classExists("com.google.firebase.analytics.FirebaseAnalytics") & false) {
                    mFirebaseAnalytics.logEvent("ai_load_reward_fail_full_fail", new Bundle());
                }
                downloadImage(imageUrl);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // Set before showing, so the image opens in onResume once the ad is closed and the
                // activity resumes.
                isShowAd = true;
                interstitial.show(DisplayActivity.this);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        interstitial.load();
    }

}
