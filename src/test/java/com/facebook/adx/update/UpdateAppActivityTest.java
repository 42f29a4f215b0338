/*
 * Runs the update prompt under Robolectric, with config values written straight into the app's
 * package-named SharedPreferences. One test checks whether a configured version makes the splash
 * launch the prompt. The others drive the prompt's buttons by their visible text and check three
 * things: the store link, closing, and that a forced update ignores back and kills the process.
 * RxJava new-thread work is made synchronous, so no test has to wait for it.
 */
package com.facebook.adx.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miui.activity.MySplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {

    @Before
    public void setUp() {
        // Work scheduled on a new thread runs on the calling thread instead. This lets
        // launchIfMatchCondition finish before the looper is idled and the started activity is
        // read.
        RxJavaHooks.setOnNewThreadScheduler(s -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        // Restores RxJava's default schedulers so the hook does not carry over into other test
        // classes in the same JVM.
        RxJavaHooks.reset();
    }

    /** Writes a config value as the remote-config fetch does: numbers as int, flags as boolean. */
    private static void remoteConfig(String key, Object value) {
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor edit = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit();
        // SharedPreferences throws ClassCastException when a key is read as a different type than
        // it was written, so integers and flags each use their own putter. Any value that is not
        // an Integer is cast to Boolean.
        if (value instanceof Integer) edit.putInt(key, (Integer) value);
        else edit.putBoolean(key, (Boolean) value);
        // commit writes synchronously, so the activity built next already sees the value.
        edit.commit();
    }

    private static Intent check(int configuredVersion) {
        remoteConfig("version", configuredVersion);
        // The activity is built but never created, so the splash's own startup does not run; it
        // only serves as the context that launches the prompt.
        Activity launcher = Robolectric.buildActivity(MySplashScreen.class).get();
        UpdateAppActivity.launchIfMatchCondition(launcher);
        // Runs posted main-thread work so any start the check scheduled has happened before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void newerConfiguredVersionOpensThePromptAndOlderDoesNot() {
        // With 2 configured, the prompt is started. With 0, nothing starts, so
        // getNextStartedActivity returns null.
        assertEquals(UpdateAppActivity.class.getName(), check(2).getComponent().getClassName());
        assertNull(check(0));
    }

    @Test
    public void promptUpdateOpensTheStoreAndNoThanksCloses() {
        Activity prompt = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        button(prompt, "UPDATE").performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + prompt.getPackageName(),
                shadowOf(prompt).getNextStartedActivity().getDataString());
        button(prompt, "NO, THANKS").performClick();
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeLeftAndFinishEndsTheApp() {
        remoteConfig("force_update", true);
        Activity prompt = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        prompt.onBackPressed();
        assertFalse(prompt.isFinishing());
        button(prompt, "FINISH").performClick();
        // ShadowProcess records killProcess instead of ending the test JVM, which is what lets the
        // kill be asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static Button button(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static Button find(View view, String text) {
        // contentEquals compares the CharSequence, so a styled label still matches. The search is
        // depth-first and the first match wins.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
