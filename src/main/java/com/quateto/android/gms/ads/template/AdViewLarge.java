/*
 * Builds a larger native-ad card in code inside a ShimmerFrameLayout placeholder. initView stacks
 * regions in a RelativeLayout using BELOW rules: a top row of icon, title, rating row and a
 * Sponsored label; then the cover image; then a description strip; then the install button in its
 * own ShimmerFrameLayout. The ad-choice view is pinned top-right. Ids are generated before any
 * rule reads them, and initInstallButton needs bottomView's id, so it runs after the ids are
 * assigned. The getters return these widgets, and getActionGroup returns the button's wrapper.
 */
package com.quateto.android.gms.ads.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

public class AdViewLarge extends BaseAdView {
    private LinearLayout adchoiceview;

    private TextView mAppTitle, mSponsored, mDescription, mRateCount;


    private RelativeLayout main;


    private ImageView mAppIcon,mCover;
    private RatingBar ratingBar;


    private View bottomView;

    private Button installButton,removeAd;

    private ShimmerFrameLayout mButtonShimmer;


    public AdViewLarge(Context context) {
        super(context);
    }

    public AdViewLarge(Context context, AttributeSet attrs) {
        super(context);
    }

    @Override
    protected void initView() {
        // Both shimmer layouts exist before any helper runs, because initInstallButton and
        // initRemoveAd configure mButtonShimmer or read its id.
        placehoder=new ShimmerFrameLayout(getContext());
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        main = new RelativeLayout(getContext());
        main.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View topView=getTopView();
        // centerView is inherited rather than declared here. The cover is stored both there and in
        // mCover.
        centerView=getCoverView();
        bottomView=getBottomView();
        // The button is created bare here, and initInstallButton later styles it and puts it into
        // mButtonShimmer.
        installButton=new Button(getContext());


        // These ids replace any set inside the helpers. Every BELOW rule below reads the final id,
        // so these calls must stay ahead of the layout params.
        topView.setId(View.generateViewId());
        centerView.setId(View.generateViewId());
        bottomView.setId(View.generateViewId());
        installButton.setId(View.generateViewId());
        // initRemoveAd reads this wrapper id to place its button underneath.
        mButtonShimmer.setId(View.generateViewId());

        main.addView(topView);

        // adchoiceview is added right after topView, so it draws above it in the
        // top-right corner.
        adchoiceview = adChoiceView(8);
        RelativeLayout.LayoutParams adchoice_layout= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adchoice_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adchoice_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adchoice_layout.topMargin = dpToPx(1);
        adchoice_layout.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(adchoice_layout);

        main.addView(adchoiceview);

        // The cover goes below the top row with a 5 dp bottom gap. These RelativeLayout params
        // replace the LinearLayout ones from getCoverView.
        RelativeLayout.LayoutParams centerLayout= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayout.addRule(RelativeLayout.BELOW,topView.getId());
        centerLayout.setMargins(0,0,0, dpToPx(5));
        centerView.setLayoutParams(centerLayout);

        main.addView(centerView);

        RelativeLayout.LayoutParams bottomLayout= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLayout.addRule(RelativeLayout.BELOW,centerView.getId());
        bottomView.setLayoutParams(bottomLayout);

        main.addView(bottomView);

        // This call must follow the id assignment on bottomView, since the button group is placed
        // below bottomView.
        initInstallButton();
        main.addView(mButtonShimmer);
        placehoder.addView(main);
        // This shimmers the whole card, while the button's shimmer runs on its own auto-start
        // settings.
        placehoder.startShimmer();

        addView(placehoder);
    }
    /**
     * Builds the horizontal top row: a 50 dp icon, then a vertical column of title, rating row and
     * Sponsored label that takes the width left after the icon. The row has 8 dp padding on the
     * right and 5 dp at the bottom.
     */
    private LinearLayout getTopView(){
        LinearLayout topView=new LinearLayout(getContext());
        int mPaddingLandscape = dpToPx(8);

            topView.setOrientation(LinearLayout.HORIZONTAL);
            topView.setPadding(0,0, mPaddingLandscape, dpToPx(5));



        LinearLayout.LayoutParams trl= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topView.setLayoutParams(trl);
        initAppIcon();
        topView.addView(mAppIcon);

        LinearLayout textColumn=new LinearLayout(getContext());
        LinearLayout.LayoutParams textColumnParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textColumn.setLayoutParams(textColumnParams);
        textColumn.setOrientation(LinearLayout.VERTICAL);

        initTitle();
        textColumn.addView(mAppTitle);
        textColumn.addView(getRatingLayout());
        initSponsor();
        textColumn.addView(mSponsored);
        topView.addView(textColumn);
        return topView;
    }
    /**
     * Creates a plain ImageView with a 250 dp minimum height and the HODER_COLOR background,
     * stored in mCover for getAdCoverView.
     */
    private ImageView getCoverView(){

        mCover = new ImageView(getContext());
        mCover.setId(View.generateViewId());

        LinearLayout.LayoutParams cvl= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCover.setLayoutParams(cvl);
        mCover.setBackgroundColor(HODER_COLOR);
        mCover.setMinimumHeight(dpToPx(250));

        return mCover;
    }
    /**
     * Wraps the description in a RelativeLayout with 8 dp side padding, so initDescription's
     * CENTER_VERTICAL rule has a RelativeLayout parent.
     */
    private RelativeLayout getBottomView(){
        RelativeLayout bottom_layout=new RelativeLayout(getContext());
        LinearLayout.LayoutParams bl= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int mPaddingLandscape = dpToPx(8);

        bottom_layout.setLayoutParams(bl);
        bottom_layout.setPadding(mPaddingLandscape, 0, mPaddingLandscape, 0);

        initDescription();
        bottom_layout.addView(mDescription);
        return bottom_layout;
    }


    /**
     * Creates a fixed 50 dp square icon with an 8 dp gap before the text column.
     */
    private void initAppIcon(){
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(View.generateViewId());
        LinearLayout.LayoutParams al = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        al.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(al);
        mAppIcon.setBackgroundColor(HODER_COLOR);
    }

    /**
     * The title stays on one bold line at the default text size, with an end ellipsis.
     */
    private void initTitle(){
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(View.generateViewId());
        LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mAppTitle.setLayoutParams(tl);
        mAppTitle.setTypeface(null, Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);

    }

    private void initSponsor(){
        mSponsored = new TextView(getContext());
        mSponsored.setId(View.generateViewId());
        LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSponsored.setLayoutParams(sl);
        mSponsored.setText("Sponsored");
        mSponsored.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Positions the wrapper under bottomView with 4 dp margins on the top and sides. It then sets
     * a shimmer of 700 ms passes with 300 ms pauses, repeated 10 times after the first. Finally it
     * sizes the button: both minimum heights are zeroed, so its height is the 12 sp text plus 15
     * dp padding top and bottom.
     */
    private void initInstallButton(){
        RelativeLayout.LayoutParams install_layout= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        install_layout.addRule(RelativeLayout.BELOW,bottomView.getId());
        install_layout.setMargins(dpToPx(4),dpToPx(4),dpToPx(4),0);
        mButtonShimmer.setLayoutParams(install_layout);
        mButtonShimmer.addView(installButton);
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder() ;
        builder.setDuration(700); //The duration of a shimmer animation.
        builder.setBaseAlpha(0.7f); // The alpha on the usual state of the child.
        builder.setAutoStart(true);
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1.0f);
        mButtonShimmer.setShimmer(builder.build());


        installButton.setMinimumHeight(0);
        installButton.setMinHeight(0);
        installButton.setPadding(dpToPx(10),dpToPx(15),dpToPx(10),dpToPx(15));
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        // Clearing first is required because the button already has this parent. Adding a view
        // that still has a parent throws IllegalStateException.
        mButtonShimmer.removeAllViews();
        mButtonShimmer.addView(installButton);
    }

    /**
     * Builds a dark button placed below the install group through mButtonShimmer's id. It must run
     * after initView assigns that id.
     */
    private void initRemoveAd(){
        removeAd=new Button(getContext());
        RelativeLayout.LayoutParams remove_layout= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remove_layout.addRule(RelativeLayout.BELOW,mButtonShimmer.getId());
        remove_layout.setMargins(dpToPx(4),dpToPx(6),dpToPx(4),0);
        removeAd.setLayoutParams(remove_layout);
        removeAd.setMinimumHeight(0);
        removeAd.setMinHeight(0);
        removeAd.setPadding(dpToPx(15),dpToPx(5),dpToPx(15),dpToPx(5));
        removeAd.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        removeAd.setTextColor(Color.WHITE);
        removeAd.setText("Remove this ads");
        // The fill and the 1 px stroke share #424242, and a 4 px corner radius rounds the shape.
        // GradientDrawable takes these sizes in pixels, not dp.
        GradientDrawable drawable=new GradientDrawable();
        drawable.setColor(Color.parseColor("#424242"));
        drawable.setStroke(1,Color.parseColor("#424242"));
        drawable.setCornerRadius(4);
        // setBackground exists from API 16, and older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            removeAd.setBackground(drawable);
        } else {
            removeAd.setBackgroundDrawable(drawable);
        }
        // Tapping asks for confirmation first. The No button just closes the dialog, because its
        // listener is null.
        removeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Remove Ads")
                        .setMessage("Do you want to remove this ad?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The action is the app's package name plus a suffix, so
                                    // package a.b gives a.b.BILLING_ACTION. If no activity handles
                                    // it, startActivity throws, and the catch prints the exception
                                    // instead of crashing.
                                    String action=getContext().getPackageName()+".BILLING_ACTION";
                                    Intent intent = new Intent();
                                    intent.setAction(action);
                                    getContext().startActivity(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });
    }

    /**
     * Uses RelativeLayout params because the parent is the bottom strip. setLines(2) fixes the
     * height at two lines of 14 sp text whatever the text length, and longer text ends in an
     * ellipsis.
     */
    private void initDescription(){
        mDescription = new TextView(getContext());
        mDescription.setId(View.generateViewId());
        RelativeLayout.LayoutParams dl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        dl.addRule(RelativeLayout.CENTER_VERTICAL);
        dl.rightMargin = dpToPx(8);
        mDescription.setLayoutParams(dl);
        mDescription.setLines(2);
        mDescription.setEllipsize(TextUtils.TruncateAt.END);

        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mDescription.setBackgroundColor(HODER_COLOR);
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
    public TextView getAdDescriptionView() {
        return mDescription;
    }

    @Override
    public Button getAdActionView() {
        return installButton;
    }

    @Override
    public View getAdCoverView() {
        return mCover;
    }
    @Override
    public LinearLayout getAdChoiceView() { return adchoiceview; }

    /**
     * Returns main rather than placehoder, so callers get the card without the outer shimmer
     * layer.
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
