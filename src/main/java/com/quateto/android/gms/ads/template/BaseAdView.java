/*
 * Provides a base for native ad template views. Subclasses build their layout in initView and
 * expose its parts through overridable getters, which return null here. setNative copies a
 * NativeAd's headline, body, call to action, icon and rating into those parts, hiding each part
 * whose asset is absent. It then calls stopLoading to end the shimmer placeholder and apply
 * AdConfig colors. Helper builders create the small "Ad" badge with a rating bar, and the
 * ad-choice icon row whose close icon offers removal through an activity action; noAdFound
 * collapses and hides the whole view instead.
 */
package com.quateto.android.gms.ads.template;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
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

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.quateto.android.gms.ads.models.AdConfig;

public abstract class BaseAdView extends RelativeLayout {
    public int HODER_COLOR = Color.parseColor("#dddddd");
    /**
     * Starts as a fresh AdConfig, so the getters and stopLoading have a config before setAdConfig
     * is called; setAdConfig replaces this reference rather than merging into it.
     */
    private AdConfig adConfig = new AdConfig();
    /**
     * stopLoading hides this shimmer and clears the placeholder backgrounds only when a subclass
     * has assigned it; otherwise it only applies the colors.
     */
    public ShimmerFrameLayout placehoder;
    public View centerView;
    private RatingBar mRatingBar;
    /**
     * Initial rating shown by each bar that getRatingLayout creates, until setNative supplies the
     * ad's own rating.
     */
    private double starRating= 4.5;

    public BaseAdView(Context context) {
        super(context);
        // initView runs inside the constructor, after this class's field initializers but before
        // any subclass field initializers, so a subclass must not rely on its own initialized
        // fields there.
        initView();

    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    protected abstract void initView();

    /**
     * Replaces the bar that setNative writes the ad rating into; getRatingLayout also overwrites
     * this reference.
     */
    public void setRatingBar(RatingBar mRatingBar){
        this.mRatingBar=mRatingBar;
    }
    public RatingBar getmRatingBar(){
        return this.mRatingBar;
    }

    // Ends the shimmer placeholder and applies the configured colors to the ad views.
    public  void stopLoading() {
        if (placehoder != null) {
            placehoder.hideShimmer();
            // These clear the placeholder background and minimum height used while loading; a
            // color of 0 makes the background transparent.
            if (getAdTitleView() != null) getAdTitleView().setBackgroundColor(0);
            if (getAdDescriptionView() != null) getAdDescriptionView().setBackgroundColor(0);
            if (getAdCoverView() != null) getAdCoverView().setMinimumHeight(0);
            if (getAdIconView() != null) getAdIconView().setBackgroundColor(0);
        }
        // Any exception in this block is printed and the rest of the styling is skipped, for
        // example an action view that is not a Button. A null getAdContainer() is skipped alone.
        try {

            if (getAdTitleView() != null)
                getAdTitleView().setTextColor(adConfig.getTitleColor());

            if (getAdDescriptionView() != null) {
                // A description color of 0 counts as unset, so fully transparent black can't be
                // chosen. The fallback is the title color at alpha 200: for example, title
                // 0xFF336699 gives 0xC8336699.
                if (adConfig.getDescriptionColor() != 0)
                    getAdDescriptionView().setTextColor(adConfig.getDescriptionColor());
                else
                    getAdDescriptionView().setTextColor(getDescriptionColor());
            }

            if (getAdContainer() != null)
                getAdContainer().setBackgroundColor(adConfig.getBackgroundColor());


            if (getAdActionView() != null) {
                getAdActionView().setBackgroundColor(adConfig.getButtonColor());
                ((Button) getAdActionView()).setTextColor(adConfig.getButtonTextColor());

            }


            // The rounded drawable replaces the flat color set just above. Stroke width and corner
            // radius are in pixels, not dp, so the corners look smaller on dense screens.
            if (getAdActionView() != null) {
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(getConfig().getButtonColor());
                shape.setStroke(1, getConfig().getButtonColor());
                shape.setCornerRadius(6);

                // setBackground exists only from API 16; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    getAdActionView().setBackground(shape);
                } else {
                    getAdActionView().setBackgroundDrawable(shape);
                }
            }

        }catch (Exception e){
                e.printStackTrace();
        }

    }

    /**
     * Animates the height scale to 0 over 300 ms. Only when the animation ends does it end the
     * shimmer, drop every child and set GONE, so the view takes no layout space.
     */
    public  void noAdFound() {
        animate().scaleY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // stopLoading runs before the children are removed, so subclass getters can still
                // reach their views here.
                stopLoading();
                BaseAdView.this.removeAllViews();
                setVisibility(GONE);
            }
        });
    }

    /**
     * Sets embedded base64 image data on the given view and returns the same view, so calls can be
     * chained.
     */
    protected  ImageView adChoice(ImageView imageView) {
        replaceBase64Image("iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAIAAAAC64paAAAAGklEQVR42mPwP/ydbMQwqnlU86jmUc0DqxkAMgEuPsFoJc4AAAAASUVORK5CYII="
                , imageView);
        return imageView;
    }

    /**
     * Horizontal row: an icon of heightDp square, followed by the close icon from adChoiceClose.
     */
    protected LinearLayout adChoiceView(int heightDp) {
        LinearLayout adChoiceLayout = new LinearLayout(getContext());
        adChoiceLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        adChoiceLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The icon is square: 14 dp at density 2.0 gives 28 px each way.
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(dpToPx(heightDp), dpToPx(heightDp));
        imageViewLayoutParams.topMargin = dpToPx(1);
        imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ImageView imageView = adChoice(new ImageView(getContext()));
        imageView.setLayoutParams(imageViewLayoutParams);
        adChoiceLayout.addView(imageView);
        adChoiceLayout.addView(adChoiceClose(heightDp));
        return adChoiceLayout;
    }


    // Close icon that asks the user and then opens the app's "<package>.BILLING_ACTION" activity.
    protected ImageView adChoiceClose(int heightDp) {

        // The close icon is drawn 2 dp larger than the icon beside it; for example, 12 dp becomes
        // 14 dp.
        heightDp = heightDp + 2;
        ImageView imageView = adChoice(new ImageView(getContext()));
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(dpToPx(heightDp), dpToPx(heightDp));
        // adChoice has already set the first image; this call swaps in the close image, so the
        // second image is the one shown.
        replaceBase64Image("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAABmJLR0QA/wD/AP+gvaeTAAABYklEQVRIie2VUU7CQBRFz6vsQD+Mu9C6D9NSQkxI5FN0ORrYAGhQWnUfoEvQxFWQQJ8fjabCzHSa6A/p/Zy+uWfe7ZsWGjXaNYn1STbvgIyAJaLXRKfPXo7pIkIYAi1UBrRPZqaywLhZVUCGwD5whMoj6aLrAe0iPACHwAGiI1upGSyiQF5aaSGMnfACOgZaJaN1PXChAbDyghuhrECv6oPjMEPl3ACf8LTo/axk844Bugb6xGFms7cP17fS1wTR+y1joY/qEuTOAL0gDicu22owOKKErTWlRzucVln6gcHWeVlendYHu+G1oOCe6m1Jbj+o1GvCv7j4km0OUlnFwEXh+O/A/zBc1VG77qnPPbfI3bE53t+D5Lrnjtgdf6e3M8hn+ERpfRVBQnz8YrJ3RL2+9YICtMMpSo/N2MlvbO4OsOx5QSvhtcHBAPhE9R2CxGdSi5ogAT6KvXJZuadRo53RF+fJl7PFGv4XAAAAAElFTkSuQmCC"
                , imageView);
        imageView.setLayoutParams(imageViewLayoutParams);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button has no listener, so choosing No simply dismisses the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("Remove Ads")
                        .setMessage("Do you want to remove this ad?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // The intent carries only this action, so it resolves to
                                    // whatever activity declares it. If none does, startActivity
                                    // throws and the exception is printed.
                                    String mActionName = getContext().getPackageName() + ".BILLING_ACTION";
                                    Intent filter = new Intent();
                                    filter.setAction(mActionName);
                                    getContext().startActivity(filter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        return imageView;
    }

    /**
     * Defaults to the small, 0.8-scaled rating bar.
     */
    protected RelativeLayout getRatingLayout(){
        return getRatingLayout(true);
    }

    protected RelativeLayout getRatingLayout(boolean small){
        RelativeLayout relativeLayout=new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout frameLayout=getAdText();
        // The badge needs a generated id so the RIGHT_OF rule below can place the bar beside it.
        frameLayout.setId(generateViewId());
        relativeLayout.addView(frameLayout);
        // Each call makes a new bar and stores it in mRatingBar, so setNative's rating goes to the
        // most recently built one.
        mRatingBar=new RatingBar(getContext(),null,android.R.attr.ratingBarStyleSmall);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF,frameLayout.getId());
        mRatingBar.setLayoutParams(layoutParams);
        if(small) {
            // Scaling changes only the drawing, not the measured size, so the bar keeps its
            // full-size layout space.
            mRatingBar.setScaleX(0.8f);
            mRatingBar.setScaleY(0.8f);
        }
        mRatingBar.setNumStars(5);
        mRatingBar.setRating((float)starRating);
        relativeLayout.addView(mRatingBar);
        return relativeLayout;
    }

    /**
     * Builds the small "Ad" label: 7 sp text with 4 dp side margins inside a rounded filled frame
     * placed 3 dp below its top.
     */
    protected FrameLayout getAdText() {

        FrameLayout frameLayout=new FrameLayout(getContext());
        LinearLayout.LayoutParams frameLayoutParams=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.topMargin=dpToPx(3);
        frameLayout.setLayoutParams(frameLayoutParams);


        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#F7DC6F"));
        shape.setStroke(1, Color.parseColor("#F7DC6F"));
        shape.setCornerRadius(2);
        frameLayout.setBackground(shape);

        TextView textView=new TextView(getContext());
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin=dpToPx(4);
        layoutParams.rightMargin=dpToPx(4);
        textView.setLayoutParams(layoutParams);
        textView.setText("Ad");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,7);
        textView.setTextColor(Color.DKGRAY);
        frameLayout.addView(textView);
        return frameLayout;
    }



    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, where a
     * plain cast of 4.5 would truncate to 4.
     */
    protected int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Base64.decode throws on malformed text. If the bytes are not a decodable image,
     * decodeByteArray returns null and the view is left with no bitmap.
     */
    protected void replaceBase64Image(String image, ImageView view) {
        byte[] imageAsBytes = Base64.decode(image, Base64.DEFAULT);
        view.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
    }

    /**
     * Keeps the title color's red, green and blue and swaps in the given alpha, so secondary text
     * follows the title hue.
     */
    private int getTextColorWithAlpha(int alpha) {
        return Color.argb(alpha, Color.red(getConfig().getTitleColor()), Color.green(getConfig().getTitleColor()), Color.blue(getConfig().getTitleColor()));
    }

    /**
     * Swaps ogView for a SquareImageView at the same child index, with the same id and layout
     * params, so layout rules that refer to that id still hold. Returns null when there is no view
     * or it has no parent.
     */
    private ImageView replaceWithAdIconView(View ogView) {

        if (ogView == null)
            return null;

        ViewGroup viewGroup = (ViewGroup) ogView.getParent();

        if (viewGroup == null)
            return null;

        int idx = viewGroup.indexOfChild(ogView);
        SquareImageView imageView = new SquareImageView(getContext());
        imageView.setId(ogView.getId());
        imageView.setLayoutParams(ogView.getLayoutParams());

        // Removing first frees the index that the new view then takes.
        viewGroup.removeView(ogView);
        viewGroup.addView(imageView, idx);

        return imageView;
    }

    /**
     * Same in-place swap as replaceWithAdIconView, but with an AdmobMediaView1x2 whose image is
     * scaled to fit inside its bounds.
     */
    public MediaView replaceWithMediaView(View ogView) {
        if (ogView == null)
            return null;

        ViewGroup viewGroup = (ViewGroup) ogView.getParent();

        if (viewGroup == null)
            return null;

        int idx = viewGroup.indexOfChild(ogView);
        MediaView mediaView = new AdmobMediaView1x2(getContext());
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaView.setId(ogView.getId());
        mediaView.setLayoutParams(ogView.getLayoutParams());
        viewGroup.removeView(ogView);
        viewGroup.addView(mediaView, idx);
        return mediaView;
    }


    /**
     * Replaces the whole config; colors already applied stay until setNative or stopLoading runs
     * again.
     */
    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setCenterView(View centerView) {
        this.centerView = centerView;
    }

    public AdConfig getConfig() {
        return adConfig;
    }

    /**
     * Each getter like this one returns null here. Subclasses override those their layout has, and
     * stopLoading and setNative skip any part they use that is still null.
     */
    public ViewGroup getActionGroup() {
        return null;
    }

    public View getAdActionView() {
        return null;
    }

    public ViewGroup getAdChoiceView() {
        return null;
    }

    public ViewGroup getAdContainer() {
        return null;
    }

    public View getAdCoverView() {
        return null;
    }

    public TextView getAdDescriptionView() {
        return null;
    }

    public View getAdIconView() {
        return null;
    }

    public RatingBar getAdRating() {
        return null;
    }

    public TextView getAdTitleView() {
        return null;
    }

    public TextView getAdvertiserView() {
        return null;
    }

    /**
     * Read from the current config on each call, so it follows setAdConfig.
     */
    public String getAdSize() {
        return adConfig.getAdSize();
    }

    public AdConfig getAdConfig(){return adConfig;}

    public ViewGroup getClose() {
        return null;
    }

    public LinearLayout getRatingBar() {
        return null;
    }

    /**
     * Description text is the title color at alpha 200 of 255.
     */
    protected int getDescriptionColor() {return  getTextColorWithAlpha(200);  }

    /**
     * Sponsor text is lighter still, at alpha 150.
     */
    protected int getSponsorColor() {
        return getTextColorWithAlpha(150);
    }

    public ImageView getStoreView() {
        return null;
    }

    /**
     * Each slot is filled when the ad has that asset and hidden when it doesn't; a slot with no
     * view is skipped. stopLoading runs last, so its colors win: the description ends up with the
     * description color or its fallback, not the body color set here.
     */
    public void setNative(NativeAd nativeAd) {

        if (getAdTitleView() != null && nativeAd.getHeadline() != null) {
            getAdTitleView().setText(nativeAd.getHeadline());
            getAdTitleView().setTextColor(getAdConfig().getTitleColor());
        } else if (getAdTitleView() != null && nativeAd.getHeadline() == null) {
            getAdTitleView().setVisibility(View.GONE);
        }

        if (getAdDescriptionView() != null && nativeAd.getBody() != null) {
            getAdDescriptionView().setText(nativeAd.getBody());
            getAdDescriptionView()
                    .setTextColor(getAdConfig().getBodyColor());
        } else if (getAdDescriptionView() != null && nativeAd.getBody() == null) {
            getAdDescriptionView().setVisibility(View.GONE);
        }

        // The action view must be a Button for these casts; here, unlike in stopLoading, a failed
        // cast is not caught.
        if (getAdActionView() != null && nativeAd.getCallToAction() != null) {
            ((Button) getAdActionView()).setText(nativeAd.getCallToAction());
            ((Button) getAdActionView()).setTextColor(
                    getAdConfig().getButtonTextColor());
            getAdActionView().setBackgroundColor(getAdConfig().getButtonColor());
        } else if (getAdActionView() != null && nativeAd.getCallToAction() == null) {
            getAdActionView().setVisibility(View.GONE);
        }

        if (getAdIconView() != null && nativeAd.getIcon() != null) {
            // The icon view is swapped for a fresh square image view first, so the drawable goes
            // into the replacement rather than the original.
            ImageView adIconView = replaceWithAdIconView(getAdIconView());
            adIconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        } else if (getAdIconView() != null && nativeAd.getIcon() == null) {
            getAdIconView().setVisibility(View.GONE);
        }
        // The rating is gated on getAdRating but written into the bar from getmRatingBar, which
        // getRatingLayout or setRatingBar must have set.
        if(getAdRating()!=null && nativeAd.getStarRating() != null ){
            getmRatingBar().setRating(nativeAd.getStarRating().floatValue());
        }

        // The ad-choice container is hidden for every ad.
        if (getAdChoiceView() != null) {
            getAdChoiceView().setVisibility(View.GONE);
        }

        // Sets this view's own background; stopLoading then colors the container separately.
        setBackgroundColor(getAdConfig().getBackgroundColor());
        stopLoading();
    }



}
