/*
 * A FrameLayout that shows one Google Mobile Ads native ad, with settings from a JSON AdConfig
 * stored in shared preferences under the view's String tag. Every constructor and loadAdAndShow
 * run init, which parses the config, puts up a grey skeleton sized by the config's size value, and
 * calls loadNativeAd. loadNativeAd reuses a fresh ad from a static cache keyed by ad unit, waits
 * when that unit was requested under 3 s ago, or starts an AdLoader whose callback caches the ad
 * and passes it to handleNativeAd. handleNativeAd removes the skeleton and builds a small, medium
 * or large NativeAdView in code, replacing all children. Both maps are static, so all instances
 * share them, and onDetachedFromWindow gives up this view's claim on cached ads and destroys
 * expired ones.
 */
package com.miui.sdk.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pixplicity.easyprefs.library.Prefs;
import com.google.gson.Gson;
import com.miui.sdk.ads.config.AdConfig;
import com.miui.sdk.ads.config.AdSize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * After a load the view holds one child: either the skeleton from showLoading or the NativeAdView
 * from removeAndAddView. Both of these clear the existing children before adding their own.
 */
public class MyNativeAd extends FrameLayout {
    /**
     * The skeleton added by the last showLoading. hideLoading and onDetachedFromWindow detach it
     * through its parent, but the reference itself is kept, so it may point at a view that is no
     * longer attached.
     */
    private View loadingLayout;
    private boolean isLoading = false;
    /**
     * Parsed from the preferences JSON on each init. It stays null when no config string was ever
     * found, and a later init that finds an empty string keeps the earlier config rather than
     * clearing it.
     */
    private AdConfig mAdConfig;
    /**
     * The constructor's context, used to build every child view and the AdLoader. The preferences
     * are set up with the application context instead.
     */
    private Context mContext;

    // 廣告快取
    private static Map<String, NativeAdCache> adCache = new HashMap<>();
    /**
     * Counted from when the load callback creates the entry, not from when it was last shown, so a
     * cached ad is reused for at most 60000 ms after its load finished.
     */
    private static final long CACHE_DURATION = 60 * 1000; // 1分鐘快取時長

    // 最後請求時間記錄
    private static Map<String, Long> lastRequestTime = new HashMap<>();
    /**
     * Compared against the time a request started. A successful load keeps that time, while a
     * failed load removes it.
     */
    private static final long MIN_REQUEST_INTERVAL = 3000; // 最小請求間隔3秒

    /**
     * Each constructor runs init at once, so a view created without a tag starts loading with the
     * fallback config key before any caller can set a tag.
     */
    public MyNativeAd(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyNativeAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Meant to be called after the config key has been set with setTag. Without a tag it only logs
     * and returns, so whatever the view already shows stays in place.
     */
    public void loadAdAndShow() {
        if (getTag() == null) {
            Logger.e("Must be set AdConfigId to tag before load ad!!!");
            return;
        }

        // Re-runs the whole setup, so the stored JSON is read again and any change since
        // construction takes effect.
        init();
    }

    /**
     * Reads the config for the current tag, shows the matching skeleton and starts the load. It
     * runs from every constructor and again from loadAdAndShow, so it may run several times on one
     * view.
     */
    private void init() {
        // Prefs is rebuilt on every call, against the application context and a preferences file
        // named after the package. Prefs.getString below reads that file.
        new Prefs.Builder()
                .setContext(getContext().getApplicationContext())
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getContext().getPackageName())
                .setUseDefaultSharedPreference(false)
                .build();

        // The tag is cast to String, so a tag of any other type throws ClassCastException here.
        String adConfigId = (String) this.getTag();
        if(adConfigId == null) {
            adConfigId = "google_native_ad_splash"; // 默認值
        }

        Logger.d("Init NativeAd - adConfigId = " + adConfigId);
        // A missing key returns the empty default, which leads to the error branch below.
        String adConfigString = Prefs.getString(adConfigId, "");

        if (!adConfigString.isEmpty()) {
            // Gson fills the AdConfig fields from the JSON. The result is read by every later
            // step, including callbacks that arrive after the request ends.
            mAdConfig = new Gson().fromJson(adConfigString, AdConfig.class);
            Logger.d("NativeAd - adConfig: " + mAdConfig.toString());
            
            // The placeholder is added before loading starts, because a cache hit calls
            // handleNativeAd at once, and that calls hideLoading. A disabled slot gets none, and
            // drops what an earlier config (the constructors' default key) put here.
            if (mAdConfig.getEnable()) showLoading(); else removeAllViews();
            // Also called for a disabled config; loadNativeAd returns at once in that case.
            loadNativeAd();
        } else {
            // Nothing is shown or removed on this path, so children from an earlier load stay in
            // place.
            Logger.e("NativeAd - adConfig is null");
        }
    }

    /**
     * Clears all children, including an ad already on screen, before adding one skeleton.
     */
    private void showLoading() {
        isLoading = true;
        removeAllViews();

        // This is the same three-way choice as in handleNativeAd. Any size other than the small or
        // medium value, null included, gets the large layout, so with an unchanged config the
        // skeleton and the ad layout match.
        String size = mAdConfig.getSize();
        if (Objects.equals(size, AdSize.SMALL.value)) {
            showSmallPlaceholder();
        } else if (Objects.equals(size, AdSize.MEDIUM.value)) {
            showMediumPlaceholder();
        } else {
            showLargePlaceholder();
        }
    }

    /**
     * Builds a horizontal row: a 54 dp grey square, then a column with two grey bars that takes
     * the remaining width.
     */
    private void showSmallPlaceholder() {
        LinearLayout smallLayout = new LinearLayout(mContext);
        smallLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The fixed height is 62 dp, taller than the 50 dp row that populateSmallNativeAdView
        // builds. When this view wraps its content, the slot therefore shrinks once the ad
        // replaces the skeleton.
        smallLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(62)
        ));
        smallLayout.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        smallLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 設置圓角背景
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#FFFFFF"));
        backgroundDrawable.setCornerRadius(dpToPx(8)); // 設置圓角
        backgroundDrawable.setStroke(dpToPx(1), Color.parseColor("#F0F0F0"));
        smallLayout.setBackground(backgroundDrawable);

        // Icon占位
        View iconPlaceholder = new View(mContext);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(54),
                dpToPx(54)
        );
        iconParams.setMargins(dpToPx(4), 0, dpToPx(8), 0);
        iconPlaceholder.setLayoutParams(iconParams);
        iconPlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // 文字占位容器
        LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the text column take whatever the icon and its 12 dp of side
        // margins leave.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        ));

        // 頭部占位
        View headerPlaceholder = new View(mContext);
        headerPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(14)
        ));
        headerPlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // 內容占位
        View contentPlaceholder = new View(mContext);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(12)
        );
        contentParams.topMargin = dpToPx(4);
        contentPlaceholder.setLayoutParams(contentParams);
        contentPlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        textLayout.addView(headerPlaceholder);
        textLayout.addView(contentPlaceholder);

        smallLayout.addView(iconPlaceholder);
        smallLayout.addView(textLayout);

        addView(smallLayout);
        loadingLayout = smallLayout;
    }

    /**
     * Follows the medium ad's shape: a header with a 48 dp square and three bars (title, a shorter
     * 100 dp subtitle, body), then a full-width 36 dp bar in the button's place.
     */
    private void showMediumPlaceholder() {
        LinearLayout mediumLayout = new LinearLayout(mContext);
        mediumLayout.setOrientation(LinearLayout.VERTICAL);
        mediumLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mediumLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        // 設置圓角背景
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#FFFFFF"));
        backgroundDrawable.setCornerRadius(dpToPx(8));
        backgroundDrawable.setStroke(dpToPx(1), Color.parseColor("#F0F0F0"));
        mediumLayout.setBackground(backgroundDrawable);

        // 頭部區域
        LinearLayout headerLayout = new LinearLayout(mContext);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Icon占位
        View iconPlaceholder = new View(mContext);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(48),
                dpToPx(48)
        );
        iconParams.setMargins(0, 0, dpToPx(12), 0);
        iconPlaceholder.setLayoutParams(iconParams);
        iconPlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // 文字區域
        LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 lets the bars stretch across the row after the icon and its 12 dp
        // end margin.
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        ));

        // 標題占位
        View titlePlaceholder = new View(mContext);
        titlePlaceholder.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(16)
        ));
        titlePlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // 副標題占位
        View subtitlePlaceholder = new View(mContext);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                dpToPx(100),
                dpToPx(12)
        );
        subtitleParams.topMargin = dpToPx(4);
        subtitlePlaceholder.setLayoutParams(subtitleParams);
        subtitlePlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // 內容占位
        View contentPlaceholder = new View(mContext);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(14)
        );
        contentParams.topMargin = dpToPx(8);
        contentPlaceholder.setLayoutParams(contentParams);
        contentPlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // 按鈕占位
        View buttonPlaceholder = new View(mContext);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(36)
        );
        buttonParams.topMargin = dpToPx(12);
        buttonPlaceholder.setLayoutParams(buttonParams);
        buttonPlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        textLayout.addView(titlePlaceholder);
        textLayout.addView(subtitlePlaceholder);
        textLayout.addView(contentPlaceholder);

        headerLayout.addView(iconPlaceholder);
        headerLayout.addView(textLayout);

        mediumLayout.addView(headerLayout);
        mediumLayout.addView(buttonPlaceholder);

        addView(mediumLayout);
        loadingLayout = mediumLayout;
    }

    /**
     * Adds only a 180 dp media block and an empty header row with a 12 dp top margin. No icon or
     * text bars are placed inside that row, so it adds only its margin to the height.
     */
    private void showLargePlaceholder() {
        LinearLayout largeLayout = new LinearLayout(mContext);
        largeLayout.setOrientation(LinearLayout.VERTICAL);
        largeLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        largeLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        // 設置圓角背景
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#FFFFFF"));
        backgroundDrawable.setCornerRadius(dpToPx(8));
        backgroundDrawable.setStroke(dpToPx(1), Color.parseColor("#F0F0F0"));
        largeLayout.setBackground(backgroundDrawable);

        // 媒體占位
        View mediaPlaceholder = new View(mContext);
        mediaPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(180)
        ));
        mediaPlaceholder.setBackgroundColor(Color.parseColor("#F0F0F0"));

        // 頭部區域
        LinearLayout headerLayout = new LinearLayout(mContext);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        headerParams.topMargin = dpToPx(12);
        headerLayout.setLayoutParams(headerParams);

        largeLayout.addView(mediaPlaceholder);
        largeLayout.addView(headerLayout);

        addView(largeLayout);
        loadingLayout = largeLayout;
    }

    /**
     * Detaches the skeleton only while it still has a parent. A second call, or a call after
     * removeAllViews has already dropped it, only resets the flag.
     */
    private void hideLoading() {
        isLoading = false;
        if (loadingLayout != null && loadingLayout.getParent() != null) {
            ((ViewGroup) loadingLayout.getParent()).removeView(loadingLayout);
        }
    }

    /**
     * When the config is null or disabled, nothing is requested. Order
     * matters: a fresh cache entry wins first, then the throttle, and only then a network request.
     */
    private void loadNativeAd() {
        if (mAdConfig != null && mAdConfig.getEnable()) {
            mAdConfig.getSize();
            // The ad unit id is the key of both static maps. Views that use different config keys
            // but the same unit id therefore share one cache entry and one throttle.
            String adUnitId = mAdConfig.getId();

            // 檢查快取
            NativeAdCache cachedAd = adCache.get(adUnitId);

            // Within 60 s of caching, the same NativeAd object is shown again with no request, by
            // the view that shows it or, once that view has detached, by another; a view that finds
            // it shown elsewhere loads its own. Neither the cache timestamp nor lastRequestTime
            // changes.
            if (cachedAd != null && !cachedAd.isExpired() && (cachedAd.owner == null || cachedAd.owner == this)) {
                Logger.d("NativeAd - Using cached ad for: " + adUnitId);
                // Claiming ownership keeps other views from taking this ad while it is on screen.
                // The claim is cleared only in onDetachedFromWindow.
                cachedAd.owner = this;
                handleNativeAd(cachedAd.nativeAd);
                return;
            }

            // 檢查請求頻率
            Long lastRequest = lastRequestTime.get(adUnitId);
            // The delayed retry re-enters this method, so it checks the cache again first. A load
            // that finished during the wait is reused rather than requested again, unless another
            // view shows it.
            if (lastRequest != null) {
                long timeSinceLastRequest = System.currentTimeMillis() - lastRequest;
                if (timeSinceLastRequest < MIN_REQUEST_INTERVAL) {
                    Logger.d("NativeAd - Waiting for request cooldown: " + adUnitId);
                    // Example: a request started at 10000 ms and a check at 11200 ms give 1200 ms
                    // elapsed, so the retry is posted for 1800 ms and runs when the interval ends.
                    // Each call inside the window posts its own retry.
                    postDelayed(() -> loadNativeAd(), MIN_REQUEST_INTERVAL - timeSinceLastRequest);
                    return;
                }
            }

            // The time is recorded before the request starts. For up to 3 s, another view asking
            // for the same unit is throttled instead of sending a duplicate request.
            lastRequestTime.put(adUnitId, System.currentTimeMillis());
            Logger.d("NativeAd - Loading new ad for: " + adUnitId);

            // The load callback and the listener both capture this view, so the result goes to the
            // view that started the request, even if another view has since used the same unit.
            AdLoader adLoader = new AdLoader.Builder(mContext, adUnitId)
                    .forNativeAd(
                            nativeAd -> {
                                Logger.d("NativeAd - onAdLoaded success");
                                // 快取廣告
                                adCache.put(adUnitId, new NativeAdCache(nativeAd, this));
                                handleNativeAd(nativeAd);
                            })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Logger.e("NativeAd(" + adUnitId + ") - onAdFailedToLoad: " + loadAdError.getMessage());
                            // Removes the skeleton and hides the whole view, so a failed slot
                            // takes no layout space until handleNativeAd makes it visible again.
                            hideLoading();
                            // Removing the recorded time below lets the next call for this unit
                            // request at once, instead of waiting out the 3 s cooldown.
                            setVisibility(View.GONE);
                            // 重置最後請求時間
                            lastRequestTime.remove(adUnitId);
                        }

                        @Override
                        public void onAdLoaded() {
                            // Only logs; the ad itself arrives through the forNativeAd callback
                            // above.
                            Logger.d("NativeAd(" + adUnitId + ") - onAdLoaded!!!");
                            super.onAdLoaded();
                        }
                    })
                    .build();

            // Starts an asynchronous load with a default request. Its outcome reaches one of the
            // callbacks above.
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shared end point for cache hits and fresh loads. It swaps the skeleton for an ad view of the
     * configured size.
     */
    private void handleNativeAd(NativeAd nativeAd) {
        // mAdConfig may have been replaced by a later init while the request ran. A config that is
        // now disabled drops the loaded ad without showing it, although the ad stays in the cache.
        if (!mAdConfig.getEnable()) return;
        hideLoading();
        // Undoes a GONE that an earlier failed load may have set.
        setVisibility(View.VISIBLE);

        String adSize = mAdConfig.getSize();
        if (Objects.equals(adSize, AdSize.SMALL.value)) {
            populateSmallNativeAdView(nativeAd);
        } else if (Objects.equals(adSize, AdSize.MEDIUM.value)) {
            populateMediumNativeAdView(nativeAd);
        } else {
            populateLargeNativeAdView(nativeAd);
        }
    }

    /**
     * Builds a 50 dp row: the icon, then a RelativeLayout with a header line (AD badge and
     * headline) and the body placed below it.
     */
    private void populateSmallNativeAdView(NativeAd nativeAd) {
        Logger.d("populateSmallNativeAdView");
        NativeAdView nativeAdView = new NativeAdView(mContext);

        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(50)
        ));

        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        mainLayout.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));

        // 設置主布局的背景和邊框
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#FFFFFF"));
        backgroundDrawable.setStroke(dpToPx(1), Color.parseColor("#F0F0F0"));
        mainLayout.setBackground(backgroundDrawable);

        // Icon
        ImageView iconImageView = new ImageView(mContext);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(35),
                dpToPx(35)
        );
        iconParams.setMargins(dpToPx(4), 0, dpToPx(6), 0);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconImageView.setLayoutParams(iconParams);

        // Without an icon the ImageView stays empty but still takes its 35 dp plus margins.
        if (nativeAd.getIcon() != null) {
            iconImageView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        
        // 文字容器
        RelativeLayout textContainer = new RelativeLayout(mContext);
        textContainer.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1.0f
        ));
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        
        // 標題和廣告標籤容器
        LinearLayout headerLayout = new LinearLayout(mContext);

        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The header needs an id because the body's BELOW rule points at it. The id is assigned
        // before that rule reads getId.
        headerLayout.setId(View.generateViewId());
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 添加廣告標籤
        TextView adLabel = new TextView(mContext);
        LinearLayout.LayoutParams adLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        adLabelParams.setMargins(0, 0, dpToPx(4), 0);
        adLabel.setLayoutParams(adLabelParams);
        adLabel.setText("AD");
        adLabel.setTextSize(9);
        adLabel.setTextColor(Color.parseColor("#FFFFFF"));
        adLabel.setPadding(dpToPx(3), dpToPx(1), dpToPx(3), dpToPx(1));

        // 設置廣告標籤背景
        GradientDrawable adLabelBackground = new GradientDrawable();
        adLabelBackground.setCornerRadius(dpToPx(3));
        adLabelBackground.setColor(Color.rgb(255, 196, 0));
        adLabel.setBackground(adLabelBackground);

        // 標題
        TextView headlineTextView = new TextView(mContext);
        LinearLayout.LayoutParams headlineParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Width 0 with weight 1 lets the headline fill the space after the badge. It is kept to
        // one line and ends in an ellipsis.
        headlineParams.weight = 1.0f;
        headlineTextView.setLayoutParams(headlineParams);
        headlineTextView.setTextSize(14);
        headlineTextView.setTypeface(null, Typeface.BOLD);
        headlineTextView.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
        headlineTextView.setText(nativeAd.getHeadline());
        headlineTextView.setMaxLines(1);
        headlineTextView.setEllipsize(TextUtils.TruncateAt.END);

        // 內容
        TextView bodyTextView = new TextView(mContext);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Without this rule both children of the RelativeLayout would sit at its top-left and
        // overlap.
        bodyParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        bodyTextView.setLayoutParams(bodyParams);
        bodyTextView.setTextSize(12);
        bodyTextView.setTextColor(Color.GRAY);
        bodyTextView.setMaxLines(2);
        bodyTextView.setEllipsize(TextUtils.TruncateAt.END);

        // A null body leaves the TextView empty, but it is still registered as the body asset
        // below.
        if (nativeAd.getBody() != null) {
            bodyTextView.setText(nativeAd.getBody());
        }

        headerLayout.addView(adLabel);
        headerLayout.addView(headlineTextView);

        textContainer.addView(headerLayout);
        textContainer.addView(bodyTextView);

        mainLayout.addView(iconImageView);
        mainLayout.addView(textContainer);

        // The views are built and filled first, then registered as assets, and setNativeAd is
        // called last, so the NativeAdView knows its asset views when it binds the ad.
        nativeAdView.addView(mainLayout);
        nativeAdView.setIconView(iconImageView);
        nativeAdView.setHeadlineView(headlineTextView);
        nativeAdView.setBodyView(bodyTextView);
        nativeAdView.setNativeAd(nativeAd);

        // Replaces everything this FrameLayout holds, including a previously shown ad view.
        removeAndAddView(nativeAdView);
    }

    /**
     * Builds a padded card with a top row (icon, then headline, AD badge with stars, and body) and
     * a full-width call-to-action button below. It registers five asset views.
     */
    private void populateMediumNativeAdView(NativeAd nativeAd) {
        // 創建 NativeAdView
        NativeAdView nativeAdView = new NativeAdView(mContext);

        // 創建主垂直線性佈局
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mainLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));  // 設置內邊距

        // 設置主佈局背景和圓角
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(8));  // 設置圓角
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setStroke(dpToPx(1), Color.parseColor("#F0F0F0")); // 設置邊框顏色和寬度
        mainLayout.setBackground(background);

        // 頂部水平佈局（包含 icon 和文本）
        LinearLayout topLayout = new LinearLayout(mContext);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Icon
        ImageView iconView = new ImageView(mContext);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(48),
                dpToPx(48)
        );

        // The 5 dp top margin lines the icon up with the headline rather than the top edge of the
        // row.
        iconParams.setMargins(0, dpToPx(5), dpToPx(12), 0);  // 設置間距
        iconView.setLayoutParams(iconParams);

        if (nativeAd.getIcon() != null) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        // 右側文本佈局
        LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        textLayout.setLayoutParams(textLayoutParams);

        // 標題區域
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // 標題文本
        TextView headlineTextView = new TextView(mContext);
        LinearLayout.LayoutParams headlineParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        headlineParams.weight = 1.0f;
        headlineTextView.setLayoutParams(headlineParams);
        headlineTextView.setTextSize(16);
        headlineTextView.setTypeface(null, Typeface.BOLD);
        headlineTextView.setTextColor(Color.parseColor("#4285F4"));
        headlineTextView.setText(nativeAd.getHeadline());
        headlineTextView.setMaxLines(1);
        headlineTextView.setEllipsize(TextUtils.TruncateAt.END);

        // 廣告標籤和星級評分容器
        LinearLayout bottomTitleLayout = new LinearLayout(mContext);
        bottomTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bottomTitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        bottomTitleParams.topMargin = dpToPx(4);
        bottomTitleLayout.setLayoutParams(bottomTitleParams);
        bottomTitleLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 廣告標籤
        TextView adLabel = new TextView(mContext);
        LinearLayout.LayoutParams adLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        adLabelParams.setMargins(0, 0, dpToPx(6), 0);
        adLabel.setLayoutParams(adLabelParams);
        adLabel.setText("AD");
        adLabel.setTextSize(10);
        adLabel.setTextColor(Color.parseColor("#666666"));
        adLabel.setPadding(dpToPx(4), 0, dpToPx(4), 0);

        // 設置廣告標籤背景
        GradientDrawable adLabelBackground = new GradientDrawable();
        adLabelBackground.setCornerRadius(dpToPx(2));
        adLabelBackground.setColor(Color.parseColor("#F0F0F0"));
        adLabel.setBackground(adLabelBackground);

        // 星級評分
        RatingBar ratingBar = new RatingBar(mContext, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        ratingBar.setNumStars(5);
        // A null rating hides the bar with GONE, so the badge sits alone in its row.
        if (nativeAd.getStarRating() != null) {
            ratingBar.setRating(nativeAd.getStarRating().floatValue());
        } else {
            ratingBar.setVisibility(View.GONE);
        }
        // Read-only, so the user cannot change the displayed rating, with half-star steps across
        // five stars.
        ratingBar.setIsIndicator(true);
        ratingBar.setStepSize(0.5f);

        // The icon is assigned a second time, this time checking the drawable for null. When there
        // is none, the ImageView is hidden with GONE, so the text column widens to fill the row.
        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // 內容文本
        TextView bodyTextView = new TextView(mContext);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        bodyParams.topMargin = dpToPx(4);
        bodyTextView.setLayoutParams(bodyParams);
        bodyTextView.setTextSize(14);
        bodyTextView.setTextColor(Color.parseColor("#666666"));
        bodyTextView.setMaxLines(2);
        bodyTextView.setEllipsize(TextUtils.TruncateAt.END);

        if (nativeAd.getBody() != null) {
            bodyTextView.setText(nativeAd.getBody());
        }

        // 底部按鈕
        Button ctaButton = new Button(mContext);
        LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        ctaParams.topMargin = dpToPx(12);
        ctaButton.setLayoutParams(ctaParams);
        // Falls back to a fixed label when the ad's call to action is null.
        ctaButton.setText(nativeAd.getCallToAction() != null ? nativeAd.getCallToAction() : "Install");
        ctaButton.setTextColor(Color.WHITE);
        ctaButton.setTextSize(16);
        ctaButton.setAllCaps(false);

        GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setCornerRadius(dpToPx(4));
        btnDrawable.setColor(Color.parseColor("#4285F4"));
        ctaButton.setBackground(btnDrawable);
        // Setting padding after the background keeps these values, since setting a background
        // drawable can reset a view's padding.
        ctaButton.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));

        // 組裝視圖
        bottomTitleLayout.addView(adLabel);
        bottomTitleLayout.addView(ratingBar);

        titleLayout.addView(headlineTextView);
        titleLayout.addView(bottomTitleLayout);

        textLayout.addView(titleLayout);
        textLayout.addView(bodyTextView);

        topLayout.addView(iconView);
        topLayout.addView(textLayout);

        // The top row and the button stack vertically in the padded card, and the button is pushed
        // 12 dp below by its top margin.
        mainLayout.addView(topLayout);
        mainLayout.addView(ctaButton);

        // 設置到 NativeAdView
        nativeAdView.addView(mainLayout);
        nativeAdView.setIconView(iconView);
        nativeAdView.setHeadlineView(headlineTextView);
        nativeAdView.setBodyView(bodyTextView);
        nativeAdView.setStarRatingView(ratingBar);
        nativeAdView.setCallToActionView(ctaButton);
        nativeAdView.setNativeAd(nativeAd);

        removeAndAddView(nativeAdView);
    }

    /**
     * Builds a media block, a header with icon, headline, badge, stars and body, and then a
     * call-to-action button. The NativeAdView itself carries the border.
     */
    private void populateLargeNativeAdView(NativeAd nativeAd) {
        Logger.d("populateLargeNativeAdView");

        // 創建主視圖
        NativeAdView nativeAdView = new NativeAdView(mContext);
        // Unlike in the small and medium builders, the NativeAdView gets explicit layout params
        // and its own background, so the border wraps the whole ad.
        nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setStroke(dpToPx(1), Color.parseColor("#ECECEC"));
        nativeAdView.setBackground(background);

        // 創建主布局
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mainLayout.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

        LinearLayout headerLayout = new LinearLayout(mContext);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 創建媒體視圖
        MediaView mediaView = new MediaView(mContext);
        LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(180)  // 設置合適的高度
        );
        mediaParams.setMargins(0, 0, 0, dpToPx(8));  // 設置底部間距
        mediaView.setLayoutParams(mediaParams);

        // Without media content the MediaView stays empty but keeps its 180 dp height.
        if (nativeAd.getMediaContent() != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }

        // 創建圖標
        ImageView iconView = new ImageView(mContext);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(58), dpToPx(58));
        iconParams.setMargins(0, dpToPx(2), dpToPx(16), 0);
        iconView.setLayoutParams(iconParams);

        // Added before the content column, so the icon sits on the left of the header.
        headerLayout.addView(iconView);

        // 創建右側內容布局
        LinearLayout contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // With match-parent width in the horizontal header, the column fills what the 58 dp icon
        // and its 16 dp end margin leave.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // 創建標題
        TextView headlineTextView = new TextView(mContext);
        headlineTextView.setTextSize(16);
        headlineTextView.setText(nativeAd.getHeadline());
        headlineTextView.setTextColor(Color.parseColor("#FF000000"));
        headlineTextView.setTypeface(null, Typeface.BOLD);
        contentLayout.addView(headlineTextView);

        // 添加廣告標籤和星級評分
        LinearLayout bottomLayout = new LinearLayout(mContext);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        TextView adLabel = new TextView(mContext);
        adLabel.setText("AD");
        adLabel.setTextSize(8);
        adLabel.setTextColor(Color.parseColor("#FFFFFF"));
        adLabel.setBackgroundColor(Color.rgb(255, 196, 0));
        adLabel.setPadding(dpToPx(2), dpToPx(1), dpToPx(2), dpToPx(1));
        LinearLayout.LayoutParams adLabelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        adLabelParams.setMargins(0, 0, dpToPx(4), 0);
        adLabel.setLayoutParams(adLabelParams);
        bottomLayout.addView(adLabel);

        RatingBar ratingBar = new RatingBar(mContext, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        ratingBar.setNumStars(5);
        ratingBar.setIsIndicator(true);
        if (nativeAd.getStarRating() != null) {
            ratingBar.setRating(nativeAd.getStarRating().floatValue());
        } else {
            ratingBar.setVisibility(View.GONE);
        }
        bottomLayout.addView(ratingBar);

        // 創建描述
        TextView bodyTextView = new TextView(mContext);
        bodyTextView.setTextSize(14);
        // getBody may be null; TextView then shows nothing.
        bodyTextView.setText(nativeAd.getBody());
        bodyTextView.setTextColor(Color.parseColor("#595959"));
        bodyTextView.setMaxLines(2);
        bodyTextView.setEllipsize(TextUtils.TruncateAt.END);
        contentLayout.addView(bottomLayout);
        contentLayout.addView(bodyTextView);

        // 添加所有元素到布局中
        headerLayout.addView(contentLayout);

        // mainLayout is still empty here, so index 0 and a plain add give the same result. The
        // explicit index keeps the media first even if views are added to mainLayout before this
        // line.
        mainLayout.addView(mediaView, 0);  // 媒體視圖放在最前
        mainLayout.addView(headerLayout);

        final Button callToActionView;
        callToActionView = new Button(mContext);
        callToActionView.setBackgroundColor(Color.parseColor("#2196F3"));
        callToActionView.setTextColor(Color.parseColor("#FFFFFF"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(dpToPx(0), dpToPx(8), dpToPx(2), dpToPx(0));

        callToActionView.setLayoutParams(params);

        mainLayout.addView(callToActionView);
        
        // 添加到 NativeAdView
        nativeAdView.addView(mainLayout);
        
        // 設置NativeAdView的相關組件
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setHeadlineView(headlineTextView);
        nativeAdView.setBodyView(bodyTextView);
        nativeAdView.setStarRatingView(ratingBar);
        nativeAdView.setCallToActionView(callToActionView);

        // INVISIBLE keeps the button's space when there is no call to action. A missing icon below
        // uses GONE instead and frees its space.
        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Icon and button are set through the getters of the NativeAdView, which return the views
        // registered just above.
        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // The ad is bound only after every asset view is registered and filled.
        nativeAdView.setNativeAd(nativeAd);
        removeAndAddView(nativeAdView);
    }

    /**
     * Removes all children before adding, so the FrameLayout ends up with this one ad view as its
     * only child.
     */
    private void removeAndAddView(NativeAdView nativeAdView) {
        removeAllViews();
        addView(nativeAdView);
    }

    /**
     * Multiplies by the display density and truncates toward zero. Example: 62 dp at density 2.75
     * gives 170.5, stored as 170.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Drops this view's placeholder, then sweeps the shared cache. An expired entry is destroyed
     * and removed unless another view still shows it, while entries still inside their 60 s stay
     * for reuse by any view, including the ad this view was showing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 清理資源
        if (loadingLayout != null && loadingLayout.getParent() != null) {
            ((ViewGroup) loadingLayout.getParent()).removeView(loadingLayout);
        }
        // 清理過期快取
        Iterator<Map.Entry<String, NativeAdCache>> iterator = adCache.entrySet().iterator();
        // Scans every cache entry, not only the ones this view used, so detaching any view also
        // cleans up entries that other views left behind.
        while (iterator.hasNext()) {
            Map.Entry<String, NativeAdCache> entry = iterator.next();
            // An expired entry still owned by another view is skipped. It stays in the map until
            // that view detaches.
            if (entry.getValue().isExpired() && (entry.getValue().owner == null || entry.getValue().owner == this)) {
                entry.getValue().nativeAd.destroy();
                // Removal goes through the iterator, the only way to remove from a HashMap during
                // iteration without a ConcurrentModificationException.
                iterator.remove();
            } else if (entry.getValue().owner == this) {
                // A live entry this view was showing loses its owner. Another view's loadNativeAd
                // can then take it for the rest of its 60 s window.
                entry.getValue().owner = null;
            }
        }
    }

    // 用於快取的內部類
    private static class NativeAdCache {
        /**
         * Cache entry pairing one loaded ad with the view currently showing it. It is shared
         * through the static map by every instance.
         */
        NativeAd nativeAd;
        MyNativeAd owner; // the view that shows it; null once that view has detached
        /**
         * Set once when the entry is created; reusing the ad does not refresh it.
         */
        long timestamp;

        NativeAdCache(NativeAd nativeAd, MyNativeAd owner) {
            this.nativeAd = nativeAd;
            this.owner = owner;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * The comparison is strictly greater than. Example: an entry created at 5000 ms is still
         * fresh at 65000 ms and counts as expired from 65001 ms on.
         */
        boolean isExpired() {
            return System.currentTimeMillis() - timestamp > CACHE_DURATION;
        }
    }
}
