/*
 * Walks the first-run screens under Robolectric and provides the helpers FirstRunRulesTest reuses:
 * the package-named preference file, waiting for the next started activity, opening it after
 * checking its class, and finding and tapping views by visible text. Screens are not chained
 * automatically. Each test reads the intent the previous screen started and builds the next
 * activity from it, so every step checks where the app went. Each tap idles the looper for a
 * second, so delayed navigation and preference writes land before the next check.
 */
package com.miui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Locale;

/** The first-run flow, one screen a job, as the app joins it: splash, language, privacy, intro, main. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The main screen's class name, compared as a string against each started intent's component.
     */
    static final String HOME = "photo.kirakria.sparkle.glittereffect.kirakriacamera.activity.HomeActivity";

    /** The remote-config task runs at once, as the splash starts it; Prefs is built as the splash builds it. */
    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // Builds the Prefs library's singleton over the package-named file, the same file prefs()
        // opens, so values the tests write are the values the app reads through Prefs.
        new Prefs.Builder().setContext(app).setMode(Context.MODE_PRIVATE).setPrefsName(app.getPackageName())
                .setUseDefaultSharedPreference(false).build();
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The next activity the app starts, letting the clock run (up to 12 s) while there is none. */
    static Intent next() {
        // Polls every 250 ms of looper time and returns null rather than asserting, so a caller
        // that expects a start fails at getComponent.
        for (int i = 0; i < 48; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return null;
    }

    /** Starts what the intent names, after checking it names {@code expected}. */
    static <T extends Activity> T open(Intent intent, Class<T> expected) {
        // The same intent, extras included, builds the activity, so the screen receives what the
        // previous screen passed.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static TextView find(View view, String text) {
        // Exact full-text match on any TextView, which includes buttons because Button extends
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(Activity activity, String text) {
        TextView view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        // One second of looper time lets work that click handlers posted or delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aFirstRunGoesThroughEveryScreenToTheMainActivity() {
        // No flags are set, so the splash goes to language selection first.
        Robolectric.buildActivity(MySplashScreen.class).setup();
        LanguageSelectionActivity language = open(next(), LanguageSelectionActivity.class);
        // Choosing a language and confirming it take two separate taps.
        tap(language, "English (en)");
        tap(language, "Select Language");
        PolicyActivity policy = open(next(), PolicyActivity.class);
        tap(policy, "Agree");
        NewIntroActivity intro = open(next(), NewIntroActivity.class);
        // Three Next taps page through the intro; the last one leaves for home.
        tap(intro, "Next");
        tap(intro, "Next");
        tap(intro, "Next");
        assertEquals(HOME, next().getComponent().getClassName());
    }

    @Test
    public void aLaterStartGoesStraightToTheMainActivity() {
        // With all three screen flags set and a last open time of now, the splash starts home
        // directly.
        prefs().edit().putBoolean("language_screen_displayed", true).putBoolean("intro_screen_displayed", true)
                .putBoolean("policy_screen_displayed", true).putLong("last_app_open_time", System.currentTimeMillis()).commit();
        Robolectric.buildActivity(MySplashScreen.class).setup();
        assertEquals(HOME, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguageChoiceIsKeptAndApplied() {
        LanguageSelectionActivity language = Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
        // Labels in native script with their codes; each must exist before one is chosen.
        for (String name : new String[]{"English (en)", "Português (Brasil) (pt-BR)", "日本語 (ja)", "한국어 (ko)"}) {
            assertNotNull(name, find(language.getWindow().getDecorView(), name));
        }
        tap(language, "Tiếng Việt (vi)");
        tap(language, "Select Language");
        assertEquals("vi", prefs().getString("KEY_LANG", null));
        // The choice is both stored under KEY_LANG and applied to the default locale at once.
        assertEquals("vi", Locale.getDefault().getLanguage());
        assertEquals(PolicyActivity.class.getName(), next().getComponent().getClassName());
        NewIntroActivity intro = Robolectric.buildActivity(NewIntroActivity.class).setup().get();
        // An intro built afterwards shows its skip label in the chosen language.
        assertNotNull(find(intro.getWindow().getDecorView(), "Bỏ qua"));
    }

    @Test
    public void agreeGoesOnToTheIntro() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        tap(policy, "Agree");
        open(next(), NewIntroActivity.class);
        // Agree also records policy_screen_displayed.
        assertTrue(prefs().getBoolean("policy_screen_displayed", false));
    }

    @Test
    public void aPolicyLinkOpensTheWebviewWithItsUrl() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        TextView terms = find(policy.getWindow().getDecorView(),
                "By tapping Agree you accept our Privacy Policy and Terms of Service.");
        Spanned text = (Spanned) terms.getText();
        // Clicks the first clickable span in the sentence, which must open the policy page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Intent intent = next();
        assertEquals("com.facebook.adx.webview.Webview", intent.getComponent().getClassName());
        // The Webview screen receives the policy address in its url extra.
        assertEquals("https://www.example.com/privacy-policy", intent.getStringExtra("url"));
    }

    @Test
    public void skipOpensTheMainActivity() {
        NewIntroActivity intro = Robolectric.buildActivity(NewIntroActivity.class).setup().get();
        tap(intro, "Skip");
        assertEquals(HOME, next().getComponent().getClassName());
        // Skip both opens home and marks the intro as seen.
        assertTrue(prefs().getBoolean("intro_screen_displayed", false));
    }
}
