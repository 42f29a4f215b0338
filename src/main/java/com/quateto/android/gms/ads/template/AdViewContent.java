/*
 * Builds a native-ad card in code inside a ShimmerFrameLayout placeholder. initView fills a
 * RelativeLayout with a cover image, a text block of title, rating row and description below it,
 * and an install button below that in its own ShimmerFrameLayout, with the ad-choice view pinned
 * top-right. The overridden getters return these same widget instances, and getActionGroup returns
 * the button's shimmer wrapper rather than the button.
 */
package com.quateto.android.gms.ads.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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

public class AdViewContent extends BaseAdView {
    private TextView mAppTitle, mDescription;
    private ImageView mCover;

    private RelativeLayout main;

    private LinearLayout adchoiceview;


    private Button installButton;
    private ShimmerFrameLayout mButtonShimmer;

    public AdViewContent(Context context) {
        super(context);
    }

    public AdViewContent(Context context, AttributeSet attrs) {
        super(context);
    }

    @Override
    protected void initView() {
        // Creates the inherited placehoder first, and every other view ends up inside it through
        // main.
        placehoder=new ShimmerFrameLayout(getContext());
        main = new RelativeLayout(getContext());
        LinearLayout topView=getTopView();
        ImageView coverView=getCoverView();
        initInstallButton();
        adchoiceview = adChoiceView(8);
        // RelativeLayout params pin the ad-choice view 1 dp inside the top-right corner of main.
        RelativeLayout.LayoutParams adchoice_layout= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adchoice_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adchoice_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adchoice_layout.topMargin = dpToPx(1);
        adchoice_layout.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(adchoice_layout);

        // Fresh ids are set before any BELOW rule reads them. The cover's id from getCoverView is
        // replaced here, and the rule set just below uses the new one.
        topView.setId(View.generateViewId());
        coverView.setId(View.generateViewId());
        installButton.setId(View.generateViewId());

        main.addView(topView);
        // New RelativeLayout params replace the LinearLayout ones from getTopView, because only
        // RelativeLayout params carry the BELOW rule that puts the text block under the cover.
        RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW,coverView.getId());
        topView.setLayoutParams(layoutParams);



        // The button gets its own ShimmerFrameLayout so that only it receives the repeating
        // highlight.
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        mButtonShimmer.addView(installButton);
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder() ;
        builder.setDuration(700); //The duration of a shimmer animation.
        builder.setBaseAlpha(0.7f); // The alpha on the usual state of the child.
        builder.setAutoStart(true);
        // Each pass runs 700 ms and then pauses 300 ms. With 10 repeats after the first run, the
        // highlight stops after about 11 passes, roughly 11 seconds.
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1.0f);
        mButtonShimmer.setShimmer(builder.build());

        main.addView(mButtonShimmer);

        // Places the button group under the text block with 4 dp margins on the top, left and
        // right.
        RelativeLayout.LayoutParams btnLayout= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayout.addRule(RelativeLayout.BELOW,topView.getId());
        btnLayout.topMargin = dpToPx(4);
        btnLayout.leftMargin = dpToPx(4);
        btnLayout.rightMargin = dpToPx(4);
        mButtonShimmer.setLayoutParams(btnLayout);

        // Add order only sets drawing order, since positions come from rules. The cover has no
        // rule, so it sits at main's top-left, and the ad-choice view, added last, draws over it.
        main.addView(coverView);
        main.addView(adchoiceview);

        placehoder.addView(main);
        // This shimmers the whole card, separately from the button's own auto-started shimmer.
        placehoder.startShimmer();
        addView(placehoder);
    }
    /**
     * Returns a horizontal row holding a frame with a vertical column of title, rating row and
     * description. initTitle and initDescription must run first because they create the views
     * added here.
     */
    private LinearLayout getTopView(){
        LinearLayout topView=new LinearLayout(getContext());
        topView.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams parrentLayout= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parrentLayout.setMargins(0, dpToPx(5), 0, 0);
        topView.setLayoutParams(parrentLayout);

        LinearLayout childLayout=new LinearLayout(getContext());
        LinearLayout.LayoutParams childParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childLayout.setLayoutParams(childParam);
        childLayout.setOrientation(LinearLayout.VERTICAL);

        initTitle();
        childLayout.addView(mAppTitle);
        childLayout.addView(getRatingLayout());

        initDescription();
        childLayout.addView(mDescription);

        FrameLayout frameLayout=new FrameLayout(getContext());
        FrameLayout.LayoutParams frameParam= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(frameParam);

        frameLayout.addView(childLayout);
        topView.addView(frameLayout);

        return topView;
    }
    /**
     * Creates the cover and stores it in mCover for getAdCoverView. It gets a 250 dp minimum
     * height, center-crop scaling and the HODER_COLOR background.
     */
    private ImageView getCoverView(){

        mCover = new ImageView9x16(getContext());
        mCover.setId(View.generateViewId());
        LinearLayout.LayoutParams coverParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        coverParams.setMargins(0, 0, 0, dpToPx(5));
        mCover.setLayoutParams(coverParams);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCover.setBackgroundColor(HODER_COLOR);
        mCover.setMinimumHeight(dpToPx(250));

        return mCover;
    }


    /**
     * Uses FrameLayout params because the button's parent will be the ShimmerFrameLayout.
     */
    private void initInstallButton(){
        installButton = new Button(getContext());

        FrameLayout.LayoutParams install_layout= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        install_layout.setMargins(0,0,dpToPx(4),dpToPx(4));
        install_layout.gravity= Gravity.BOTTOM|Gravity.RIGHT;
        installButton.setLayoutParams(install_layout);


        installButton.setText("Install");
        // Both minimum heights are zeroed so the height is just the 12 sp text plus 10 dp padding
        // top and bottom, not the button style's default minimum.
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        installButton.setPadding(dpToPx(10),dpToPx(10),dpToPx(10),dpToPx(10));

    }

    /**
     * The title is a single bold 12 sp black line, cut with an ellipsis at the end when too long.
     */
    private void initTitle(){
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(View.generateViewId());
        LinearLayout.LayoutParams title_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_layout.rightMargin = dpToPx(5);
        mAppTitle.setTextColor(Color.BLACK);
        mAppTitle.setLayoutParams(title_layout);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);
    }
    /**
     * The description is 10 sp and wraps its content width, so it does not stretch across the
     * column.
     */
    private void initDescription(){
        mDescription = new TextView(getContext());
        LinearLayout.LayoutParams description_layout= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDescription.setLayoutParams(description_layout);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    @Override
    public Button getAdActionView() {
        return installButton;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    public View getAdCoverView() {
        return mCover;
    }

    @Override
    public TextView getAdDescriptionView() {
        return mDescription;
    }
    @Override
    public LinearLayout getAdChoiceView() { return adchoiceview; }

    /**
     * Returns main, the RelativeLayout inside placehoder, not the placeholder itself.
     */
    @Override
    public RelativeLayout getAdContainer() {
        return main;
    }

    @Override
    public FrameLayout getActionGroup() {
        return mButtonShimmer;
    }
}
