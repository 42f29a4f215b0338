package photo.kirakria.sparkle.glittereffect.kirakriacamera.rate;

import android.app.Activity;

import org.aurona.lib.feedback.FeedbackDialog;

/**
 * Opens a feedback mail for a user who gave fewer than five stars.
 */
public class FeedbackSender {

    private final Activity activity;

    public FeedbackSender(Activity activity) {
        this.activity = activity;
    }

    public void sendFeedback() {
        FeedbackDialog.sendMail(activity, "");
    }
}
