/*
 * Builds a full-screen maintenance notice entirely in code, with no layout resource. A white
 * RelativeLayout holds an icon, a title, a subtitle and a close button, stacked by BELOW rules
 * that point at generated view ids. Each view must get its id before the next view's rule names
 * it. The close button finishes the activity, and the icon spins for as long as the screen is
 * shown.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MaterialLibraryActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Create main layout
        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Create icon
        ImageView icon = new ImageView(this);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(80));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // RelativeLayout adds an anchor's bottom margin to the gap below it, so the title sits
        // 100dp plus its own 24dp top margin under the icon.
        iconParams.bottomMargin = dpToPx(100);
        // The id is generated so the title's BELOW rule can refer to the icon; generateViewId
        // gives a value that does not clash with ids from resources.
        int iconId = View.generateViewId();
        icon.setId(iconId);
        icon.setLayoutParams(iconParams);
        // A framework drawable, tinted by the colour filter on the next line.
        icon.setImageResource(android.R.drawable.ic_menu_manage);
        icon.setColorFilter(Color.parseColor("#4A90E2"));

        // Create title text
        TextView title = new TextView(this);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, iconId);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.topMargin = dpToPx(24);
        int titleId = View.generateViewId();
        title.setId(titleId);
        title.setLayoutParams(titleParams);
        title.setText("Under Maintenance");
        title.setTextSize(28);
        title.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        title.setTextColor(Color.parseColor("#2C3E50"));
        title.setGravity(Gravity.CENTER);
        // The 16dp top padding adds to the 24dp margin above, so the title text starts 40dp below
        // the icon's margin box.
        title.setPadding(dpToPx(32), dpToPx(16), dpToPx(32), dpToPx(16));

        // Create subtitle text
        TextView subtitle = new TextView(this);
        RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.addRule(RelativeLayout.BELOW, titleId);
        subtitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subtitleParams.topMargin = dpToPx(8);
        // The subtitle keeps no local id; the button's BELOW rule reads it back through getId.
        subtitle.setId(View.generateViewId());
        subtitle.setLayoutParams(subtitleParams);
        subtitle.setText("We're working to make things better.\nPlease check back soon.");
        subtitle.setTextSize(16);
        subtitle.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        subtitle.setTextColor(Color.parseColor("#7F8C8D"));
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setAlpha(0.8f);

        // Create close button
        Button closeBtn = new Button(this);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.BELOW, subtitle.getId());
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnParams.topMargin = dpToPx(32);
        closeBtn.setLayoutParams(btnParams);
        closeBtn.setText("Close");
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setPadding(dpToPx(32), dpToPx(12), dpToPx(32), dpToPx(12));

        // A flat colour replaces the platform's default button background.
        closeBtn.setBackgroundColor(Color.parseColor("#95A5A6"));
        closeBtn.setElevation(dpToPx(2));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this activity; no result is set.
                finish();
            }
        });

        // Add all views to main layout
        mainLayout.addView(icon);
        mainLayout.addView(title);
        mainLayout.addView(subtitle);
        mainLayout.addView(closeBtn);

        setContentView(mainLayout);

        // Add subtle animation
        ObjectAnimator rotate = ObjectAnimator.ofFloat(icon, View.ROTATION, 0f, 360f);
        rotate.setDuration(3000);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        rotate.setRepeatMode(ObjectAnimator.RESTART);
        rotate.start();
    }

    /**
     * Converts dp to pixels with the screen density and rounds to the nearest pixel. For example,
     * 24dp at density 1.5 gives 36px, and 80dp at density 2.0 gives 160px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
