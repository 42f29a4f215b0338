/*
 * A Robolectric test that picks Japanese on LanguageActivity, presses Select, and checks that "ja"
 * is stored under KEY_LANG, that the language-screen flag is set, and that HOME is started while
 * the language screen finishes.
 */
package com.quateto;

import static com.quateto.Screens.HOME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.activity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    @Test
    public void storesTheChosenLanguageAndOpensHome() {
        LanguageActivity activity = Robolectric.setupActivity(LanguageActivity.class);
        // Taps the language entry by its shown label before the Select button.
        Screens.tap(activity, "日本語");
        Screens.tap(activity, "Select");
        assertEquals("ja", Prefs.getString("KEY_LANG"));
        assertTrue(Prefs.getBoolean(Config.sdk_language_screen));
        assertEquals(HOME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
