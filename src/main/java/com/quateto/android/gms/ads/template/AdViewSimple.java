/*
 * Builds a compact native-ad layout in code: a 64dp icon on the left, and to its right a column
 * with a one-line title, an italic Sponsored label and an action button wrapped in its own
 * shimmer. An ad-choice view sits in the container's top-right corner. initView calls the init
 * helpers, which store the views in fields that the overridden getters return, so those getters
 * return null until initView has run. The container is wrapped in the placehoder shimmer, which is
 * started at the end of initView.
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

public class AdViewSimple extends BaseAdView {

    private ImageView mAppIcon;
    private TextView mAppTitle;
    private Button installButton;
    private ShimmerFrameLayout mButtonShimmer;
    private RelativeLayout container;
    private LinearLayout adchoiceview;
    private TextView mSponsored;

    public AdViewSimple(Context context) {
        super(context);
    }


    @Override
    protected void initView() {
        int backgroundColor = Color.parseColor("#F6F6F6");
        Drawable componentBackground = getBackground();
        if (componentBackground instanceof ColorDrawable) {
            int color = ((ColorDrawable) componentBackground).getColor();
        }
        // The placeholder fills the width and takes the height of its content.
        placehoder = new ShimmerFrameLayout(getContext());
        placehoder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        container = new RelativeLayout(getContext());
        // The container sits 4dp inside the shimmer on every side; FrameLayout params suit the
        // ShimmerFrameLayout parent.
        FrameLayout.LayoutParams paramsContainer = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsContainer.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        container.setLayoutParams(paramsContainer);

        LinearLayout bodyContainer = new LinearLayout(getContext());
        bodyContainer.setOrientation(LinearLayout.HORIZONTAL);
        bodyContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        // Children of container draw in index order. bodyContainer is inserted before this view
        // below, so this view draws over the body where the two overlap at the top right.
        adchoiceview = adChoiceView(8);
        RelativeLayout.LayoutParams paramsAdchoice = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsAdchoice.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsAdchoice.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsAdchoice.topMargin = dpToPx(1);
        paramsAdchoice.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(paramsAdchoice);
        container.addView(adchoiceview);

        // Each init helper assigns its field, so it has to run before that field is passed to
        // addView, or addView would receive null. The same holds for initTitle, initSponsor and
        // initInstallButton.
        initAppIcon();
        bodyContainer.addView(mAppIcon);

        LinearLayout middleContainer = new LinearLayout(getContext());
        middleContainer.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT placed after the fixed 64dp icon makes this column take the remaining width
        // of the row.
        middleContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        initTitle();
        initSponsor();

        middleContainer.addView(mAppTitle);
        middleContainer.addView(mSponsored);

        initInstallButton();
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        mButtonShimmer.addView(installButton);

        // Each cycle is a 700 ms sweep plus a 300 ms pause. With a repeat count of 10 there are 11
        // sweeps, about 11 seconds, after which it stops. Away from the highlight the button is
        // drawn at 70% alpha.
        Shimmer.AlphaHighlightBuilder highlightBuilder = new Shimmer.AlphaHighlightBuilder();
        highlightBuilder.setDuration(700);
        highlightBuilder.setBaseAlpha(0.7f);
        highlightBuilder.setAutoStart(true);
        highlightBuilder.setRepeatCount(10);
        highlightBuilder.setRepeatDelay(300);
        highlightBuilder.setDropoff(1);
        mButtonShimmer.setShimmer(highlightBuilder.build());
        middleContainer.addView(mButtonShimmer);

        bodyContainer.addView(middleContainer);
        container.addView(bodyContainer, 0);
        placehoder.addView(container);
        placehoder.startShimmer();
        addView(placehoder);

    }

    private void initAppIcon(){
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(View.generateViewId());
        // A 64dp square with an 8dp gap before the text column; HODER_COLOR fills it until an
        // image is set.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(64), dpToPx(64));

        params.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(params);
        mAppIcon.setBackgroundColor(HODER_COLOR);

    }

    private void initTitle(){
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(View.generateViewId());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mAppTitle.setLayoutParams(params);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);

        // The colour is read from getAdConfig once, when the view is built, so a later config
        // change does not recolour a title that already exists.
        mAppTitle.setTextColor(getAdConfig().getTitleColor());

    }

    private void initSponsor(){
        mSponsored = new TextView(getContext());
        mSponsored.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A fixed label in italic 10sp, shown directly below the title.
        mSponsored.setText("Sponsored");
        mSponsored.setTypeface(null, Typeface.ITALIC);
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * No text is set here. Both minimum heights are cleared, so the 6dp vertical padding and the
     * 11sp text decide the height. The 25dp side padding widens the button beyond its text.
     */
    private void initInstallButton(){
        installButton = new Button(getContext());
        installButton.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0,dpToPx(4),0,0);

        installButton.setLayoutParams(params);
        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setPadding(dpToPx(25), dpToPx(6), dpToPx(25), dpToPx(6));
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

    }

    @Override
    public ImageView getAdIconView() {
        return mAppIcon;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    public Button getAdActionView() {
        return installButton;
    }

    @Override
    public RelativeLayout getAdContainer() {
        return container;
    }

    @Override
    public LinearLayout getAdChoiceView() {
        return adchoiceview;
    }
}
