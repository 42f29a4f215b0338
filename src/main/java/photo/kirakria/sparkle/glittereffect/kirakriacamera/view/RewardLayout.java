/*
 * A frame that offers a rewarded video ad in exchange for temporary VIP access, with the ad unit
 * id taken from the view's tag. Construction runs init, which counts builds through the stored
 * reward_main value. Only once that count passes five does init check two time windows: the
 * cooldown since the last reward (canReward) and an active reward period (checkRewardDate). If
 * both allow it, an ad is loaded and the view becomes visible and clickable once it arrives. A
 * granted reward hides the view and stores the timestamps both checks read later.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.adx.commons.AppConfig;
import com.facebook.adx.commons.LogUtils;

public class RewardLayout extends FrameLayout {

    /**
     * Created only when init gets past all its checks; it stays null otherwise.
     */
    private MaxRewardedAd rewardedAd;
    private String adUnitId;
    /**
     * Mirror of the stored reward_main count of how many times this view has been built.
     */
    private Integer rewardCount = 0;
    private AppConfig appConfig;

    public RewardLayout(Context context) {
        super(context);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // View's constructor fills the tag from the layout's tag attribute; it must be a String or
        // this cast throws.
        adUnitId = (String) getTag();
        init();
    }

    private void init() {
        appConfig = AppConfig.getInstance(getContext());
        // A new instance always starts at 0 here, so the stored count is always loaded.
        if (rewardCount == 0) {
            rewardCount = appConfig.getInteger("reward_main");
        }
        // Example: with reward_main stored as 0, the first six builds only increment it (0→1 …
        // 5→6), and from the seventh build on the count is 6 and the ad path runs; past that point
        // the count is no longer changed.
        if (rewardCount > 5) {
            // Hidden while the cooldown after the last reward is still running.
            if (!canReward()) {
                setVisibility(GONE);
                return;
            }
            // Hidden while an earlier reward is still active.
            if (checkRewardDate()) {
                setVisibility(GONE);
                return;
            }
            // The context must be an AppCompatActivity for this cast.
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, (AppCompatActivity) getContext());
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(final MaxAd maxAd) {
                    // The click handler is attached only here, so the view gets no tap action
                    // until an ad has loaded.
                    setVisibility(VISIBLE);
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rewardedAd.showAd();
                        }
                    });
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    setVisibility(GONE);
                    // Starts the cooldown that canReward measures.
                    appConfig.putLong("reward_date_delay", System.currentTimeMillis());
                    // Marks the reward through AppConfig's setters; checkRewardDate reads the
                    // reward_vip and reward_date keys.
                    appConfig.setRewardVip(true);
                    appConfig.setRewardDate(System.currentTimeMillis());
                    Toast.makeText(getContext(), "Thank you for viewing the ad, you can use it within 24 hours.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {

                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {

                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }
            });
            rewardedAd.loadAd();
        } else {
            // Below the threshold the view only counts this build and stays hidden.
            rewardCount++;
            appConfig.putInteger("reward_main", rewardCount);
            setVisibility(GONE);
        }
    }

    /**
     * Returns false while the cooldown since the last reward is running and true otherwise. Once
     * the cooldown has expired it clears the stored timestamp, so later calls skip the comparison.
     */
    private boolean canReward() {
        boolean result = true;
        // A non-numeric stored value makes parseInt throw NumberFormatException.
        int timeOut = Integer.parseInt(appConfig.getString("reward_delay",
                "72"));
        // reward_delay is in minutes: the default "72" gives 72 * 1000 * 60 = 4,320,000 ms, which
        // is 72 minutes; the product is computed in int before widening to long.
        long timeoutPlus = timeOut * 1000 * 60;
        long DAY_TIMEOUT = timeoutPlus;
        long dateVip = appConfig.getLong("reward_date_delay", 0L);
        long currentDate = System.currentTimeMillis();
        LogUtils.log("###RW Delay: " + timeoutPlus);
        LogUtils.log("###RW Delay Current: " + dateVip);
        // 0 means no reward has been recorded, so the result stays true.
        if (dateVip != 0) {
            if ((currentDate - dateVip) > DAY_TIMEOUT) {
                appConfig.putLong("reward_date_delay", 0);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns true while a reward is active, meaning reward_vip is set and fewer than
     * reward_timeout minutes have passed since reward_date. Once that time has passed, the date is
     * reset through setRewardDate(0) and the result is false.
     */
    private boolean checkRewardDate() {
        boolean result = false;
        int timeOut = Integer.parseInt(appConfig.getString("reward_timeout",
                "24"));
        long timeoutPlus = timeOut * 1000 * 60;
        // Same value as timeoutPlus: the default "24" gives 60 * 1000 * 24 = 1,440,000 ms, which
        // is 24 minutes.
        long DAY_TIMEOUT = 60 * 1000 * timeOut;
        boolean isRewardVip = appConfig.getBoolean("reward_vip", false);
        if (isRewardVip) {
            long dateVip = appConfig.getLong("reward_date", 0L);
            long currentDate = System.currentTimeMillis();
            LogUtils.log("###Timeout Delay: " + timeoutPlus);
            LogUtils.log("###Timeout Delay Current: " + dateVip);
            if ((currentDate - dateVip) < DAY_TIMEOUT) {
                // Each active check moves the stamp to now, so the window counts from the latest
                // check rather than from the reward itself.
                appConfig.putLong("reward_date", currentDate);
                result = true;
            } else {
                appConfig.setRewardDate(0);
            }
        }
        return result;
    }
}
