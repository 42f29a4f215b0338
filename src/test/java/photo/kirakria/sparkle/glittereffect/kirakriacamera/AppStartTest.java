/*
 * Checks that the app's launch intent resolves to its splash class and that building that activity
 * from the intent runs inside the app's own Application. It also checks that the Application has
 * set its static context and that the window ends up shown.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherScreenIsCreatedThroughTheApplicationAndShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StarLightApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class name is read from the package manager's launch intent, so this
        // assertion ties the test to the manifest's launcher entry.
        assertEquals("com.miui.activity.MySplashScreen", launch.getComponent().getClassName());

        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        assertSame(app, splash.getApplication());
        // `StarLightApplication.appContext` must be the same object as the running Application,
        // which holds only after the Application's startup code has run.
        assertSame(app, StarLightApplication.appContext);
        assertTrue(splash.getWindow().getDecorView().isShown());
    }
}
