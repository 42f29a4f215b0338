/*
 * Shows a web page full-screen in a WebView, with an optional banner ad above it and a close
 * button over it. launch builds the intent. onCreate reads the URL, picks the ad placement from
 * the URL's placement_id query value, and builds a RelativeLayout that holds the AdView and a
 * Weblayout placed below it. Weblayout fills placeholders in the URL and shows a grey preload
 * panel with a progress bar until onPageFinished swaps in the WebView and the close button. When
 * the network is down or a load fails, error() replaces everything with a retry panel.
 */
package com.quateto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.Log;
import com.quateto.android.gms.ads.AdView;
import com.quateto.android.gms.ads.models.AdConfig;

import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Play extends Activity {

    /**
     * Intent extra key for the page to open; onCreate also accepts a "link" extra when this one is
     * absent.
     */
    public static final String EXTRA_URL = "url";

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView closeButton;
    /**
     * Step counter shared by the loadProgress worker threads and the main-thread updates; it runs
     * from 0 to 100 and goes back to 0 when step 100 is posted.
     */
    private int progress = 0;
    private Handler progressHandler = new Handler();
    private String placement;

    /**
     * Every touch-down on the WebView clears this handler's pending callbacks and messages.
     */
    final Handler handler = new Handler();
    private String placementId;
    /**
     * Set to false before each loadUrl and before each navigation that shouldOverrideUrlLoading
     * lets through.
     */
    private Boolean isPageLoaded = false;
	/**
	 * True for 2000 ms after a first back press; onBackPressed only acts on a press made while it
	 * is set.
	 */
	boolean doubleBackToExitPressedOnce = false;
	private String product_id = null;
    /**
     * Set when the launch URL contains disable_ads=true; the AdView is then neither loaded nor
     * added to the layout.
     */
    private boolean disableAds = false;
    private boolean isShowAds = false;

    /**
     * Starts as a default AdConfig; parseData replaces it only when the stored JSON parses.
     */
    private AdConfig adConfig = new AdConfig();
    private String downloadUrl = "";

    /**
     * Same as the three-argument launch, without a placement extra.
     */
    public static void launch(Context context, String url) {
        launch(context, url, null);
    }

    public static void launch(Context context, String url, String placement) {
        if (url.startsWith("http://"))
            url = url.replace("http://", "https://");
        Intent intent = new Intent(context, Play.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        if (placement != null)
            intent.putExtra("placement", placement);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to the link extra; with neither extra the activity closes at once, before any
        // view or WebView is built.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) url = getIntent().getStringExtra("link");
        if (url == null) {
            finish();
            return;
        }

        // A plain substring test, so the flag counts wherever it appears in the URL.
        if (url.contains("disable_ads=true"))
            disableAds = true;

        // For ...?placement_id=top&x=1 parseUrl returns top; with no query or no such key the
        // fixed webview banner placement is used.
        String urlPlacementId = parseUrl(url, "placement_id");
        if (urlPlacementId != null) {
            placementId = urlPlacementId;
        } else {
            placementId = "ad_banner_webview";
        }

        // requestWindowFeature must run before setContentView, so the window is set up before the
        // layout is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setId(View.generateViewId());
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdView adView = new AdView(this);
        adView.setId(View.generateViewId());
        // Weblayout's constructor gives itself RelativeLayout.LayoutParams, which makes the cast
        // below valid; the BELOW rule puts the page under the ad strip.
        Weblayout weblayout = new Weblayout(this, adView, layout);
        weblayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) weblayout.getLayoutParams();
        relativeLayoutParams.addRule(RelativeLayout.BELOW, adView.getId());
        weblayout.setLayoutParams(relativeLayoutParams);
        // This second generated id replaces the first one; the BELOW rule points at the AdView's
        // id, so it is unaffected.
        weblayout.setId(View.generateViewId());
        // Starts the load, or puts up the retry panel at once when offline, before the views are
        // attached to the window.
        weblayout.loadUrl(url);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setPlacement(placementId);
        adView.setBackgroundColor(Color.BLACK);
        // For VIP users or with disable_ads the AdView is never added, so the BELOW rule has no
        // sibling and the page starts at the top.
        if (!Prefs.getBoolean(Config.VIP_PARAM) && !disableAds) {
            adView.init();
            adView.load();
            layout.addView(adView);
        }
        layout.addView(weblayout);
        setContentView(layout);
    }

    /**
     * A background thread adds 1 to progress every 50 ms, so 100 steps take about 5 s, then ends.
     * Views may only be touched on the main thread, so every update is posted through progressHandler with the
     * value of its step. The update of step 100 resets both the bar and the counter to 0.
     */
    protected void loadProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                while (progress < 100) {
                    progress += 1;
                    final int step = progress;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Update the progress bar on the main thread
                    progressHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(step);
                            if (step == 100) {
                                progressBar.setProgress(0);
                                progress = 0;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the JSON stored in Prefs under placement and maps it onto AdConfig with Gson. A null
     * or empty string keeps the current adConfig; malformed JSON is logged and also keeps it.
     */
    private void parseData() {
        String result = Prefs.getString(placement);
        if (result != null && result.isEmpty() == false) {
            try {
                adConfig = new Gson().fromJson(result, AdConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

	// webview weblayout
	private class Weblayout extends FrameLayout {
        private Context context;
        private String url;
        /**
         * Grey full-size panel, used for the spinner while loading and for the retry message after
         * error().
         */
        private FrameLayout preload;

        public Weblayout(Context context, final AdView adView, RelativeLayout layout) {
            super(context);
            this.context = context;

            preload = new FrameLayout(this.context);
            preload.setBackgroundColor(Color.parseColor("#757575"));
            preload.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // RelativeLayout params are set here because onCreate casts getLayoutParams to
            // RelativeLayout.LayoutParams.
            this.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLargeInverse);
            progressBar.setId(View.generateViewId());
            // Fixed height of 50 dp, across the width less 80 dp on each side, centred in the
            // panel.
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.dp(context, 50));
            layoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            layoutParam.rightMargin = Config.dp(context, 80);
            layoutParam.leftMargin = Config.dp(context, 80);
            progressBar.setLayoutParams(layoutParam);
            progressBar.setProgress(0);
            // loadUrl later starts a second worker, and both workers step the same progress
            // counter.
            loadProgress();
            preload.addView(progressBar);
            addView(preload);

            // Config.icon turns the embedded string into the close button's bitmap.
            final Bitmap closeIcon = Config.icon("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAIAAAC0Ujn1AAAAJUlEQVR42mNIpBlgGDV61OhRo0eNHjV61OhRo0eNHjV61GjyAQA1Vv86iCkVkQAAAABJRU5ErkJggg==");
            closeButton = new ImageView(this.context);
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(Config.dp(context, 30), Config.dp(context, 30));
            closeParams.gravity = Gravity.TOP | Gravity.LEFT;
            closeParams.leftMargin = Config.dp(context, 5);
            closeParams.topMargin = Config.dp(context, 5);
            closeButton.setImageBitmap(closeIcon);
            closeButton.setLayoutParams(closeParams);
            // Goes back through the WebView history first. With no history it leaves through
            // Activity's own back handling, which skips the double-press check in onBackPressed.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoBack()){
                        webView.goBack();
                    } else {
                        Play.super.onBackPressed();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });

            webView = new WebView(getContext());
            // JavaScript must be on for the javascript: URL that injectCSS loads; DOM storage and
            // the database setting let pages keep data locally.
            webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.startsWith("http://")) {

                    } else {

                        // Pages leave by navigating to marker URLs: /close and exit_game finish
                        // the activity, while close_game goes through onBackPressed and so through
                        // its double-press check.
                        if (url.endsWith("/close")) {
                            finish();
                            return true;
                        }
                        if (url.endsWith("close_game")) {
                            onBackPressed();
                            return true;
                        }
                        if (url.endsWith("exit_game")) {
                            finish();
                            return true;
                        }

                        // The "openbrowser" marker is not loaded. Instead downloadUrl is handed to
                        // whatever app handles ACTION_VIEW; while it is empty, nothing is opened.
                        if(url.endsWith("openbrowser")){
                            String appUrl = downloadUrl;
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
                            if (!appUrl.isEmpty())
                                startActivity(viewIntent);
                            return true;
                        }

                        // Any other URL is left to the default client behaviour, which follows it
                        // in this WebView.
                        isPageLoaded = false;
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // A page that failed keeps the retry panel that error() put up (and hid the
                    // WebView for).
                    if (webView.getVisibility() == View.GONE)
                        return;
                    // Clears the spinner out of preload and hides it, then rebuilds this layout
                    // with the WebView added before the close button, so the button is drawn on
                    // top.
                    if (preload != null)
                        preload.removeAllViews();
                    if (preload != null)
                        preload.setVisibility(View.GONE);
                    Weblayout.this.removeAllViews();
                    Weblayout.this.addView(webView);
                    Weblayout.this.addView(closeButton);

                    // A new listener is installed after each finished page; on a failed ad load it
                    // hides the AdView.
                    adView.setListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            adView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                        }
                    });

                    // Adds the style after every finished page, since each new document starts
                    // without it.
                    injectCSS();
                    webView.setVisibility(View.VISIBLE);
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                // error() hides the WebView before the base call runs, so the onPageFinished that
                // follows keeps the retry panel.
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    error();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the WebView still handle the touch itself.
                    if(event.getAction()== MotionEvent.ACTION_DOWN){
                        handler.removeCallbacksAndMessages(null);
                    }
                    return false;
                }
            });
            webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(closeButton);
        }

        /**
         * Fills the URL's placeholders and keeps the result in url for the retry button. It then
         * shows the retry panel at once when Config.isNetworkConnected is false, or else starts
         * the progress bar and the load. For example, {hl} becomes the locale's country code, such
         * as US, and {is_vip} becomes true or false from the VIP pref.
         */
        public void loadUrl(String url) {
            isPageLoaded = false;
            try {
                String countryCode = context.getResources().getConfiguration().locale.getCountry();
                context.getApplicationContext().getPackageName();
                String firebaseInstanceId = FirebaseAnalytics.getInstance(context).getFirebaseInstanceId();
                // If firebaseInstanceId is null, String.replace throws NullPointerException. The catch
                // then leaves {device_d} and {is_vip} unreplaced, while {hl} and
                // {build_version_sdk_int} are already filled in.
                url = url.replace("{hl}", countryCode);
                url = url.replace("{build_version_sdk_int}", Integer.toString(Build.VERSION.SDK_INT));
                url = url.replace("{device_d}", firebaseInstanceId);

                url = url.replace("{is_vip}", Prefs.getBoolean(Config.VIP_PARAM) ? "true" : "false");
                Log.print(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored even when placeholder filling stopped part-way, so Retry reloads exactly the
            // URL that was tried.
            this.url = url;
            if (!Config.isNetworkConnected(context)) {
                error();
            } else {
                loadProgress();
                webView.loadUrl(url);
            }
        }

        /**
         * Builds a fresh retry panel inside preload and makes preload the only child of this
         * layout. Retry clears the panel and reloads the saved url straight through the WebView,
         * with no network check or progress bar. The WebView returns to the layout only when
         * onPageFinished runs; a new failure calls error() again, which builds a new panel.
         */
        protected void error() {
            webView.setVisibility(View.GONE);
            preload.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams linearParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParam.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(linearParam);
            TextView message = new TextView(context);
            LinearLayout.LayoutParams messageParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageParam.gravity = Gravity.CENTER_HORIZONTAL;
            message.setLayoutParams(messageParam);
            // setTextAlignment exists only from API 17.
            if (Build.VERSION.SDK_INT >= 17)
                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            message.setText("Unable to load data, please check the connection and try again.");
            message.setPadding(Config.dp(context, 20), Config.dp(context, 20), 0, Config.dp(context, 20));
            linearLayout.addView(message);

            Button button = new Button(context);
            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParam.gravity = Gravity.CENTER_HORIZONTAL;
            button.setLayoutParams(buttonParam);
            button.setText("Retry");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (preload != null)
                        preload.removeAllViews();
                    preload.setVisibility(View.GONE);
                    webView.loadUrl(url);
                    webView.setVisibility(View.VISIBLE);
                }
            });
            linearLayout.addView(button);

            preload.addView(linearLayout);
            this.removeAllViews();
            this.addView(preload);
        }

    }

    /**
     * webView is still null when onCreate returned early for a missing URL, hence the check. The
     * fade pair replaces the default exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        if (webView != null) webView.destroy();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The first press only shows a toast and sets the flag for 2000 ms. A second press within that
     * time goes back one page if the WebView has history and clears the flag, so the next step
     * back needs another pair of presses. Without history, the second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
			if (webView.canGoBack())
            {
                doubleBackToExitPressedOnce = false;
                webView.goBack();
            } else
				super.onBackPressed();
            return;
        }
        Toast.makeText(this, "Double press to exit!", Toast.LENGTH_SHORT).show();
        doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Returns the value of the first query pair whose key equals param, or null, with no URL
     * decoding. Splitting on each = gives b for a=b=c. Several cases end in the empty catch and
     * give null: no query, a matching key written as a= or without =, or a URL that java.net.URL
     * cannot parse.
     */
    private String parseUrl(String url, String param) {
        try {
            String query = new URL(url).getQuery();
            String[] params = query.split("&");
            for (String pair : params) {
                String keyValue[] = pair.split("=");
                if (keyValue[0].equals(param)) {
                    return keyValue[1];
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Appends a style element to the page head through a javascript: URL. The style hides elements
     * with the classes goog-te-banner-frame and skiptranslate and pins body top to 0. The CSS
     * travels Base64-encoded and is decoded in the page with window.atob. The catch covers only
     * the Java side, not errors in the page script.
     */
    private void injectCSS() {
        try {
            String css = ".goog-te-banner-frame.skiptranslate{display:none!important}body{top:0!important}";
            String js = "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + stringToBase64(css) + "');" +
                    "parent.appendChild(style)" +
                    "})()";
            webView.loadUrl(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the string's UTF-8 bytes; any exception gives an empty string instead.
     */
    private String stringToBase64(String string) {
        try {
            return Base64.encodeToString(string.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }
}
