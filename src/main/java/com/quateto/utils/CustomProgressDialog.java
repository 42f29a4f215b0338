/*
 * A dialog that stacks an ad, a spinning progress bar, a message with the daily free-use count and
 * a Cancel button in a RelativeLayout. The views are built in onCreate, which runs when the dialog
 * is first shown, so both getters return null before show(). Each view gets a generated id so that
 * the next view can be placed BELOW it, and these rules set the vertical order. Cancel only
 * dismisses the dialog; a caller that needs to stop work can put its own listener on
 * getCancelButton.
 */
package com.quateto.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.android.gms.ads.AdView;

public class CustomProgressDialog extends Dialog {

    private Button cancelButton;
    private TextView textView;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout mainLayout = new RelativeLayout(getContext());
        // Padding and margins in this method are raw pixels, not dp, so their on-screen size
        // changes with screen density.
        mainLayout.setPadding(30,30,30,30);
        mainLayout.setGravity(Gravity.CENTER);
        setContentView(mainLayout);



        AdView adView = new AdView(getContext());
        // The generated id lets the progress bar anchor itself BELOW the ad.
        adView.setId(View.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);
        adView.setPlacement(Config.ad_ai_native_dialog);
        adView.parseTag();
        adView.init();
        adView.load();
        mainLayout.addView(adView);


        // ProgressBar
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setId(View.generateViewId());
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The ad is full width, and the bar is centred under it.
        lp.addRule(RelativeLayout.BELOW, adView.getId());
        lp.topMargin = 50;
        progressBar.setLayoutParams(lp);
        mainLayout.addView(progressBar);

        // Falls back to 10 when no value was stored; the number is only shown in the message and
        // is not enforced here.
        Integer val = Prefs.getInt("ai_max_generate", 10);
        textView = new TextView(getContext());
        textView.setId(View.generateViewId());
        textView.setText("Image is being created, this may take a long time. " +
                "Every day you have ("+val + ") free uses, if you are a VIP member, you will have unlimited uses");
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Anchored to the bar, so the text moves down if the ad grows after loading.
        lp.addRule(RelativeLayout.BELOW, progressBar.getId());
        lp.setMargins(0,50,0,0);
        textView.setLayoutParams(lp);
        mainLayout.addView(textView);

        cancelButton = new Button(getContext());
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a new listener through getCancelButton replaces this dismiss, unless the
                // new listener calls dismiss itself.
                dismiss();
            }
        });
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.BELOW, textView.getId());
        lp.setMargins(0,20,0,0);
        cancelButton.setLayoutParams(lp);
        mainLayout.addView(cancelButton);
    }

    /**
     * Null until the dialog has been shown once and onCreate has run.
     */
    public Button getCancelButton(){
        return cancelButton;
    }

    public TextView getTextView(){
        return textView;
    }
}
