/*
 * Presents a fixed-size five-star rating dialog and reacts to each tap. A star tap swaps the
 * titles and the feedback or rate button, records the choice in chosenStars and starts a staggered
 * fade-and-pop animation through showStars, fadeStars, the five delayed Runnables and animateStar.
 * The feedback and rate buttons hand the owning Activity to FeedbackSender or
 * RateDialogLauncher.goToRate, then store 100 under "star_light_share_into_num" in the
 * "star_light" preferences and dismiss. setupViews runs from onCreate, so the view fields stay
 * null until the dialog is created.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.HashMap;

import org.aurona.lib.util.DensityUtil;
import org.aurona.lib.util.PreferencesUtil;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;

public class RateDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be an Activity for the feedback and rate buttons: both cast it, and a failing cast is
     * caught like any other exception, so the counter is still set to 100 and the dialog closes.
     */
    private Context context;
    private ImageView closeButton;
    private ImageView suggestionsTitle;
    private ImageView thanksTitle;
    private ImageView helloTitle;
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    private ImageView tapReminder;
    private ImageView feedbackButton;
    private ImageView rateButton;
    private Handler handler = new Handler();
    /**
     * Star count of the latest tap, from 1 to 5; animateStar reads it when each delayed pop runs,
     * not when the pop was scheduled.
     */
    private int chosenStars;

    /**
     * Protected, so instances are made from this package or a subclass; R.style.DialogTheme styles
     * the window.
     */
    protected RateDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {

        // The close button, each star and both action buttons send clicks to this dialog's
        // onClick, which tells them apart by view id.
        View rateView = View.inflate(context, R.layout.layout_rate_dialog, null);

        closeButton = rateView.findViewById(R.id.iv_rate_close);
        closeButton.setOnClickListener(this);

        suggestionsTitle = rateView.findViewById(R.id.iv_title_suggestions);
        thanksTitle = rateView.findViewById(R.id.iv_title_thanks);
        helloTitle = rateView.findViewById(R.id.iv_title_hello);

        firstStar = rateView.findViewById(R.id.iv_star_1);
        firstStar.setOnClickListener(this);
        secondStar = rateView.findViewById(R.id.iv_star_2);
        secondStar.setOnClickListener(this);
        thirdStar = rateView.findViewById(R.id.iv_star_3);
        thirdStar.setOnClickListener(this);
        fourthStar = rateView.findViewById(R.id.iv_star_4);
        fourthStar.setOnClickListener(this);
        fifthStar = rateView.findViewById(R.id.iv_star_5);
        fifthStar.setOnClickListener(this);

        tapReminder = rateView.findViewById(R.id.iv_tap_reminder);

        feedbackButton = rateView.findViewById(R.id.iv_feedback);
        feedbackButton.setOnClickListener(this);
        rateButton = rateView.findViewById(R.id.iv_rate);
        rateButton.setOnClickListener(this);

        setContentView(rateView);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // A fixed 280 by 302 dp, converted to pixels for the screen density and applied to the
        // centred window.
        layoutParams.width = DensityUtil.dpToPx(context.getApplicationContext(), 280.0f);
        layoutParams.height = DensityUtil.dpToPx(context.getApplicationContext(), 302.0f);
        window.setAttributes(layoutParams);

        // With both flags off, back presses and outside touches leave the dialog open; it closes
        // through dismiss from the close, feedback or rate buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rate_close: {
                dismiss();
                break;
            }
            // Stars above the tapped one are set unchecked at once; the tapped star and those
            // below turn checked only when their delayed pop in animateStar runs. One to four
            // stars show the suggestions title and the feedback button, with the rate button
            // hidden.
            case R.id.iv_star_1: {
                secondStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                thirdStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                fourthStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                fifthStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                helloTitle.setVisibility(View.GONE);
                thanksTitle.setVisibility(View.GONE);
                suggestionsTitle.setVisibility(View.VISIBLE);
                tapReminder.setVisibility(View.GONE);
                rateButton.setVisibility(View.GONE);
                rateButton.setImageResource(R.drawable.rate_dialog_rate_nor);
                feedbackButton.setVisibility(View.VISIBLE);
                feedbackButton.setImageResource(R.drawable.rate_dialog_feedback);
                showStars(1);
                break;
            }
            case R.id.iv_star_2: {
                thirdStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                fourthStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                fifthStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                tapReminder.setVisibility(View.GONE);
                rateButton.setVisibility(View.GONE);
                rateButton.setImageResource(R.drawable.rate_dialog_rate_nor);
                feedbackButton.setVisibility(View.VISIBLE);
                feedbackButton.setImageResource(R.drawable.rate_dialog_feedback);
                helloTitle.setVisibility(View.GONE);
                thanksTitle.setVisibility(View.GONE);
                suggestionsTitle.setVisibility(View.VISIBLE);
                showStars(2);
                break;
            }
            case R.id.iv_star_3: {
                fourthStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                fifthStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                tapReminder.setVisibility(View.GONE);
                rateButton.setVisibility(View.GONE);
                rateButton.setImageResource(R.drawable.rate_dialog_rate_nor);
                feedbackButton.setVisibility(View.VISIBLE);
                feedbackButton.setImageResource(R.drawable.rate_dialog_feedback);
                helloTitle.setVisibility(View.GONE);
                thanksTitle.setVisibility(View.GONE);
                suggestionsTitle.setVisibility(View.VISIBLE);
                showStars(3);
                break;
            }
            case R.id.iv_star_4: {
                fifthStar.setImageResource(R.drawable.rate_dialog_star_unchecked);
                tapReminder.setVisibility(View.GONE);
                rateButton.setVisibility(View.GONE);
                // Unlike the one to three star cases, the hidden rate button gets the
                // rate_dialog_rate image here.
                rateButton.setImageResource(R.drawable.rate_dialog_rate);
                feedbackButton.setVisibility(View.VISIBLE);
                feedbackButton.setImageResource(R.drawable.rate_dialog_feedback);
                helloTitle.setVisibility(View.GONE);
                thanksTitle.setVisibility(View.GONE);
                suggestionsTitle.setVisibility(View.VISIBLE);
                showStars(4);
                break;
            }
            // Five stars show the thanks title and hide feedback; it is the only case that makes
            // the rate button visible.
            case R.id.iv_star_5: {
                tapReminder.setVisibility(View.GONE);
                feedbackButton.setVisibility(View.GONE);
                rateButton.setVisibility(View.VISIBLE);
                rateButton.setImageResource(R.drawable.rate_dialog_rate);
                feedbackButton.setVisibility(View.GONE);
                feedbackButton.setImageResource(R.drawable.rate_dialog_feedback_nor);
                helloTitle.setVisibility(View.GONE);
                thanksTitle.setVisibility(View.VISIBLE);
                suggestionsTitle.setVisibility(View.GONE);
                showStars(5);
                break;
            }
            case R.id.iv_feedback: {
                // The preference write and dismiss sit in finally, so they happen even if the cast
                // or sendFeedback throws.
                try {
                    FeedbackSender feedbackSender = new FeedbackSender((Activity) context);
                    feedbackSender.sendFeedback();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 100 stops the rate dialog from being offered again
                    HashMap<String, String> map = new HashMap<>();
                    map.put("star_light_share_into_num", String.valueOf(100));
                    PreferencesUtil.putValues(context.getApplicationContext(), "star_light", map);
                    dismiss();
                }
                break;
            }
            case R.id.iv_rate: {
                try {
                    // Whatever goToRate does or throws, the counter becomes 100 and the dialog
                    // closes, so VideoPreviewActivity no longer reaches its branch that shows the
                    // dialog.
                    RateDialogLauncher.goToRate((Activity) context);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("star_light_share_into_num", String.valueOf(100));
                    PreferencesUtil.putValues(context.getApplicationContext(), "star_light", map);
                    dismiss();
                }
                break;
            }
        }
    }

    /**
     * Every tap fades the stars from the first up to the tapped one over 186 ms, then pops each in
     * turn, star k starting at 186 + 62 × (k − 1) ms. For 3 stars the pops start at 186, 248 and
     * 310 ms and, each lasting 248 ms, the last ends at 558 ms. Any count other than 1 to 4 takes
     * the five-star branch.
     */
    private void showStars(int starCount) {
        chosenStars = starCount;
        if (starCount == 1) {
            fadeStars(186, firstStar);
            handler.postDelayed(firstStarDelay, 186);
        } else if (starCount == 2) {
            fadeStars(186, firstStar, secondStar);
            handler.postDelayed(firstStarDelay, 186);
            handler.postDelayed(secondStarDelay, 248);
        } else if (starCount == 3) {
            fadeStars(186, firstStar, secondStar, thirdStar);
            handler.postDelayed(firstStarDelay, 186);
            handler.postDelayed(secondStarDelay, 248);
            handler.postDelayed(thirdStarDelay, 310);
        } else if (starCount == 4) {
            fadeStars(186, firstStar, secondStar, thirdStar, fourthStar);
            handler.postDelayed(firstStarDelay, 186);
            handler.postDelayed(secondStarDelay, 248);
            handler.postDelayed(thirdStarDelay, 310);
            handler.postDelayed(fourthStarDelay, 372);
        } else {
            fadeStars(186, firstStar, secondStar, thirdStar, fourthStar, fifthStar);
            handler.postDelayed(firstStarDelay, 186);
            handler.postDelayed(secondStarDelay, 248);
            handler.postDelayed(thirdStarDelay, 310);
            handler.postDelayed(fourthStarDelay, 372);
            handler.postDelayed(fifthStarDelay, 434);
        }
    }

    /**
     * Each of the five Runnables pops its own star for 248 ms when the delay posted by showStars
     * ends.
     */
    private Runnable firstStarDelay = new Runnable() {
        @Override
        public void run() {
            animateStar(firstStar, 248);
        }
    };

    private Runnable secondStarDelay = new Runnable() {
        @Override
        public void run() {
            animateStar(secondStar, 248);
        }
    };

    private Runnable thirdStarDelay = new Runnable() {
        @Override
        public void run() {
            animateStar(thirdStar, 248);
        }
    };

    private Runnable fourthStarDelay = new Runnable() {
        @Override
        public void run() {
            animateStar(fourthStar, 248);
        }
    };

    private Runnable fifthStarDelay = new Runnable() {
        @Override
        public void run() {
            animateStar(fifthStar, 248);
        }
    };

    /**
     * Pops the star with a scale of 0.9 to 1.2 to 1.0. Setting alpha to 1 undoes the fade to 0
     * that fadeStars left on every star but the first. A star above the latest choice, still
     * pending from an earlier tap, stays unchecked.
     */
    private void animateStar(ImageView star, long duration) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(star, "scaleX", 0.9f, 1.2f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(star, "scaleY", 0.9f, 1.2f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(duration);
        animatorSet.start();
        // The star's position in the list is compared with chosenStars: with chosenStars 2,
        // positions 0 and 1 become checked, and a fifth-star pop left from an earlier five-star
        // tap, at position 4, gets the unchecked image.
        star.setImageResource(Arrays.asList(firstStar, secondStar, thirdStar, fourthStar, fifthStar).indexOf(star) < chosenStars
                ? R.drawable.rate_dialog_star_checked : R.drawable.rate_dialog_star_unchecked);
        star.setAlpha(1.0f);
    }

    private void fadeStars(long duration, ImageView... stars) {
        if (stars == null || stars.length == 0) {
            return;
        }
        for (ImageView star : stars) {
            ObjectAnimator objectAnimator;
            // Only the first star's alpha returns to 1 within the fade; the others end at 0 and
            // stay invisible until animateStar sets alpha back to 1, which for star k happens 62 ×
            // (k − 1) ms after the fade ends.
            if (star == firstStar) {
                objectAnimator = ObjectAnimator.ofFloat(star, "alpha", 1.0f, 0.0f, 1.0f).setDuration(duration);
            } else {
                objectAnimator = ObjectAnimator.ofFloat(star, "alpha", 1.0f, 0.0f).setDuration(duration);
            }
            objectAnimator.start();
        }
    }

}
