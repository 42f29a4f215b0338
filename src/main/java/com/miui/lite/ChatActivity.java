/*
 * Runs a single chat screen whose whole view tree is built in code. The screen has a header with
 * export, points and clear buttons, a scrolling list of message cards, and a footer with attach,
 * input and send. onCreate reads settings from ConfigManager (fetching them first when none are
 * cached), intent extras and the ai_chat section, then builds the UI; a blank API key puts the
 * screen in a maintenance state that a later fetch can lift. Sending checks the balance through
 * UserPointManager, posts JSON to API_URL_BASE/v1/chat-messages on a worker thread, and charges
 * only once a reply has been parsed on the UI thread. A picked image is uploaded to a temporary
 * file host, and its URL goes with the next message. Rewarded ads and a daily claim add points,
 * and the visible chat can be exported to a shared PDF.
 */
package com.miui.lite;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.miui.lite.renderer.DataRender;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI fields stay null until setupUI runs inside loadConfigurations. Methods that can run before
 * that, such as updatePointsDisplay and disableAllInteractiveElements, check for null, while the
 * rest assume the views already exist.
 */
public class ChatActivity extends Activity {

    private static final String TAG = "ChatActivity";
    /**
     * Shown only when the worker thread in makeApiCall throws; the send paths that reach a
     * callback post a shorter fixed text instead.
     */
    private static final String SERVER_ERROR_MESSAGE = "The server is currently under maintenance. Please try again later or contact the administrator for support.";
    
    /**
     * Base of the chat endpoint; makeRequest appends /v1/chat-messages. It comes from the api_url
     * extra, or from settings only when both the api_url and api_key extras are absent.
     */
    private String API_URL_BASE;
    /**
     * Sent as a Bearer token. When an ai_chat section exists, its value replaces whatever the
     * intent supplied; a null or blank value puts the screen into the maintenance state.
     */
    private String API_KEY;
    /**
     * Used for the header title, each bot card label and the typing indicator. Until it is set,
     * the header shows its fallback title and the labels are given null.
     */
    private String BOT_NAME;
    /**
     * Null until configuration loads; the welcome card is added automatically only when this is
     * non-null.
     */
    private String GREETING_MESSAGE;

    /**
     * Child 0 is the header, child 1 the weighted chat area and child 2 the footer card.
     * updateUIWithNewConfigurations relies on the header being first.
     */
    private LinearLayout rootLayout;
    private ScrollView chatScrollView;
    /**
     * Holds the message cards, the typing indicator and the maintenance card. PDF export walks
     * these children and keeps only the CardViews.
     */
    private LinearLayout chatContainer;
    private EditText messageInput;
    private ImageButton sendButton;
    private ImageButton attachButton;
    private ImageButton exportButton;
    private ImageButton clearButton;

    /**
     * Key for the time in millis of the last daily top-up check, which checkAndResetDailyLimit
     * compares by calendar day.
     */
    private static final String KEY_LAST_RESET_DATE = "last_reset_date";

    /**
     * Set by both ad loaders; showRewardAd shows the ad it has just loaded, not one preloaded
     * here.
     */
    private RewardedAd rewardedAd;

    /**
     * Request code matched in onActivityResult so the picked image goes to the upload.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int TYPING_DOTS_COUNT = 3;
    /**
     * Null means the next request starts a new conversation. It is set only from a non-empty reply
     * id, and it is cleared on each create, on clear and before a retry.
     */
    private String conversationId;

    /**
     * Shared by showRewardAd and the preload callbacks. A dialog that is showing means an ad is
     * wanted right away, so a successful preload then triggers showRewardAd.
     */
    private ProgressDialog loadingDialog;

    private static final String KEY_CONVERSATION_ID = "conversation_id";
    private static final String KEY_USER_ID = "user_id";
    private static final int EXPORT_PDF_REQUEST = 2;

    private String REWARD_AD_UNIT;

    /**
     * Owns the balance. This class asks hasEnoughPoints before a send and charges after a reply.
     */
    private UserPointManager pointManager;

    private TextView pointsView;

    /**
     * App-private store named after the package. It holds the user id, the conversation id, the
     * last reset time and the values looked up for ai chat params.
     */
    private SharedPreferences prefs;
    
    private ConfigManager configManager;

    // Cards wrapping the header and footer buttons
    private androidx.cardview.widget.CardView exportCard;
    private androidx.cardview.widget.CardView pointsCard;
    private androidx.cardview.widget.CardView clearButtonCard;
    private androidx.cardview.widget.CardView attachCard;
    private androidx.cardview.widget.CardView sendCard;
    /**
     * Stable per install; sent as the user field in every request.
     */
    private String userId;

    private ClipboardManager clipboardManager;

    // Pending image attachment state
    private String pendingImageUrl = null;
    /**
     * The preview inserted before the attach button; null when nothing is attached.
     */
    private View attachmentPreview = null;

    /**
     * The one live typing row. Its dot animation keeps running only while this is non-null and
     * attached.
     */
    private View typingIndicator;
    private Handler typingHandler = new Handler();
    private int currentDots = 0;
    private RewardedAd rewardAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialize SharedPreferences
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        
        pointManager = new UserPointManager(this);
        configManager = new ConfigManager(this);
        // prefs must already exist here, because the user id lookup and the conversation reset
        // both read or write it.
        userId = getChatUserId();
        // Every launch drops the saved conversation id, so each new activity starts a fresh
        // conversation.
        resetConversation();
        // Builds the whole UI. The clipboard, fetched afterwards, is used only by the long-press
        // copy menu.
        loadConfigurations();

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed and the field dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        rewardedAd = null; // Clear rewarded ad
    }

    @Override
    protected void onResume() {
        // Exceptions from super.onResume are logged and swallowed, so the screen stays open.
        try {
            super.onResume();
        } catch (Exception e) {
            Log.e(TAG, "Error in onResume: " + e.getMessage());
        }
    }

    /**
     * With cached settings, the values are applied before setupUI, so the header title and
     * greeting already use them. Without cached settings, the UI is built with fallbacks and the
     * fetch callback applies everything later. The daily check runs after setupUI so the points
     * label exists to refresh.
     */
    private void loadConfigurations() {
        JSONObject settings = configManager.getSection("settings");
        if (settings == null) {
            // If no cached settings, fetch new ones
            new FetchRemoteConfigTask(this, new FetchRemoteConfigTask.FetchConfigCallback() {
                @Override
                public void onComplete(String result) {
                    // Reload ConfigManager with new settings
                    configManager = new ConfigManager(ChatActivity.this);
                    // Load settings after fetch
                    loadConfigurationsAfterFetch();
                }
            }).execute();
        } else {
            // Use cached settings immediately
            loadConfigurationsFromSettings(settings);
        }

        // Setup UI regardless of config fetch
        setupUI();
        checkAndResetDailyLimit();
        updatePointsDisplay();
        // Must follow setupUI, which creates pointsView; without that view the listener is not
        // attached.
        setupPointsView();
        
        // Check API credentials
        checkApiKeyAndUpdateUI();
    }

    /**
     * A key that is null, empty or only whitespace disables input and every header and footer
     * button, and replaces the chat contents with the maintenance card. The only call runs at the
     * end of loadConfigurations, before the fetch callback can set API_KEY; a key set by the fetch
     * undoes it in updateUIWithNewConfigurations.
     */
    private void checkApiKeyAndUpdateUI() {
        if (API_KEY == null || API_KEY.trim().isEmpty()) {
            if (messageInput != null) {
                messageInput.setEnabled(false);
                messageInput.setHint("Server is currently under maintenance...");
            }
            disableAllInteractiveElements();
            showMaintenanceMessage();
        }
    }

    /**
     * Dims each card to half opacity and disables both the card and its button. The null checks
     * let it run at any time, though its only caller runs after the views exist.
     */
    private void disableAllInteractiveElements() {
        if (attachCard != null) {
            attachCard.setEnabled(false);
            attachCard.setAlpha(0.5f);
            if (attachButton != null) {
                attachButton.setEnabled(false);
            }
        }
        
        if (sendCard != null) {
            sendCard.setEnabled(false);
            sendCard.setAlpha(0.5f);
            if (sendButton != null) {
                sendButton.setEnabled(false);
            }
        }
        
        if (exportCard != null) {
            exportCard.setEnabled(false);
            exportCard.setAlpha(0.5f);
            if (exportButton != null) {
                exportButton.setEnabled(false);
            }
        }
        
        if (clearButtonCard != null) {
            clearButtonCard.setEnabled(false);
            clearButtonCard.setAlpha(0.5f);
            if (clearButton != null) {
                clearButton.setEnabled(false);
            }
        }
        
        if (pointsCard != null) {
            pointsCard.setEnabled(false);
            pointsCard.setAlpha(0.5f);
        }
    }

    /**
     * Undoes checkApiKeyAndUpdateUI: enables what it disabled and removes the maintenance card.
     */
    private void enableAllInteractiveElements() {
        // Has no null checks: every view used here must already exist, which holds only after
        // setupUI.
        messageInput.setEnabled(true);
        messageInput.setHint("Type your message...");
        for (View card : new View[] {attachCard, sendCard, exportCard, clearButtonCard, pointsCard}) {
            card.setEnabled(true);
            card.setAlpha(1f);
        }
        for (View button : new View[] {attachButton, sendButton, exportButton, clearButton}) {
            button.setEnabled(true);
        }
        // Clearing drops the maintenance card and leaves the container empty, so the greeting
        // check in updateUIWithNewConfigurations then adds the welcome card.
        chatContainer.removeAllViews();
    }

    /**
     * Replaces any messages with a single orange card. Because it is a CardView, a PDF export
     * includes its title and text.
     */
    private void showMaintenanceMessage() {
        // Clear existing messages
        chatContainer.removeAllViews();
        
        // Create maintenance notice
        androidx.cardview.widget.CardView cardView = new androidx.cardview.widget.CardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        cardView.setLayoutParams(cardParams);
        cardView.setCardElevation(2f);
        cardView.setRadius(20f);
        cardView.setCardBackgroundColor(Color.parseColor("#FFF3E0")); // Light orange background
        
        LinearLayout maintenanceContainer = new LinearLayout(this);
        maintenanceContainer.setOrientation(LinearLayout.VERTICAL);
        maintenanceContainer.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        
        // Add maintenance icon
        ImageView iconView = new ImageView(this);
        iconView.setImageResource(android.R.drawable.ic_dialog_alert);
        iconView.setColorFilter(Color.parseColor("#FB8C00")); // Orange
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
            dpToPx(48), dpToPx(48));
        iconParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        iconParams.bottomMargin = dpToPx(16);
        iconView.setLayoutParams(iconParams);
        
        // Add title
        TextView titleView = new TextView(this);
        titleView.setText("Server Maintenance");
        titleView.setTextSize(18);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.parseColor("#E65100")); // Darker orange
        titleView.setGravity(android.view.Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = dpToPx(8);
        titleView.setLayoutParams(titleParams);
        
        // Add message
        TextView messageView = new TextView(this);
        messageView.setText("Our server is currently undergoing maintenance. We apologize for any inconvenience. Please try again later.");
        messageView.setTextSize(14);
        messageView.setTextColor(Color.parseColor("#424242"));
        messageView.setGravity(android.view.Gravity.CENTER);
        // Adds 4dp of extra spacing and multiplies the line height by 1.2.
        messageView.setLineSpacing(dpToPx(4), 1.2f);
        
        // Add all views
        maintenanceContainer.addView(iconView);
        maintenanceContainer.addView(titleView);
        maintenanceContainer.addView(messageView);
        cardView.addView(maintenanceContainer);
        chatContainer.addView(cardView);
    }

    /**
     * Precedence is intent extras first, then the settings api_url only if neither extra was
     * given, then ai_chat overriding the key. Any missing field throws JSONException, which is
     * caught and leaves every later assignment undone. For example, a missing bot_name also skips
     * the greeting, the api_key and the ad unit.
     */
    private void loadConfigurationsFromSettings(JSONObject settings) {
        try {
            // First try to get API credentials from intent
            Intent intent = getIntent();
            if (intent != null) {
                API_URL_BASE = intent.getStringExtra("api_url");
                API_KEY = intent.getStringExtra("api_key");
            }

            // If not found in intent, get from remote config
            if (API_URL_BASE == null && API_KEY == null) {
                // Only when both extras are null; an intent with just an api_key leaves
                // API_URL_BASE null.
                API_URL_BASE = settings.getString("api_url");
            }

            // Get chat configuration
            JSONObject aiChat = configManager.getSection("ai_chat");
            if (aiChat != null) {
                BOT_NAME = aiChat.getString("bot_name");
                GREETING_MESSAGE = aiChat.getString("greeting");
                // Overrides any api_key extra read above.
                API_KEY = aiChat.getString("api_key");
            } else {
                // Without an ai_chat section the key stays whatever the intent gave, possibly
                // null.
                BOT_NAME = "Chatbot";
                GREETING_MESSAGE = "Hey there! \ud83d\udc4b I am a friendly A.I assistant, how can I help you?";
            }
            
            // Load reward ad configuration
            if (settings.has("reward_ad_unit")) {
                REWARD_AD_UNIT = settings.getString("reward_ad_unit");
                if (REWARD_AD_UNIT != null && !REWARD_AD_UNIT.isEmpty()) {
                    loadRewardAd();
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the fetch callback. If the fetch left no settings section, nothing is
     * applied and the screen keeps its fallbacks.
     */
    private void loadConfigurationsAfterFetch() {
        // Load remote config settings after fetch
        JSONObject settings = configManager.getSection("settings");
        if (settings != null) {
            loadConfigurationsFromSettings(settings);
            // Update UI with new configurations
            updateUIWithNewConfigurations();
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread because the fetch callback may arrive on another
     * thread. Colours animate from the current values to the configured ones over 300 ms, while
     * the title and the points label fade out for 150 ms, change, and fade back in.
     */
    private void updateUIWithNewConfigurations() {
        runOnUiThread(() -> {
            // Animate background color change
            ValueAnimator backgroundAnim = ValueAnimator.ofObject(
                new ArgbEvaluator(),
                ((ColorDrawable) rootLayout.getBackground()).getColor(),
                Color.parseColor(configManager.getMainBackgroundColor())
            );
            // The start colour comes from the ColorDrawable that setupUI put on rootLayout;
            // ArgbEvaluator interpolates between the two packed colour ints on each frame.
            backgroundAnim.setDuration(300);
            backgroundAnim.addUpdateListener(animator -> {
                rootLayout.setBackgroundColor((int) animator.getAnimatedValue());
            });

            // Animate header background change
            View headerView = rootLayout.getChildAt(0);
            if (headerView instanceof LinearLayout) {
                ValueAnimator headerAnim = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    ((GradientDrawable) headerView.getBackground()).getColors()[0],
                    Color.parseColor(configManager.getHeaderBackgroundColor())
                );
                headerAnim.setDuration(300);
                headerAnim.addUpdateListener(animator -> {
                    headerView.setBackgroundColor((int) animator.getAnimatedValue());
                });
                headerAnim.start();
            }

            // Find header title using tag
            TextView titleView = rootLayout.findViewWithTag("header_title");
            if (titleView != null) {
                titleView.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        // The text changes while the view is fully transparent, so the swap is not
                        // seen mid-fade.
                        titleView.setText(BOT_NAME);
                        titleView.animate()
                            .alpha(1f)
                            .setDuration(150)
                            .start();
                    })
                    .start();
            }

            // Find and animate send button using tag
            ImageView sendButton = rootLayout.findViewWithTag("send_button");
            if (sendButton != null) {
                ValueAnimator sendAnim = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    ((ColorDrawable) ((GradientDrawable) sendButton.getBackground())
                        .getConstantState().newDrawable().mutate()).getColor(),
                    Color.parseColor(configManager.getHeaderBackgroundColor())
                );
                sendAnim.setDuration(300);
                sendAnim.addUpdateListener(animator -> {
                    sendButton.setBackground(getCircularButtonBackground(
                        (int) animator.getAnimatedValue()));
                });
                sendAnim.start();
            }

            // Update points display
            if (pointsView != null) {
                pointsView.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .withEndAction(() -> {
                        // The balance is rewritten while the label is invisible, then the label
                        // fades back in.
                        updatePointsDisplay();
                        pointsView.animate()
                            .alpha(1f)
                            .setDuration(150)
                            .start();
                    })
                    .start();
            }

            // Start animations
            backgroundAnim.start();

            // A key that came with the fetch undoes the maintenance state set before it was known.
            if (API_KEY != null && !API_KEY.trim().isEmpty() && !messageInput.isEnabled()) {
                enableAllInteractiveElements();
            }

            // If this is first load, show greeting with animation
            if (chatContainer != null && chatContainer.getChildCount() == 0 && GREETING_MESSAGE != null) {
                // The greeting waits 300 ms so it starts once the colour animations are done. The
                // empty check runs before the post, after enableAllInteractiveElements has emptied
                // the container if it ran.
                new Handler().postDelayed(() -> {
                    showWelcomeMessage();
                }, 300);
            }
        });
    }

    /**
     * The header, chat area and footer are added in that order so they stack top to bottom and the
     * header stays child 0. setContentView runs only once the tree is complete.
     */
    private void setupUI() {
        // Create root layout with SOLID background
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        
        // Set solid background color
        rootLayout.setBackgroundColor(Color.parseColor(configManager.getMainBackgroundColor()));

        // Header
        setupHeader();

        // Center content
        LinearLayout centerLayout = new LinearLayout(this);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the chat area all the height that the header and
        // footer leave.
        centerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f));

        // Chat area
        setupChatArea(centerLayout);

        rootLayout.addView(centerLayout);

        // Footer
        setupFooter();

        // Set the content view
        setContentView(rootLayout);

        // Show greeting message with animation if there are no other messages
        if (chatContainer != null && chatContainer.getChildCount() == 0 && GREETING_MESSAGE != null) {
            // Runs only when the greeting is already known, that is when cached settings were
            // applied before this.
            showWelcomeMessage();
        }
    }

    /**
     * Shows the balance after a fixed glyph; does nothing before the header exists.
     */
    private void updatePointsDisplay() {
        if (pointsView != null) {
            pointsView.setText("\ud83e\ude99 " + pointManager.getPoints());
        }
    }

    /**
     * Builds a back card, a title and a right section of export, points and clear, each in a
     * translucent white card. Padding and margins given as plain ints are pixels, while card sizes
     * go through dpToPx.
     */
    private void setupHeader() {
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(12, 8, 12, 8);
        
        // Enhanced gradient background
        GradientDrawable headerBackground = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{
                Color.parseColor("#4481EB"),
                Color.parseColor("#04BEFE")
            }
        );
        headerLayout.setBackground(headerBackground);

        // Back button with card
        androidx.cardview.widget.CardView backCard = new androidx.cardview.widget.CardView(this);
        backCard.setCardElevation(0f);
        backCard.setRadius(20f);
        // #20FFFFFF is white at about 12% alpha, 0x20 out of 0xFF.
        backCard.setCardBackgroundColor(Color.parseColor("#20FFFFFF"));
        LinearLayout.LayoutParams backCardParams = new LinearLayout.LayoutParams(
            dpToPx(36), dpToPx(36));
        backCard.setLayoutParams(backCardParams);

        ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setColorFilter(Color.WHITE);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // finish closes this screen; no state other than what prefs already hold is kept.
        backButton.setOnClickListener(v -> finish());
        backCard.addView(backButton);

        // Bot name with shadow and tag
        TextView titleView = new TextView(this);
        titleView.setText(BOT_NAME != null ? BOT_NAME : "AI Assistant");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(16, 0, 0, 0);
        titleView.setShadowLayer(2, 1, 1, Color.parseColor("#50000000"));
        // updateUIWithNewConfigurations finds this view later through the tag.
        titleView.setTag("header_title"); // Add tag for header title

        // Right section with export and clear buttons
        LinearLayout rightSection = new LinearLayout(this);
        rightSection.setOrientation(LinearLayout.HORIZONTAL);
        rightSection.setGravity(Gravity.CENTER_VERTICAL);
        rightSection.setPadding(8, 0, 0, 0);

        // Export button with card
        exportCard = new androidx.cardview.widget.CardView(this);
        exportCard.setCardElevation(0f);
        exportCard.setRadius(20f);
        exportCard.setCardBackgroundColor(Color.parseColor("#20FFFFFF"));
        LinearLayout.LayoutParams exportCardParams = new LinearLayout.LayoutParams(
            dpToPx(36), dpToPx(36));
        exportCardParams.setMargins(8, 0, 8, 0);
        exportCard.setLayoutParams(exportCardParams);

        exportButton = new ImageButton(this);
        exportButton.setImageResource(android.R.drawable.ic_menu_save);
        exportButton.setBackgroundColor(Color.TRANSPARENT);
        exportButton.setColorFilter(Color.WHITE);
        exportButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        exportButton.setOnClickListener(v -> exportChatToPdf());
        exportCard.addView(exportButton);

        // Points button with card
        pointsCard = new androidx.cardview.widget.CardView(this);
        pointsCard.setCardElevation(0f);
        pointsCard.setRadius(20f);
        pointsCard.setCardBackgroundColor(Color.parseColor("#20FFFFFF"));
        LinearLayout.LayoutParams pointsCardParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(36));
        pointsCardParams.setMargins(0, 0, 8, 0);
        pointsCard.setLayoutParams(pointsCardParams);

        // updatePointsDisplay sets the text, and setupPointsView makes a tap open the claim
        // dialog.
        pointsView = new TextView(this);
        pointsView.setTextColor(Color.WHITE);
        pointsView.setTextSize(14);
        pointsView.setPadding(16, 0, 16, 0);
        pointsView.setGravity(Gravity.CENTER);
        pointsCard.addView(pointsView);

        // Clear button with card
        clearButtonCard = new androidx.cardview.widget.CardView(this);
        clearButtonCard.setCardElevation(0f);
        clearButtonCard.setRadius(20f);
        clearButtonCard.setCardBackgroundColor(Color.parseColor("#20FFFFFF"));
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
            dpToPx(36), dpToPx(36));
        clearButtonCard.setLayoutParams(cardParams);

        clearButton = new ImageButton(this);
        clearButton.setImageResource(android.R.drawable.ic_menu_delete);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setColorFilter(Color.WHITE);
        clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        clearButton.setOnClickListener(v -> showClearConfirmDialog());
        clearButtonCard.addView(clearButton);

        // Add all views to header
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rightSection.addView(exportCard);
        rightSection.addView(pointsCard);
        rightSection.addView(clearButtonCard);

        headerLayout.addView(backCard);
        // The title has width 0 and weight 1, so it fills the free width
        // and keeps rightSection at the right end.
        headerLayout.addView(titleView);
        headerLayout.addView(rightSection);

        // Add elevation to header
        headerLayout.setElevation(6);

        rootLayout.addView(headerLayout);

        // Set tags for buttons we need to disable
        exportCard.setTag("export_button");
        clearButtonCard.setTag("clear_button");
    }

    /**
     * Confirming drops the stored conversation id and rebuilds the chat with only the greeting;
     * cancelling changes nothing.
     */
    private void showClearConfirmDialog() {
        new AlertDialog.Builder(this)
            .setTitle("Clear Conversation")
            .setMessage("Are you sure you want to clear the conversation history?")
            .setPositiveButton("Clear", (dialog, which) -> {
                resetConversation();
                clearChat();
                Toast.makeText(this, "Conversation cleared", Toast.LENGTH_SHORT).show();
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Leaves the greeting as the only card.
     */
    private void clearChat() {
        chatContainer.removeAllViews();
        conversationId = null;
        showWelcomeMessage();
    }

    /**
     * The scroll view holds one vertical container; every message and indicator goes into
     * chatContainer, not into the scroll view.
     */
    private void setupChatArea(LinearLayout centerLayout) {
        chatScrollView = new ScrollView(this);
        chatScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        chatContainer = new LinearLayout(this);
        chatContainer.setOrientation(LinearLayout.VERTICAL);
        chatContainer.setPadding(16, 16, 16, 16);
        chatScrollView.addView(chatContainer);

        centerLayout.addView(chatScrollView);
    }

    /**
     * Looks up a drawable in this package by name; Resources.getIdentifier returns 0 when there is
     * no match.
     */
    private int getDrawableResourceByName(String name) {
        // Try to get the resource ID
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    /**
     * Builds a row of the attach card, a weighted input card and the send card inside a flat grey
     * footer card. showAttachmentPreview climbs the parent chain messageInput, inputContainer,
     * inputAreaCard, inputLayout to reach this row.
     */
    private void setupFooter() {
        // Create a card for the footer
        androidx.cardview.widget.CardView footerCard = new androidx.cardview.widget.CardView(this);
        footerCard.setCardElevation(12f);
        footerCard.setRadius(0f); // No rounded corners for bottom card
        footerCard.setCardBackgroundColor(Color.parseColor("#f0f0f0"));

        LinearLayout footerLayout = new LinearLayout(this);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setPadding(0, dpToPx(5), 0, dpToPx(5));

        // Spacer above input area
        LinearLayout spacerView = new LinearLayout(this);
        // Holds no children, so it wraps to zero height above the input row.
        spacerView.setOrientation(LinearLayout.VERTICAL);


        footerLayout.addView(spacerView);

        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setPadding(12, 8, 12, 8);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Attach button with card
        attachCard = new androidx.cardview.widget.CardView(this);
        attachCard.setCardElevation(0f);
        attachCard.setRadius(20f);
        attachCard.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
        LinearLayout.LayoutParams attachCardParams = new LinearLayout.LayoutParams(
            dpToPx(40), dpToPx(40));
        attachCard.setLayoutParams(attachCardParams);

        attachButton = new ImageButton(this);
        attachButton.setImageResource(android.R.drawable.ic_menu_add);
        attachButton.setBackgroundColor(Color.TRANSPARENT);
        attachButton.setColorFilter(Color.parseColor("#757575"));
        attachButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        attachButton.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        attachButton.setOnClickListener(v -> handleImageAttachment());
        attachCard.addView(attachButton);

        // Input area with modern design
        androidx.cardview.widget.CardView inputAreaCard = new androidx.cardview.widget.CardView(this);
        inputAreaCard.setCardElevation(0f);
        inputAreaCard.setRadius(20f);
        inputAreaCard.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
        LinearLayout.LayoutParams inputAreaParams = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        inputAreaParams.setMargins(8, 0, 8, 0);
        inputAreaCard.setLayoutParams(inputAreaParams);

        LinearLayout inputContainer = new LinearLayout(this);
        inputContainer.setOrientation(LinearLayout.HORIZONTAL);
        inputContainer.setGravity(Gravity.CENTER_VERTICAL);

        messageInput = new EditText(this);
        messageInput.setHint("Type your message...");
        messageInput.setHintTextColor(Color.parseColor("#9E9E9E"));
        messageInput.setBackgroundColor(Color.WHITE);
        messageInput.setTextSize(15);
        messageInput.setTextColor(Color.parseColor("#212121"));
        messageInput.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        // The field grows to four lines before its text scrolls inside it.
        messageInput.setMaxLines(4);
        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Width 0 with weight 1 lets the field fill the card.
        messageInput.setLayoutParams(editTextParams);

        inputContainer.addView(messageInput);
        inputAreaCard.addView(inputContainer);

        // Send button with card
        sendCard = new androidx.cardview.widget.CardView(this);
        sendCard.setCardElevation(0f);
        sendCard.setRadius(20f);
        // The eight radii are four corner pairs of 20dp each, so the 40dp card is drawn as a
        // circle filled with the blue gradient.
        GradientDrawable sendBackground = new GradientDrawable();
        sendBackground.setShape(GradientDrawable.RECTANGLE);
        sendBackground.setCornerRadii(new float[] {
            dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20),
            dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20)  // Make all corners round
        });
        sendBackground.setColors(new int[] {
            Color.parseColor("#4481EB"),
            Color.parseColor("#04BEFE")
        });
        sendBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        sendBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        sendCard.setBackground(sendBackground);
        LinearLayout.LayoutParams sendCardParams = new LinearLayout.LayoutParams(
            dpToPx(40), dpToPx(40));
        sendCard.setLayoutParams(sendCardParams);

        sendButton = new ImageButton(this);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setBackgroundColor(Color.TRANSPARENT);
        sendButton.setColorFilter(Color.WHITE);
        sendButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        sendButton.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        // A tap with an empty field and no image does nothing; see sendMessage.
        sendButton.setOnClickListener(v -> sendMessage());
        sendCard.addView(sendButton);

        // Add all components
        inputLayout.addView(attachCard);
        inputLayout.addView(inputAreaCard);
        inputLayout.addView(sendCard);

        footerLayout.addView(inputLayout);
        footerCard.addView(footerLayout);
        rootLayout.addView(footerCard);
    }

    /**
     * Refreshes the balance label, then opens the system picker; the result arrives in
     * onActivityResult.
     */
    private void handleImageAttachment() {
        updatePointsDisplay();
        openImagePicker();
    }

    /**
     * Checks the balance before anything is shown, echoes the user text, builds the JSON body and
     * calls makeApiCall. Points are charged only in the success callback, after a reply with an
     * answer has been parsed. On every failure path shown here, the balance stays unchanged.
     */
    private void sendMessage() {
        // Get and trim user input
        String userQuery = messageInput.getText().toString().trim();
        
        // Return if both input and image are empty
        if (userQuery.isEmpty() && pendingImageUrl == null) return;
        
        // Check if user has enough points
        boolean hasImage = pendingImageUrl != null;
        // hasEnoughPoints gets the same image flag that later picks useImagePoint or usePoint.
        if (!pointManager.hasEnoughPoints(hasImage)) {
            showInsufficientPointsDialog();
            return;
        }
        
        // Clear input and show message in UI
        messageInput.setText("");
        // With only an image attached, the query is empty, so an empty user card is added and an
        // empty query is sent.
        addMessageToChat(userQuery, true);
        showTypingIndicator();

        // Create request body JSON
        JSONObject requestBody = new JSONObject();
        try {
            // Set query and conversation data
            requestBody.put("query", userQuery);
            // Left out on the first message, so the server starts a conversation whose id is saved
            // from the reply.
            if (conversationId != null) {
                requestBody.put("conversation_id", conversationId);
            }
            requestBody.put("user", userId);
            // Blocking mode returns the whole answer in one response, which makeRequest reads in
            // one go.
            requestBody.put("response_mode", "blocking");


            // Get AI chat parameters from remote config
            JSONObject configParams = new JSONObject();
            // Each listed name is looked up among all stored preferences, whatever their type, and
            // names with no stored value are skipped. For example, params ["tone"] with tone
            // stored as "formal" give configParams {"tone":"formal"}.
            JSONArray aiChatParams = configManager.getAIChatParams();
            if (aiChatParams != null) {
                for (int i = 0; i < aiChatParams.length(); i++) {
                    String param = aiChatParams.getString(i);
                    
                    Object value = prefs.getAll().get(param);

                    if (value != null) {
                        configParams.put(param, value);
                    }
                }
            }

            // Setup request inputs
            JSONObject inputs = new JSONObject();

            // Handle image attachment if present
            if (pendingImageUrl != null) {
                // Sent as a remote URL, so the server fetches the image from the upload host
                // rather than receiving its bytes here.
                JSONArray files = new JSONArray();
                JSONObject file = new JSONObject();
                file.put("type", "image");
                file.put("transfer_method", "remote_url");
                file.put("url", pendingImageUrl);
                files.put(file);
                requestBody.put("files", files);
            }

            // Add AI configuration params
            if (configParams.length() > 0) {
                // The params go in as one JSON text string under data, not as a nested object; the
                // example above becomes the string {"tone":"formal"}.
                inputs.put("data", configParams.toString());
            }

            // Add additional parameters from intent
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Every other extra becomes an input string through toString, so an int extra
                // topic_id of 7 is sent as "7". The four skipped keys configure the screen and are
                // not inputs.
                for (String key : extras.keySet()) {
                    // Skip special keys used for API configuration
                    if (key.equals("api_key") || 
                        key.equals("api_url") || 
                        key.equals("conversation_id") ||
                        key.equals("is_continue_chat")) {
                        continue;
                    }
                    
                    Object value = extras.get(key);
                    if (value != null) {
                        inputs.put(key, value.toString());
                    }
                }
            }

            requestBody.put("inputs", inputs);

            // Make API call
            // hasImage is captured, so the charge matches what was actually sent even if the
            // attachment changes before the reply. Both callbacks run on the UI thread.
            makeApiCall(requestBody.toString(), 
                response -> {
                    hideTypingIndicator();
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // getString throws when answer is missing, which lands in the catch below
                        // before any charge.
                        String answer = jsonResponse.getString("answer");
                        // optString gives an empty string when the key is absent, and
                        // saveConversationId then leaves the current id alone.
                        String newConversationId = jsonResponse.optString("conversation_id");

                        // Deduct points based on image presence
                        boolean pointsDeducted = hasImage ? 
                            pointManager.useImagePoint() : 
                            pointManager.usePoint();

                        // A false result from the charge is turned into the error path, so no
                        // answer card is added.
                        if (!pointsDeducted) {
                            throw new Exception("Failed to deduct points");
                        }

                        updatePointsDisplay();

                        // Save conversation ID
                        if (newConversationId != null && !newConversationId.isEmpty()) {
                            saveConversationId(newConversationId);
                        }

                        addMessageToChat(answer, false);
                    } catch (Exception e) {
                        Log.e(TAG, "Error processing response: " + e.getMessage(), e);
                        Toast.makeText(ChatActivity.this, "Error processing response", Toast.LENGTH_SHORT).show();
                        // The reply is discarded on this path even when the server answered.
                        addMessageToChat("Server is currently unavailable. Please try again later.", false);
                        handleMessageError();
                    }
                    // Runs on both branches, so a sent image is detached once its reply has been
                    // handled.
                    removeAttachment();
                }, 
                error -> {
                    Log.e(TAG, "API Error: " + error);
                    hideTypingIndicator();
                    addMessageToChat("Server is currently unavailable. Please try again later.", false);
                    handleMessageError();
                    removeAttachment();
                }
            );
        } catch (JSONException e) {
            // Building the JSON failed before any request went out, so the same cleanup as the
            // error callback runs here.
            Log.e(TAG, "Error creating request: " + e.getMessage(), e);
            hideTypingIndicator();
            addMessageToChat("Server is currently unavailable. Please try again later.", false);
            handleMessageError();
            removeAttachment();
        }
    }

    /**
     * Scrolling is posted so it runs after the new card has been laid out; scrolling at once would
     * stop short of it.
     */
    private void addMessageToChat(String message, boolean isUser) {
        chatContainer.addView(createMessageView(message, isUser));
        chatScrollView.post(() -> chatScrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    /**
     * User text is plain and aligned to the end. Bot text goes under a bold name label and is
     * handed to DataRender, which fills contentContainer. The gravity is set after
     * setLayoutParams, but on the same params object, so it still applies at layout.
     */
    private View createMessageView(String message, boolean isUser) {
        // Create a card container for the message
        androidx.cardview.widget.CardView cardView = new androidx.cardview.widget.CardView(this);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        cardView.setLayoutParams(cardParams);
        cardView.setCardElevation(2f);
        cardView.setRadius(20f);
        cardView.setPreventCornerOverlap(true);
        cardView.setUseCompatPadding(true);

        LinearLayout messageContainer = new LinearLayout(this);
        messageContainer.setOrientation(LinearLayout.VERTICAL);
        messageContainer.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));

        if (isUser) {
            // User message styling
            cardParams.gravity = Gravity.END;
            cardView.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
            
            TextView messageText = new TextView(this);
            messageText.setText(message);
            messageText.setTextColor(Color.parseColor("#212121"));
            messageText.setTextSize(15);
            messageText.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            messageContainer.addView(messageText);
        } else {
            // Bot message styling
            cardParams.gravity = Gravity.START;
            cardView.setCardBackgroundColor(Color.WHITE);
            
            // Bot name label
            TextView botLabel = new TextView(this);
            botLabel.setText(BOT_NAME);
            botLabel.setTextSize(13);
            botLabel.setTypeface(null, Typeface.BOLD);
            botLabel.setTextColor(Color.parseColor("#4481EB"));
            botLabel.setPadding(dpToPx(4), 0, dpToPx(4), dpToPx(4));
            messageContainer.addView(botLabel);

            // Message content
            LinearLayout contentContainer = new LinearLayout(this);
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            contentContainer.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            
            DataRender renderer = new DataRender(this, contentContainer);
            renderer.render(message);
            
            messageContainer.addView(contentContainer);
        }

        // Long click listener for options
        cardView.setOnLongClickListener(v -> {
            // Copies the string passed in here, not text read back from the rendered views.
            showMessageOptions(v, message);
            return true;
        });

        cardView.addView(messageContainer);
        return cardView;
    }

    /**
     * Starts transparent and fades in over 300 ms. It uses GREETING_MESSAGE, which every caller
     * except clearChat checks first.
     */
    private void showWelcomeMessage() {
        View welcomeView = createMessageView(GREETING_MESSAGE, false);
        welcomeView.setAlpha(0f);
        chatContainer.addView(welcomeView);

        welcomeView.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        chatScrollView.post(() -> chatScrollView.fullScroll(ScrollView.FOCUS_DOWN));
    }

    // Add daily points when the stored reset time is on another day than now
    private void checkAndResetDailyLimit() {
        // A value of 0 when never run, which is the start of 1970 and so a different day from any
        // current time.
        long lastResetDate = prefs.getLong(KEY_LAST_RESET_DATE, 0);
        long currentTime = System.currentTimeMillis();
        
        // Points are added and the time saved only on the first open of a new calendar day;
        // opening at 23:59 and again at 00:01 counts as two days.
        if (!isSameDay(lastResetDate, currentTime)) {
            // Let UserPointManager handle the daily points
            pointManager.checkAndAddDailyPoints();
            
            // Update last reset date
            prefs.edit().putLong(KEY_LAST_RESET_DATE, currentTime).apply();
            
            // Update points display
            updatePointsDisplay();
        }
    }

    // Compares the calendar days of the two timestamps
    private boolean isSameDay(long time1, long time2) {
        // Formats both times with the default locale date format in the default time zone, so
        // equal strings mean the same calendar day there, whatever the time of day; 09:00 and
        // 21:00 on one date compare equal.
        java.text.DateFormat day = java.text.DateFormat.getDateInstance();
        return day.format(time1).equals(day.format(time2));
    }

    // Preload a reward ad; shows it right away if a loading dialog is waiting
    private void loadRewardAd() {
        // Preloads into rewardedAd. Every outcome, including a missing unit or an exception,
        // dismisses a waiting loading dialog, so a failure does not leave it up.
        try {
            // Check if REWARD_AD_UNIT is empty
            if (REWARD_AD_UNIT == null || REWARD_AD_UNIT.isEmpty()) {
                Log.d(TAG, "Reward ad unit ID is not configured");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                return;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, REWARD_AD_UNIT, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(TAG, "Ad failed to load: " + loadAdError.toString());
                    rewardedAd = null;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    rewardedAd = ad;
                    Log.d(TAG, "Ad was loaded successfully");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        // showRewardAd opens its own dialog and starts a fresh load, so the ad
                        // stored just above is not the one shown.
                        loadingDialog.dismiss();
                        // Immediately show the ad when successfully loaded
                        showRewardAd(false);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error loading reward ad: " + e.getMessage());
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    // Load a reward ad and show it as soon as it is ready
    private void showRewardAd(boolean fromClaimDialog) {
        // Shows a spinner, loads a new ad and shows it as soon as it loads. Points are added only
        // in the earned-reward listener, so an ad closed before the reward is earned adds nothing.
        try {
            // Check if REWARD_AD_UNIT is empty and use default if needed
            String adUnitId = REWARD_AD_UNIT;
            if (adUnitId == null || adUnitId.isEmpty()) {
                Log.d(TAG, "Using default reward ad unit ID");
                adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            }

            // Create and show loading dialog
            loadingDialog = ProgressDialog.show(this, "", "Loading ad...", true);
            
            // Create a new ad request for each load attempt
            AdRequest adRequest = new AdRequest.Builder().build();
            
            // Always load a fresh ad
            RewardedAd.load(this, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        
                        // Show the ad immediately after loading
                        rewardedAd = ad;
                        if (rewardedAd != null) {
                            // The lambda is the earned-reward listener; the toast reads the credit
                            // amount before addRewardPoints applies it.
                            rewardedAd.show(ChatActivity.this, rewardItem -> {
                                try {
                                    // Show reward notification
                                    Toast.makeText(ChatActivity.this, 
                                        "You earned +" + pointManager.getRewardCredit() + " credits!", 
                                        Toast.LENGTH_SHORT).show();
                                    
                                    // Add reward points
                                    pointManager.addRewardPoints();
                                    updatePointsDisplay();
                                } catch (Exception e) {
                                    Log.e(TAG, "Error processing reward: " + e.getMessage());
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error showing reward ad: " + e.getMessage());
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.e(TAG, "Failed to load reward ad: " + loadAdError.toString());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Unlike the preload in loadRewardAd, this failure is reported to the user.
                    Toast.makeText(ChatActivity.this, "Failed to load ad", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error in showRewardAd: " + e.getMessage());
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    // Offer a reward ad when the user lacks points
    private void showInsufficientPointsDialog() {
        // The quoted cost comes from getChatCost; Watch Ad goes straight to loading and showing an
        // ad.
        String cost = String.valueOf(pointManager.getChatCost());
        new AlertDialog.Builder(this)
            .setTitle("Insufficient Points")
            .setMessage("You need " + cost + " points to send this message. " +
                       "Watch an ad to earn more points?")
            .setPositiveButton("Watch Ad", (dialog, which) -> {
                showRewardAd(false);
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled picks and other request codes are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            try {
                uploadImageToTmpFiles(data.getData());
            } catch (Exception e) {
                Toast.makeText(this, "Kh\u00f4ng th\u1ec3 x\u1eed l\u00fd \u1ea3nh", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the picked image fully into memory on a worker thread and posts it as one multipart
     * part. On HTTP 200 the returned link is turned into the download form before the preview is
     * shown. Each branch dismisses the progress dialog on the UI thread.
     */
    private void uploadImageToTmpFiles(Uri imageUri) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading image...");
        progressDialog.show();

        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                // Get file bytes with proper exception handling
                InputStream inputStream = getContentResolver().openInputStream(imageUri);
                byte[] fileBytes = getBytes(inputStream);
                // The timestamp makes the boundary unlikely to appear in the image bytes, where it
                // would end the part early.
                String boundary = "Boundary-" + System.currentTimeMillis();

                // Create URL object first
                URL url = new URL("https://tmpfiles.org/api/v1/upload");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                // Use PrintWriter for text fields and OutputStream for binary data
                OutputStream outputStream = conn.getOutputStream();
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);

                // Add file part headers
                writer.append("--" + boundary).append("\r\n");
                writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"test.jpg\"").append("\r\n");
                writer.append("Content-Type: image/jpeg").append("\r\n\r\n");
                // The writer is flushed before raw bytes go to the same stream; otherwise buffered
                // header text could arrive after the image.
                writer.flush();

                // Write binary file data
                outputStream.write(fileBytes);
                outputStream.flush();
                
                // Add final boundary
                writer.append("\r\n").flush();
                // The closing boundary carries trailing dashes to mark the end of the body.
                writer.append("--" + boundary + "--").append("\r\n");
                writer.flush();

                // Get response
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    br.close();

                    // Parse response and get URL
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    // data is read as text, passed through convertToDownloadUrl and parsed as an
                    // object whose url is then rewritten to the download form.
                    String dataText = jsonResponse.getString("data");
                    JSONObject data = new JSONObject(convertToDownloadUrl(dataText));
                    String finalUrl = convertToDownloadUrl(data.getString("url"));

                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        showAttachmentPreview(finalUrl);
                    });
                } else {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(ChatActivity.this, "Error uploading image", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(ChatActivity.this, "Error processing image", Toast.LENGTH_SHORT).show();
                });
                e.printStackTrace();
            } finally {
                // The connection is closed on success and on failure alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * A new pick replaces the pending URL and any old preview, so one image is attached at a time.
     */
    private void showAttachmentPreview(String imageUrl) {
        // Store the image URL for sending later
        pendingImageUrl = imageUrl;
        
        // Remove existing preview if any
        if (attachmentPreview != null) {
            ViewGroup parent = (ViewGroup) attachmentPreview.getParent();
            if (parent != null) {
                parent.removeView(attachmentPreview);
            }
        }

        // Create preview container
        FrameLayout previewContainer = new FrameLayout(this);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.setMargins(16, 4, 16, 4);
        previewContainer.setLayoutParams(containerParams);

        // Add 32dp image preview
        ImageView imagePreview = new ImageView(this);
        // 32 dp in pixels, for example 96 px at density 3. The preview starts as a grey
        // placeholder until the thumbnail arrives.
        int imageSize = (int) (32 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize, imageSize);
        imagePreview.setLayoutParams(imageParams);
        imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imagePreview.setImageResource(getDrawableResourceByName("icon_addimage"));
        imagePreview.setColorFilter(Color.GRAY);
        
        // Load image with smaller size limit
        loadImageInBackground(imageUrl, imagePreview);

        // Add 16dp remove button - positioned at top right
        ImageButton removeButton = new ImageButton(this);
        int buttonSize = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        buttonParams.gravity = Gravity.END | Gravity.TOP;
        removeButton.setLayoutParams(buttonParams);
        removeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        removeButton.setBackgroundColor(Color.TRANSPARENT);
        removeButton.setColorFilter(Color.GRAY);
        removeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        removeButton.setPadding(2, 2, 2, 2);
        removeButton.setOnClickListener(v -> removeAttachment());

        // Add views
        previewContainer.addView(imagePreview);
        previewContainer.addView(removeButton);

        // Add preview at the start of the input row
        ViewGroup inputRow = (ViewGroup) messageInput.getParent().getParent().getParent();
        // Index 0 puts the preview before the attach button.
        inputRow.addView(previewContainer, 0);
        
        // Kept so removeAttachment and the next pick can detach it.
        attachmentPreview = previewContainer;
    }

    /**
     * Downloads and decodes on a worker thread and posts the bitmap back through a main-looper
     * handler. Scaling fits the image inside 200 px and keeps its aspect ratio: 800x400 gives a
     * scale of 0.25 and 200x100, while 100x50 is enlarged by 2 to 200x100.
     */
    private void loadImageInBackground(String imageUrl, ImageView imageView) {
        Handler handler = new Handler(getMainLooper());
        new Thread(() -> {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                if (bitmap != null) {
                    // Scale bitmap to fit within 200px
                    int maxSize = 200;
                    float scale = Math.min(
                        ((float) maxSize / bitmap.getWidth()),
                        ((float) maxSize / bitmap.getHeight())
                    );
                    
                    int width = Math.round(bitmap.getWidth() * scale);
                    int height = Math.round(bitmap.getHeight() * scale);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    // createScaledBitmap may return the same object when the size does not change,
                    // so the source is recycled only when a new bitmap was made.
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    
                    // Only the main thread may touch the ImageView; the colour filter is cleared
                    // so the photo is not tinted grey.
                    handler.post(() -> {
                        imageView.setImageBitmap(scaledBitmap);
                        imageView.clearColorFilter();
                    });
                }
            } catch (Exception e) {
                // A failure leaves the placeholder in place.
                Log.e("ImageLoader", "Error loading image", e);
            }
        }).start();
    }

    /**
     * Clears the URL and, when one is shown, removes the preview.
     */
    private void removeAttachment() {
        pendingImageUrl = null;
        if (attachmentPreview != null) {
            ViewGroup parent = (ViewGroup) attachmentPreview.getParent();
            if (parent != null) {
                parent.removeView(attachmentPreview);
            }
            attachmentPreview = null;
        }
    }

    // Helper method to read bytes from InputStream
    private byte[] getBytes(InputStream inputStream) throws IOException {
        // Copies 1 KB at a time until read returns -1, so the whole stream ends up in memory.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, bytesRead);
        }
        
        return byteBuffer.toByteArray();
    }

    // Helper method for full-width message input
    private GradientDrawable getMessageInputBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F5F5F5"));
        // The 24 dp corner radius is converted to pixels with the display density.
        background.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        return background;
    }

    // Helper method for circular buttons
    private GradientDrawable getCircularButtonBackground(int color) {
        // An oval filled with one colour; updateUIWithNewConfigurations builds a new one on each
        // animation frame.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        return background;
    }

    // Helper method for rounded buttons
    private GradientDrawable getRoundedButtonBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#000080")); // Dark blue
        // Same 24 dp rounding as the input background, filled with a dark blue.
        background.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        return background;
    }

    /**
     * Stores the id in prefs and in memory; a null or empty id leaves the current conversation
     * untouched.
     */
    private void saveConversationId(String newId) {
        if (newId != null && !newId.isEmpty()) {
            prefs.edit()
                .putString(KEY_CONVERSATION_ID, newId)
                .apply();
            conversationId = newId;
        }
    }

    /**
     * Called from onCreate, from the clear dialog and from the worker thread in makeRequest. apply
     * writes in the background, while the field is cleared at once.
     */
    private void resetConversation() {
        Log.d(TAG, "Resetting conversation ID");
        // Clear the stored conversation ID
        prefs.edit()
            .remove(KEY_CONVERSATION_ID)
            .apply();
        conversationId = null;
    }

    /**
     * Generated once per install as user- plus a random UUID, 41 characters in all, and reused on
     * every later launch.
     */
    private String getChatUserId() {
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            // Generate new UUID for user
            userId = "user-" + java.util.UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        return userId;
    }

    private GradientDrawable getUserMessageBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#D1E8FF")); // Light blue background
        background.setCornerRadius(24 * getResources().getDisplayMetrics().density);
        // A 2 px blue stroke around the light blue fill.
        background.setStroke(2, Color.parseColor("#A0C4FF")); // Blue border
        return background;
    }

    private void handleMessageError() {
        // Nothing was charged, so the balance stays as it is.
        updatePointsDisplay();
    }

    private String convertToDownloadUrl(String originalUrl) {
        if (originalUrl == null) return null;
        
        // If URL contains "tmpfiles.org/" followed by an ID, convert it to the download form
        if (originalUrl.contains("tmpfiles.org/")) {
            try {
                // Use regex to extract the ID number and filename
                Pattern pattern = Pattern.compile("tmpfiles.org/(\\d+)/(.+)");
                Matcher matcher = pattern.matcher(originalUrl);
                
                if (matcher.find()) {
                    String id = matcher.group(1); // Get the ID number
                    String filename = matcher.group(2); // Get the filename
                    
                    // Construct the download URL
                    String downloadUrl = "https://tmpfiles.org/dl/" + id + "/" + filename;
                    Log.d(TAG, "Converted URL: " + downloadUrl);
                    return downloadUrl;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error converting URL: " + e.getMessage());
            }
        }
        
        return originalUrl; // Return original if no conversion needed/possible
    }

    /**
     * Adds a bot-style row with Typing and cycling dots at the end of the chat and keeps it in
     * typingIndicator. The runnable reschedules itself every 500 ms while the row is attached, and
     * the first tick after hideTypingIndicator removes it stops the loop.
     */
    private void showTypingIndicator() {
        LinearLayout typingLayout = new LinearLayout(this);
        typingLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 5, 10, 5);
        layoutParams.gravity = Gravity.START;
        typingLayout.setLayoutParams(layoutParams);

        // Bot name label
        TextView botNameView = new TextView(this);
        botNameView.setText(BOT_NAME);
        botNameView.setTextSize(12);
        botNameView.setTextColor(Color.GRAY);
        botNameView.setPadding(40, 0, 20, 5);
        typingLayout.addView(botNameView);

        // Message container with typing indicator
        LinearLayout messageContainer = new LinearLayout(this);
        messageContainer.setOrientation(LinearLayout.HORIZONTAL);
        messageContainer.setBackground(getBotMessageBackground());
        messageContainer.setPadding(40, 20, 40, 20);

        TextView typingLabel = new TextView(this);
        typingLabel.setText("Typing");
        typingLabel.setTextColor(Color.GRAY);

        messageContainer.addView(typingLabel);
        typingLabel.setTextSize(11);

        TextView typingDots = new TextView(this);
        typingDots.setPadding(8, 0, 0, 0);
        typingDots.setTextSize(11);
        typingDots.setTextColor(Color.GRAY);

        messageContainer.addView(typingDots);

        typingLayout.addView(messageContainer);

        typingIndicator = typingLayout;
        chatContainer.addView(typingLayout);
        chatScrollView.post(() -> chatScrollView.fullScroll(ScrollView.FOCUS_DOWN));

        // Animate the dots
        final int[] dotCount = {0};
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (typingIndicator != null && typingIndicator.getParent() != null) {
                    StringBuilder dots = new StringBuilder();
                    for (int i = 0; i < dotCount[0]; i++) {
                        dots.append(".");
                    }
                    typingDots.setText(dots.toString());
                    // Counts 0, 1, 2, 3, 0 and so on, so the text goes from empty to three dots
                    // and back.
                    dotCount[0] = (dotCount[0] + 1) % 4;
                    handler.postDelayed(this, 500);
                }
            }
        });
    }

    /**
     * Fades over 200 ms and only then removes the row and clears the field, which also ends the
     * dot loop.
     */
    private void hideTypingIndicator() {
        if (typingIndicator != null) {
            typingIndicator.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(() -> {
                        chatContainer.removeView(typingIndicator);
                        typingIndicator = null;
                    })
                    .start();
        }
    }

    /**
     * The radii are in pixels, not dp; the square bottom-left corner gives the bubble its tail
     * shape.
     */
    private GradientDrawable getBotMessageBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F0F0F0"));
        background.setCornerRadii(new float[] {
                30, 30, // top left
                30, 30, // top right
                30, 30, // bottom right
                0, 0 // bottom left
        });
        return background;
    }

    /**
     * Runs makeRequest on a new thread, and makeRequest posts the callbacks to the UI thread
     * itself. An exception, such as a network failure or an invalid URL when API_URL_BASE is null,
     * goes to the catch and shows SERVER_ERROR_MESSAGE instead of calling onError.
     */
    private void makeApiCall(String requestBody, ApiCallback onSuccess, ApiCallback onError) {
        Log.d(TAG, "API Request URL: " + API_URL_BASE + "/v1/chat-messages");
        Log.d(TAG, "API Request Body: " + requestBody);
        
        new Thread(() -> {
            try {
                makeRequest(requestBody, onSuccess, onError, true);
            } catch (Exception e) {
                Log.e(TAG, "API call failed: " + e.getMessage(), e);
                // Add user-friendly error message on the UI thread
                runOnUiThread(() -> {
                    hideTypingIndicator();
                    addMessageToChat(SERVER_ERROR_MESSAGE, false);
                    handleApiError();
                });
            }
        }).start();
    }

    /**
     * Posts the body with the bearer key and waits for the status. A 200 hands the body to
     * onSuccess; otherwise the error body goes to onError. When canRetry is set and
     * shouldRetryRequest accepts the error, the saved id is dropped and the body is sent once more
     * without conversation_id and with canRetry false, so there is at most one retry.
     */
    private void makeRequest(String requestBody, ApiCallback onSuccess, ApiCallback onError, boolean canRetry) throws Exception {
        URL url = new URL(API_URL_BASE + "/v1/chat-messages");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Authorization", "Bearer " + API_KEY);
        conn.setDoOutput(true);

        // try-with-resources closes the output stream, completing the body before getResponseCode
        // reads the status.
        try (OutputStream os = conn.getOutputStream()) {
            byte[] input = requestBody.getBytes("utf-8");
            os.write(input, 0, input.length);
        }

        int responseCode = conn.getResponseCode();
        Log.d(TAG, "API Response Code: " + responseCode);

        if (responseCode == HttpURLConnection.HTTP_OK) {
            String response = readResponse(conn);
            Log.d(TAG, "API Response: " + response);
            runOnUiThread(() -> onSuccess.onComplete(response));
        } else {
            // HttpURLConnection.getErrorStream returns null when there is no error body; the
            // exception that follows ends in the catch in makeApiCall.
            String errorResponse = readErrorResponse(conn);
            Log.e(TAG, "API Error Response: " + errorResponse);
            
            // Check if we should retry the request
            if (canRetry && shouldRetryRequest(errorResponse)) {
                Log.d(TAG, "Retrying request...");
                // Reset conversation ID
                resetConversation();
                
                // Remove conversation_id from the request body
                JSONObject requestJson = new JSONObject(requestBody);
                // remove does nothing when the key was never there.
                requestJson.remove("conversation_id");
                String newRequestBody = requestJson.toString();
                
                Log.d(TAG, "Retry Request Body: " + newRequestBody);
                
                // Retry the request without retrying again if it fails
                makeRequest(newRequestBody, onSuccess, onError, false);
            } else {
                runOnUiThread(() -> onError.onComplete(errorResponse));
            }
        }
    }

    /**
     * Lines are trimmed and joined with nothing between them; JSON parsing is unaffected, since
     * line breaks between tokens are only whitespace.
     */
    private String readResponse(HttpURLConnection conn) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        StringBuilder response = new StringBuilder();
        String responseLine;
        while ((responseLine = br.readLine()) != null) {
            response.append(responseLine.trim());
        }
        return response.toString();
    }

    /**
     * Two server errors lead to a retry: code invalid_param with a message containing Reached
     * maximum retries, and code not_found with Conversation Not Exists. A body that is not JSON
     * gives false.
     */
    private boolean shouldRetryRequest(String errorResponse) {
        try {
            JSONObject errorJson = new JSONObject(errorResponse);
            String code = errorJson.optString("code");
            String message = errorJson.optString("message");
            
            // Check for conversation retry limit error
            if ("invalid_param".equals(code) && message.contains("Reached maximum retries")) {
                return true;
            }
            
            // Check for conversation not exists error
            if ("not_found".equals(code) && message.contains("Conversation Not Exists")) {
                return true;
            }
            
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    private String readErrorResponse(HttpURLConnection conn) throws IOException {
        // Reads the error stream the same way readResponse reads the normal one.
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "utf-8"));
        StringBuilder response = new StringBuilder();
        String responseLine;
        while ((responseLine = br.readLine()) != null) {
            response.append(responseLine.trim());
        }
        return response.toString();
    }

    /**
     * Reads the body the same way as readResponse, then posts it to onSuccess on the UI thread.
     */
    private void handleSuccessResponse(HttpURLConnection conn, ApiCallback onSuccess) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
        StringBuilder response = new StringBuilder();
        String responseLine;
        while ((responseLine = br.readLine()) != null) {
            response.append(responseLine.trim());
        }
        runOnUiThread(() -> onSuccess.onComplete(response.toString()));
    }

    /**
     * Leaves the balance as it is, refreshes the label and drops any attachment.
     */
    private void handleApiError() {
        updatePointsDisplay();
        removeAttachment();
    }

    /**
     * One string callback serves both outcomes: the response body on success, the error body on
     * failure.
     */
    private interface ApiCallback {
        void onComplete(String response);
    }

    /**
     * Makes a tap on the balance label open the claim dialog.
     */
    private void setupPointsView() {
        if (pointsView != null) {
            pointsView.setOnClickListener(v -> showClaimRewardDialog());
        }
    }

    /**
     * Watch Ads loads and shows an ad. Claim adds the daily reward when canClaimDailyReward allows
     * it; otherwise a toast says it was already claimed today.
     */
    private void showClaimRewardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reward Credit");
        
        SpannableString message = new SpannableString(
            "You will get " + pointManager.getRewardCredit() + " credits every time you watch an ad. " +
            "Also every day you will get free " + pointManager.getDailyCredit() + 
            " credits. Just go here and press CLAIM"
        );
        // The span sets the message colour to black whatever the dialog theme uses.
        message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        builder.setMessage(message)
            .setPositiveButton("Watch Ads", (dialog, which) -> {
                showRewardAd(true); // Set fromClaimDialog to true
            })
            .setNeutralButton("Claim", (dialog, which) -> {
                if (!pointManager.canClaimDailyReward()) {
                    Toast.makeText(this, "You have claimed free points today!", Toast.LENGTH_SHORT).show();
                } else {
                    pointManager.claimDailyReward();
                    updatePointsDisplay();
                }
            })
            .setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        // The buttons and the title view exist only once the dialog is shown, so they are styled
        // in the show listener; getButton returns null before that.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor(configManager.getHeaderBackgroundColor())); // Header color
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setTextColor(Color.parseColor(configManager.getHeaderBackgroundColor())); // Header color
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.GRAY);
            
            // Set title color to black
            TextView titleTextView = dialog.findViewById(android.R.id.title);
            if (titleTextView != null) {
                titleTextView.setTextColor(Color.BLACK);
            }
        });
        
        dialog.show();
    }

    /**
     * A long-press menu with a single Copy item; the click is matched by the item's title.
     */
    private void showMessageOptions(View anchor, String messageText) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add("Copy");
        
        popup.setOnMenuItemClickListener(item -> {
            if (item.getTitle().equals("Copy")) {
                ClipData clip = ClipData.newPlainText("Message", messageText);
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(this, "Message copied", Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        });
        
        popup.show();
    }

    /**
     * Draws the chat as text on A4-sized pages, 595 by 842 points, starting at y = 100 on the
     * first page with 50-point margins. Only CardView children are exported, so the typing
     * indicator is left out. The finished file is written to cache/share and offered through a
     * share chooser.
     */
    private void exportChatToPdf() {
        try {
            // Create PDF document
            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(12);

            // Add title
            paint.setTextSize(16);
            paint.setFakeBoldText(true);
            canvas.drawText("Chat History with " + BOT_NAME, 50, 50, paint);

            // Reset text size and style for messages
            paint.setTextSize(12);
            paint.setFakeBoldText(false);

            float yPosition = 100;
            // Text width is 495: the page's 595 minus 50 on each side.
            float pageWidth = pageInfo.getPageWidth() - 100;

            // Process each message in the chat
            for (int i = 0; i < chatContainer.getChildCount(); i++) {
                View messageView = chatContainer.getChildAt(i);
                if (messageView instanceof androidx.cardview.widget.CardView) {
                    androidx.cardview.widget.CardView cardView = (androidx.cardview.widget.CardView) messageView;
                    // Each card holds one LinearLayout, the container built in createMessageView
                    // or showMaintenanceMessage.
                    LinearLayout contentContainer = (LinearLayout) cardView.getChildAt(0);
                    
                    // Extract all text content from the message
                    String messageText = extractMessageText(contentContainer);
                    // The page-break check runs before each line is drawn.
                    if (messageText != null && !messageText.isEmpty()) {
                        // Break long text into lines
                        String[] lines = breakTextIntoLines(messageText, paint, pageWidth);
                        for (String line : lines) {
                            // Check if we need a new page
                            if (yPosition > pageInfo.getPageHeight() - 50) {
                                document.finishPage(page);
                                page = document.startPage(pageInfo);
                                canvas = page.getCanvas();
                                yPosition = 50;
                            }
                            canvas.drawText(line, 50, yPosition, paint);
                            // The line advance is the font's ascent-to-descent height plus 5.
                            yPosition += paint.descent() - paint.ascent() + 5;
                        }
                        yPosition += 20; // Extra space between messages
                    }
                }
            }

            document.finishPage(page);

            // Create directory if it doesn't exist
            File cacheDir = new File(getCacheDir(), "share");
            if (!cacheDir.exists()) {
                // A mkdirs failure aborts the export through the catch, which shows the error
                // message.
                if (!cacheDir.mkdirs()) {
                    throw new IOException("Failed to create directory");
                }
            }

            // Create the file
            String fileName = "chat_history_" + System.currentTimeMillis() + ".pdf";
            File file = new File(cacheDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            // The document is written to the stream before it is closed, and the stream is closed
            // last.
            document.writeTo(fos);
            document.close();
            fos.close();

            // Share the PDF file
            Uri contentUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".fileprovider",
                file);

            // The content URI comes from FileProvider under the package name plus .fileprovider,
            // and the read grant lets the receiving app open the file.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // A null result means no installed app accepts a PDF share.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Share Chat History"));
            } else {
                Toast.makeText(this, "No app found to handle sharing", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error exporting chat: " + e.getMessage(), e);
            Toast.makeText(this, "Failed to export chat: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Helper method to break long text into lines
    private String[] breakTextIntoLines(String text, Paint paint, float maxWidth) {
        // Greedy word wrap: words are added while the measured line stays within maxWidth.
        // Splitting on whitespace turns the line breaks from extractMessageText into plain spaces.
        // A single word wider than maxWidth stays on a line of its own.
        ArrayList<String> lines = new ArrayList<>();
        String[] words = text.split("\\s+");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            if (currentLine.length() > 0) {
                float width = paint.measureText(currentLine + " " + word);
                if (width <= maxWidth) {
                    currentLine.append(" ").append(word);
                } else {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                }
            } else {
                currentLine.append(word);
            }
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines.toArray(new String[0]);
    }

    // Helper method to convert dp to pixels
    private int dpToPx(int dp) {
        // Truncates toward zero: 16 dp at density 2.75 gives 44 px, and 5 dp at 1.5 gives 7 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // Extract text from a message view
    private String extractMessageText(LinearLayout container) {
        // The result is trimmed, so a card with only blank text gives an empty string, which the
        // export skips.
        StringBuilder messageText = new StringBuilder();
        extractTextFromView(container, messageText);
        return messageText.toString().trim();
    }

    // Recursively collect text from nested views
    private void extractTextFromView(View view, StringBuilder messageText) {
        // EditText is a TextView, so it is excluded explicitly. Text views are visited in
        // depth-first child order, each non-empty one on its own line, so a bot card gives its
        // name label first and then the rendered text.
        if (view instanceof TextView && !(view instanceof EditText)) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                if (messageText.length() > 0) {
                    messageText.append("\n");
                }
                messageText.append(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                extractTextFromView(viewGroup.getChildAt(i), messageText);
            }
        }
    }
}
