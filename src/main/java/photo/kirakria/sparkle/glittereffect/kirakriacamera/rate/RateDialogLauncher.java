package photo.kirakria.sparkle.glittereffect.kirakriacamera.rate;

import android.app.Activity;

/**
 * Opens the rate dialog, and the app's store page when the user rates it.
 */
public class RateDialogLauncher {

    public void show(Activity activity) {
        new RateDialog(activity).show();
    }

    public void showRateDialog(Activity activity) {
        show(activity);
    }

    public static void goToRate(Activity activity) {
        org.aurona.lib.rate.dialog.RateDialog.openStorePage(activity);
    }
}
