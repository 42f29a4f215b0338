/*
 * Loads an AdMob native ad and binds its assets into a BaseAdView template, which sits inside a
 * NativeAdView container that getAdView returns. The constructor takes the given template, or
 * getTemplateView() when none is given, and creates the empty container. loadAd adds the template
 * to the container, builds an AdLoader and sends the request. When an ad arrives, each template
 * slot that exists is filled and registered with the container. Placeholder cover and icon views
 * are swapped in place for a MediaView and an image view, and the ad is attached with setNativeAd.
 * showAd only logs and makes the template visible.
 */
package com.facebook.adx.ads.wrapper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.adx.ads.AdConfig;
import com.facebook.adx.ads.AdListener;
import com.facebook.adx.ads.AdNetwork;
import com.facebook.adx.ads.AdmobMediaView1x2;
import com.facebook.adx.ads.AdsType;
import com.facebook.adx.ads.From;
import com.facebook.adx.ads.LogAdsEvent;
import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.view.Countdown;
import com.facebook.adx.ads.view.GradientBackground;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.ToolUtils;
import com.facebook.adx.store.SquareImageView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobNativeWrapper extends NativeWrapper {
    private final String TAG = AdmobNativeWrapper.this.getClass().getSimpleName();
    private LogAdsEvent logAdsEvent;
    private AdLoader builder;
    private AdListener listener;
    private BaseAdView adView;
    private NativeAdView adContainer;
    private Context context;
    private String adUnitId;
    private AdLoader adLoader;


    public AdmobNativeWrapper(Context context, String unitId, AdListener listener, AdConfig adConfig, BaseAdView adView) {
        super(context, unitId, listener, adConfig, adView);
        this.context = context;
        this.adUnitId = unitId;
        // The logger keeps the id passed in. The test-unit swap in loadAd is local to that call
        // and does not reach the logger.
        logAdsEvent = new LogAdsEvent(context, AdNetwork.ADX, AdsType.NATIVE, From.INAPP, unitId);

        // A null template falls back to the one supplied by getTemplateView.
        if (adView == null) {
            this.adView = getTemplateView();
        } else {
            this.adView = adView;
        }
        this.listener = listener;

        // The container is created once here and stays empty until loadAd adds the template to it.
        adContainer = new NativeAdView(context);


    }

    @Override
    public void showAd() {
        // showAd does not check whether an ad has loaded; it only records the event and shows the
        // template.
        logAdsEvent.logLoad();
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps a placeholder for a SquareImageView at the same position in its parent, with the same
     * id and layout params, so sibling order and id-based layout rules still hold. It returns null
     * and changes nothing when the placeholder or its parent is null.
     */
    private ImageView replaceWithAdIconView(View origin) {
        if (origin == null) {
            return null;
        }
        final ViewGroup parent = (ViewGroup) origin.getParent();
        if (parent == null) {
            return null;
        }

        int index = parent.indexOfChild(origin);

        SquareImageView iconView = new SquareImageView(getContext());
        iconView.setId(origin.getId()); // id
        iconView.setLayoutParams(origin.getLayoutParams());        // copy the layout params

        // The placeholder is removed first and the new view is then added at the saved index, so
        // the new view lands exactly where the old one was.
        parent.removeView(origin);
        parent.addView(iconView, index);

        return iconView;
    }

    /**
     * Works like replaceWithAdIconView but inserts an AdmobMediaView1x2, so the ad's media content
     * can be shown in the cover slot.
     */
    private MediaView replaceWithMediaView(View origin) {
        if (origin == null) {
            return null;
        }
        final ViewGroup parent = (ViewGroup) origin.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(origin);
            MediaView mediaView = new AdmobMediaView1x2(getContext());
            mediaView.setId(origin.getId()); // id
            mediaView.setLayoutParams(origin.getLayoutParams());        // copy the layout params
            parent.removeView(origin);
            parent.addView(mediaView, index);
            return mediaView;
        } else {
            return null;
        }
    }

    @Override
    public View getAdView() {
        return adContainer;
    }

    @Override
    public void loadAd() {
        // The id comes from the parent wrapper. The test-unit swap below changes only this local
        // copy.
        String unitId = this.getUnitId();
        if (!ToolUtils.checkInstallSource(context)) {
            unitId = "ca-app-pub-3940256099942544/2247696110";
            LogUtils.log("Show Test Unit: " + unitId);
        }
        try {

            adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The template must not already have a parent, or addView throws and the catch below
            // skips the request entirely.
            adContainer.addView(adView);
            adContainer.setBackgroundColor(Color.GREEN);
            // unitId may be reassigned above, so this final copy is the one the listeners capture
            // for their event parameters.
            String finalAdUnitId = unitId;
            builder = new AdLoader.Builder(context, unitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // The cover placeholder is replaced with a MediaView before the media
                            // content is set, because a plain placeholder view cannot show that
                            // content.
                            MediaView adCover = replaceWithMediaView(adView.getAdCoverView());
                            if (adView.getAdCoverView() != null) {
                                adCover.setMediaContent(nativeAd.getMediaContent());
                                adContainer.setMediaView(adCover);
                            }

                            // headline
                            if (adView.getAdTitleView() != null) {
                                TextView tv = adView.getAdTitleView();
                                tv.setText(nativeAd.getHeadline());
                                // The title is registered as the call-to-action view here, but the
                                // assignment at the end of binding replaces it with the whole
                                // template.
                                adContainer.setCallToActionView(tv);
                                adContainer.setHeadlineView(tv);
                            }


                            // desc
                            if (adView.getAdDescriptionView() != null) {
                                adContainer.setBodyView(adView.getAdDescriptionView());
                                adView.getAdDescriptionView().setText(nativeAd.getBody());
                            }
                            // call to action
                            if (adView.getAdActionView() != null) {
                                ((Button) adView.getAdActionView()).setText(nativeAd.getCallToAction());
                            }

                            // icon
                            if (adView.getAdIconView() != null) {
                                NativeAd.Image logo = nativeAd.getIcon();

                                // With no icon the icon slot is hidden. If the replacement returns
                                // null because the placeholder has no parent, the icon is neither
                                // shown nor registered.
                                if (logo != null) {
                                    ImageView imageView = replaceWithAdIconView(adView.getAdIconView());
                                    if (imageView != null) {
                                        imageView.setImageDrawable(logo.getDrawable());
                                        adContainer.setIconView(imageView);
                                    }
                                } else {
                                    adView.getAdIconView().setVisibility(View.GONE);
                                }
                            }
                            // rating
                            if (adView.getAdRating() != null) {
                                Double starRating = nativeAd.getStarRating();

                                // An ad without a star rating hides the rating bar instead of
                                // showing zero stars.
                                if (starRating == null) {
                                    adView.getAdRating().setVisibility(View.GONE);
                                } else {
                                    adView.getAdRating().setRating(starRating.floatValue());
                                }
                            }

                            // advertising
                            if (adView.getAdvertiserView() != null && nativeAd.getAdvertiser() != null) {

                                adView.getAdvertiserView().setText(nativeAd.getAdvertiser());

                                adContainer.setAdvertiserView(adView.getAdvertiserView());
                            }

                            if (adView.getStoreView() != null) {
                                // Only the visibility of the store view changes here; its text is
                                // not set from the ad.
                                adView.getStoreView().setVisibility(nativeAd.getStore() != null ? View.VISIBLE : View.GONE);
                            }

                            // finally, register the native controls
                            adContainer.setNativeAd(nativeAd);

                            // Countdown and GradientBackground templates get their extra behaviour
                            // started only after the assets are bound and the ad is attached.
                            if (adView instanceof Countdown) {
                                ((Countdown) adView).startCountdown();
                            }

                            if (adView instanceof GradientBackground) {
                                ((GradientBackground) adView).setBackgroundGradient(0, 0);
                            }

                            // The template's AdChoice slot is always hidden for this network.
                            if (adView.getAdChoiceView() != null) {
                                adView.getAdChoiceView().setVisibility(View.GONE);
                            }

                            // stopLoading is reached only on a successful load; a failed load
                            // leaves the template's loading state as it was.
                            adView.stopLoading();

                            // Set last, so this replaces the title registration above: the whole
                            // template becomes the call-to-action view, and a tap anywhere in it
                            // counts as the action.
                            adContainer.setCallToActionView(adView);
                        }
                    })
                    .withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (listener != null) {
                                listener.onAdError(loadAdError.getMessage());
                            }
                            // The error event uses the id that was actually requested, which may
                            // be the swapped test unit.
                            LogUtils.logEvent(context, "adx_error", LogUtils.buildAdParams("Native", "Admob", finalAdUnitId));
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            if (listener != null) {
                                listener.onAdOpened();
                            }

                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (listener != null) {
                                listener.onAdLoaded();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();

                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            // The impression is logged only when the SDK reports it, not when the
                            // ad loads or showAd runs.
                            LogUtils.logEvent(context, "adx_impression", LogUtils.buildAdParams("Native", "Admob", finalAdUnitId));
                        }
                    }).build();
            AdRequest adRequest = new AdRequest.Builder().build();
            builder.loadAd(adRequest);
        } catch (Exception e) {

            // Any exception while building the container or starting the request is printed only;
            // the listener is not told.
            e.printStackTrace();
        }
    }

}
