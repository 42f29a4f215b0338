/*
 * Builds, in code, a stacked native ad card inside a shimmering placeholder: a horizontal row
 * holds a 64dp icon and a vertical column with the bold title, an italic "Sponsored" label and a
 * shimmer-wrapped install button, while the ad-choice badge sits in the top-right corner of the
 * surrounding RelativeLayout. Each private init helper creates one field and must run before that
 * field is added to a parent. The overridden getters return those fields, so they are null until
 * initView has run.
 */
package com.quateto.android.gms.ads.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewSmallContent extends BaseAdView {
    private Button installButton;
    private TextView mAppTitle;
    private TextView mSponsored;
    private ImageView mAppIcon;
    private RelativeLayout container;
    private LinearLayout adchoiceview;
    private ShimmerFrameLayout mButtonShimmer;
    public AdViewSmallContent(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        Drawable mBackground = getBackground();
        int mainColor = Color.parseColor("#F6F6F6");
        if (mBackground instanceof ColorDrawable) {
            mainColor = ((ColorDrawable) mBackground).getColor();
        }

        placehoder = new ShimmerFrameLayout(getContext());
        placehoder.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));


        container = new RelativeLayout(getContext());
        // The placeholder is a FrameLayout subtype, so container takes FrameLayout params; the 4dp
        // margin on every side insets the whole card inside the shimmer.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT );
        params.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        container.setLayoutParams(params);

        //main layout
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //ad choice view
        adchoiceview = adChoiceView(8);
        RelativeLayout.LayoutParams adChoiceViewParam = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adChoiceViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adChoiceViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoiceViewParam.topMargin = dpToPx(1);
        adChoiceViewParam.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(adChoiceViewParam);
        container.addView(adchoiceview);

        //app icon
        initAppIcon();
        root.addView(mAppIcon);

        //content
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each helper assigns its field, so it has to run before the matching addView; otherwise
        // addView would receive null.
        initTitle();
        initSponsor();
        content.addView(mAppTitle);
        content.addView(mSponsored);
        //install button
        initInstallButton();
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        mButtonShimmer.addView(installButton);
        // The timing matches the small layout: 700 ms pass, 300 ms delay, 10 repeats, about 11 s
        // in all; no startShimmer call is made for this frame, unlike the outer placeholder.
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder();
        builder.setDuration(700);
        builder.setBaseAlpha(0.7f);
        builder.setAutoStart(true);
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1f);
        Shimmer shimmer = builder.build();
        mButtonShimmer.setShimmer(shimmer);
        content.addView(mButtonShimmer);
        root.addView(content);
        // root goes in behind the ad choice view, so the badge draws over the row.
        container.addView(root, 0);
        placehoder.addView(container);


        placehoder.startShimmer();
        addView(placehoder);
    }


    private void initAppIcon(){
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(View.generateViewId());
        // A 64dp square icon with an 8dp gap before the content column.
        LinearLayout.LayoutParams appIconParams = new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64));
        appIconParams.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(appIconParams);
        mAppIcon.setBackgroundColor(HODER_COLOR);
    }

    private void initTitle(){
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(View.generateViewId());
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAppTitle.setLayoutParams(titleParam);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);
        // The title color is read from the base class's ad config, so that config must be
        // available by the time initView runs.
        mAppTitle.setTextColor(getAdConfig().getTitleColor());
    }

    private void initSponsor(){
        // A fixed 10sp italic label; it has no id because no rule refers to it.
        mSponsored = new TextView(getContext());

        LinearLayout.LayoutParams sponsoredParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mSponsored.setLayoutParams(sponsoredParam);
        mSponsored.setText("Sponsored");
        mSponsored.setTypeface(null, Typeface.ITALIC);
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    private void initInstallButton(){
        installButton = new Button(getContext());
        installButton.setId(View.generateViewId());
        RelativeLayout.LayoutParams mInstallButtonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mInstallButtonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mInstallButtonParam.setMargins(0, dpToPx(4),0,0);
        installButton.setLayoutParams(mInstallButtonParam);

        // Zeroing both the View and the TextView minimum heights lets the 6dp vertical padding and
        // the 11sp text set the button height, while the 25dp side padding widens it.
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setPadding(dpToPx(25), dpToPx(6), dpToPx(25), dpToPx(6));
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    }

    @Override
    public ImageView getAdIconView() {
        return this.mAppIcon;
    }

    @Override
    public TextView getAdTitleView() {
        return this.mAppTitle;
    }

    @Override
    public Button getAdActionView() {
        return this.installButton;
    }

    @Override
    public RelativeLayout getAdContainer() {
        return this.container;
    }

    @Override
    public LinearLayout getAdChoiceView() {
        return adchoiceview;
    }
}
