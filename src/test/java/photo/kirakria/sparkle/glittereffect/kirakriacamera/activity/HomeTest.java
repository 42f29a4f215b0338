/*
 * Tests the home screen's buttons, the storage permission asked on Android 12L, and every row of
 * the settings screen. Buttons are found by visible text or content description and tapped through
 * the nearest clickable ancestor. Each tap reads the next started activity, consuming it. Dialog
 * buttons post their work, so the looper is idled before the resulting intent is read.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The clickable view that shows the text, or carries it as its description. */
    private static View find(View view, String text) {
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        // The instanceof check in the loop condition keeps leaf views from being cast to
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Intent tap(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
        // Returns null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeOpensCameraEditAndSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The three taps are on the same home screen. Each reads only the intent its own tap
        // started, because reading removes it.
        assertEquals(StarLightCameraActivity.class.getName(), tap(home, "Camera").getComponent().getClassName());
        assertEquals(SinglePhotoSelectActivity.class.getName(), tap(home, "Edit").getComponent().getClassName());
        assertEquals(HomeSettingsActivity.class.getName(), tap(home, "Settings").getComponent().getClassName());
    }

    @Test
    public void androidTwelveIsAskedForStorage() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to S_V2 (API 32) so the version-dependent permission code runs. It is
        // a static field, so the finally block restores it for later tests in the same runtime.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The expected order is camera, then read storage, then audio.
            assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                    Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void eachSettingsRowDoesItsAction() {
        HomeSettingsActivity settings = Robolectric.buildActivity(HomeSettingsActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.text_versionname)).getText().toString());

        settings.findViewById(R.id.ly_rate).performClick();
        // The rate row opens a confirm dialog. Its positive button posts the store launch, which
        // is why the looper is idled before the market uri is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.ly_feedback).performClick();
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(feedback).getView()).setText("More stars");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("More stars", mail.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.ly_share).performClick();
        Intent sheet = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        // The share row wraps a text/plain send intent in a chooser.
        assertEquals("text/plain", ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        settings.findViewById(R.id.ly_follow).performClick();
        assertEquals("https://www.instagram.com/", shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.ly_back).performClick();
        // The back row finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
}
