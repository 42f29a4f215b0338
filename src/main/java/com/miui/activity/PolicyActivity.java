/*
 * Builds a privacy-policy screen entirely in code from a JSON asset, starts a consent-status
 * check, and moves on to NewIntroActivity once the user agrees. onCreate first shows a blank white
 * container, then loadConfig fills configData and initializeConsentInformation starts the
 * asynchronous consent update. The screen is then assembled as a title, scrollable section cards,
 * and a footer holding an empty ad frame, optional terms text with clickable phrases, and the
 * Agree button. The consent status read by the button and by loadForm lives in the shared
 * consentInformation field. Any exception while building replaces the screen with handleError's
 * title-and-Continue layout, and both buttons lead to next(), which starts the intro screen and
 * finishes this one.
 */
package com.miui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.pixplicity.easyprefs.library.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.facebook.adx.webview.Webview;
import com.miui.sdk.ads.Logger;
import com.miui.sdk.ads.config.AdConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PolicyActivity extends Activity {

    /**
     * Parsed root of privacy.json, or the small fallback object from loadConfig; read by onCreate,
     * createTermsText and both click spans, the spans reading it again at tap time.
     */
    private JsonObject configData;
    private LinearLayout rootContainer;
    private NativeAd nativeAd;
    private FrameLayout adContainer;
    private AdConfig adConfig;
    /**
     * Set in initializeConsentInformation before the update request is sent; read later by the
     * success callback, by both loadForm listeners and by the Agree button.
     */
    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Create basic root container
        LinearLayout fallbackContainer = new LinearLayout(this);
        fallbackContainer.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        fallbackContainer.setOrientation(LinearLayout.VERTICAL);
        fallbackContainer.setBackgroundColor(Color.WHITE);
        setContentView(fallbackContainer);
        
        // loadConfig handles a missing asset itself, but malformed JSON, a non-string header or an
        // unparsable section colour throw here and send the screen to handleError.
        try {
            loadConfig();
            initializeConsentInformation();

            rootContainer = new LinearLayout(this);
            rootContainer.setOrientation(LinearLayout.VERTICAL);
            rootContainer.setBackgroundColor(Color.WHITE);
            rootContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));

            // When configData is null, rootContainer stays empty and is still set as the content
            // view, leaving a blank white screen with no button.
            if (configData != null) { 
                // Title
                TextView title = createTitleText(configData.has("header") ?
                        configData.get("header").getAsString() : "Privacy & Policy");
                if (title != null) {
                    title.setPadding(dpToPx(24), dpToPx(5), dpToPx(24), dpToPx(0));
                    rootContainer.addView(title);
                }

                // Sections
                ScrollView scrollView = new ScrollView(this);
                // Height 0 with weight 1 makes the scroll view take all the height left between
                // the title and the footer, so only the sections scroll and the footer stays
                // pinned at the bottom.
                LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1.0f);
                scrollView.setLayoutParams(scrollParams);

                LinearLayout sectionsContainer = new LinearLayout(this);
                sectionsContainer.setOrientation(LinearLayout.VERTICAL);
                sectionsContainer.setPadding(dpToPx(24), 0, dpToPx(24), dpToPx(12));

                if (configData.has("sections")) {
                    JsonArray sections = configData.getAsJsonArray("sections");
                    for (JsonElement sectionElement : sections) {
                        if (sectionElement != null && sectionElement.isJsonObject()) {
                            JsonObject section = sectionElement.getAsJsonObject();
                            // A section missing any of the three keys is skipped without notice;
                            // the colour goes through Color.parseColor, so a value such as
                            // "#FFF3E0" works, while an unparsable one throws and the whole screen
                            // falls back to handleError.
                            if (section.has("title") && section.has("description") && section.has("backgroundColor")) {
                                addSection(sectionsContainer,
                                        section.get("title").getAsString(),
                                        section.get("description").getAsString(),
                                        Color.parseColor(section.get("backgroundColor").getAsString()));
                            }
                        }
                    }
                }

                scrollView.addView(sectionsContainer);
                rootContainer.addView(scrollView);

                // Footer section (ad, terms, button)
                LinearLayout footerSection = new LinearLayout(this);
                footerSection.setOrientation(LinearLayout.VERTICAL);
                footerSection.setPadding(dpToPx(24), 0, dpToPx(24), dpToPx(12));

                // Ad container
                adContainer = new FrameLayout(this);
                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                adParams.setMargins(0, dpToPx(2), 0, dpToPx(16));
                adContainer.setLayoutParams(adParams);
                footerSection.addView(adContainer);

                // Terms text
                if (configData.has("checkbox") && configData.getAsJsonObject("checkbox").has("text")) {
                    TextView termsText = createTermsText();
                    if (termsText != null) {
                        footerSection.addView(termsText);
                    }
                }

                // The Agree button is added whenever configData is non-null, even when no sections
                // were shown.
                addNextButton(footerSection);
                rootContainer.addView(footerSection);
            }

            // Try to set the content view with the main layout
            try {
                // Replaces the fallback container with the full layout.
                setContentView(rootContainer);
            } catch (Exception e) {
                Logger.e("Error setting content view: " + e.getMessage());
                handleError(fallbackContainer);
            }
        } catch (Exception e) {
            Logger.e("Critical error in PolicyActivity: " + e.getMessage());
            handleError(fallbackContainer);
        }
    }

    private void initializeConsentInformation() {
        try {
            // The request is marked as not being for users under the age of consent.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(this);
            // The update runs asynchronously, so onCreate goes on building the layout before
            // either callback fires.
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> {
                        // Success callback
                        try {
                            // Only a REQUIRED status leads to loading the form; any other status
                            // leaves the screen as it is until the user taps Agree.
                            if (consentInformation != null &&
                                consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                                loadForm();
                            }
                        } catch (Exception e) {
                            Logger.e("Error in consent update success: " + e.getMessage());
                        }
                    },
                    error -> {
                        // Failure callback
                        Logger.e("Consent update failed: " + error.getMessage());
                        // Set a flag to handle this case
                        Prefs.putBoolean("policy_screen_displayed", true);
                        Prefs.getPreferences().edit().commit();
                    }
            );
        } catch (Exception e) {
            // A failure while starting the request sets the same displayed flag as the failure
            // callback.
            Logger.e("Error initializing consent: " + e.getMessage());
            // Set a flag to handle this case
            Prefs.putBoolean("policy_screen_displayed", true);
            Prefs.getPreferences().edit().commit();
        }
    }

    private void loadForm() {
        // Loads the form asynchronously; it is called from the update success callback and again
        // from the Agree button while consent is still required.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // Show form only if consent is required
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    PolicyActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // A dismissal never advances the screen: an error is
                                            // only logged and an obtained consent is only logged,
                                            // so the user must tap Agree again to continue.
                                            if (formError != null) {
                                                Logger.e("Error showing consent form: " + formError.getMessage());
                                            } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                Logger.d("Consent obtained");
                                            }
                                        }
                                    }
                            );
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // A load failure is only logged; the Agree button will try loadForm again
                        // on the next tap while the status is still REQUIRED.
                        Logger.e("Error loading consent form: " + formError.getMessage());
                    }
                }
        );
    }

    private void loadConfig() {
        try {
            // Reads the whole asset at once, sizing the buffer from available() and filling it
            // with readFully.
            InputStream is = getAssets().open("privacy.json");
            byte[] buffer = new byte[is.available()];
            new DataInputStream(is).readFully(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            configData = new Gson().fromJson(json, JsonObject.class);
        } catch (IOException e) {
            // Only I/O errors such as a missing asset are caught; the fallback gives the default
            // header and an empty sections array, so onCreate shows the title and footer only,
            // while parse errors propagate to onCreate.
            e.printStackTrace();
            // Provide a fallback empty configuration to prevent crashes
            configData = new Gson().fromJson("{\"header\":\"Privacy & Policy\",\"sections\":[]}", JsonObject.class);
        }
    }

    /**
     * Builds the centred bold 20sp dark title with 6dp above and 14dp below; callers set their own
     * padding afterwards, as onCreate and handleError do with different values.
     */
    private TextView createTitleText(String title) {
        TextView titleText = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(6), 0, dpToPx(14));
        titleText.setLayoutParams(params);
        titleText.setText(title);
        titleText.setTextSize(20);
        titleText.setTypeface(null, android.graphics.Typeface.BOLD);
        titleText.setTextColor(Color.parseColor("#212121"));
        titleText.setGravity(Gravity.CENTER);
        return titleText;
    }

    /**
     * Appends one card to the container in JSON order: a rounded rectangle with 12dp corners
     * filled with the given colour, a bold 16sp title, and a grey 14sp description 4dp below it.
     */
    private void addSection(LinearLayout container, String title, String description, int backgroundColor) {
        LinearLayout sectionContainer = new LinearLayout(this);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(0, dpToPx(8), 0, dpToPx(8));
        sectionContainer.setLayoutParams(containerParams);
        sectionContainer.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(backgroundColor);
        background.setCornerRadius(dpToPx(12));
        sectionContainer.setBackground(background);
        sectionContainer.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setTextSize(16);
        titleText.setTypeface(null, android.graphics.Typeface.BOLD);
        titleText.setTextColor(Color.parseColor("#212121"));
        sectionContainer.addView(titleText);

        TextView descriptionText = new TextView(this);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(0, dpToPx(4), 0, 0);
        descriptionText.setLayoutParams(descParams);
        descriptionText.setText(description);
        descriptionText.setTextSize(14);
        descriptionText.setTextColor(Color.parseColor("#757575"));
        sectionContainer.addView(descriptionText);

        container.addView(sectionContainer);
    }

    private void addNextButton(LinearLayout container) {
        Button nextButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, dpToPx(2), 0, dpToPx(4));
        nextButton.setLayoutParams(buttonParams);
        nextButton.setText("Agree"); 
        nextButton.setTextColor(Color.WHITE);
        nextButton.setTextSize(16);
        nextButton.setTypeface(null, android.graphics.Typeface.BOLD);
        nextButton.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        nextButton.setBackgroundColor(Color.parseColor("#2196F3"));

        // The status is read at tap time: while consent is still REQUIRED the form is loaded again
        // and the screen stays; otherwise the displayed flag is written before leaving.
        nextButton.setOnClickListener(v -> {
            // Check if consent is still required
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                loadForm();
            } else {
                // Mark that we've shown the policy screen
                Prefs.putBoolean("policy_screen_displayed", true);
                // Ensure it's committed to storage immediately
                Prefs.getPreferences().edit().commit();
                PolicyActivity.this.next();
            }
        });

        container.addView(nextButton);
    }

    /**
     * Opens the intro screen by class name and finishes this activity, so Back from the intro does
     * not return here.
     */
    private void next() {

        Intent intent = new Intent();

        intent.setClassName(this, NewIntroActivity.class.getName());

        startActivity(intent);
        finish();
    }

    /**
     * Scales by display density and rounds, e.g. 24dp at density 2.75 gives 66px and 12dp gives
     * 33px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private TextView createTermsText() {
        try {
            TextView termsText = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, dpToPx(8), 0, dpToPx(12));
            termsText.setLayoutParams(params);

            // The text comes from checkbox.text, which onCreate checked exists before calling.
            String fullText = configData.getAsJsonObject("checkbox").get("text").getAsString();
            SpannableString spannableString = new SpannableString(fullText);

            // Find positions of the clickable parts
            String privacyText = "Privacy Policy";
            String termsOfService = "Terms of Service";

            // indexOf is case-sensitive and finds only the first occurrence; in "By continuing you
            // accept our Privacy Policy and Terms of Service" the privacy phrase spans 29 to 43.
            int privacyStart = fullText.indexOf(privacyText);
            int privacyEnd = privacyStart + privacyText.length();
            int termsStart = fullText.indexOf(termsOfService);
            int termsEnd = termsStart + termsOfService.length();

            // Both phrases must be present; if either is missing the text is shown with no
            // clickable parts at all.
            if (privacyStart >= 0 && termsStart >= 0) {
                // Create clickable spans
                ClickableSpan privacyClick = createPrivacyPolicyClickSpan();
                ClickableSpan termsClick = createTermsClickSpan();

                // Apply the spans
                spannableString.setSpan(privacyClick, privacyStart, privacyEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(termsClick, termsStart, termsEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            termsText.setText(spannableString);
            // LinkMovementMethod is what lets the spans receive taps, and the transparent
            // highlight hides the press colour.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
            termsText.setHighlightColor(Color.TRANSPARENT);
            termsText.setTextColor(Color.parseColor("#757575"));
            termsText.setGravity(Gravity.CENTER);

            return termsText;
        } catch (Exception e) {
            Logger.e("Error creating terms text: " + e.getMessage());
            return null;
        }
    }

    /**
     * Tapping reads web_link.url when tapped and passes it to Webview.launch; without a web_link
     * key nothing happens, and a missing url or other error is only logged.
     */
    private ClickableSpan createPrivacyPolicyClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    if (configData != null && configData.has("web_link")) {
                        JsonObject webLink = configData.getAsJsonObject("web_link");
                        String url = webLink.get("url").getAsString();
                        Webview.launch(PolicyActivity.this, url);
                    }
                } catch (Exception e) {
                    Logger.e("Error launching privacy policy: " + e.getMessage());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#666666"));
            }
        };
    }

    /**
     * Reads the same web_link.url as the privacy span and is drawn the same way, differing only in
     * its log message.
     */
    private ClickableSpan createTermsClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    if (configData != null && configData.has("web_link")) {
                        JsonObject webLink = configData.getAsJsonObject("web_link");
                        String url = webLink.get("url").getAsString();
                        Webview.launch(PolicyActivity.this, url);
                    }
                } catch (Exception e) {
                    Logger.e("Error launching terms of service: " + e.getMessage());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#666666"));
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Method to handle error recovery in the UI
    private void handleError(LinearLayout fallbackContainer) {
        try {
            fallbackContainer.removeAllViews();
            
            // Add the title text
            TextView title = createTitleText("Privacy & Policy");
            title.setPadding(dpToPx(24), dpToPx(20), dpToPx(24), dpToPx(20));
            fallbackContainer.addView(title);
            
            // Add a simple "Continue" button
            Button continueButton = new Button(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(dpToPx(24), dpToPx(20), dpToPx(24), dpToPx(24));
            continueButton.setLayoutParams(params);
            continueButton.setText("Continue");
            continueButton.setTextColor(Color.WHITE);
            continueButton.setBackgroundColor(Color.parseColor("#2196F3"));
            continueButton.setOnClickListener(v -> next());
            fallbackContainer.addView(continueButton);
        } catch (Exception e) {
            Logger.e("Error in fallback handling: " + e.getMessage());
            // If all else fails, just move to next screen
            next();
        }
    }
}
