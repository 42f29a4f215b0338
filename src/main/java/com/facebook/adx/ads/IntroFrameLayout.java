/*
 * Runs a splash-style intro that waits for remote config and a full-screen interstitial, then
 * either shows a continue button or moves on by itself. The constructor decides from a stored
 * launch counter whether to skip the intro entirely. onFinishInflate() finds the button and
 * progress bar, starts remote config, and arms two chained timers. Remote config, the timers and
 * the ad callbacks all funnel into load() and ready(), which can run more than once. The shared ad
 * lives in the static BaseAppLifecycle.fullscreen, and goMain() opens the activity named in the
 * content description and finishes this one.
 */
package com.facebook.adx.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.adx.BaseAppLifecycle;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;
import com.facebook.adx.commons.OnConfigListener;
import com.facebook.adx.firebase.RemoteConfig;

public class IntroFrameLayout extends FrameLayout {
    private Button button;
    private ProgressBar progressBar;
    private AttributeSet attrs;
    private boolean isAdShow = false;
    private boolean isAdLoaded = false;
    private boolean isAdRequested = false;
    private String mainClass = null;
    private String SKIP_KEY ="first_time";
    private boolean skipLoad = false;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds to wait for the ad after the first 5-second stage before ready() is forced; a
     * positive "intro_timeout" replaces it.
     */
    private int timeout = 10_000;
    private long startLoad = 0;
    private Boolean autoNext = false;
    private int count = 1;
    /**
     * Number of launches to skip between auto-shown intros; a positive "delay_intro_ads" replaces
     * it.
     */
    private int delay = 5;
    private Context context;
    private AppConfig config;


    public IntroFrameLayout(Context context) {
        super(context);
    }

    public IntroFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;
        startLoad = System.currentTimeMillis();

        // Fully qualified class name of the next activity; goMain() does nothing while this is
        // null.
        mainClass = (String) getContentDescription();

        config = AppConfig.getInstance(getContext());

        if (config.getInteger("intro_timeout")>0) timeout = config.getInteger("intro_timeout");

        if (config.getInteger("delay_intro_ads")>0) delay = config.getInteger("delay_intro_ads");
        // Once SKIP_KEY is set, launches are counted: with delay 5 and a stored count of 3, the
        // count becomes 4 and the intro is skipped; a stored count of 6 exceeds delay, so the
        // count resets to 1 and the ad is shown without waiting for a tap.
        if (config.getBoolean(SKIP_KEY )){
            count = config.getInteger("intro_count");
            if (count <= delay) { //skip
                count = count+1;
                config.putInteger("intro_count", count);
                goMain();
                skipLoad = true;
                return;
            }
            // auto show
            autoNext = true;
            config.putInteger("intro_count", 1);
        }
        LogUtils.logEvent(context, "tutorial_begin", new Bundle());


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructor has already navigated away, so no views are wired and no ad is
        // requested.
        if(skipLoad) return;

        final int childCount = getChildCount();
        // If several Buttons or ProgressBars are children, the last one of each type is used.
        for(int i=0; i < childCount; i++) {
            final View view = getChildAt(i);
            if (view instanceof ProgressBar)
                progressBar = (ProgressBar) view;
            if (view instanceof Button)
                button = (Button) view;
        }

        if (button!=null) button.setVisibility(GONE);
        if (progressBar!=null) progressBar.setVisibility(VISIBLE);

        // Without a network the intro cannot load anything, so it leaves at once.
        if (!NetworkUtils.isOnline(getContext())) {
            goMain();
            return;
        }

        new RemoteConfig((Activity)getContext(), new OnConfigListener() {
            @Override
            public void onCompleted() {
                load();
            }
        });

        // Two stages: after 5 s, an ad is requested even if remote config has not answered;
        // timeout ms later, ready() runs whether or not the ad arrived, so the user is never stuck
        // on the spinner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdLoaded) {
                    LogUtils.log("###MON: REMOTE TIMEOUT, LOAD AD");
                    Bundle bundle = new Bundle();
                    bundle.putLong("time_load", System.currentTimeMillis()-startLoad);
                    LogUtils.logEvent(getContext(), "intro_remote_timeout", bundle);
                    load();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.log("###MON: AD TIMEOUT, READY!");
                        Bundle bundle = new Bundle();
                        bundle.putLong("time_load", System.currentTimeMillis()-startLoad);
                        LogUtils.logEvent(getContext(), "intro_ad_timeout", bundle);
                        ready();
                    }
                }, timeout);
            }
        }, 5_000);

    }

    private void load() {
        // An interstitial loaded earlier and still held in the static field is reused instead of
        // being requested again.
        if (BaseAppLifecycle.fullscreen!=null && BaseAppLifecycle.fullscreen.isAdLoaded()) {
            ready();
            return;
        }
        // Remote config and the timer both call this; the intro requests only one ad.
        if (isAdRequested) return;
        isAdRequested = true;
        // Stored statically so the ad outlives this view and other screens can check or show it.
        BaseAppLifecycle.fullscreen = new Interstitial(getContext(), "fullscreen");
        BaseAppLifecycle.fullscreen.setBaseAdListener(new BaseAdListener() {
            @Override
            public void onAdLoaded() {
                ready();
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClosed() {
                // Clearing the shared ad after closing means the next load() builds a fresh one.
                BaseAppLifecycle.fullscreen = null;
                goMain();
            }
            @Override
            public void onAdError(String message) {
                // A failed load still unlocks the intro; the button then falls through to goMain()
                // because fullscreen is null.
                ready();
                BaseAppLifecycle.fullscreen = null;
            }
        });
        BaseAppLifecycle.fullscreen.loadAd();
    }

    public void showAd () {
        isAdShow = true;
        // isAdShow is set even when there is no ad to show.
        if (BaseAppLifecycle.fullscreen== null) return;
        BaseAppLifecycle.fullscreen.showAd();

        Bundle bundle = new Bundle();
        bundle.putLong("time_load", System.currentTimeMillis()-startLoad);
        LogUtils.logEvent(context, "tutorial_complete", bundle);
    }

    private void goMain() {
        if (mainClass==null) return;
        try {
            Class<?> clazz = Class.forName(mainClass);
            getContext().startActivity(new Intent(getContext(), clazz));
            // Cleared after the activity starts, so repeated calls from timers or callbacks open
            // the next screen only once.
            mainClass = null;
            ((Activity) getContext()).finish();
        }
        catch (Exception e) {
            // A class name that cannot be resolved leaves the user on the intro screen.
            e.printStackTrace();
        }
    }

    /**
     * Can run several times: from a loaded or failed ad, from load() finding a ready ad, and from
     * the final timeout.
     */
    private void ready() {
        isAdLoaded = true;
        if (progressBar!=null) progressBar.setVisibility(GONE);
        if (button!=null) {
            // Auto mode is reached only when a Button child exists; it shows a loaded ad, or goes
            // straight on, with no tap.
            if (autoNext) {
                if (BaseAppLifecycle.fullscreen!=null && BaseAppLifecycle.fullscreen.isAdLoaded()) {
                    showAd();
                }
                else {
                    goMain();
                }

            } else {
                button.setVisibility(VISIBLE);
                // With no target activity the button is shown but has no click action.
                if (mainClass != null)
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (BaseAppLifecycle.fullscreen != null && BaseAppLifecycle.fullscreen.isAdLoaded()) {
                                showAd();
                            } else {
                                goMain();
                            }
                        }
                    });
            }
        }

    }
}
