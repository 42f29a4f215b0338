/*
 * Builds, in code, a compact native ad row inside a shimmering placeholder: a 50dp icon on the
 * left, then the title, a rating row and a one-line description stacked to its right, with a
 * shimmer-wrapped action button on the right edge and the ad-choice badge pinned to the top-right
 * corner. initView creates every view and wires the RelativeLayout rules by generated ids, and
 * each view a rule refers to gets its id before that rule is built. The overridden getters return
 * these fields, so they are null until initView has run.
 */
package com.quateto.android.gms.ads.template;

import android.content.Context;
import android.graphics.Typeface;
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

public class AdViewSmall extends BaseAdView {
    private Button mActionButton;
    private TextView mAppTitle;
    private TextView mDescription;
    private ImageView mAppIcon;
    private RatingBar mRatingBar;
    private LinearLayout adchoiceview;
    private ShimmerFrameLayout mButtonShimmer;
    private RelativeLayout mainAds;

    private String buttonGame = "iVBORw0KGgoAAAANSUhEUgAAAHYAAAAiCAYAAACKuC3wAAAAAXNSR0IArs4c6QAAAERlWElmTU0AKgAAAAgAAYdpAAQAAAABAAAAGgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAAdqADAAQAAAABAAAAIgAAAAA7ZXoSAAAINklEQVRoBe1bB3AVVRQ9+0NCCRACBJyAoYqCFAEHCyKIZlCKM/QioIAwCozAUKUXQUGKIEURVEpAEJQqbZQmDChF0CG0CEFAKRKCNIFkPXdfNvt/2s//7Ieoe2f077639919e8+75b19X4MPpB9AKC6jAZLREBrKsWmkcejI74MYh9WbBjRcJctZ49ARBxe+QSFs0Krhmrem5n3NvMjqrG9FdegYRp6XeM6TFa9zL0Aa0HCTktfRoMZodbHf21OyBFbfgVK4hbEU1o6AZsnr7UHOfZs0oBEJHYsQgiFabcRnJjVTsPQthnUuZsOwzBo79fdVA4k0tbZaPVpxBuTKoA50vX1Zv4aHA2pGCsoZdYLNmhSs0vUoncUajMmYmI7Tqci5GnChH+PuJPcOegBruF+xVJ15mN0UVABIZlKnJ9st2ZGncZ4CNHZ3y6kAGomSjsUBAbVADaDaJiBXYQeEQGhADJHYGRimyE8F1sh+AxFTg4sCFRcCGh9151IgXsuRqTQQloKhUTKANeapMqWxm7RcQIWPgHwVgYurHDdst37TyiOGBpasVxarYzhN2SPepm3jV7kU1zQimitAL3/nlwinkQ8aEAzVQhI0Y5kwARdZYe+KUkRLoBKnwVoQcONXYE9VICnbK2I+vI39rJe5oHcxESjHBVPN/uFuf4fdJcoKVTiK5jLWfu0GNX91uuBZClR5aOL3foOaOxoIol9xSYhOAqqUAbo1Abo2BvYdBVqPAo7FuL+Z/9fHzwCdxwOHTwGFCwLnmBI0rQPM7APkCfFf7j1tKVhyPd9lLOjb+eTgCCZL84DgIpbUhA3WtR9XO2cAV7m+cnMjMOENoPsU4NQ5PwRl0eTG30A0l2UaPUlAvya484G4RcBeDp4BTBP+VcSPNC56ZflKYw9pwcDDHwOhVSx5dxKAS0TEJnqOzqB8CWD7wfQCR3wGPNIReOx1YBwTcaFlW5UVqhLwJ11sLQ6OK2miwpy1QLFwYGA7y/2K1cYMVS7ZbL9uN1CvNxDVCmg/VrlsuTd5KfD+F0CrkeSnjAmMQou/pTo6cKbXhZHoiCkBmL2aUepVdUxbbtXbdkVM6eCMT2/2yCw9Aija1FNW0nWgON+uJLVhHiV6ck5LrflIN28BX26h66XLjH7cs/H+Y/z0QaV/NRpYMpzucyVw4DjwREVgIafQEjeF1u5SbrVgqCqbvwfigGfcxqNZX5muv1cLVdJ1oD+tt19rAsXxKzR1mTr/dl4NpmbPApO6A4NmAzNWAAsGK7nDP1V8KxmV3o0BpvRgP6muWexnDPtnM0XmosBIW4QWa8NhPCi9qNw0r/KTPeslmTpPP5dNqt7VYsyXGxj5mrKu0xes+jACtWiYsuZLV4ASRZUb7dwQqFkBWP8D0KY+sGon0KKu1c68OkNZUcXMEtCWA2T5Nqt8ghYYXoBA9AHqVAVu3VbP2nXI4mlOufIMoeLhwJsv0ztwYCUlAx3GqXoBu0dToEEtVZZBs3QL8Eq0Ktv0awB797IK1GSyNNNKlrKSKK75UEvg9qWsuDzubWZMlaRJMtRC+VUi5cHAQl4CPnoeLXa74hHrNqllPWA1AW1WB9i0h1bW07xjnUtEALtjrfIn/YHpvYDrjL1RtFAaq/EMcaldJzIfpAeI5OCJKGS1KUkZJoUE09WWViVJ/mQgCEmC9uNh5aqlfPsOw0eUXNlLYrFneVTwW6wkSZWW0rVyiHojPQk4Sj/11z5vnB73BcwiYR5V6QoSUxOo7GM8i5tt8rbFIhY6lvUCapWytGY3AEwuGTji5pPYxaAgIH9edcT+bHKouD6elrvjQ8ZROqL5G1QcNTlcHHjeSDzLmM6WhcoAvH7TWyuf75/lWDKA9bllagOdQ+40Teo4fVTqwXh6dX8qS+rFqffogplhBIBkihJNxyGgnvidyv+FViZmRooqDjxUEhg8B2hJkDOiLo24QEarH/E5v1XQdUrbLT8Bb01T0y1pI8+oVk6BKlOvJZuVJWckL7O6+jVUOwFUjk5UySTahc1EYGVPzd3QnUTgzHSC+4HbMZV+M8RT6sUVwMlRnnU2lno2BYbOBZ6iQ5B41rGBslIzaRJAY+OtGJj20WKhy0erLDqMID/YSs2Re7cAnn5UcYtLP/kHY3Y3oHInFWslaZOEKLs0pD0zc+YAZZiSlKKLl+uBbbPbOpt8xFTj2mIzzmWXZ7NJ9tjCanPOsY3guhT/NZrPgecZaM5nr72fXDIXvXBZWaiIOJ+gkiy5XrARWEEABDxvFE/wJOEpG5kxZxzjZKkHGH3osmXaJPHUlwUM8QZxZ5VsmbrZTi40D8ySYpkxfPOhqr+SJB2M9jmu2vmyMkedtASYO4DWV9lOyTlQVsqSoitlS+N627ooa8OF6QeFJFk61uO+girdEPf5vwBVXpbTecHUyOOMTz069jLeGmV138/f0EoMQns5J8kDxL/DTGaYn4KcZj5rQL7taKgp21ONIGjsU5UtjXZQ+AsK1AAnS3Z09T8ngxgaWPLFUrIbXnGfKn+Z4t4FSbIUwTTy+lHgCFNHmQo5dK80kJiCofG8VGCNzcfcp0pTZj7oJwVxFUF2TcQyp799wU8hTjOfNSCYyR5jtw3k6WIq421fsnHRzA8Si3Xl41zhqh+NnSZ+a8Db9lNTsAGujgkMxakWbd5zzjlIA8pSB6TdUyw9TGexZrd15y8epipy6tn3v3jIm2jyn5AQVONlDOHnWolDOUIDCosYwcbAKJNOZWqx7vwp89zhrHuREHOC6tA914Cdf6NM23nnj89pNRKgsg1/fP4HX49Xq32n2xQAAAAASUVORK5CYII=";

    public AdViewSmall(Context context) {
        super(context);
    }

    public AdViewSmall(Context context, AttributeSet attrs) {
        super(context);
    }

    @Override
    protected void initView() {
        // The inherited placeholder is a shimmer layout that wraps the whole row; everything built
        // below ends up inside it through mainAds, and its shimmer starts just before it is
        // attached at the end.
        placehoder = new ShimmerFrameLayout(getContext());
        placehoder.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        mainAds = new RelativeLayout(getContext());
        // mainAds is the RelativeLayout that all positioned children share; getAdContainer returns
        // it rather than the shimmer wrapper.
        mainAds.setId(View.generateViewId());

        mainAds.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        //icon
        mAppIcon = new ImageView(getContext());
        mAppIcon.setId(View.generateViewId());
        // The icon is a fixed 50dp square with an 8dp gap on its right; it carries no rules, so it
        // sits at the container's top-left while title, rating and description anchor RIGHT_OF it.
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        iconLayoutParams.rightMargin = dpToPx(8);
        mAppIcon.setLayoutParams(iconLayoutParams);
        mainAds.addView(mAppIcon);
        mAppIcon.setBackgroundColor(HODER_COLOR);

        //ad choice view
        adchoiceview = adChoiceView(8);
        RelativeLayout.LayoutParams adChoiceViewParam = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The badge pins to the top-right with a 1dp inset and is added before the other children,
        // so views added later draw above it where they overlap.
        adChoiceViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adChoiceViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adChoiceViewParam.topMargin = dpToPx(1);
        adChoiceViewParam.rightMargin = dpToPx(1);
        adchoiceview.setLayoutParams(adChoiceViewParam);
        mainAds.addView(adchoiceview);

        //button
        //button shimmer view
        mButtonShimmer = new ShimmerFrameLayout(getContext());
        RelativeLayout.LayoutParams playout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        playout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playout.addRule(RelativeLayout.CENTER_VERTICAL);
        // This id must exist before the title and description params are built, because their
        // LEFT_OF rules read it through getId.
        mButtonShimmer.setId(View.generateViewId());

        // Button sweep: a 700 ms pass, a 300 ms gap and base alpha 0.7, repeated 10 times after
        // the first pass, so roughly 11 passes of about 1 s each before it stops; startShimmer
        // below begins it at once.
        Shimmer.AlphaHighlightBuilder builder = new Shimmer.AlphaHighlightBuilder();
        builder.setDuration(700);
        builder.setBaseAlpha(0.7f);
        builder.setAutoStart(true);
        builder.setRepeatCount(10);
        builder.setRepeatDelay(300);
        builder.setDropoff(1f);
        Shimmer shimmer = builder.build();
        mButtonShimmer.setShimmer(shimmer);
        playout.rightMargin = dpToPx(5);
        mButtonShimmer.setLayoutParams(playout);
        mButtonShimmer.startShimmer();

        //button action view
        mActionButton = new Button(getContext(), null, android.R.style.Widget_Button_Small);
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = dpToPx(3);
        mActionButton.setId(View.generateViewId());
        mActionButton.setPadding(dpToPx(10), dpToPx(7), dpToPx(10), dpToPx(7));
        mActionButton.setLayoutParams(btnParams);
        // Both minimums are zeroed because View and TextView each keep their own minimum height;
        // with both at 0, the button height comes only from the 7dp vertical padding and the 11sp
        // text.
        mActionButton.setMinimumHeight(0);
        mActionButton.setMinHeight(0);
        mActionButton.setText("Install App");
        mActionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mButtonShimmer.addView(mActionButton);

        //title
        mAppTitle = new TextView(getContext());
        mAppTitle.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width plus RIGHT_OF and LEFT_OF makes the title fill exactly the gap
        // between icon and button, less its 10dp right margin, and it ellipsizes to a single line.
        titleParam.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        titleParam.addRule(RelativeLayout.LEFT_OF,mButtonShimmer.getId());
        titleParam.rightMargin = dpToPx(10);
        mAppTitle.setLayoutParams(titleParam);
        mAppTitle.setTypeface(null,Typeface.BOLD);
        mAppTitle.setMaxLines(1);
        mAppTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mAppTitle.setEllipsize(TextUtils.TruncateAt.END);
        mAppTitle.setBackgroundColor(HODER_COLOR);

        mainAds.addView(mAppTitle);

        //rating view
        View ratingLayout = getRatingLayout();
        ratingLayout.setId(View.generateViewId());
        //description
        mDescription = new TextView(getContext());
        mDescription.setMaxLines(1);
        mDescription.setEllipsize(TextUtils.TruncateAt.END);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The stack reads title, then the rating row BELOW the title, then this description BELOW
        // the rating row, all kept between the icon and the button.
        desParams.addRule(RelativeLayout.BELOW, ratingLayout.getId());
        desParams.addRule(RelativeLayout.LEFT_OF, mButtonShimmer.getId());
        desParams.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        desParams.rightMargin = dpToPx(8);
        mDescription.setLayoutParams(desParams);

        mainAds.addView(mDescription);

        // The button group is added after the text views, so it draws over them wherever they
        // overlap.
        mainAds.addView(mButtonShimmer);

        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingParams.addRule(RelativeLayout.BELOW, mAppTitle.getId());
        ratingParams.addRule(RelativeLayout.LEFT_OF, mActionButton.getId());
        ratingParams.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
        ratingLayout.setLayoutParams(ratingParams);
        mainAds.addView(ratingLayout);

        // mainAds is nested into the placeholder before the placeholder is attached to this view,
        // so the whole subtree attaches in one step.
        placehoder.addView(mainAds);

        placehoder.startShimmer();
        addView(placehoder);

    }

    @Override
    public Button getAdActionView() {
        return mActionButton;
    }

    @Override
    public TextView getAdTitleView() {
        return mAppTitle;
    }

    @Override
    public ImageView getAdIconView() {
        return mAppIcon;
    }

    @Override
    public LinearLayout getAdChoiceView() {
        return adchoiceview;
    }

    @Override
    public TextView getAdDescriptionView() {
        return mDescription;
    }

    @Override
    public RelativeLayout getAdContainer() {
        return mainAds;
    }


    @Override
    public FrameLayout getActionGroup() {
        return mButtonShimmer;
    }
}
