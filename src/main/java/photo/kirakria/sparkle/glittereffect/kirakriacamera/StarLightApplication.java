/*
 * Sets up process-wide state when the app starts: preferences, an activity lifecycle hook,
 * WorkManager, memory-tier flags, the GPU native library and the typefaces given to the text view.
 * Results go into static fields so other code can read them without a reference to this instance.
 * attachBaseContext installs MultiDex before onCreate fills these fields, and onTerminate hands
 * this context to CleanupManager.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import androidx.multidex.MultiDex;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.miui.sdk.ads.BaseAppLifecycle;
import com.pixplicity.easyprefs.library.Prefs;

import lib.common.util.CleanupManager;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import org.aurona.instatextview.font.manager.FontManager;
import org.aurona.instatextview.textview.InstaTextView3;

public class StarLightApplication
        extends Application
        implements Configuration.Provider {
    /**
     * Assigned in onCreate, so it is null before that runs.
     */
    public static Context appContext = null;
    /**
     * Tiers come from the memory class in megabytes: 32 or less is low, 33 to 63 mid, 64 or more
     * high; a class of 48 sets only midMemory.
     */
    public static boolean lowMemory = false;
    public static boolean highMemory = false;
    public static boolean midMemory = false;
    /** Lets the editor show its interstitials without its own ad switch. */
    public static boolean forceShowAd = false;
    public static String pendingText;
    public static String shareText;
    public static String exportText;
    public static String saveText;
    public static String folderText;
    public static String fileText;
    public static String titleText;
    public static String messageText;
    public static String labelText;
    public static String hintText;
    public static boolean flagOne;
    public static boolean flagTwo;
    /**
     * Holds each font whose typeface could be built, in FontManager order, and is shared with
     * InstaTextView3.
     */
    static List<Typeface> typefaceList;
    public static boolean flagThree;
    public static boolean flagFour;
    int cachedMemoryClass;
    int deviceMemoryClass;

    public StarLightApplication() {
        this.cachedMemoryClass = 0;
        this.deviceMemoryClass = 0;
    }

    /**
     * Log.INFO, the same level initWork uses, so both setup paths log alike.
     */
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }
    static {
        // Gives reads that come before any assignment an empty string rather than null.
        pendingText = "";
        shareText = "";
        exportText = "";
        saveText = "";
        folderText = "";
        fileText = "";
        titleText = "";
        messageText = "";
        labelText = "";
        hintText = "";
    }

    private void initWork() {
        Configuration myConfig = new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
        // WorkManager.initialize throws if WorkManager was already set up; the exception is
        // printed and startup goes on.
        try {
            WorkManager.initialize(StarLightApplication.this, myConfig);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void onCreate() {
        super.onCreate();
        // Stores values in a private preferences file named after the package rather than in the
        // default shared preferences.
        new Prefs.Builder().setContext(this).setMode(MODE_PRIVATE).setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(false).build();
        registerActivityLifecycleCallbacks(new BaseAppLifecycle());
        initWork();
        appContext = getApplicationContext();
        ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        this.cachedMemoryClass = activityManager.getMemoryClass();
        lowMemory = activityManager.getMemoryClass() <= 32;
        activityManager.getMemoryInfo(new ActivityManager.MemoryInfo());
        this.deviceMemoryClass = activityManager.getMemoryClass();
        if (activityManager.getMemoryClass() > 32 &&
                activityManager.getMemoryClass() < 64) {
            midMemory = true;
        }
        highMemory = activityManager.getMemoryClass() >= 64;

        // Catches Throwable, so errors as well as exceptions from native setup leave the rest of
        // startup running.
        try {
            GPUImageNativeLibrary.initGpuNativeLibrary(this);
        } catch (Throwable throwable) {

        }
        typefaceList = new LinkedList<>();
        FontManager fontManager = new FontManager(getApplicationContext());
        int n = fontManager.getCount();
        for (int i = 0; i < n; i++) {
            Typeface typeface = fontManager.getFont(i).getTypeface(this);
            // Skipped fonts leave no gap, so list positions can differ from FontManager indices.
            if (typeface == null)
                continue;
            typefaceList.add(typeface);
        }
        InstaTextView3.setTfList(typefaceList);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load during startup.
        MultiDex.install(base);
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        CleanupManager.getInstance().release(this);
    }
}
