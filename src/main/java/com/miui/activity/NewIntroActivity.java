/*
 * Runs a swipeable intro of full-width slides built in code from a JSON config. A native ad area
 * sits under the slides and a control bar sits at the bottom, and the user is sent to the app's
 * main screen when they skip, finish, or a config or setup step fails. onCreate uses the config
 * stored in Prefs when it is non-empty and the bundled asset otherwise, takes the object for the
 * saved language (falling back to "en"), and parses its slides into IntroSlideConfig items that
 * size every per-page list. currentPage is shared by the scroll listener, the touch-driven swipe
 * logic, the buttons and the ad callbacks, and scrollToPage snaps to a page, refreshes the dots
 * and asks for that page's ads. Ads are requested per page through loadNativeAd with a cooldown
 * and a retry cap, and each loaded ad is cached by page index in nativeAds until onDestroy
 * releases it.
 */
package com.miui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.miui.sdk.ads.Logger;
import com.miui.sdk.ads.MyInterAd;
import com.miui.sdk.ads.Utils;
import com.miui.sdk.ads.config.ApplicationConfig;
import com.miui.sdk.ads.config.IntroSlideConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewIntroActivity extends Activity {
    /**
     * Fraction of the screen width a finger must travel between down and up to change page; at a
     * width of 1080 px that is 270 px.
     */
    private static final float SWIPE_THRESHOLD = 0.25f;
    /**
     * Replaced by the number of parsed slides in onCreate; it bounds page navigation, the dot row
     * and the per-page lists.
     */
    private int totalPages = 5; // Initial value
    /**
     * Index of the visible slide, written by scrollToPage and by the scroll listener, and read by
     * the buttons, back handling and ad callbacks to decide which page an action or a loaded ad
     * belongs to.
     */
    private int currentPage = 0;
    /**
     * X of the finger at ACTION_DOWN, compared with the ACTION_UP position to get the total swipe
     * distance.
     */
    private float startX;
    private LinearLayout dotsLayout;
    /**
     * Kept per event so each ACTION_MOVE scrolls only by the distance moved since the previous
     * event, not since the finger went down.
     */
    private float lastX = 0;  // Vị trí X của ngón tay
    /**
     * Area between the slides and the bottom bar that holds the banner-style ad, a loading
     * placeholder or a slide image; its content is swapped with removeAllViews followed by addView
     * so it keeps a single child.
     */
    private FrameLayout adContainer;
    private HorizontalScrollView scrollView;
    private MyInterAd myInterAd;
    List<IntroSlideConfig> slideConfigs;
    private Boolean isInterAdLoaded = false;
    private List<FrameLayout> adContainerList = new ArrayList<>();

    /**
     * Chooses between the bottom bar and the top control row; at false the bottom bar is 64 dp
     * tall and holds the dots, and the top row is not attached to the screen.
     */
    private Boolean enableTopControl = false;
    private String nextButtonText = "Next";
    private String skipButtonText = "Skip";
    List<TextView> dots = new ArrayList<>();
    /**
     * Loaded ads by page index, null where none has loaded; onCreate sizes it to match isAdLoaded
     * so set(index, ...) in the load callback stays in range.
     */
    List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Per-page flag set once an ad for that page has loaded; scrollToPage uses it to choose
     * between requesting an ad and showing the cached one.
     */
    List<Boolean> isAdLoaded = new ArrayList<>();

    /**
     * Each slide's full-size frame in page order, filled by createSlide; scrollToPage puts the
     * media-only ad view into it for full-screen-ad slides.
     */
    List<FrameLayout> contentViews = new ArrayList<>();
    List<ImageView> imageViews = new ArrayList<>();

    /**
     * Key into the config's per-language objects, read from the app's own shared preferences.
     */
    private String currentLanguage;
    /**
     * Upper bound on counted requests per page; both loadNativeAd and the failure retry stop once
     * retryCount reaches it.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Minimum gap between two counted loadNativeAd requests for the same page; every retry delay
     * in the failure handler is longer than this.
     */
    private static final long AD_REQUEST_COOLDOWN = 5000; // 5 seconds cooldown
    /**
     * Time of the last counted request per page; removed on a successful load so the page can
     * request again at once.
     */
    private Map<Integer, Long> lastAdRequestTime = new HashMap<>();
    /**
     * Number of counted requests per page since the last success, cleared when an ad for that page
     * loads.
     */
    private Map<Integer, Integer> retryCount = new HashMap<>();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The language code selects the object inside the config; "en" is used when nothing
            // has been saved.
            currentLanguage = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("KEY_LANG", "en");
            ApplicationConfig.loadConfig(this);

            // The bundled asset is only the fallback; the string stored in Prefs takes priority
            // whenever it is non-empty.
            String jsonConfig = Utils.loadJsonFromAsset(this, "intro_config.json");
            String remoteJsonConfig = Prefs.getString("intro_slide_config_with_language");
            Logger.d("jsonConfig = " + jsonConfig);
            Logger.d("remoteJsonConfig = " + remoteJsonConfig);

            // With neither source available there is nothing to show, so the user goes straight to
            // the main screen.
            if ((jsonConfig == null || jsonConfig.isEmpty()) &&
                    (remoteJsonConfig == null || remoteJsonConfig.isEmpty())) {
                Logger.e("No intro slide config found - moving to next screen");
                nextScreen();
                return;
            }

            Gson gson = new Gson();
            JsonObject jsonObject;
            
            try {
                // Parsing into a generic JsonObject keeps every language; malformed JSON lands in
                // the catch below and skips the intro.
                jsonObject = gson.fromJson(remoteJsonConfig.isEmpty() ? jsonConfig : remoteJsonConfig, JsonObject.class);
            } catch (Exception e) {
                Logger.e("Error parsing config json: " + e.getMessage());
                nextScreen();
                return;
            }

            if (jsonObject == null) {
                Logger.e("Config object is null - moving to next screen");
                nextScreen();
                return;
            }

            // getAsJsonObject returns null for an absent key, which triggers the fallback to "en";
            // if that key is absent too, the has() call below throws and the outer catch moves on
            // to the next screen.
            JsonObject currentLanguageObj = jsonObject.getAsJsonObject(currentLanguage);
            if (currentLanguageObj == null) {
                currentLanguageObj = jsonObject.getAsJsonObject("en");
            }

            // Load button text
            if (currentLanguageObj.has("buttons")) {
                // When a buttons object exists it must hold both next and skip, because a missing
                // key makes get() return null and getAsString throw into the outer catch.
                JsonObject buttonsObject = currentLanguageObj.getAsJsonObject("buttons");
                nextButtonText = buttonsObject.get("next").getAsString();
                skipButtonText = buttonsObject.get("skip").getAsString();
            }

            // Load slides
            JsonArray slidesArray = currentLanguageObj.getAsJsonArray("slides");
            // An intro with no slides is skipped, which also keeps initDotView from reading
            // dots.get(0) on an empty list.
            if (slidesArray == null || slidesArray.size() == 0) {
                Logger.e("Slides array is null or empty");
                nextScreen();
                return;
            }

            try {
                // The anonymous TypeToken subclass keeps the generic List<IntroSlideConfig> type
                // at runtime so Gson can map each slide object to a config.
                Type listType = new TypeToken<List<IntroSlideConfig>>() {}.getType();
                slideConfigs = gson.fromJson(slidesArray, listType);
                if (slideConfigs == null) {
                    Logger.e("Failed to parse slide configs");
                    nextScreen();
                    return;
                }
                
                // The per-page lists are rebuilt here: isAdLoaded and nativeAds get one false/null
                // entry per page so later set(index, ...) calls are in range, while contentViews
                // and imageViews start empty and grow as createSlide runs for pages 0 to
                // totalPages-1.
                totalPages = slideConfigs.size();
                isAdLoaded = new ArrayList<>();
                nativeAds = new ArrayList<>();
                contentViews = new ArrayList<>();
                imageViews = new ArrayList<>();
                
                for(int i =0; i < totalPages; i++) {
                    isAdLoaded.add(false);
                    nativeAds.add(null);
                }
            } catch (Exception e) {
                Logger.e("Error initializing slide configs: " + e.getMessage());
                nextScreen();
                return;
            }
            // The root stacks, from the bottom up, the control bar, the ad container above it and
            // the scroll view above the ad container, all placed through RelativeLayout rules that
            // refer to generated view ids.
            RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        scrollView = new HorizontalScrollView(this);
        scrollView.setBackgroundColor(Color.parseColor("#1A1A1A"));
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        scrollView.setLayoutParams(rlLayoutParams);
        scrollView.setHorizontalScrollBarEnabled(false);
        rootLayout.addView(scrollView);

        // Create parent layout
        LinearLayout pagesContainer = new LinearLayout(this);
        // Slides are laid out side by side; the WRAP_CONTENT width lets the row grow to totalPages
        // screen widths inside the horizontal scroll view.
        pagesContainer.setOrientation(LinearLayout.HORIZONTAL);
        pagesContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

      // Pages are created in index order so contentViews and imageViews line up with page numbers.
      for(int i = 0; i < totalPages; i++){
          pagesContainer.addView(createSlide(i));
      }
        scrollView.addView(pagesContainer);

        RelativeLayout bottomLayout = new RelativeLayout(this);
        // A generated id is needed so the ad container can be placed ABOVE this bar.
        bottomLayout.setId(View.generateViewId());
        // Height is 64 dp for the bottom bar, or 0 when the top control row is used instead.
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                enableTopControl ? 0 : dp2px(64)
        );
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setBackgroundColor(Color.parseColor("#FF000000"));
        rootLayout.addView(bottomLayout, bottomLayoutParams);


        // The ad container wraps its content, so its height follows whichever view is currently
        // inside it.
        adContainer = new FrameLayout(this);
        RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        adContainerParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        adContainer.setId(View.generateViewId());

        rootLayout.addView(adContainer, adContainerParams);

        // The scroll view's ABOVE rule can only be added once the ad container has an id, so the
        // same params object is updated here and set again.
        rlLayoutParams.addRule(RelativeLayout.ABOVE, adContainer.getId());
        scrollView.setLayoutParams(rlLayoutParams);


        // Skip button at the bottom left and next button at the right of bottomLayout
        Button skipButton = new Button(this);
        // Skip and next take their labels from the config and have a transparent background so
        // only the text shows.
        skipButton.setText(skipButtonText);
        skipButton.setId(View.generateViewId());
        skipButton.setTextColor(Color.parseColor("#FFFFFF"));
        skipButton.setBackgroundColor(Color.parseColor("#00000000"));
        RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Skip sits at the bottom left of the bar; next is placed at the right, centred
        // vertically.
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Button nextButton = new Button(this);
        nextButton.setText(nextButtonText);
        nextButton.setTextColor(Color.parseColor("#FFFFFF"));
        nextButton.setBackgroundColor(Color.parseColor("#00000000"));
        RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );


        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);


        // The dot row sits top-centre in whichever bar is active, with 10 dp of bottom padding;
        // initDotView fills it with one dot per page.
        LinearLayout dotsLayout = new LinearLayout(NewIntroActivity.this);
        RelativeLayout.LayoutParams paramsDotsLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        paramsDotsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsDotsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dotsLayout.setPadding(0,0,0,dpToPx(10));
        initDotView(dotsLayout);

        // A view can have only one parent, so the dot row is attached either here or to the top
        // row below, never to both.
        if (!enableTopControl) bottomLayout.addView(dotsLayout, paramsDotsLayout);
        bottomLayout.addView(skipButton, skipButtonParams);
        bottomLayout.addView(nextButton, nextButtonParams);








        // The top row is built either way and is attached to the root only when enableTopControl
        // is true, placed directly above the ad container.
        RelativeLayout topLayout = new RelativeLayout(this);
        topLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                dp2px(60));
        topLayoutParams.addRule(RelativeLayout.ABOVE, adContainer.getId());
        Button topSkipButton = new Button(NewIntroActivity.this);
        topSkipButton.setText(skipButtonText);
        topSkipButton.setId(View.generateViewId());
        topSkipButton.setTextColor(Color.parseColor("#FFFFFF"));
        topSkipButton.setBackgroundColor(Color.parseColor("#00000000"));
        RelativeLayout.LayoutParams topSkipButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                dp2px(40)
        );
        topSkipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topSkipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        Button topNextButton = new Button(NewIntroActivity.this);
        topNextButton.setText(nextButtonText);
        topNextButton.setId(View.generateViewId());
        topNextButton.setTextColor(Color.parseColor("#FFFFFF"));
        topNextButton.setBackgroundColor(Color.parseColor("#00000000"));
        RelativeLayout.LayoutParams topNextButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        topNextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topNextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        topLayout.addView(topNextButton, topNextButtonParams);
        topLayout.addView(topSkipButton, topSkipButtonParams);


        if (enableTopControl) {

            topLayout.addView(dotsLayout, paramsDotsLayout);


            rootLayout.addView(topLayout, topLayoutParams);
        }

        // Set listeners
        skipButton.setOnClickListener(v -> handleSkip());
        // Skip and next behave the same from either bar; skip calls showAd when isInterAdLoaded is
        // set and otherwise leaves for the main screen.
        topSkipButton.setOnClickListener(v -> handleSkip());
        nextButton.setOnClickListener(v -> handleNext());
        topNextButton.setOnClickListener(v -> handleNext());
        topSkipButton.setOnClickListener(v -> {
            if (isInterAdLoaded) {
                myInterAd.showAd();
            } else {
                nextScreen();
            }
        });

        // Until an ad or placeholder replaces it, the ad area shows an empty dark ad layout.
        setContentView(rootLayout);
        adContainer.addView(createNativeAdViewDark());


        // Keeps currentPage in step with scrolls not driven by the finger by flooring the scroll
        // position to a page; on a 1080 px screen, scrollX 1500 gives page 1. While a finger is
        // down isScrolling is true, and the value is left alone until handleSwipe decides.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (!isScrolling) {
                // Calculate exact page based on scroll position
                int scrollX = scrollView.getScrollX();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                currentPage = scrollX / screenWidth;
            }
        });

        // Add touch listener
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Returning true for every handled action consumes the touch stream, so the scroll
            // view's own dragging and flinging do not run; the drag is done here with scrollBy and
            // the page snap by handleSwipe.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        // startX anchors the total swipe distance, and lastX starts at the same
                        // point for incremental dragging.
                        startX = event.getX();
                        lastX = startX;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (isScrolling) {
                            // Calculate scroll delta
                            float deltaX = event.getX() - lastX;
                            // Scrolling by the negated finger delta makes the content follow the
                            // finger: moving right by 30 px scrolls the view left by 30 px.
                            scrollView.scrollBy((int)-deltaX, 0);
                            lastX = event.getX();
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isScrolling) {
                            // Clearing isScrolling before handleSwipe lets the scroll listener
                            // update currentPage again during the snap animation.
                            isScrolling = false;
                            float endX = event.getX();
                            // A positive diff means the finger ended left of where it started,
                            // which handleSwipe treats as a request for the next page.
                            float diff = startX - endX;
                            handleSwipe(diff);
                        }
                        return true;
                }
                return false;
            }
        });

        // Page 0 is requested at once and page 1 after 2.5 seconds, so the first two requests are
        // spread out.
        loadNativeAd(0);
        if(totalPages > 1) {
            new Handler().postDelayed(() -> {
                loadNativeAd(1);
            }, 2500);
        }
        } catch (Exception e) {
            // Any exception during setup, including a bad color string in a slide, ends the intro
            // instead of leaving a half-built screen.
            Logger.e("Error in onCreate: " + e.getMessage());
            nextScreen();
        }
    }

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; read by both the scroll listener
     * and the touch handler.
     */
    private boolean isScrolling = false;

    /**
     * Goes to the main screen unless isInterAdLoaded is set, in which case showAd is called
     * instead of nextScreen.
     */
    private void handleSkip() {
        if (isInterAdLoaded) {
            myInterAd.showAd();
        } else {
            nextScreen();
        }
    }

    /**
     * Advances one page, or on the last page leaves the intro the same way handleSkip does;
     * missing config or an out-of-range currentPage also leads to nextScreen, and any exception is
     * logged before leaving.
     */
    private void handleNext() {
        try {
            if (slideConfigs == null || slideConfigs.isEmpty()) {
                Logger.e("slideConfigs is null or empty");
                nextScreen();
                return;
            }

            if (currentPage < 0 || currentPage >= totalPages) {
                Logger.e("Invalid current page: " + currentPage);
                nextScreen();
                return;
            }

            if (currentPage < totalPages - 1) {
                scrollToPage(currentPage + 1);
            } else {
                if (isInterAdLoaded) {
                    myInterAd.showAd();
                } else {
                    nextScreen();
                }
            }
        } catch (Exception e) {
            Logger.e("Error in handleNext: " + e.getMessage());
            nextScreen();
        }
    }

    /**
     * Snaps to a page after a drag. On a 1080 px screen the threshold is 270 px, so diff 300 moves
     * to the next page, diff -300 to the previous one and diff 200 returns to currentPage. At the
     * first or last page a long outward swipe also snaps back, and scrollToPage(currentPage)
     * realigns whatever offset the drag left behind.
     */
    private void handleSwipe(float diff) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float threshold = screenWidth * SWIPE_THRESHOLD;

        if (Math.abs(diff) > threshold) {
            if (diff > 0 && currentPage < totalPages - 1) {
                // Swipe left - next page
                scrollToPage(currentPage + 1);
            } else if (diff < 0 && currentPage > 0) {
                // Swipe right - previous page
                scrollToPage(currentPage - 1);
            } else {
                // Bounce back to current page if can't navigate further
                scrollToPage(currentPage);
            }
        } else {
            // Not enough swipe distance - bounce back
            scrollToPage(currentPage);
        }
    }

    /**
     * Back steps through the slides in reverse; only on page 0 does it run the default behaviour,
     * which finishes the activity without calling nextScreen.
     */
    @Override
    public void onBackPressed() {
        if (currentPage > 0) {
            // If not on first page, go to previous page
            scrollToPage(currentPage - 1);
        } else {
            // If on first page, perform normal back press
            super.onBackPressed();
        }
    }

    /**
     * Fills the ad area while a page's ad loads. A slide with enable_full_screen_ad and a drawable
     * name in image_id shows that drawable cropped to the area; getIdentifier returns 0 for an
     * unknown name, which falls through to the generic box. slideConfigs must be non-null here,
     * and loadNativeAd, its only caller, checks that first.
     */
    private void showPlaceholderView() {
        // Check for valid current page
        if (currentPage >= 0 && currentPage < slideConfigs.size()) {
            IntroSlideConfig currentSlideConfig = slideConfigs.get(currentPage);
            // Check for null slideConfig and image_id
            if (currentSlideConfig.isEnable_full_screen_ad() && 
                currentSlideConfig.getImage_id() != null && 
                !currentSlideConfig.getImage_id().isEmpty()) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageId = currentSlideConfig.getImage_id();
                int resId = getResources().getIdentifier(imageId, "drawable", getPackageName());
                if(resId != 0){
                    imageView.setImageResource(resId);
                    adContainer.removeAllViews();
                    adContainer.addView(imageView);
                    return;
                }
            }
        }

        // The generic placeholder is a fixed 120 dp tall box, so the ad area keeps a visible
        // height while the request is pending.
        LinearLayout placeholder = new LinearLayout(this);
        placeholder.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(120) // Set a reasonable height
        ));
        placeholder.setOrientation(LinearLayout.VERTICAL);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

        // Set background
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F5F5F5")); // Light gray background
        background.setStroke(dpToPx(1), Color.parseColor("#E0E0E0")); // Border
        placeholder.setBackground(background);

        // Add loading icon
        ImageView iconView = new ImageView(this);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(48),
                dpToPx(48)
        );
        iconParams.bottomMargin = dpToPx(8);
        iconView.setLayoutParams(iconParams);
        iconView.setImageResource(android.R.drawable.ic_menu_gallery); // Default gallery icon
        iconView.setColorFilter(Color.parseColor("#BDBDBD")); // Muted gray color for icon

        // Add loading text
        TextView loadingText = new TextView(this);
        loadingText.setText("Loading content...");
        loadingText.setTextColor(Color.parseColor("#757575")); // Dark gray text
        loadingText.setTextSize(14);
        loadingText.setGravity(Gravity.CENTER);

        // Add views to container
        placeholder.addView(iconView);
        placeholder.addView(loadingText);

        // Remove any existing views and show placeholder
        adContainer.removeAllViews();
        // Removing first keeps the container to a single child, replacing an earlier ad or
        // placeholder.
        adContainer.addView(placeholder);
    }

    /**
     * Starts a counted ad request for one page, subject to three gates checked in order: a 5
     * second cooldown since that page's last counted request, a cap of MAX_RETRIES counted
     * requests since its last success, and a non-empty ad unit id. For example, a second call for
     * page 2 three seconds after the first is dropped, and after three counted requests without
     * success further calls do nothing until a load clears the count.
     */
    private void loadNativeAd(int index) {
        if (slideConfigs == null || index >= slideConfigs.size()) {
            Logger.e("Invalid index or slideConfigs is null");
            return;
        }

        // Check cooldown period
        Long lastRequest = lastAdRequestTime.get(index);
        // A missing entry means there has been no counted request since the last success.
        if (lastRequest != null && System.currentTimeMillis() - lastRequest < AD_REQUEST_COOLDOWN) {
            Logger.d("Skipping ad request due to cooldown for index: " + index);
            return;
        }

        // Check retry count
        int retries = retryCount.getOrDefault(index, 0);
        if (retries >= MAX_RETRIES) {
            Logger.d("Max retries reached for index: " + index);
            return;
        }

        IntroSlideConfig slideConfig = slideConfigs.get(index);
        if (slideConfig == null) {
            Logger.e("SlideConfig is null for index: " + index);
            return;
        }

        Logger.d("loadNativeAd: " + slideConfig.toString());

        String adUnitId = slideConfig.getAd_unit_id();
        // Slides without an ad unit id get no request and no bookkeeping, so their ad area keeps
        // whatever it showed before.
        if(adUnitId == null || adUnitId.isEmpty()){
            Logger.d("adUnitId is Null -> not load ad!!!");
            return;
        }

        // Update request time and retry count
        lastAdRequestTime.put(index, System.currentTimeMillis());
        // Bookkeeping is written before the request goes out, so a repeat call within the cooldown
        // is dropped even while this request is still pending.
        retryCount.put(index, retries + 1);

        // Show placeholder while loading
        if (index == currentPage) {
            // The placeholder is shown only for the visible page; off-screen pages load without
            // touching the ad area.
            showPlaceholderView();
        }

        loadAdForIndex(index);

        // Pre-load next ad with delay
        if(index + 1 < slideConfigs.size() && !isAdLoaded.get(index + 1)) {
            // The next page is fetched through loadAdForIndex directly, so this prefetch is not
            // counted against that page's cooldown or retry cap.
            new Handler().postDelayed(() -> loadAdForIndex(index + 1), 2500);
        }
    }

    /**
     * Builds and fires one AdLoader request for the page's ad unit. Both callbacks capture index
     * and compare it with currentPage at callback time, so an ad that arrives after the user has
     * moved on is only cached, not shown.
     */
    private void loadAdForIndex(int index) {
        String adId = slideConfigs.get(index).getAd_unit_id();
        
        NativeAdOptions options = new NativeAdOptions.Builder()
                .setMediaAspectRatio(3)
                .build();

        AdLoader adLoader = new AdLoader.Builder(this, adId).withNativeAdOptions(options)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Logger.d("nativeAd onNativeAdLoaded - index = " + index + " - id = " + adId);
                        // The ad is shown straight away only when its page is the visible one;
                        // otherwise scrollToPage builds the view from the cache when that page is
                        // reached.
                        if (index == currentPage) {
                            Logger.d("populateNativeAdView");
                            NativeAdView adView = createNativeAdViewDark();
                            populateNativeAdView(nativeAd, adView);
            adContainer.removeAllViews();
                            adContainer.addView(adView);
        }

                        // Mark as loaded and store ad at its page index; an ad it replaces is released
                        isAdLoaded.set(index, true);
                        NativeAd replaced = nativeAds.set(index, nativeAd);
                        if (replaced != null) replaced.destroy();

                        // Clear retry count and cooldown
                        lastAdRequestTime.remove(index);
                        // Success resets the page's bookkeeping, so the next loadNativeAd call for
                        // it passes the cooldown and retry checks.
                        retryCount.remove(index);
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Logger.e("nativeAd onAdFailedToLoad - index = " + index + " - id = " + adId + " - error: " + loadAdError.getMessage());
                        
                        // Clear the ad area; skip the slide if it has nothing else to show
                        if (index == currentPage) {
                            // The failed page's ad area is emptied. A full-screen-ad slide with no
                            // image, title or description would be blank, so it is passed over: to
                            // the next page, or out of the intro from the last page.
                            adContainer.removeAllViews();
                            IntroSlideConfig slideConfig = slideConfigs.get(index);
                            if (slideConfig.isEnable_full_screen_ad() && 
                                slideConfig.getImage_id().isEmpty() && 
                                slideConfig.getTitle().isEmpty() && 
                                slideConfig.getDescription().isEmpty()) {
                                if (index < totalPages - 1) {
                                    scrollToPage(index + 1);
                                } else {
                                    nextScreen();
                                }
                            }
                        }

                        // Handle retry with exponential backoff
                        int retries = retryCount.getOrDefault(index, 0);
                        if (retries < MAX_RETRIES) {
                            // retryCount already includes the failed request, so the wait is
                            // 2^retries × 5000 ms: 10 s after the first counted failure, 20 s
                            // after the second, and no retry after the third. A failed uncounted
                            // prefetch with no entry waits 5 s.
                            long delay = (long) Math.pow(2, retries) * 5000;
                            // The retry goes back through loadNativeAd, so the cooldown, the cap
                            // and the ad unit id are checked again when the timer fires.
                            new Handler().postDelayed(() -> loadNativeAd(index), delay);
                        }
                    }
                }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadNativeAd(FrameLayout container) {
    }

    private void loadFullScreenNativeAd(FrameLayout container) {
    }

    /**
     * Copies the ad's assets into the views registered by createNativeAdViewDark; the casts rely
     * on that layout's types: a TextView headline and body, a Button call to action and an
     * ImageView icon.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is hidden with INVISIBLE, which keeps its space so the
        // card height stays the same, while a missing icon uses GONE so the text shifts left into
        // its place.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The ad is bound to the view last, after every asset view has been filled.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Every out-of-range index, and a missing config, ends the intro. Otherwise it animates to
     * pageNum times the screen width, which matches the slide width set in createSlide, and then
     * updates currentPage and the dots. If the page's ad has not loaded it is requested; if it
     * has, the banner is rebuilt from the cached NativeAd, and for full-screen-ad slides the
     * slide's content frame is filled with a media-only ad view. Last, it requests the following
     * page's ad if that one has not loaded.
     */
    private void scrollToPage(int pageNum) {
        Logger.d("scrollToPage: " + pageNum);
        
        if (slideConfigs == null || slideConfigs.isEmpty()) {
            Logger.e("slideConfigs is null or empty");
            nextScreen();
            return;
        }

        if (pageNum < 0 || pageNum >= slideConfigs.size()) {
            Logger.e("Invalid page index: " + pageNum);
            nextScreen();
            return;
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        scrollView.smoothScrollTo(pageNum * width, 0);
        // currentPage is set at once rather than after the animation, so a quick second tap on
        // next goes one page further.
        currentPage = pageNum;
        
        try {
            // A failure while recolouring the dots is logged and does not stop the ad handling
            // below.
            updateDotView();
        } catch (Exception e) {
            Logger.e("Error updating dot view: " + e.getMessage());
        }

        // Ensure isAdLoaded is properly initialized and has valid size
        if (isAdLoaded == null || pageNum >= isAdLoaded.size()) {
            Logger.e("isAdLoaded is null or invalid index");
            return;
        }
        
        if(!isAdLoaded.get(pageNum)){
            Logger.d("load ad for page: " + pageNum);
            loadNativeAd(pageNum);
        } else {
            try {
                // Check if we have a valid nativeAds list and index
                if (pageNum >= nativeAds.size()) {
                    Logger.e("nativeAds index out of bounds: " + pageNum);
                    return;
                }

                IntroSlideConfig slideConfig = slideConfigs.get(pageNum);
                NativeAd nativeAd = nativeAds.get(pageNum);
                
                if (nativeAd == null) {
                    Logger.e("NativeAd is null for page: " + pageNum);
                    return;
                }

                // A new ad view is built on each visit, while the cached NativeAd is reused across
                // visits.
                NativeAdView adView = createNativeAdViewDark();
                populateNativeAdView(nativeAd, adView);
                
                // Safely remove and add views
                adContainer.removeAllViews();
                adContainer.addView(adView);
                
                if (slideConfig.isEnable_full_screen_ad()) {
                    // Check if we have valid contentViews index
                    if (pageNum >= contentViews.size()) {
                        Logger.e("contentViews index out of bounds: " + pageNum);
                        return;
                    }

                    // The same NativeAd is bound both to the banner and to this slide's
                    // full-screen media view.
                    NativeAdView fullScreenAdView = createNativeAdViewWithOnlyMediaDarkTheme(nativeAd);
                    fullScreenAdView.setNativeAd(nativeAd);
                    
                    FrameLayout contentView = contentViews.get(pageNum);
                    if (contentView == null) {
                        Logger.e("ContentView is null for page: " + pageNum);
                        return;
                    }
                    
                    // Replaces whatever the slide frame held before, such as a media view from an
                    // earlier visit.
                    contentView.removeAllViews();
                    contentView.addView(fullScreenAdView);
                }
            } catch (Exception e) {
                Logger.e("Error handling native ad: " + e.getMessage());
            }
        }
        
        // Safe load next ad
        if (pageNum + 1 < totalPages && pageNum + 1 < isAdLoaded.size() && !isAdLoaded.get(pageNum + 1)){
            Logger.d("load ad for page: " + (pageNum + 1));
            loadNativeAd(pageNum + 1);
        }
    }


    /**
     * Builds a full-size ad view that holds only a MediaView on a dark background, for slides with
     * enable_full_screen_ad set. It registers the MediaView with the NativeAdView but does not
     * bind the ad; scrollToPage calls setNativeAd on the result.
     */
    private NativeAdView createNativeAdViewWithOnlyMediaDarkTheme(NativeAd nativeAd) {
        NativeAdView nativeAdView = new NativeAdView(this);
        nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Container chính
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.parseColor("#121212"));

        // Media view
        MediaView mediaView = new MediaView(this);
        mediaView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(200),
                1
        ));

        ImageView icon = new ImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1  // Phân bổ tỷ lệ không gian
        ));

        NativeAd.Image iconImage = nativeAd.getIcon();
        if (iconImage != null) {
            Logger.d("icon not null");
            icon.setImageDrawable(iconImage.getDrawable());
        } else Logger.d("icon null");

        MediaContent mediaContent = nativeAd.getMediaContent();
        boolean hasVideo = false;
        // getMediaContent may return null, so video counts only when content exists and reports
        // video.
        if (mediaContent != null && mediaContent.hasVideoContent()) {
            hasVideo = true;
        }


        Logger.d("mediaContent: " + (mediaContent != null) + ", hasVideoContent: " + hasVideo);
        if (hasVideo) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
            Logger.d("has video content");
            container.addView(mediaView);
        } else {
            container.addView(mediaView);
            Logger.d("doesn't have video content");
        }
        nativeAdView.setMediaView(mediaView);

        nativeAdView.addView(container);

        return nativeAdView;

    }


    /**
     * Loads a slide image from either a web URL or a drawable name; a null or empty value leaves
     * the ImageView empty. URLs are fetched and decoded off the main thread and the bitmap is set
     * in onPostExecute on the main thread, while any other value is treated as a resource name for
     * Utils.getDrawable.
     */
    private void loadImageFromIdOrUrl(ImageView imageView, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            // từ URL
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    // An IOException during connect or read is logged and yields null, which
                    // onPostExecute ignores, leaving the view empty.
                    try {
                        URL url = new URL(params[0]);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        // try-with-resources closes the stream and the finally block disconnects,
                        // whether decoding succeeds or not.
                        try (InputStream input = connection.getInputStream()) {
                            return BitmapFactory.decodeStream(input);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        Logger.e("Error loading image from URL: " + e.getMessage());
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.execute(value);
        } else {
            // từ resources
            try {
                imageView.setImageDrawable(Utils.getDrawable(value));
            } catch (Exception e) {
                Logger.e("Error loading image from resources: " + e.getMessage());
            }
        }
    }

    /**
     * Builds one page at exactly the screen width, which the page arithmetic in the scroll
     * listener and scrollToPage relies on. The content frame is added first so the title and
     * description added later draw above it. Its frame and image view are appended to contentViews
     * and imageViews, so pages must be built in index order.
     */
    private View createSlide(int index) {
        IntroSlideConfig slideConfig = slideConfigs.get(index);
        Logger.d("slideConfig: " + slideConfig.toString());
        RelativeLayout slideLayout = new RelativeLayout(NewIntroActivity.this);
        String imageId = slideConfig.getImage_id();
        slideLayout.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        slideLayout.setBackgroundColor(Color.parseColor("#000000"));

        FrameLayout contentView = new FrameLayout(NewIntroActivity.this);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        slideLayout.addView(contentView, contentParams);
        contentViews.add(contentView);


        ImageView slideImageView = new ImageView(NewIntroActivity.this);
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        slideImageView.setLayoutParams(imageLayoutParams);
        slideImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageViews.add(slideImageView);
        // xử lý image
        if (!slideConfig.isEnable_full_screen_ad() && !imageId.isEmpty()) {
            // The image goes in only for slides without a full-screen ad and with a non-empty
            // image_id; full-screen-ad slides leave the frame free for the media ad view.
            Logger.d("loadImage: " + imageId);
            loadImageFromIdOrUrl(slideImageView, imageId);
            contentView.addView(slideImageView);
        }



        TextView titleTextView = new TextView(NewIntroActivity.this);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(textLayoutParams);
        titleTextView.setTextSize(24);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTypeface(null, Typeface.BOLD);


        TextView titleText = new TextView(NewIntroActivity.this);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The title is offset from the top of the slide by title_margin_top dp, converted with
        // dp2px, and is centred horizontally.
        textParams.topMargin = dp2px(slideConfig.getTitle_margin_top());

        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(textParams);


        titleText.setText(slideConfig.getTitle());
        // setTextSize without a unit uses sp, so title_size and description_size are sp values.
        titleText.setTextSize(slideConfig.getTitle_size());
        // Color.parseColor throws on an unrecognised color string, which aborts onCreate through
        // its catch and skips the intro.
        titleText.setTextColor(Color.parseColor(slideConfig.getTitle_color()));
        titleText.setTypeface(null, Typeface.BOLD);
        slideLayout.addView(titleText);

        TextView descriptionTextView = new TextView(NewIntroActivity.this);
        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionTextView.setGravity(Gravity.CENTER);

        // A centred description sits in the middle of the slide; otherwise it sits at the bottom,
        // raised by description_margin_bottom dp.
        if (slideConfig.isEnable_description_center()) {
            descLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {

            descLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            descLayoutParams.bottomMargin = dp2px(slideConfig.getDescription_margin_bottom());

        }

        descriptionTextView.setLayoutParams(descLayoutParams);
        descriptionTextView.setText(slideConfig.getDescription());
        descriptionTextView.setTextSize(slideConfig.getDescription_size());
        descriptionTextView.setTextColor(Color.parseColor(slideConfig.getDescription_color()));
        slideLayout.addView(descriptionTextView);



        return slideLayout;
    }

    /**
     * Adds one dot TextView per page to the row and to the dots list, then highlights page 0.
     * dots.get(0) needs at least one page, which onCreate ensures by leaving when the slide array
     * is empty.
     */
    private void initDotView(LinearLayout layout) {
        layout.removeAllViews();
        for (int i = 0; i < totalPages; i++) {

            TextView textView = new TextView(NewIntroActivity.this);
            textView.setText(Html.fromHtml("&#8226"));
            textView.setTextSize(38);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // setLineHeight exists only from API 28, so older versions keep the default line
                // height.
                textView.setLineHeight(dpToPx(0));
            }
            textView.setTextColor(Color.parseColor("#80FFFFFF"));
            dots.add(textView);
            layout.addView(textView);
        }
        dots.get(0).setTextColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * Recolours every dot from currentPage, so it must run after currentPage is updated, as
     * scrollToPage does.
     */
    private void updateDotView() {
        Logger.d("updateDotView: " + currentPage);
        for (int i = 0; i < dots.size(); i++) {
            TextView dot = dots.get(i);
            if (dot != null) {
                dot.setTextColor(Color.parseColor(i == currentPage ? "#FFFFFF" : "#80FFFFFF"));
            }
        }
    }

    /**
     * Rounds to the nearest pixel, while dp2px below truncates; at density 1.5, 3 dp gives 5 px
     * here and 4 px there.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

/**
 * Builds the banner-style ad card: a 64 dp icon beside a column holding a one-line headline, an AD
 * badge with a rating bar and a two-line description, with a full-width rounded call-to-action
 * button below. Only the call-to-action, icon, headline and body views are registered with the
 * NativeAdView, and these are the ones populateNativeAdView fills; the rating shown is the fixed
 * value set here.
 */
private NativeAdView createNativeAdViewDark() {
    // Create NativeAdView
    NativeAdView nativeAdView = new NativeAdView(this);
    nativeAdView.setId(View.generateViewId());
    nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
    ));

    GradientDrawable background = new GradientDrawable();
    background.setShape(GradientDrawable.RECTANGLE);
    background.setColor(Color.parseColor("#000000"));
    nativeAdView.setBackground(background);

    LinearLayout mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );
    mainLayout.setLayoutParams(mainLayoutParams);
    mainLayout.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(0));

    // CTA button section at the bottom
    Button ctaButton = createStyledButton("Install");
    ctaButton.setTextColor(Color.WHITE);
    LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );
    ctaParams.setMargins(0, dpToPx(8), 0, dpToPx(0));
    ctaButton.setLayoutParams(ctaParams);


    LinearLayout headerLayout = new LinearLayout(this);
    headerLayout.setOrientation(LinearLayout.HORIZONTAL);
    headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    ));


    ImageView iconView = new ImageView(this);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
            dpToPx(64),
            dpToPx(64)
    );
    iconParams.setMargins(0, dpToPx(2), dpToPx(16), 0);
    iconView.setLayoutParams(iconParams);

    // Content section with vertical layout
    LinearLayout contentLayout = new LinearLayout(this);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    // Headline
    TextView headline = new TextView(this);
    headline.setTextSize(16);
    headline.setTextColor(Color.WHITE);
    headline.setTypeface(null, Typeface.BOLD);
    headline.setMaxLines(1);
    headline.setEllipsize(TextUtils.TruncateAt.END);

    // Rating layout with AD badge
    LinearLayout ratingLayout = new LinearLayout(this);
    ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
    ratingLayout.setGravity(Gravity.CENTER_VERTICAL);
    ratingLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    // AD badge
    TextView adBadge = new TextView(this);
    adBadge.setText("AD");
    adBadge.setTextSize(8);
    adBadge.setTextColor(Color.parseColor("#000000"));
    adBadge.setBackgroundColor(Color.rgb(255, 196, 0));
    adBadge.setPadding(dpToPx(2), dpToPx(1), dpToPx(2), dpToPx(1));
    LinearLayout.LayoutParams adBadgeParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );
    adBadgeParams.setMargins(0, dpToPx(6), dpToPx(4), dpToPx(4));
    adBadge.setLayoutParams(adBadgeParams);

    RatingBar ratingBar = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);
    ratingBar.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    ));
    ratingBar.setNumStars(5);
    ratingBar.setIsIndicator(false);
    ratingBar.setRating(4.6f);
    ratingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#069B6D")));
    ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#808080")));

    // Description
    TextView description = new TextView(this);
    description.setTextSize(14);
    description.setTextColor(Color.parseColor("#CCCCCC"));

    // Add views to hierarchy
    ratingLayout.addView(adBadge);
    ratingLayout.addView(ratingBar);

    contentLayout.addView(headline);
    contentLayout.addView(ratingLayout);
    contentLayout.addView(description);

    headerLayout.addView(iconView);
    headerLayout.addView(contentLayout);

    description.setMaxLines(2);
    description.setEllipsize(TextUtils.TruncateAt.END);


    mainLayout.addView(headerLayout);
    mainLayout.addView(ctaButton);

    nativeAdView.addView(mainLayout);

    // Set all view references
    nativeAdView.setCallToActionView(ctaButton);
    nativeAdView.setIconView(iconView);
    nativeAdView.setHeadlineView(headline);
    nativeAdView.setBodyView(description);

    return nativeAdView;
}

    /**
     * Releases every cached ad; each loaded ad is held once in nativeAds, because storing a
     * replacement destroys the ad it replaces.
     */
    @Override
    protected void onDestroy() {
        for (NativeAd nativeAd : nativeAds) {
            if (nativeAd != null) nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Leaves the intro: it opens the class given by Utils.mainClass, records in Prefs that the
     * intro was shown, and finishes this activity so back does not return here.
     */
    private void nextScreen() {
        startActivity(new Intent(NewIntroActivity.this, Utils.mainClass()));
        Prefs.putBoolean("intro_screen_displayed", true);
        finish();
    }

    /**
     * Makes a 12 sp button without all-caps, on a rounded background with a 24 dp radius filled
     * with the theme's colorPrimary.
     */
    private Button createStyledButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setTextSize(12);
        button.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(4));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(dpToPx(24));
        shape.setColor(getColorPrimary());

        button.setBackground(shape);

        return button;
    }

    /**
     * Resolves colorPrimary from the current theme and follows references; typedValue.data holds
     * the color when the attribute resolves to one.
     */
    private int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }


}
