/*
 * Static helpers for bitmap downsampling, class lookup by name, resource lookup by name, setting
 * the wallpaper, launching an activity or browser, reading an asset file and converting dp to
 * pixels. The one-argument resource helpers use the activity held by the lifecycle tracker as
 * their context, so one must be current. The string and drawable lookups search the context's own
 * package first and then the package named in the application config. The layout, id and raw
 * lookups search only the context's package. Several helpers report failure by returning null,
 * false or 0, by logging, or with a toast instead of throwing.
 */
package com.miui.sdk.ads;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.miui.sdk.ads.config.ApplicationConfig;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    /**
     * Expects options filled by a bounds-only decode; it compares the image size with the screen
     * size in pixels and returns a power of two, or 1 when the image already fits.
     */
    public static int calculateInSampleSize(Context context, BitmapFactory.Options options) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int screenHeight = displayMetrics.heightPixels;
        final int screenWidth = displayMetrics.widthPixels;

        if (height > screenHeight || width > screenWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= screenHeight
                    && (halfWidth / inSampleSize) >= screenWidth) {
                // Example: an image 8000 wide and 6000 high on a 1080x1920 screen has halves 4000
                // and 3000. Size 1 passes both tests and becomes 2. Then 1500 is under 1920, so 2
                // is returned and the image decodes to 4000x3000, still at least the screen size.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Class.forName also initializes the class, so its static initializers run; only a missing
     * class maps to false.
     */
    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static Class<?> mainClass() {
        try {
            // Any failure, including a null or unknown name, is logged and turned into null, so
            // callers must check the result.
            return Class.forName(ApplicationConfig.getMainActivityName());
        } catch (Exception e) {
            Logger.e("got exception when get main_activity class, name=" + ApplicationConfig.getMainActivityName() + ", e=" + e.getMessage());
            return null;
        }
    }

    public static Class<?> stringToClass(String className) {
        try {
            return Class.forName(className);
        } catch (Exception e) {
            return null;
        }

    }

    public static Bitmap resizeImage(Context ctx, Uri resUri, int newWidth, int newHeight)
            throws IOException {

        // The stream is opened twice, once for bounds and once for pixels, because the first
        // decode consumes it.
        final InputStream[] imageStream = {ctx.getContentResolver().openInputStream(resUri)};
        // Decode image size only
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream[0], null, options);
        imageStream[0].close();

        // Figure out which way needs to be reduced less
        int scaleFactor = Math.min(options.outWidth / newWidth, options.outHeight / newHeight);

        // Set bitmap options to scale the image decode target
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        // scaleFactor uses integer division, so newWidth and newHeight must be nonzero. For a
        // 4000x3000 source and a 1000x1000 target it is min(4, 3) = 3, so the image is reduced no
        // more than the less oversized side allows.
        scaledOptions.inSampleSize = scaleFactor;

        // Decode the bitmap with inSampleSize set
        imageStream[0] = ctx.getContentResolver().openInputStream(resUri);
        Bitmap output = BitmapFactory.decodeStream(imageStream[0], null, scaledOptions);
        imageStream[0].close();

        return output;
    }

    public static String getString(String name) {
        Context context = BaseAppLifecycle.globalActivity;
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        Logger.d("getString(" + name + ") + packageName: " + context.getPackageName() + " -> resourceId = " + id);
        // getIdentifier returns 0 for an unknown name, so a miss in the app's package falls back
        // to the configured package.
        if (id == 0 || id == -1) {
            id = context.getResources().getIdentifier(name, "string", ApplicationConfig.getPackageNameFromConfig());
            Logger.d("getString(" + name + ") + configPackageName: " + ApplicationConfig.getPackageNameFromConfig() + " -> id: " + id);
        }

        // If both lookups miss, id stays 0 and getString throws instead of returning a value.
        return context.getString(id);
    }

    public static Drawable getDrawable(String name) {
        return getDrawable(name, BaseAppLifecycle.globalActivity);
    }

    public static Drawable getDrawable(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        Logger.d("getDrawable(" + name + ") + packageName: " + context.getPackageName() + " -> resourceId = " + id);
        if (id == 0 || id == -1) {
            id = context.getResources().getIdentifier(name, "drawable", ApplicationConfig.getPackageNameFromConfig());
            Logger.d("getDrawable(" + name + ") + configPackageName: " + ApplicationConfig.getPackageNameFromConfig() + " -> id: " + id);
        }
        return context.getResources().getDrawable(id);
    }

    public static int getDrawableId(String name) {
        return getDrawableId(name, BaseAppLifecycle.globalActivity);
    }

    public static int getDrawableId(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0 || id == -1) {
            id = context.getResources().getIdentifier(name, "drawable", ApplicationConfig.getPackageNameFromConfig());
        }
        // 0 here means the name exists in neither package.
        return id;
    }

    public static int getLayout(String layout_name) {
        return getLayout(layout_name, BaseAppLifecycle.globalActivity);
    }

    public static int getLayout(String id, Context context) {
        // There is no fallback package here: a name missing from the context's package returns 0.
        return context.getResources().getIdentifier(id, "layout", context.getPackageName());
    }

    public static int getResId(String id) {
        return getResId(id, BaseAppLifecycle.globalActivity);
    }

    public static int getResId(String id, Context context) {
        return context.getResources().getIdentifier(id, "id", context.getPackageName());
    }

    public static int getRawId(String id) {
        return getRawId(id, BaseAppLifecycle.globalActivity);
    }

    public static int getRawId(String id, Context context) {
        return context.getResources().getIdentifier(id, "raw", context.getPackageName());
    }

    /**
     * Decodes the file at full size and reports success or an IOException with a short toast.
     */
    public static void setAsWallpaper(Context context, String wallpaperPath) {
        // Set the saved image as the device's wallpaper
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap bitmap = BitmapFactory.decodeFile(wallpaperPath);
        try {
            wallpaperManager.setBitmap(bitmap);
            Toast.makeText(context, "Wallpaper set successfully!", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "Failed to set wallpaper: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openNewActivity(Context context, String activityClass, String key, String value) {
        try {
            // The class is resolved by name at run time, so a misspelled name shows up only as the
            // toast below, not as a compile error.
            Class<?> targetActivity = Class.forName(activityClass);
            Intent intent = new Intent(context, targetActivity);
            intent.putExtra(key, value);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "Activity not found", Toast.LENGTH_SHORT).show();
        }
    }

    public static String loadJsonFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // The buffer is sized from available(), and readFully fills exactly that many bytes,
            // which are then decoded as UTF-8; any failure, including a missing asset, prints the
            // error and returns null.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    public static void openBrowserUrl(Context context, String url) {
        try {
            // If no installed app can handle the URL the error is only printed, so the call fails
            // without telling the user.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 is 44 px, and 10 dp at 1.5 is 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
