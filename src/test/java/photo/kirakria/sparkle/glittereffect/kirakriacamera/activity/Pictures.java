package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Pictures the tests hand to the app as a camera or a gallery would. */
class Pictures {

    /** A 48x36 PNG, black, with a white 4x4 spot at (10, 10) when bright. */
    static File write(File file, boolean bright) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int i = 0; bright && i < 16; i++) {
            bitmap.setPixel(10 + i % 4, 10 + i / 4, Color.WHITE);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Uri gallery(String name, boolean bright) throws IOException {
        return Uri.fromFile(write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/" + name), bright));
    }

    /** The app's file behind a uri of its FileProvider's "cache" or "share" folder. */
    static File fileOf(Uri uri) {
        String[] parts = uri.getPath().split("/", 3);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        return new File("share".equals(parts[1]) ? new File(cache, "share") : cache, parts[2]);
    }

    /** The activity's request for a result, taken off its started activities too. */
    static IntentForResult asked(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** FileProvider keeps the folders of the first test's sandbox for good; each test has its own. */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Saving to DCIM fails while the shared folders lie under a plain file. */
    static void blockDcim() throws IOException {
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain");
        plain.createNewFile();
        ShadowEnvironment.setExternalStoragePublicDirectory(plain.toPath());
    }
}
