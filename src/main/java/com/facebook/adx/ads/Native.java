/*
 * Shows a native ad for a named placement using a waterfall of network wrappers, and falls back to
 * a banner when all of them fail. parseConfig() reads the placement's JSON from AppConfig, applies
 * the status and targeting checks, and fills the wrapper manager with one wrapper per network
 * entry. loadAd() loads the current wrapper and swaps its view into this layout. Wrapper callbacks
 * come back through the AdListener methods, where an error moves to the next wrapper. Results
 * reach the caller through the optional BaseAdListener.
 */
package com.facebook.adx.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.adx.ads.view.BaseAdView;
import com.facebook.adx.ads.wrapper.NativeWrapper;
import com.facebook.adx.commons.AdUtils;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;
import com.facebook.adx.commons.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Native extends FrameLayout implements AdListener {

    private AdWrapperManager<NativeWrapper> adWrapperManager = new AdWrapperManager<>();
    private BaseAdView mAdView;
    private String placementName;
    private AdConfig config;
    private boolean errorAds = false;
    /**
     * When true, exhausting the waterfall adds a banner in place of the native ad.
     */
    private boolean loadBanner = true;
    private BaseAdListener adListener;
    private AppConfig appConfig;



    public Native(Context context) {
        super(context);
        appConfig = AppConfig.getInstance(getContext());
        // Only this constructor parses config at construction; the others leave it to loadAd().
        parseConfig();
    }

    public Native(Context context, AttributeSet attrs) {
        super(context, attrs);
        appConfig = AppConfig.getInstance(getContext());
        // The layout-inflated form takes its placement name from the view's tag.
        placementName = (String) getTag();

    }

    public Native(Context context, String name) {
        super(context);
        this.placementName = name;
        appConfig = AppConfig.getInstance(getContext());
    }

    public Native(Context context, String name, BaseAdView layout) {
        super(context);
        this.placementName = name;
        this.mAdView = layout;
        appConfig = AppConfig.getInstance(getContext());
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // hide the ad once ads have been removed
        if(appConfig==null) appConfig = AppConfig.getInstance(getContext());

        if (appConfig.isRemoveAds()){
            removeAllViews();
            setVisibility(GONE);
        }

        return super.onCreateDrawableState(extraSpace);
    }

    public void setLayout(BaseAdView layout) {
        this.mAdView = layout;
    }

    public void setErrorToBanner(boolean loadBanner) {
        this.loadBanner = loadBanner;
    }

    private void parseConfig() {
        // Removed ads or no network hides the view and adds no wrappers.
        if (appConfig.isRemoveAds() ||  !NetworkUtils.isOnline(getContext())) {
            setVisibility(GONE);
            return;
        }
        // Uses the "ad_" + placement entry, falling back to the general native config when it is
        // absent.
        String nativeJsonStr = appConfig.getString("ad_"+placementName, appConfig.getConfigNativeAd());

        try {
            JSONObject json = new JSONObject(nativeJsonStr);

            // A status of 0 disables the placement, leaving config null and no wrappers to load.
            if (json.has("status") && json.getInt("status")==0) {
                LogUtils.log("MON", "PLACEMENT " + placementName +" DISABLE FROM SERVER");
                return;
            }


            if (!AdUtils.checkTarget(getContext(), json, placementName)) return;

            config = new AdConfig().parseData(json);

            JSONArray jsonArray = AdUtils.getNetworkList(getContext(), placementName, nativeJsonStr);

            if (jsonArray!=null) {
                for (int i = 0, len = jsonArray.length(); i < len; ++i) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String adNetworkStr = item.getString("network");
                    String adUnitId = item.getString("id");
                    AdNetwork adNetwork = AdNetwork.getAdNetwork(adNetworkStr);
                    // Each wrapper gets this view as its listener, so its load results come back
                    // to onAdLoaded() and onAdError().
                    NativeWrapper adWrapper = AdNetwork.createNativeWrapper(getContext(), adNetwork, adUnitId, Native.this, config, mAdView);
                    adWrapperManager.add(adWrapper);
                }
            }

        }
        catch (Exception e) {
            // Any JSON or wrapper failure marks the placement as failed, and loadAd() reports that
            // to the listener.
            e.printStackTrace();
            errorAds = true;
        }

    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        parseConfig();

        // The failure is reported only when a listener is set; without one, loading continues with
        // whatever wrappers were added.
        if (errorAds && adListener!=null) {
                adListener.onAdError("");
                return;
        }

        NativeWrapper wrapper = adWrapperManager.currentAd();
        if (wrapper != null) {
            wrapper.loadAd();
            // The old children are cleared so the wrapper's ad view is the only child.
            removeAllViews();
            mAdView = (BaseAdView) wrapper.getAdView();
            addView(mAdView);
        } else {
            removeAllViews();
            // With no wrapper, the fallback path in onAdError() runs directly.
            onAdError("");
        }
    }

    @Override
    public void onAdLoaded() {
        mAdView.stopLoading();
    }

    @Override
    public void onAdError(String message) {
        LogUtils.log(message);
        // Waterfall step: each error advances to the next wrapper until the list is exhausted.
        if (adWrapperManager.hasNext()) {
            NativeWrapper wrapper = adWrapperManager.nextAd();
            wrapper.loadAd();
        } else {
            removeAllViews();

            if (loadBanner) {
                LogUtils.log("Native "+placementName+" Load error => Banner Ads");
                Banner banner = new Banner(getContext(), "banner");
                // The banner reuses this placement's parsed config, which is null when parsing
                // stopped early.
                banner.setConfig(config);;
                banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                banner.setBaseAdListener(adListener);
                addView(banner);
                banner.loadAd();
            } else if (adListener!=null) {
                adListener.onAdError("");
            }
        }
    }

    @Override
    public void onAdOpened() {
        // An opened native ad is reported to the caller as onAdLoaded().
        if (adListener!=null) adListener.onAdLoaded();

    }

    @Override
    public void onAdClosed() {

    }
}
