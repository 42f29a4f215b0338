/*
 * Builds a bottom-anchored exit-confirmation dialog that shows a banner ad between a title and two
 * buttons. The constructor starts the banner loading, then checks the placement's remote config,
 * show-after count and time limit; only if all pass does it build the views and allow the dialog.
 * Setters only store text and colours, and build() applies them to the views. The activity calls
 * onBackPressed() on each back press and acts on its return value.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.Convert;
import com.facebook.adx.commons.LogUtils;

import org.json.JSONObject;

public class OnBackDialog {
    private Dialog dialog;
    private onBackListener onBackListener;
    private Activity activity;
    private Banner banner;
    private String title = "Do you want to exit?";
    private String skipText = "Stay";
    private String exitText = "Exit";
    private LinearLayout container;
    /**
     * True only when the constructor passed every config check and built the views.
     */
    private boolean canShowBack = false;
    private AppConfig config;
    private Button button;
    private Button buttonSkip;
    private TextView textView;
    private String placement = "back_banner_medium";
    private String background_color = "#FFFFFF";
    private String titleColor = "#000000";
    private int theme = android.R.style.Theme_Translucent_NoTitleBar;


    public OnBackDialog(Activity activity) {
        this(activity, android.R.style.Theme_Translucent_NoTitleBar, null);
    }

    public OnBackDialog(Activity activity, int theme, onBackListener onBackListener) {
        this.activity = activity;
        // A no-op listener replaces null so the button handlers can call it without checks.
        this.onBackListener = onBackListener == null ? new OnBackDialog.onBackListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onSkip() {
            }
        } : onBackListener;
        // The banner is created and loaded before any config check, so it loads even when the
        // dialog ends up disabled.
        initAds();
        dialog = new Dialog(activity, theme);

        config = AppConfig.getInstance(activity);


        String bannerJsonStr = config.getString("ad_"+ placement, "");

        // An empty or missing placement entry leaves the dialog disabled.
        if (bannerJsonStr.isEmpty()) return;

        try {
            JSONObject json = new JSONObject(bannerJsonStr);

            if (json.has("status") && json.getInt("status")==0){
                LogUtils.log("MON", "PLACEMENT " + placement +" DISABLE FROM SERVER");
                return;
            }

            if (!AdUtils.checkTarget(activity, json, placement)) return;

            if (json.has("config")) {
                JSONObject configJs = new JSONObject(json.getString("config"));

                // show_after and time_limit are checked by AdsUtils for this placement, and either
                // one can disable the dialog.
                if (configJs.has("show_after") && !AdsUtils.checkSkip(activity, placement,configJs.getInt("show_after")))
                    return;

                if (configJs.has("time_limit") && !AdsUtils.checkLimitTime(activity, placement,configJs.getInt("time_limit")))
                    return;
            }


        }
        catch (Exception e) {
            // Malformed JSON disables the dialog without logging.
            return;
        }


        canShowBack = true;

        FrameLayout rootLayout = new FrameLayout(activity);
        rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        // A half-transparent grey overlay behind the panel, with a 1 dp top padding.
        rootLayout.setBackgroundColor(Color.parseColor("#804E4E4E"));
        rootLayout.setPadding(0, Convert.dpToPx(activity, 1), 0, 0);


        LinearLayout linearLayout = new LinearLayout(activity);
        container = linearLayout;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        int padding = Convert.dpToPx(activity, 10);
        linearLayout.setPadding(padding, padding, padding, padding);

        textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setBackgroundColor(Color.parseColor("#80454545"));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int titlePadding = Convert.dpToPx(activity, 5);
        params.setMargins(0, 0, 0, titlePadding);
        textView.setLayoutParams(params);
        textView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        linearLayout.addView(textView);

        // The banner created in initAds() sits between the title and the buttons.
        linearLayout.addView(banner);


        button = new Button(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons share these params, so with weight 1 they split the row evenly.
        buttonParams.weight=1f;
        button.setLayoutParams(buttonParams);

        buttonSkip = new Button(activity);
        buttonSkip.setLayoutParams(buttonParams);


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit dismisses the dialog; the listener decides what happens next.
                dialog.dismiss();
                OnBackDialog.this.onBackListener.onConfirm();
            }
        });

        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OnBackDialog.this.onBackListener.onSkip();
            }
        });

        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.addView(buttonSkip);
        buttonRow.addView(button);

        linearLayout.addView(buttonRow);




        rootLayout.addView(linearLayout);

        // Placed at the bottom of the screen at full width, with height fitting its content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(null);
        dialog.setContentView(rootLayout);
        dialog.setCancelable(true);

    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setOnBackListener(onBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    public void setExitText(String exitText) {
        this.exitText = exitText;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    private void initAds() {
        banner = new Banner(activity, placement);
        banner.build();
        banner.loadAd();
    }

    /**
     * Call after the setters; views exist only when the dialog was built, hence the null checks.
     * Color.parseColor throws IllegalArgumentException on an unparseable colour string.
     */
    public void build() {
        if (textView != null) textView.setText(title);
        if (button != null) button.setText(exitText);
        if (buttonSkip != null) buttonSkip.setText(skipText);
        if (container != null) container.setBackgroundColor(Color.parseColor(background_color));
        if (textView != null) textView.setTextColor(Color.parseColor(titleColor));

    }

    /**
     * Time of the last back press that was not a quick repeat, in milliseconds; starting at 0
     * makes the first press always show the dialog.
     */
    private long back_pressed;

    /**
     * Returns true when the caller should carry on with its normal back action, and false when the
     * dialog took the press.
     */
    public boolean onBackPressed() {
        if (!canShowBack) return true;

        // Double-press exit: a press at 0 ms shows the dialog, and a press at 600 ms passes
        // because 0 + 1000 > 600.
        if (back_pressed + 1000 > System.currentTimeMillis())
            return true;
        else
            back_pressed = System.currentTimeMillis();

        // Not shown again if already visible, or while the activity is finishing.
        if (!dialog.isShowing() && !activity.isFinishing()) dialog.show();

        return false;
    }


    public interface onBackListener {
        void onConfirm();

        void onSkip();
    }

}
