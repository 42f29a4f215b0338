/*
 * Builds a large native-ad layout entirely in code: a cover image at the top, below it a row with
 * a 50dp icon beside a column of title, rating row and description, then a full-width action
 * button, with an ad-choice view pinned to the top-right corner. initView creates each part
 * through the private factory methods, which also store the created views in fields. The
 * overridden getters hand out those same views, so they return null until initView has run. The
 * whole tree sits inside the placehoder shimmer, which initView starts at its end, while the
 * button pulses in a shimmer of its own.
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

public class AdViewLargeNoIcon extends BaseAdView {
    private Button installButton;
    private ShimmerFrameLayout mButtonShimmer;
    private TextView mAppTitle;
    private ImageView mAppIcon;
    private TextView mDescription;
    private LinearLayout adchoiceview;
    private ImageView mCover;
    private RelativeLayout main;

    public AdViewLargeNoIcon(Context context) {
        super(context);
    }

    public AdViewLargeNoIcon(Context context, AttributeSet attrs) {
        super(context);
    }

    @Override
    protected void initView() {
        placehoder = new ShimmerFrameLayout(getContext());
        main = new RelativeLayout(getContext());

        LinearLayout topview = getTopView();
        centerView = getCoverView();

        installButton = getButton();

        adchoiceview = adChoiceView(8);
        // Pinned 1dp in from the top-right corner of main; it is added to main after centerView,
        // so it draws over the cover where the two overlap.
        RelativeLayout.LayoutParams paramsAdchoice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsAdchoice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsAdchoice.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsAdchoice.topMargin = dpToPx(1);
        paramsAdchoice.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(paramsAdchoice);

        // Ids must exist before the BELOW rules are added, because addRule stores the anchor's id
        // at call time. The cover already received an id in getCoverView and gets a new one here,
        // and the rule for topview reads this final value.
        topview.setId(View.generateViewId());
        centerView.setId(View.generateViewId());
        installButton.setId(View.generateViewId());

        main.addView(topview);
        // Placement in main: the cover has no rule, so it sits at the top; topview goes below the
        // cover and the button shimmer below topview. The order of the addView calls only sets
        // drawing order, not position.
        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTop.addRule(RelativeLayout.BELOW, centerView.getId());
        topview.setLayoutParams(paramsTop);

        // getActionGroup returns this wrapper rather than the button, and its shimmer runs
        // separately from the placeholder shimmer.
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        mButtonShimmer.addView(installButton);


        // Each cycle is a 700 ms sweep plus a 300 ms pause, starting on its own. A repeat count of
        // 10 gives 11 sweeps in all, about 11 seconds, and then it stops. Outside the highlight
        // band the button is drawn at 70% alpha.
        Shimmer.AlphaHighlightBuilder highlightBuilder = new Shimmer.AlphaHighlightBuilder();
        highlightBuilder.setDuration(700);
        highlightBuilder.setBaseAlpha(0.7f);
        highlightBuilder.setAutoStart(true);
        highlightBuilder.setRepeatCount(10);
        highlightBuilder.setRepeatDelay(300);
        highlightBuilder.setDropoff(1);
        mButtonShimmer.setShimmer(highlightBuilder.build());

        main.addView(mButtonShimmer);
        RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsButton.addRule(RelativeLayout.BELOW, topview.getId());
        // 4dp gap above and on both sides; the button has no bottom margin.
        paramsButton.topMargin = dpToPx(4);
        paramsButton.leftMargin = dpToPx(4);
        paramsButton.rightMargin = dpToPx(4);
        mButtonShimmer.setLayoutParams(paramsButton);


        main.addView(centerView);
        main.addView(adchoiceview);


        placehoder.addView(main);
        placehoder.startShimmer();

        addView(placehoder);

    }

    /**
     * Returns a horizontal row: the 50dp icon, then a FrameLayout holding a vertical column of
     * title, the view from getRatingLayout and the description. Because the FrameLayout is
     * MATCH_PARENT and comes after the fixed-width icon, it fills the rest of the row. Calling
     * this also assigns mAppIcon, mAppTitle and mDescription.
     */
    private LinearLayout getTopView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsRoot.setMargins(0, dpToPx(5), 0, 0);
        root.setLayoutParams(paramsRoot);

        mAppIcon = getImageView();
        root.addView(mAppIcon);

        LinearLayout textColumn = new LinearLayout(getContext());
        LinearLayout.LayoutParams paramsBody = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textColumn.setLayoutParams(paramsBody);
        textColumn.setOrientation(LinearLayout.VERTICAL);

        mAppTitle = getTitle();
        textColumn.addView(mAppTitle);

        textColumn.addView(getRatingLayout());

        mDescription = getDescription();
        textColumn.addView(mDescription);

        FrameLayout textFrame = new FrameLayout(getContext());
        FrameLayout.LayoutParams paramsBodyHeader = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textFrame.setLayoutParams(paramsBodyHeader);

        textFrame.addView(textColumn);

        root.addView(textFrame);

        return root;
    }

    /**
     * Holds at least 250dp of height and shows HODER_COLOR until an image is set. CENTER_CROP
     * fills the width and cuts off whatever overflows.
     */
    private View getCoverView() {
        mCover = new ImageView9x16(getContext());
        mCover.setId(View.generateViewId());
        LinearLayout.LayoutParams paramsCover = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsCover.setMargins(0, 0, 0, dpToPx(5));

        mCover.setLayoutParams(paramsCover);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCover.setBackgroundColor(HODER_COLOR);
        mCover.setMinimumHeight(dpToPx(250));
        return mCover;
    }

    /**
     * One bold 12sp line, cut with an ellipsis at the end when it is too long, on a HODER_COLOR
     * background.
     */
    private TextView getTitle() {
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(View.generateViewId());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dpToPx(5);
        mAppTitle.setTextColor(Color.BLACK);
        mAppTitle.setLayoutParams(params);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);
        return mAppTitle;
    }

    private TextView getDescription() {
        mDescription = new TextView(getContext());
        mDescription.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        return mDescription;
    }

    /**
     * Both setMinimumHeight and setMinHeight are cleared because View and TextView keep separate
     * minimum heights. With both at 0, the height comes only from the 10dp padding and the 12sp
     * text. The FrameLayout params match the ShimmerFrameLayout the button is placed in.
     */
    private Button getButton() {
        installButton = new Button(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, dpToPx(4), dpToPx(4));
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        installButton.setLayoutParams(params);
        installButton.setText("Install");
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        installButton.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        return installButton;
    }

    private ImageView getImageView(){
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(View.generateViewId());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        params.rightMargin = dpToPx(5);
        params.leftMargin = dpToPx(5);
        mAppIcon.setLayoutParams(params);
        return mAppIcon;
    }

    /**
     * Each getter returns the view that initView's helpers stored, so every one of them is null
     * before initView runs.
     */
    @Override
    public ImageView getAdIconView() {
        return mAppIcon;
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
    public LinearLayout getAdChoiceView() {
        return adchoiceview;
    }

    @Override
    public RelativeLayout getAdContainer() {
        return main;
    }

    @Override
    public FrameLayout getActionGroup() {
        return mButtonShimmer;
    }
}
