package com.miui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.google.gson.Gson;
import com.miui.sdk.ads.Logger;
import com.miui.sdk.ads.config.AdConfig;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSelectionActivity extends Activity {
    private String selectedLanguage = "en"; // Ngôn ngữ được chọn (mặc định là English)
    private AdConfig adConfig;
    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private FrameLayout adContainer;
    private Map<String, String> languageCodes = new LinkedHashMap<>(); // Maps language names to language codes
    private RadioGroup languageRadioGroup;
    private NativeAd nativeAd;
    private static final String TAG = "NativeAdDebug";

    private String selectedLanguageCode; // Store the selected language code
    {
        selectedLanguageCode = "en";
    } // Default to English

    private void initializeLanguages() {
        languageCodes.put("Tiếng Việt", "vi"); // Adding Vietnamese
        languageCodes.put("English", "en");
        languageCodes.put("Português (Brasil)", "pt-BR");
        languageCodes.put("日本語", "ja"); // Adding Japonese
        languageCodes.put("한국어", "ko"); // Adding Korean
    }
    private int colorPrimary;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Khởi tạo AdConfig mặc định
        adConfig = new AdConfig();
        adConfig.setId("ca-app-pub-0000000000000000/0000000000");
        adConfig.setEnable(true);
        adConfig.setSize("large");

        // Đọc cấu hình quảng cáo từ SharedPreferences
        String adConfigJson = Prefs.getString("google_native_ad_language");
        try {
            // This replaces the defaults built just above. The fallbacks below only set enable to
            // true and reset adUnitId; they set no id or size on the new AdConfig.
            adConfig = new Gson().fromJson(adConfigJson, AdConfig.class);
            // A null result or a config without an id both count as no usable config. Either one
            // falls back to the default unit with ads enabled.
            if (adConfig == null || adConfig.getId() == null) {
                adUnitId = "ca-app-pub-0000000000000000/0000000000";
                adConfig = new AdConfig();
                adConfig.setEnable(true);
            } else {
                adUnitId = adConfig.getId();
            }
        } catch (Exception e) {
            Logger.e("Error parsing adConfig: " + e.getMessage());
            adUnitId = "ca-app-pub-0000000000000000/0000000000";
            adConfig = new AdConfig();
            adConfig.setEnable(true);
        }
        Logger.d("adUnitId = " + adUnitId);
        // Get the color primary from the current theme
        colorPrimary = getColorPrimary();

        // Root layout
        RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF")); // Màu nền tổng thể

        // Title bar
        RelativeLayout titleBar = new RelativeLayout(this);
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(56)); // Chiều cao standard của Material Design AppBar
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setBackgroundColor(colorPrimary); // Màu primary của theme cho title bar

        // Title TextView
        TextView titleText = new TextView(this);
        titleText.setText("Setting Language");
        titleText.setTextSize(20);
        titleText.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleTextParams.leftMargin = dpToPx(16);
        titleText.setLayoutParams(titleTextParams);
        titleBar.addView(titleText);

        // Native Ad Container
        adContainer = new FrameLayout(this);
        adContainer.setId(View.generateViewId());

        // Add title bar to the root layout
        rootLayout.addView(titleBar);

        // ScrollView để chứa danh sách ngôn ngữ
        ScrollView scrollView = new ScrollView(this);
        scrollView.setId(View.generateViewId());
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The 56dp top margin matches the 56dp title bar height. Change both together, or the list
        // will overlap the bar or leave a gap.
        scrollViewParams.setMargins(0, dpToPx(56), 0, 0); // Margin top by the height of the title bar
        scrollViewParams.addRule(RelativeLayout.BELOW, titleBar.getId());

        scrollView.setLayoutParams(scrollViewParams);

        // Continue button below the language list
        Button continueButton = new Button(this);
        continueButton.setText("Select Language");
        continueButton.setTextColor(Color.parseColor("#FFFFFF")); // Set text color to white
        // Only the color marks the unselected state. The button stays enabled, so pressing it
        // before any choice saves the default code "en" from the initializer.
        continueButton.setBackgroundColor(Color.parseColor("#CCCCCC")); // Default color before a language is selected

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        int buttonMarginHorizontal = dpToPx(12);
        int buttonMarginBottom = dpToPx(4);
        buttonParams.setMargins(buttonMarginHorizontal, buttonMarginBottom, buttonMarginHorizontal, 0);
        buttonParams.addRule(RelativeLayout.BELOW, scrollView.getId()); // Place it below ScrollView
        continueButton.setLayoutParams(buttonParams);
        continueButton.setVisibility(View.VISIBLE); // Make it visible since it's always there

        // LinearLayout để chứa các RadioButton
        LinearLayout languageLayout = new LinearLayout(this);
        languageLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams languageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        languageLayout.setLayoutParams(languageLayoutParams);

        // Khởi tạo danh sách ngôn ngữ
        initializeLanguages(); // Hàm này khởi tạo danh sách ngôn ngữ

        // Tạo RadioGroup để chứa các tùy chọn ngôn ngữ
        languageRadioGroup = new RadioGroup(this);
        languageRadioGroup.setLayoutParams(new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        ));
        languageRadioGroup.setOrientation(RadioGroup.VERTICAL);
        // No button is checked when this listener is set, so it does not fire during setup. It
        // first fires on the user's first selection.
        languageRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Radio buttons are created without ids. RadioGroup gives each child an id when it is
            // added, and that is the id passed here as checkedId.
            RadioButton selectedRadioButton = findViewById(checkedId);
            if (selectedRadioButton != null) {
                selectedLanguageCode = (String) selectedRadioButton.getTag(); // Lấy mã ngôn ngữ từ tag
                continueButton.setEnabled(true); // Kích hoạt nút "Continue"
                continueButton.setBackgroundColor(Color.parseColor("#2196F3")); // Đổi màu nền khi kích hoạt
            }
        });

        // Thêm các RadioButton vào RadioGroup
        addLanguageRadioButtons();

        scrollView.addView(languageRadioGroup); // Thêm RadioGroup vào ScrollView

        // Thêm ScrollView và nút "Continue" vào root layout
        rootLayout.addView(scrollView);
        rootLayout.addView(continueButton);

        // Thiết lập vị trí cho adContainer ở dưới cùng
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The ad container is added after the list and the button. Where they overlap, it is drawn
        // on top of them.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adContainer.setLayoutParams(adParams);
        rootLayout.addView(adContainer);
        setContentView(rootLayout);

        // Load native ad vào adContainer
        loadNativeAd(adContainer);

        // Thêm sự kiện cho nút "Continue"
        continueButton.setOnClickListener(v -> onLanguageSelected());
    }

    // Hàm thêm RadioButton tùy theo ngôn ngữ
    private void addLanguageRadioButtons() {
        // Iteration follows LinkedHashMap insertion order, so the radio list appears in the order
        // used in initializeLanguages.
        for (Map.Entry<String, String> entry : languageCodes.entrySet()) {
            addLanguageRadioButton(entry.getKey(), entry.getValue());
        }
    }

    private void addLanguageRadioButton(String languageName, String languageCode) {
        RadioButton radioButton = new RadioButton(this);
        // For example, "English" with "en" shows as "English (en)". The bare code is stored
        // separately in the tag.
        radioButton.setText(languageName + " (" + languageCode + ")");
        radioButton.setTextColor(Color.parseColor("#FF000000"));
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                dpToPx(48) // Adjust height if needed
        );
        params.setMargins(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        radioButton.setLayoutParams(params);
        // The checked-change listener reads this tag as the language code. Without it,
        // selectedLanguageCode would be set to null.
        radioButton.setTag(languageCode);

        // Set the color of the RadioButton's icons
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }   // checked
        };
        int[] colors = new int[] {
                Color.GRAY, // Unchecked
                colorPrimary   // Checked, this is the primary color from the theme
        };
        radioButton.setButtonTintList(new ColorStateList(states, colors));

        languageRadioGroup.addView(radioButton);
    }


    private void onLanguageButtonClicked(String selectedLanguage) {
        // Logic khi người dùng chọn một ngôn ngữ
        this.selectedLanguage = selectedLanguage;
    }

    private void loadNativeAd(FrameLayout adContainer) {
        Logger.d("LanguageSelectionActivity - loadNativeAd(): " + adUnitId);
        // Check if we have a cached ad from splash screen
        NativeAd cachedAd = MySplashScreen.getCachedNativeAd();
        if (cachedAd != null) {
            Logger.d("Using cached native ad from splash screen");
            NativeAdView adView = createNativeAdView();
            populateNativeAdView(cachedAd, adView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            return;
        }
        if (adConfig == null || !adConfig.getEnable()) {
            Logger.d("LanguageSelectionActivity - not enable native ad");
            return; // Không load quảng cáo nếu bị tắt
        }

        // On failure the error is only logged and the container stays empty. There is no retry.
        AdLoader adLoader = new AdLoader.Builder(this, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Logger.d("LanguageSelectionActivity - Native ad loaded successfully: " + adUnitId);
                        LanguageSelectionActivity.this.nativeAd = nativeAd; // Lưu lại ad

                        // Inflate và hiển thị quảng cáo native
                        NativeAdView adView = createNativeAdView();
                        // Any view already in the container is removed first, so a later load
                        // replaces the shown ad instead of stacking a second one.
                        populateNativeAdView(nativeAd, adView);
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Logger.e("LanguageSelectionActivity - Native ad failed to load: " + adUnitId + " - " + loadAdError.getMessage());
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.d("Native ad closed");
                    }

                    @Override
                    public void onAdOpened() {
                        Logger.d("Native ad opened");
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.d("Native ad clicked");
                    }

                    @Override
                    public void onAdImpression() {
                        Logger.d("Native ad impression recorded");
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build())
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();
        Logger.d("Ad request created, starting to load ad");
        adLoader.loadAd(adRequest);
    }

    // Hàm chuyển đổi đơn vị đo từ dp sang pixels
    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // The result is rounded, not truncated. For example, 56dp at density 2.75 gives 154px, and
        // 1dp at density 1.5 rounds from 1.5 up to 2px.
        return Math.round(dp * scale);
    }

    private NativeAdView createNativeAdView() {
        NativeAdView nativeAdView = new NativeAdView(this);
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        nativeAdView.setLayoutParams(adLayoutParams);

        // Create background with border
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setStroke(dpToPx(1), Color.parseColor("#ECECEC")); // Add border with color #ECECEC and width 1dp

        nativeAdView.setBackground(background);

        // Root LinearLayout for the ad content
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16)); // Add internal padding

        // Horizontal LinearLayout to contain Icon, Headline, and Body text
        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        horizontalLayout.setLayoutParams(horizontalLayoutParams);

        // Icon ImageView
        ImageView iconView = new ImageView(this);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(64), // Increased size for the icon (adjust pixel dimension as needed)
                dpToPx(64)  // Increased size for the icon
        );
        iconParams.setMargins(0, dpToPx(2), dpToPx(16), 0); // Small top margin, right margin for spacing, no margin on bottom
        iconView.setLayoutParams(iconParams);
        horizontalLayout.addView(iconView);

        // LinearLayout to hold the headline and body text vertically
        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLayout.setLayoutParams(textLayoutParams);

        // Headline TextView with bold styling
        TextView headlineView = new TextView(this);
        headlineView.setTextSize(16);
        headlineView.setTextColor(Color.parseColor("#FF000000"));
        headlineView.setTypeface(null, Typeface.BOLD); // Set headline text to bold
        textLayout.addView(headlineView);

        // Create a horizontal LinearLayout for the AD tag and rating bar
        LinearLayout childLayout = new LinearLayout(this);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        childLayout.setGravity(Gravity.CENTER_VERTICAL);
        childLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // AD tag TextView
        TextView adTag = new TextView(this);
        adTag.setText("AD");
        adTag.setTextSize(8);
        adTag.setTextColor(Color.parseColor("#FFFFFF"));
        adTag.setBackgroundColor(Color.rgb(255, 196, 0));
        adTag.setPadding(dpToPx(2), dpToPx(1), dpToPx(2), dpToPx(1));
        LinearLayout.LayoutParams adTagParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        adTagParams.setMargins(0, 0, dpToPx(4), 0);
        adTag.setLayoutParams(adTagParams);
        childLayout.addView(adTag);

        // Initialize RatingBar
        RatingBar ratingBar = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        ratingBar.setNumStars(5); // Set to 5 stars
        ratingBar.setIsIndicator(false); // Set to be clickable or not

        // Customize the star icons' color to "#069B6D"
        ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#069B6D")));

        // Set a rating value on the RatingBar
        ratingBar.setRating(4.6f);
        childLayout.addView(ratingBar);

        // Body TextView
        TextView bodyView = new TextView(this);
        bodyView.setTextSize(14);
        bodyView.setTextColor(Color.parseColor("#595959"));
        // The row with the AD tag and rating is added between the headline and the body, even
        // though the body view is created first.
        textLayout.addView(childLayout);

        textLayout.addView(bodyView);

        // Add the textLayout to the horizontalLayout
        horizontalLayout.addView(textLayout);

        // Add the horizontalLayout to the rootLayout
        rootLayout.addView(horizontalLayout);

        // Call-to-Action Button view at the bottom
        Button callToActionView = new Button(this);
        callToActionView.setBackgroundColor(Color.parseColor("#2196F3")); // Set the button's background color
        callToActionView.setTextColor(Color.parseColor("#FFFFFF")); // Set the text color
        LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        ctaParams.setMargins(dpToPx(0), dpToPx(8), dpToPx(0), dpToPx(0)); // Add margin on top
        callToActionView.setLayoutParams(ctaParams);
        rootLayout.addView(callToActionView);

        // Add the rootLayout to the nativeAdView
        nativeAdView.addView(rootLayout);

        // Set the views in the nativeAdView
        nativeAdView.setIconView(iconView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(callToActionView);

        return nativeAdView;
    }


    /**
     * The headline is set without a null check. The other three assets are checked for null first.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Thiết lập headline (tiêu đề của quảng cáo)
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Thiết lập body (mô tả của quảng cáo)
        if (nativeAd.getBody() == null) {
            // An INVISIBLE body still keeps its space, so the card height stays the same. A
            // missing icon uses GONE instead, and the text column moves left into its place.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // Thiết lập nút Call To Action
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Thiết lập icon (nếu có)
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Thiết lập quảng cáo vào adView
        adView.setNativeAd(nativeAd);
    }

    private void onLanguageSelected() {
        // Save the selected language code in SharedPreferences
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE).edit();
        // The code goes to a private preferences file named after the package, under "KEY_LANG".
        // apply() writes it asynchronously, so the method continues without waiting for the write.
        editor.putString("KEY_LANG", selectedLanguageCode);
        editor.apply();

        // Update the app's locale; parse as a language tag so region codes like "pt-BR" work
        Locale locale = Locale.forLanguageTag(selectedLanguageCode);
        // This changes the default locale for the whole process, not just this activity.
        Locale.setDefault(locale);
        Configuration configuration = getBaseContext().getResources().getConfiguration();
        configuration.locale = locale;
        // Only the base context's resources are updated here. The views already built on this
        // screen keep their text.
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        // Set the flag to indicate that the language screen has been displayed
        Prefs.putBoolean("language_screen_displayed", true);

        // After selecting the language, navigate to PolicyActivity or NewIntroActivity
        boolean showPolicyScreen = Prefs.getBoolean("show_policy_screen", true);
        if (showPolicyScreen) {
            Intent policyIntent = new Intent();
            policyIntent.setClassName(getPackageName(), com.miui.activity.PolicyActivity.class.getName());
            startActivity(policyIntent);
            // The activity finishes on both paths, so going back from the next screen does not
            // return here.
            finish();
        } else {
            Intent introIntent = new Intent();
            introIntent.setClassName(this, com.miui.activity.NewIntroActivity.class.getName());
            startActivity(introIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }


    // Method to get the color primary from the current theme
    private int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        // The third argument is true, so a theme attribute that points to a resource is followed
        // to the final value before data is read.
        getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }


}
