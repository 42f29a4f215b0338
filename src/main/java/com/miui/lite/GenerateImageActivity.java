/*
 * Builds a full-screen form in code where the user enters a prompt and picks an aspect ratio, an
 * optional style and an optimize flag, then must watch a rewarded ad before the prompt is sent as
 * JSON to a workflow endpoint. The endpoint and bearer key come from ConfigManager sections, and
 * intent extras replace them only when both extras are present. The reward callback calls
 * generateImage, which builds the body; makeApiCall posts it with OkHttp off the main thread, and
 * handleApiResponse takes the first returned file path, prefixes it with the domain and loads the
 * bitmap on a worker thread. Each failure shows status text and a Retry button, and the
 * rewardEarned flag decides whether Retry reloads the ad or resends the request. The download
 * button saves the image to the gallery, or opens its URL in another app when storage permission
 * is refused.
 */
package com.miui.lite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.miui.sdk.ads.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields shared between click handlers, ad callbacks and OkHttp callbacks. The
 * OkHttp callbacks run on a background thread, so they reach views only through runOnUiThread.
 */
public class GenerateImageActivity extends Activity{

    /**
     * These static arrays are replaced as a whole in onCreate from the "ai_image" section and are
     * shared by every instance. They stay empty when that section cannot be read, which leaves no
     * ratio buttons and a spinner holding only "None".
     */
    private static String[] CATEGORIES = {};
    private static String[] ASPECT_RATIOS = {};
    /**
     * Static and overwritten on every onCreate, either from the config or from the "api_key"
     * intent extra.
     */
    private static String API_KEY = "";
    /**
     * An empty string means no style. It is sent as-is in the "category" input.
     */
    private String selectedCategory = "";
    /**
     * No ratio button is preselected, so a request sent before any tap carries an empty "ratio".
     */
    private String selectedRatio = "";
    /**
     * Request code that onRequestPermissionsResult matches to tell this storage request apart from
     * others.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private ImageView resultImage;
    private Button downloadButton;
    /**
     * Set by handleApiResponse as domain plus returned path. downloadImage and openImageInBrowser
     * read it after the image is shown.
     */
    private String imageUrl;
    private Button generateButton;
    private ProgressBar generateProgress;
    private ConfigManager configManager;
    private JSONObject settings = null;
    private JSONObject imageSettings = null;
    private AdView adGenerateNative;
    private Spinner styleSpinner;
    private CheckBox optimizePrompt;
    private TextView statusMessage;
    private Button retryButton;
    private LinearLayout contentLayout;
    /**
     * Captured when Generate is tapped and reused by generateImage and createRequestBody, so Retry
     * resends this text even if the field was edited afterward.
     */
    private String prompt = null;

    private RewardedAd rewardedAd;
    /**
     * Whether the latest rewarded ad granted its reward; Retry shows the ad again until it has.
     */
    private boolean rewardEarned;

    /**
     * Used twice: as the base of API_URL and as the prefix joined to the relative image path
     * returned by the API.
     */
    private static String DOMAIN_URL = "";
    private static String API_URL;

    /**
     * Milliseconds before the "Still generating" notice appears. It only changes the status text;
     * the OkHttp timeouts set in makeApiCall are separate.
     */
    private static final int TIMEOUT_DURATION = 30000; // 30 seconds
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so its
     * posts run on the main thread and may touch views.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * The most recent OkHttp call. It is cancelled before a new request is enqueued and in
     * onDestroy.
     */
    private Call currentCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why the window is
        // configured before any view is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        configManager = new ConfigManager(this);
        settings = configManager.getSection("settings");
        imageSettings = configManager.getSection("ai_image");
        // Initialize API configurations
        try {
            // A missing "api_url" or "api_key" key throws JSONException, which is rethrown
            // unchecked and aborts onCreate.
            DOMAIN_URL = settings.getString("api_url");
            API_KEY = imageSettings.getString("api_key");
            
            Intent intent = getIntent();
            String intentApiKey = intent.getStringExtra("api_key");
            String intentApiUrl = intent.getStringExtra("api_url");

            // If both intent values are provided, override the URL and key
            if (intentApiKey != null && intentApiUrl != null) {
                DOMAIN_URL = intentApiUrl;
                API_KEY = intentApiKey;
            }

            // For a domain D the endpoint becomes D followed by "/v1/workflows/run".
            API_URL = DOMAIN_URL + "/v1/workflows/run";
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        String appName = "AI Generate Image"; // Default value
        // All the reads share one try block, so the first missing key stops the rest. For example,
        // a missing "app_name" keeps the default title and also leaves both arrays empty.
        if (imageSettings != null) {
            try {
                appName = imageSettings.getString("app_name");
                JSONArray categoriesArray = imageSettings.getJSONArray("categories");
                CATEGORIES = new String[categoriesArray.length()];
                for (int i = 0; i < categoriesArray.length(); i++) {
                    CATEGORIES[i] = categoriesArray.getString(i);
                }
                // The ratio labels are read from the "aspect_radio" key. Each string becomes both
                // a button label and the value sent as "ratio".
                JSONArray aspectRatioArray = imageSettings.getJSONArray("aspect_radio");
                ASPECT_RATIOS = new String[aspectRatioArray.length()];
                for (int i = 0; i < aspectRatioArray.length(); i++) {
                    ASPECT_RATIOS[i] = aspectRatioArray.getString(i);
                }

                // At this point styleSpinner and contentLayout are still unassigned, so both updates
                // return without changing anything. The ratio buttons and the spinner built below
                // read CATEGORIES and ASPECT_RATIOS directly, so the arrays must be filled before
                // the views are built.
                updateCategories(CATEGORIES);
                updateAspectRatios(ASPECT_RATIOS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Create main layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.WHITE); // Set background color to white

        // Toolbar
        Toolbar toolbar = new Toolbar(this);
        toolbar.setTitle(appName);
        toolbar.setBackgroundColor(Color.parseColor("#DEAA79"));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_revert);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        
        // Increase the padding of the toolbar
        toolbar.setPadding(
            Utils.dpToPx(this, 10), 
            Utils.dpToPx(this, 5), 
            Utils.dpToPx(this, 10), 
            Utils.dpToPx(this, 5)
        );
        
        mainLayout.addView(toolbar);

        // Main content layout
        ScrollView scrollView = new ScrollView(this);
        // A height of 0 with weight 1 makes the scroll view take all the height left below the
        // toolbar.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f));

        LinearLayout contentLayout = new LinearLayout(this);
        // The local variable shadows the field. Storing it here lets updateAspectRatios find the
        // ratio row later.
        this.contentLayout = contentLayout; // Update the instance variable
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding is in raw pixels, while vertical padding is converted from dp.
        contentLayout.setPadding(50, Utils.dpToPx(this, 20), 50, Utils.dpToPx(this, 20));
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Prompt input
        promptInput = new EditText(this);
        promptInput.setHint("Enter your image prompt");
        promptInput.setTextSize(18f);
        promptInput.setPadding(16, 16, 16, 16);
        promptInput.setTextColor(Color.BLACK);
        promptInput.setBackground(createEditTextBackground());

        // A fixed height of 300 pixels, so the field does not grow as text is added.
        LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                300); // Fixed height
        promptParams.setMargins(0, 0, 0, 16);
        promptInput.setLayoutParams(promptParams);
        contentLayout.addView(promptInput);

        // Add "Optimize prompt(A.I)" checkbox
        optimizePrompt = new CheckBox(this);
        optimizePrompt.setText("Optimize prompt (A.I)");
        optimizePrompt.setTextSize(16f);
        optimizePrompt.setTextColor(Color.BLACK);
        contentLayout.addView(optimizePrompt);

        // Aspect Ratio Section
        TextView ratioTitle = new TextView(this);
        ratioTitle.setText("Aspect Ratio");
        ratioTitle.setTextSize(14f);
        ratioTitle.setPadding(0, 0, 0, 8);
        contentLayout.addView(ratioTitle);

        HorizontalScrollView ratioScroll = new HorizontalScrollView(this);
        LinearLayout ratioLayout = new LinearLayout(this);
        ratioLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Each lambda captures its own ratio string. A tap stores it and restyles the row so that
        // only the tapped button is highlighted.
        for (String ratio : ASPECT_RATIOS) {
            Button ratioButton = new Button(this);
            ratioButton.setText(ratio);
            ratioButton.setPadding(8, 8, 8, 8);
            ratioButton.setOnClickListener(v -> {
                selectedRatio = ratio;
                updateButtonStyles(ratioLayout, (Button) v);
            });
            ratioLayout.addView(ratioButton);
        }
        ratioScroll.addView(ratioLayout);
        contentLayout.addView(ratioScroll);

        // Style Section
        TextView styleTitle = new TextView(this);
        styleTitle.setText("Choose Style (Optional)");
        styleTitle.setTextSize(14f);
        styleTitle.setPadding(0, 16, 0, 8);
        contentLayout.addView(styleTitle);

        styleSpinner = new Spinner(this); // Assign to class field
        // "None" shifts every category by one slot, so spinner position p maps to CATEGORIES[p -
        // 1]. For example, categories [A, B] give options [None, A, B], and picking position 2
        // sets "B".
        String[] styleOptions = new String[CATEGORIES.length + 1];
        styleOptions[0] = "None"; // Add "None" as the first option

        // Copy the categories to the styleOptions array
        System.arraycopy(CATEGORIES, 0, styleOptions, 1, CATEGORIES.length);

        ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(this, 
            android.R.layout.simple_spinner_item, styleOptions);
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(styleAdapter);

        // Add item selection listener separately
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If "None" is selected (position 0), set selectedCategory to empty string
                selectedCategory = position == 0 ? "" : styleOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedCategory = "";
            }
        });

        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.setMargins(0, 0, 0, 16);
        styleSpinner.setLayoutParams(spinnerParams);
        contentLayout.addView(styleSpinner);

        // Generate button
        generateButton = new Button(this);
        generateButton.setText("\u2728 Generate");
        generateButton.setTextSize(18f);
        generateButton.setTextColor(Color.WHITE);
        generateButton.setBackgroundColor(Color.parseColor("#6B4EFF"));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 16, 0, 0);
        generateButton.setLayoutParams(buttonParams);
        contentLayout.addView(generateButton);

        // Generate progress bar
        generateProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams generateProgressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        generateProgressParams.setMargins(0, 8, 0, 8);
        generateProgress.setLayoutParams(generateProgressParams);
        generateProgress.setIndeterminate(true); // Set to indeterminate mode
        generateProgress.setVisibility(View.GONE);
        contentLayout.addView(generateProgress);

        // Initialize ad_generate_native AdView
        adGenerateNative = new AdView(this);
        // This AdView is given only a tag and layout parameters here. No ad unit is set and no
        // load request is made in this class.
        adGenerateNative.setTag("ad_generate_native");
        
        // Set layout parameters
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        adParams.setMargins(0, 8, 0, 8);
        adGenerateNative.setLayoutParams(adParams);
        contentLayout.addView(adGenerateNative);
        
        // Add status message TextView
        statusMessage = new TextView(this);
        statusMessage.setTextSize(14f);
        statusMessage.setTextColor(Color.parseColor("#666666"));
        statusMessage.setGravity(Gravity.CENTER);
        statusMessage.setVisibility(View.GONE);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        statusParams.setMargins(0, 8, 0, 8);
        statusMessage.setLayoutParams(statusParams);
        contentLayout.addView(statusMessage);
        
        // Add retry button
        retryButton = new Button(this);
        retryButton.setText("Retry");
        retryButton.setTextSize(14f);
        retryButton.setTextColor(Color.WHITE);
        retryButton.setBackgroundColor(Color.parseColor("#6B4EFF"));
        // Hidden until updateStatus is called with showRetry true, which also installs the click
        // listener the button uses.
        retryButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        retryParams.gravity = Gravity.CENTER;
        retryParams.setMargins(0, 8, 0, 8);
        retryButton.setLayoutParams(retryParams);
        contentLayout.addView(retryButton);

        // Add click listeners
        setupListeners();

        // Result image
        resultImage = new ImageView(this);
        // CENTER_CROP fills the fixed 600-pixel height and cuts off whatever part of the image
        // does not fit.
        resultImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                600); // Fixed height
        imageParams.setMargins(0, 16, 0, 0);
        resultImage.setLayoutParams(imageParams);
        contentLayout.addView(resultImage);

        downloadButton = new Button(this);
        downloadButton.setText("Download Image");
        downloadButton.setTextSize(18f);
        downloadButton.setTextColor(Color.WHITE);
        downloadButton.setBackgroundColor(Color.parseColor("#6B4EFF"));
        LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        downloadParams.setMargins(0, 16, 0, 0);
        downloadButton.setLayoutParams(downloadParams);
        contentLayout.addView(downloadButton);
        // Stays hidden until a bitmap has been decoded and shown, so imageUrl is set whenever this
        // button can be tapped.
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(v -> checkPermissionsAndDownload());

        scrollView.addView(contentLayout);
        mainLayout.addView(scrollView);

        // Set content view
        setContentView(mainLayout);
    }

    /**
     * A light grey rounded background with a 1-pixel border, used for the prompt field.
     */
    private GradientDrawable createEditTextBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#F5F5F5"));
        drawable.setCornerRadius(8f);
        drawable.setStroke(1, Color.parseColor("#E0E0E0"));
        return drawable;
    }

    /**
     * Assigned in onCreate before setupListeners runs, so the Generate handler always finds it.
     */
    private EditText promptInput;

    private void setupListeners() {
        // The prompt is trimmed first, so input made only of spaces counts as empty. It then
        // triggers a toast, and no ad or request is started.
        generateButton.setOnClickListener(v -> {
            prompt = promptInput.getText().toString().trim();
            if (prompt.isEmpty()) {
                Toast.makeText(this, "Please enter a prompt", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // hideKeyboard reads getCurrentFocus, so it has to run before clearFocus. In the other
            // order there would be no focused view and the keyboard would stay open.
            hideKeyboard();
            promptInput.clearFocus();
            
            // Show progress and status
            generateProgress.setVisibility(View.VISIBLE);
            statusMessage.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            
            // Show reward ad first
            showRewardAd();
        });
    }

    private void showRewardAd() {
        // Reset on every attempt, so each new generation requires a fresh reward. Failures before
        // the reward therefore route Retry back here.
        rewardEarned = false;
        String adUnitId;
        try {
            // Without settings or the "reward_ad_unit" key, adUnitId becomes null. The status then
            // shows Retry, and that Retry comes back here because rewardEarned is false.
            adUnitId = settings != null ? settings.getString("reward_ad_unit") : null;
        } catch (JSONException e) {
            Log.e("GenerateImage", "Error reading reward settings: " + e.getMessage());
            adUnitId = null;
        }
        
        if (adUnitId == null || adUnitId.isEmpty()) {
            updateStatus("Ad not available. Please try again.", true);
            hideProgress();
            return;
        }

        // Update status to loading
        updateStatus("Loading ad...", false);

        RewardedAd.load(this, adUnitId,
            new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d("AdMob", loadAdError.toString());
                    rewardedAd = null;
                    hideProgress();
                    String errorMessage;
                    // Three common load error codes get fixed messages. Any other code shows the
                    // SDK's own error text.
                    switch (loadAdError.getCode()) {
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorMessage = "Invalid ad request.";
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorMessage = "Network error. Please check your connection.";
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorMessage = "No ad available at the moment.";
                            break;
                        default:
                            errorMessage = "Failed to load ad. Error: " + loadAdError.getMessage();
                    }
                    updateStatus(errorMessage, true);
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    // The ad is shown as soon as it loads. The full-screen callback is attached
                    // first so that dismissal and show failures are reported.
                    rewardedAd = ad;
                    Log.d("AdMob", "Ad was loaded.");
                    
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Generation is started by the reward listener, not here; an ad closed
                            // before its reward offers Retry.
                            rewardedAd = null;
                            if (!rewardEarned) {
                                hideProgress();
                                updateStatus("Ad closed before the reward. Please try again.", true);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            hideProgress();
                            updateStatus("Failed to show ad. Please try again.", true);
                        }
                    });

                    // The reward listener, not the dismissal, starts the request. It sets
                    // rewardEarned so that onAdDismissedFullScreenContent can tell a rewarded
                    // close from an early one.
                    rewardedAd.show(GenerateImageActivity.this, rewardItem -> {
                        rewardEarned = true;
                        // Clears the "Loading ad..." text. makeApiCall then shows "Generating
                        // image...".
                        statusMessage.setVisibility(View.GONE);
                        generateImage();
                    });
                }
            });
    }

    /**
     * Used by Retry before a reward is earned. It restores the progress bar and hides the old
     * status, then loads a new ad.
     */
    private void retryLoadRewardAd() {
        generateProgress.setVisibility(View.VISIBLE);
        statusMessage.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        showRewardAd();
    }

    private void generateImage() {
        // The flag is sent as the string "true" or "false", not as a JSON boolean.
        String optimize = optimizePrompt.isChecked() ? "true" : "false";
        try {
            JSONObject json = new JSONObject()
                .put("inputs", new JSONObject()
                    .put("prompt", prompt)
                    .put("category", selectedCategory)
                    .put("ratio", selectedRatio)
                    .put("optimize", optimize))
                .put("response_mode", "blocking")
                .put("user", "user-" + System.currentTimeMillis());

            makeApiCall(json);
        } catch (JSONException e) {
            // A build failure hides the progress bar and shows only a toast. No Retry button
            // appears on this path.
            hideProgress();
            Toast.makeText(this, "Error creating request", Toast.LENGTH_SHORT).show();
        }
    }

    private void makeApiCall(JSONObject jsonBody) {
        // A new client is built for each request. Connect and write time out after 30 s and reads
        // after 120 s; a timeout arrives in onFailure as SocketTimeoutException.
        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

        // API_KEY is sent as a Bearer token, and the JSON body is posted as a string with the
        // application/json type.
        Request request = new Request.Builder()
            .url(API_URL)
            .addHeader("Authorization", "Bearer " + API_KEY)
            .addHeader("Content-Type", "application/json")
            .post(RequestBody.create(
                MediaType.parse("application/json"), 
                jsonBody.toString()))
            .build();

        Log.d("GenerateImage", "Request: " + request.toString());

        // Cancelling the previous call keeps at most one request per activity in flight.
        if (currentCall != null) {
            currentCall.cancel();
        }
        currentCall = client.newCall(request);
        
        // The timer starts before enqueue. Both OkHttp callbacks then remove its pending post.
        startTimeoutTimer();
        updateStatus("Generating image...", false);

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removing the pending notice stops it from firing later and covering the error
                // message.
                timeoutHandler.removeCallbacksAndMessages(null);
                // OkHttp calls back on a background thread, so view changes are posted to the main
                // thread.
                runOnUiThread(() -> {
                    hideProgress();
                    // Only a socket timeout gets its own message. Every other IOException shows
                    // its message after "Network error: ".
                    if (e instanceof SocketTimeoutException) {
                        updateStatus("Request timed out. You can wait or retry.", true);
                    } else {
                        updateStatus("Network error: " + e.getMessage(), true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                timeoutHandler.removeCallbacksAndMessages(null);
                try {
                    // The body is read into a string before the status check. This lets the error
                    // branch log it and lets the success branch parse it after the response is
                    // closed.
                    String responseBody = response.body().string();
                    // Any non-2xx code ends here with a "Server error" message. The ad was
                    // watched, so Retry resends without an ad.
                    if (!response.isSuccessful()) {
                        runOnUiThread(() -> {
                            hideProgress();
                            Log.e("GenerateImage", "Error: " + response.code() + " - " + responseBody);
                            updateStatus("Server error: " + response.code(), true);
                        });
                        return;
                    }

                    // handleApiResponse posts its own work to the main thread, so it may be called
                    // from this callback thread.
                    handleApiResponse(responseBody);
                } finally {
                    // finally closes the response on both the error return and the success path.
                    response.close();
                }
            }
        });
    }

    private void startTimeoutTimer() {
        // Clearing earlier posts leaves one pending notice at most. For example, a request taking
        // 45 s shows "Still generating" at 30 s, and the result or error replaces it at 45 s.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(() -> {
            // The notice is shown without Retry, so the user can only keep waiting until a
            // callback arrives.
            if (currentCall != null) {
                updateStatus("Still generating... This may take a while.", false);
            }
        }, TIMEOUT_DURATION);
    }

    /**
     * Touches views, so it must run on the main thread; background callbacks reach it through
     * runOnUiThread. Each call with showRetry replaces the Retry listener.
     */
    private void updateStatus(String message, boolean showRetry) {
        statusMessage.setText(message);
        statusMessage.setVisibility(View.VISIBLE);
        retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        
        // When showRetry is false, the previous listener stays attached, but the button is hidden
        // so it cannot be tapped.
        if (showRetry) {
            retryButton.setOnClickListener(v -> {
                // Until the rewarded ad has granted its reward, Retry loads the ad again. After
                // that, a failed request resends the stored prompt straight to the API.
                if (!rewardEarned) {
                    retryLoadRewardAd();
                } else {
                    // The ad has already been rewarded, so this branch skips it. It resets the
                    // status views and resends the stored prompt with the current ratio, style and
                    // checkbox.
                    statusMessage.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    generateProgress.setVisibility(View.VISIBLE);
                    makeApiCall(createRequestBody());
                }
            });
        }
    }

    /**
     * Builds the same body as generateImage from the current spinner, ratio and checkbox state,
     * with a fresh user value. Returns null if building fails.
     */
    private JSONObject createRequestBody() {
        try {
            String optimize = optimizePrompt.isChecked() ? "true" : "false";
            // Matches the body built in generateImage, so a retried request differs only in the
            // user value and in any selections changed since.
            return new JSONObject()
                    .put("inputs", new JSONObject()
                            .put("prompt", prompt)
                            .put("category", selectedCategory)
                            .put("ratio", selectedRatio)
                            .put("optimize", optimize))
                    .put("response_mode", "blocking")
                    .put("user", "user-" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result is read from data.outputs.files[0].url. A missing key or an empty files array
     * throws JSONException and shows only a toast, with no Retry.
     */
    private void handleApiResponse(String response) {
        runOnUiThread(() -> {
            // The progress bar and status are cleared before parsing, so a parse failure leaves
            // only the toast on screen.
            hideProgress();
            statusMessage.setVisibility(View.GONE);
            
            Log.d("GenerateImage", "Response: " + response);
            try {
                JSONObject responseObj = new JSONObject(response);
                JSONObject data = responseObj.getJSONObject("data");
                JSONObject outputs = data.getJSONObject("outputs");
                JSONArray files = outputs.getJSONArray("files");
                JSONObject firstFile = files.getJSONObject(0);
                String imagePath = firstFile.getString("url");

                // Combine base URL with image path
                imageUrl = DOMAIN_URL + imagePath;
                
                // Load and display the image
                new Thread(() -> {
                    try {
                        URL url = new URL(imageUrl);
                        Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        
                        runOnUiThread(() -> {
                            resultImage.setImageBitmap(bmp);
                            downloadButton.setVisibility(View.VISIBLE);
                        });
                    } catch (IOException e) {
                        runOnUiThread(() -> 
                            Toast.makeText(this, "Error loading image", Toast.LENGTH_SHORT).show()
                        );
                    }
                }).start();

            } catch (JSONException e) {
                Toast.makeText(this, "An error occurred while processing, please try again later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Highlights the tapped button and turns all others grey. It casts every child to Button, so
     * the row must hold only buttons; before the first tap, buttons keep their default style.
     */
    private void updateButtonStyles(LinearLayout layout, Button selectedButton) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            Button button = (Button) layout.getChildAt(i);
            if (button == selectedButton) {
                button.setBackgroundColor(Color.parseColor("#6B4EFF"));
                button.setTextColor(Color.WHITE);
            } else {
                button.setBackgroundColor(Color.LTGRAY);
                button.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * If permission is already granted, the download starts at once. Otherwise the system prompt
     * is shown, and the result arrives in onRequestPermissionsResult under REQUEST_WRITE_STORAGE.
     */
    private void checkPermissionsAndDownload() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == 
            PackageManager.PERMISSION_GRANTED) {
            // Permission already granted, start download
            downloadImage();
        } else {
            // Request permission
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
                             REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults array, as when the request is interrupted, counts as a refusal
            // and falls back to opening the URL.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, start download
                downloadImage();
            } else {
                // Permission denied, open in browser instead
                openImageInBrowser();
            }
        }
    }

    /**
     * The image is downloaded again from imageUrl instead of reusing the displayed bitmap. It is
     * then inserted into the gallery with a fixed title and description.
     */
    private void downloadImage() {
        Toast.makeText(this, "Downloading image...", Toast.LENGTH_SHORT).show();
        
        new Thread(() -> {
            try {
                URL url = new URL(imageUrl);
                Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                
                // insertImage does blocking I/O, so it stays on the worker thread. Only the toasts
                // are posted back.
                MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        bmp,
                        "Image Title",
                        "Image Description");

                runOnUiThread(() -> 
                    Toast.makeText(this, "Image saved to gallery", Toast.LENGTH_SHORT).show()
                );
            } catch (IOException e) {
                runOnUiThread(() -> 
                    Toast.makeText(this, "Error downloading image", Toast.LENGTH_SHORT).show()
                );
            }
        }).start();
    }

    private void openImageInBrowser() {
        // ACTION_VIEW hands the image URL to whichever installed app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl)));
    }

    /**
     * Rebuilds the spinner adapter with "None" at position 0, the same mapping onCreate uses. It
     * does nothing while styleSpinner is null, as it is during the call in onCreate.
     */
    private void updateCategories(String[] categories) {
        // Update the spinner for style selection
        if (styleSpinner != null) {
            String[] styleOptions = new String[categories.length + 1];
            styleOptions[0] = "None";
            System.arraycopy(categories, 0, styleOptions, 1, categories.length);
            
            ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, styleOptions);
            styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            styleSpinner.setAdapter(styleAdapter);
        }
    }

    /**
     * Finds the first HorizontalScrollView in contentLayout whose LinearLayout child starts with a
     * Button, then replaces all of its buttons. If the row is empty, its first child is null, no
     * match is found, and nothing changes.
     */
    private void updateAspectRatios(String[] ratios) {
        // Find the aspect ratio layout
        HorizontalScrollView ratioScroll = null;
        
        if (contentLayout == null) return; // Safety check
        
        // Search through child views to find the HorizontalScrollView containing aspect ratios
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if (child instanceof HorizontalScrollView) {
                HorizontalScrollView scroll = (HorizontalScrollView) child;
                if (scroll.getChildAt(0) instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) scroll.getChildAt(0);
                    // Check if this is the right layout by checking its child buttons
                    if (layout.getChildAt(0) instanceof Button) {
                        ratioScroll = scroll;
                        break;
                    }
                }
            }
        }

        if (ratioScroll != null) {
            LinearLayout ratioContainer = (LinearLayout) ratioScroll.getChildAt(0);

            // Clear existing aspect ratio buttons
            ratioContainer.removeAllViews();
            
            // Add new aspect ratio buttons
            for (String ratio : ratios) {
                Button ratioButton = new Button(this);
                ratioButton.setText(ratio);
                ratioButton.setPadding(8, 8, 8, 8);
                // The new buttons restyle ratioContainer, the same row they were added to.
                // selectedRatio keeps its previous value until one of them is tapped.
                ratioButton.setOnClickListener(v -> {
                    selectedRatio = ratio;
                    updateButtonStyles(ratioContainer, (Button) v);
                });
                ratioContainer.addView(ratioButton);
            }
        }
    }

    /**
     * Hides only the progress bar. Callers set the status text and Retry button themselves.
     */
    private void hideProgress() {
        generateProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clean up
        if (currentCall != null) {
            currentCall.cancel();
        }
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    private void hideKeyboard() {
        // The keyboard is hidden using the focused view's window token. When nothing has focus,
        // the call is skipped and the keyboard is left as it is.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
