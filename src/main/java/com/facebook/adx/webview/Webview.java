/*
 * Hosts a full-screen game page in a WebView and turns special in-page links into in-app
 * purchases, subscriptions or exits. A URL arrives through launch or an intent extra, is expanded
 * in onCreate and again by GameLayout.loadGame, and is then loaded behind a grey preload screen
 * with a timed spinner. When the first page finishes, GameLayout swaps the preload screen for the
 * WebView and a close icon. A failed load or no network shows a retry screen. The BillingProcessor
 * created in onCreate reports back through the IBillingHandler callbacks, and product_id carries
 * the last requested product id between a link click and onPurchaseHistoryRestored.
 */
package com.facebook.adx.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.BitmapUtils;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.DeviceUtils;
import com.facebook.adx.commons.NetworkUtils;
import com.facebook.adx.commons.ToolUtils;
import com.onesignal.OneSignal;

public class Webview extends Activity implements BillingProcessor.IBillingHandler {
    /**
     * Intent extra key read first in onCreate; the "link" extra is tried only when this one is
     * missing.
     */
    public static final String EXTRA_URL = "url";
    /**
     * Created by GameLayout's constructor and shared with loadProgress, which drives it from a
     * worker thread through progressHandler.
     */
    private ProgressBar processBar;
    /**
     * Written by the loadProgress worker thread and reset to 0 on the UI thread once it reaches
     * 100.
     */
    private int progress = 0;
    /**
     * Built with no looper argument while the activity is constructed, so its posts run on the
     * main thread, where the progress bar may be touched.
     */
    private Handler progressHandler = new Handler();
    private WebView webView;
    private ImageView closeButton;
    /**
     * Its pending callbacks and messages are cleared on every touch-down on the WebView.
     */
    final Handler handler = new Handler();
    /**
     * Reset to false whenever a load starts or a link falls through to default WebView handling.
     */
    private Boolean isPageLoaded = false;


    /**
     * Host name produced once per instance by ToolUtils.decode; onCreate builds the "menu" and
     * "game-" endpoint URLs from it.
     */
    private String domain = ToolUtils.decode("4da7c03d60ed87c498aae921b4844772a38a34365805189dc27d09df8fbfe46d");
    /**
     * True only during the 2000 ms after a first back press; a second press inside that window
     * exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    public static void launch(Context context, String url) {
        if (url.startsWith("http://")) url = url.replace("http://", "https://");
        Intent intent = new Intent(context, Webview.class);
        // NEW_TASK is set because the caller may pass a non-activity Context, from which
        // startActivity needs this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    BillingProcessor bp;
    /**
     * Set when a "sub/" or "pub/" link starts billing, so onPurchaseHistoryRestored knows which
     * subscription to check; null until then.
     */
    private String product_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing key comes from AppConfig, and this activity receives every billing result
        // through the handler callbacks.
        bp = new BillingProcessor(this, AppConfig.getInstance(this).getIapBase64(), this);
        bp.initialize();

        // The "url" extra wins; the "link" extra is only a fallback, and with neither the activity
        // closes before any view is built.
        String url = getIntent().getStringExtra(EXTRA_URL);

        if (url == null) {
            url = getIntent().getStringExtra("link");
        }
        if (url == null) {
            finish();
            return;
        }

        if (url != null && url.equals("menu")) {
            url = "https://" + domain + "/api/app2/game/items/menu";
        } else {
            if (url != null && url.startsWith("game-")) {
                url = "https://" + domain + "/api/app2/game/items/" + url.replace("game-", "") + "/link";
            }
        }

        // The no-title feature must be requested before setContentView, which is why the layout is
        // built and set only after this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // GameLayout fills the whole screen and does the loading itself; loadGame is called before
        // the layout is attached to the window.
        GameLayout gameLayout = new GameLayout(this);
        RelativeLayout.LayoutParams gameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gameLayout.setLayoutParams(gameLayoutParams);
        gameLayout.setId(Convert.createIdView());
        gameLayout.loadGame(url);
        layout.addView(gameLayout);

        setContentView(layout);
    }


    /**
     * Fakes progress: a worker thread adds 1 every 50 ms, so the bar goes from 0 to 100 in about 5
     * seconds, and each value is posted to the UI thread for display. The UI runnable that sees
     * 100 resets both the bar and the counter to 0. It is started from GameLayout's constructor
     * and again by each loadGame that finds a network.
     */
    protected void loadProgress() {
        processBar.setProgress(0);
        processBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                while (progress < 100) {
                    progress += 1;
                    try {
                        // An interrupt only prints the stack trace; the loop goes on counting.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Update the progress bar
                    progressHandler.post(new Runnable() {
                        public void run() {
                            processBar.setProgress(progress);

                            if (progress == 100) {
                                processBar.setProgress(0);
                                progress = 0;
                            }
                        }
                    });
                }
            }
        }).start();
    }



    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // Any completed purchase counts, whatever its productId.
        success();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Only the product id of the last sub/pub link is checked, and only as a subscription;
        // nothing happens when no link was followed yet.
        if (product_id != null && bp.isSubscribed(product_id)) {
            success();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Uses the activity's error(), which only shows a toast. The retry screen belongs to
        // GameLayout.error().
        error();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        // The WebView is destroyed after the base finish, and the fade animation overrides the
        // default close transition.
        super.finish();
        if (webView != null) webView.destroy();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and arms the flag; the posted runnable disarms it
        // 2000 ms later, so the activity closes only on a second press inside that window.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Double press to exit!", Toast.LENGTH_SHORT).show();
            doubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Owns the screen contents: first a grey preload layer with the spinner and close icon, then,
     * after the first page finishes, the WebView with the close icon on top, or the error layer
     * with a retry button.
     */
    private class GameLayout extends FrameLayout {
        private FrameLayout preload; // preload layout when load data
        private String url; // remember the last URL
        private Context context;

        public GameLayout(final Context context) {
            super(context);
            this.context = context;

            // show preloaded layout
            preload = new FrameLayout(context);
            preload.setBackgroundColor(Color.parseColor("#757575"));
            FrameLayout.LayoutParams preLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            preload.setLayoutParams(preLayoutParams);

            // Assigns the activity's shared progress bar, so loadProgress must not run before this
            // constructor.
            processBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);

            processBar.setId(Convert.createIdView());
            FrameLayout.LayoutParams processBarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Convert.dpToPx(context, 50));
            processBarLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
            // Equal 80 dp side margins keep the spinner centred with room on both sides.
            processBarLayoutParams.rightMargin = Convert.dpToPx(context, 80);
            processBarLayoutParams.leftMargin = Convert.dpToPx(context, 80);
            processBar.setLayoutParams(processBarLayoutParams);
            processBar.setProgress(0);
            loadProgress();
            preload.addView(processBar);
            addView(preload);

            String encodedImage = "iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAYAAAA6/NlyAAAAAXNSR0IArs4c6QAAB6pJREFUaAXdmltsFUUYxzktoRUoFcrpDY1Nq2ALVNomFZv0QR4gBHpJSAgJJDxKDI+GtsQXExUk4cGYaKIPvvIA4Q6BB+WBKCnWQulpKFhCIr2JoLS1ttJS///jmcPsntnd2d05zcEv+c7szpn5Zn47s9/cNrIgfbIQpldA86FLE5qDkPFUykxCpxFOJPQJwseJeARmJWLW3AICrYKWQJdDg9qfQ94/oMPQQSgfiBEJWiF74QWIeB0ahZqyKcog/EPoL9BHIjJoGLZyK1HwGii77nwIu3o/9PeghQUFzkWBa6GlQQsOmW8I+WPQKb92ggAXoZBaqHA8fss0lZ4O72foqB+D2X4SI20FdAM0y2e+dCRnHeggZ6F0cFqiC8x0BCVwpgkd5RIoHRsdnKvoAHOoeRvKrpypsgwVowNl92aLO4oXMP8nLMfUTJeXUEGOFhy3HVvaC5jdOJNbFtWzCKGpI5ZY6cYNuALpqC+asHs7OjInYLYqW9dRsrOzI3v37l21evXqJbFYjPPgtMvOnTuLa2tr81ne3Jxjr2U96Mg4J/+LN7KoxmFOKt6FOo6zu3btKj569Oj7xcXFVc+ePZu9d+/ejzt27Pi6t7d3UjZu6rquri7v2LFj75WVldVHIpGskZGRW/v37//q1KlTv7mUwXH6e6hlcqICrkMixxlUQUHBQoB9BNj1cmFDQ0PdW7duPdLT05PyVOV0fq83bty4DGBtRUVFlvIGBwe7KisrPx4fH3fzypyRdcll2icQdO2OsMzY1NRUVFhYWCUb4XVpaWnNxYsXD9TU1HApaEQSsO12WBrnA9+yZQvr6yZksaSxA3Mh4CpjY2NP8f6wu6QIoc+fP9/GLpjyp88ICXadKivqMDs5OenWuiKbhUkG5pPwXPWcPn36Id9ZYc0elpSUvHX27NkDYaC9YFnm3bt3r166dOmRvXzFPZmSrSwDaw1Bs7Ozc3v27PlmdHT0lsJ4PIrQ586da6uvr/fd0g0NDfl4ZzvQjZUtywKGh4dv7t69+1vWxakOtvgkmwDm9JGuXEs6OzvHm5ubDwO61ykD3rFq9IZ2P9CEPXnyJN9ZLj2VQtht27Z91t3dPaFMoI4kGxmTqx6uOlQem2mUQujW1lYv6PVnzpzRghawcIimYVl/spExCcw9KN9y7dq1MS9oelgv6MbGRrZshxcsRogjPltWZoozsktzghF4ceADuoPOSK4Brwl74sSJg6qhTqRlNyZsV1fXuIgLEJJxIYHpxXx1Z3thmtDr4IzaZWgBG41GK+02xb0hWJoj4wr+vAF9ExpadIYTOLoYZmSf5OTkZKGrfwhYx7INwgq22wSugb4iYsKGutBZkHlqWRnpAYEboS/LsWGvdaDdykhDy4ri/uQ7HB+fRIyJUOeddionjbAsMkd4aafyA8cTGpOTQ26TE7txwnJSEdIb283K93Ev7bjulVMGuebkBA7qU65fvfJjeXlj8+bNh0KMs15F8P84sE7C/00admnlUs8EIefRWCMftG8WqGxjabnh8uXLHSbX04pyZtIGTE+NcdZ11WOvEFdZprbTdtuJ+ziwsbNXUUiYYcnEelrUQxFOs4X9LLMUNqxROrDc/4LetOZ8fpdG6AmjwLqwmzZtOoz9qENu3jtN0HHgJ8+fbfArXVjubPb39//NLd2WlpbD8wz9hC38GKq7VaJ8In5g5W1cjtPzCE3Gx8JLa5+v2omDwgo7hN6+fbtWS4ccssgY99Ise1hUwE8YFlaUxamkTktjY/BAdXU1z4KDSJyRLUxxPWL8L4n11xSssKrTvTk5wUSmLQA0uzMZk3taHIt5gq4lnEFx98JtKzXI0YsfaJ/dm2zx+QbXw0IKcNEgbpxC7FREcHr3QUVFBdfRSgkCKxviA+UWr9uU9M6dO99VVVV9rrk3/QPsxzftRZdmeYygx3YVbKYV4hSPXwUoJSwsjeq0dHl5+TsYy9lIXkKm5AmFDMyM/V65c3Nzs3lkqUpnAlbY9YJGHbIXL17sdL4tzDC0MNkrzi/ceMToKPCUo5gspJw4mIQVhbtBo7yeCxcuePkdspApKaonxPHqNaj9YcQzTU1Nzd2/fz+GLdZX8YSX4x2aHhgYuIph5Qt5UpEsIeQFzoH/uXLlynVMR6N5eXlRnhoi7sa+ffu+7OvrczuL5rK3E2pZ/spOS64aP3molyPs1/zkAaf+RTiynEGrW56iPa2pe2wZRRctWpR1/PjxUQ2bhE1J5wRMezxxSzn45h8vgPShjgOqeqq6tEjHrs1ZTcrxiEiQoeED1IvASnEDZgY6hZVQfvv0IggbqQvquBjyAmZGvgc8f8p0aMJehz6FOooXMDPyOwrOQwmcqd2b3Zgt6wqL/xfoADMdW5qf8xFe+0sBpJ0P4ftKdezGciV0gUUedhvukHDYUo7TIuE8hBxff4L+6qcst2HJzQ6/1lsLdf2my81AyP84g4pBLV/Z6dgMCixs04OvgXp+7iQyhAy5EODcOPBEJyywqD/BK6B8v03ZFLb5bnJ45EQiMKgwZrpyPHrl1zIl0OXQoPYJSX/BbRmOENNQIxK0QjqF81SSXT0fujShfCCMp1LoeKgEmkgonSK7rmXSj3sj8i9eP1U9PnTD/wAAAABJRU5ErkJggg==";
            // The close icon is a PNG embedded as Base64, so no drawable resource is needed.
            Bitmap closeIcon = BitmapUtils.bitmapFromBase64(encodedImage);

            closeButton = new ImageView(context);
            FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(Convert.dpToPx(context, 30), Convert.dpToPx(context, 30));
            closeButtonLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            closeButtonLayoutParams.leftMargin = Convert.dpToPx(context, 5);
            closeButtonLayoutParams.topMargin = Convert.dpToPx(context, 5);
            closeButton.setImageBitmap(closeIcon);
            closeButton.setLayoutParams(closeButtonLayoutParams);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the Activity's own back handling directly, skipping this class's
                    // double-press rule, so one tap closes the screen.
                    Webview.super.onBackPressed();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // display gameplay layout
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            // Page-driven commands travel as URLs and are handled here rather than loaded.
            webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("sub_")) {
                        url = url.replace("sub_", "sub/");
                    }
                    if (url.contains("pub_")) {
                        url = url.replace("pub_", "pub/");
                    }

                    if (url.startsWith("http://")) return true;
                    else {
                        if (url.endsWith("/close")) {
                            finish();
                            return true;
                        } else if (url.endsWith("close_game")) {
                            onBackPressed();
                            return true;
                        } else if (url.endsWith("exit_game")) {
                            finish();
                            return true;
                        } else if (url.contains("sub/")) {
                            // Everything after the first "sub/" is the product id; a URL ending
                            // exactly in "sub/" gives a single part and starts nothing, but is
                            // still swallowed.
                            String parts[] = url.split("sub/");

                            if (parts.length > 1) {
                                String product_id = parts[1];
                                bp.subscribe(Webview.this, product_id);
                                Webview.this.product_id = product_id;
                            }

                            return true;
                        } else if (url.contains("pub/")) {
                            String parts[] = url.split("pub/");

                            if (parts.length > 1) {
                                String product_id = parts[1];
                                bp.purchase(Webview.this, product_id);
                                Webview.this.product_id = product_id;
                            }

                            return true;
                        }
                    }

                    isPageLoaded = false;

                    return super.shouldOverrideUrlLoading(view, url);
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }


                // Runs for every finished page, not just the first, and rebuilds the children each
                // time. The WebView is added before the close icon so that the icon is drawn on
                // top.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // when page loaded, hide preloaded layout and show websiteview
                    if (preload != null)
                        preload.removeAllViews();
                    if (preload != null)
                        preload.setVisibility(View.GONE);
                    GameLayout.this.removeAllViews();
                    GameLayout.this.addView(webView);
                    GameLayout.this.addView(closeButton);
                    webView.setVisibility(View.VISIBLE);
                    if (processBar != null) {
                        processBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    error();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only touch-down clears the handler queue; returning false lets the WebView
                    // still get the touch for scrolling and clicks.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    return false;
                }
            });

            FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(webViewLayoutParams);

            addView(closeButton);
        }


        /**
         * Check internet connection
         * If network not available, then show error msg
         * otherwise load data with webview
         * */
        public void loadGame(String url) {
            // Placeholders in the URL are filled in turn from AppConfig and DeviceUtils. Example:
            // "{app_id}" becomes the configured app id, and "{is_vip}" becomes "true" after a
            // successful purchase has set the remove-ads flag. "{device_rooted}" is replaced only
            // on a rooted device. If one lookup throws, the trace is printed and the URL keeps the
            // substitutions made before the failure.
            isPageLoaded = false;
            try {
                DeviceUtils du = DeviceUtils.getInstance(context);
                AppConfig cg = AppConfig.getInstance(getContext());

                url = url.replace("{app_id}", cg.getAppId());
                url = url.replace("{build_version_sdk_int}", Integer.toString(android.os.Build.VERSION.SDK_INT));
                url = url.replace("{build_manufacturer}", DeviceUtils.getManufacturer());
                url = url.replace("{build_model}", DeviceUtils.getModel());
                url = url.replace("{device_d}", du.getDeviceId());
                url = url.replace("{screen_size}", du.getDisplayResolution());
                url = url.replace("{is_vip}", cg.isRemoveAds() ? "true" : "false");

                if (DeviceUtils.isDeviceRooted()) url = url.replace("{device_rooted}", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Kept so the retry button can reload the same expanded URL.
            this.url = url;
            // With no connection the error screen is shown at once and no load or progress thread
            // starts.
            if (NetworkUtils.isOnline(context) == false) {
                error();
            } else {
                loadProgress();
                webView.loadUrl(url);
            }
        }

        /**
         * Show simple error message when load data fails
         * */
        protected void error() {
            webView.setVisibility(View.GONE);
            preload.setVisibility(View.VISIBLE);
            processBar.setVisibility(View.GONE);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            layout.setLayoutParams(layoutParams);

            TextView error = new TextView(context);
            LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            errorParams.gravity = Gravity.CENTER_HORIZONTAL;
            error.setLayoutParams(errorParams);
            if (Build.VERSION.SDK_INT >= 17) {
                // setTextAlignment exists only from API 17, so older devices keep the default
                // alignment.
                error.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            }
            error.setText("Unable to load data, please check the connection and try again.");
            // Padding is 20 dp on the left, top and bottom, with none on the right.
            error.setPadding(Convert.dpToPx(context, 20), Convert.dpToPx(context, 20), 0, Convert.dpToPx(context, 20));
            layout.addView(error);

            // retry button
            Button retry = new Button(context);
            LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            retryParams.gravity = Gravity.CENTER_HORIZONTAL;
            retry.setLayoutParams(retryParams);
            retry.setText("Retry");
            retry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (preload != null)
                        preload.removeAllViews();
                    preload.setVisibility(View.GONE);
                    // Reloads the last URL from loadGame without the network check or progress
                    // thread; on failure the retry screen is built again.
                    webView.loadUrl(url);
                    webView.setVisibility(View.VISIBLE);

                }
            });
            layout.addView(retry);
            preload.addView(layout);

            // The preload layer is removed and re-added so it is the only child, above nothing,
            // whatever was shown before.
            removeAllViews();
            addView(preload);
        }
    }

    /**
     * Records the purchase in AppConfig (this feeds "{is_vip}" on later loads), tells the user,
     * closes the activity, and removes the "billing_error" push-notification tag.
     */
    private void success() {
        AppConfig.getInstance(this).setRemoveAds(true);
        Toast.makeText(this, "Payment is successful, welcome to our membership program.", Toast.LENGTH_SHORT).show();
        finish();
        OneSignal.deleteTag("billing_error");
    }

    /**
     * Billing failures get only a toast; the game page stays as it was.
     */
    private void error() {
        Toast.makeText(this, "Something went wrong during processing, please try again!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView may be null when onCreate finished early for lack of a URL.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
