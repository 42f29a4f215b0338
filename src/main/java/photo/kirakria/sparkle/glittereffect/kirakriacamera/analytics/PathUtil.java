package photo.kirakria.sparkle.glittereffect.kirakriacamera.analytics;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file behind a uri.
 */
public class PathUtil {

    /** The path of a file uri, or the file a media uri names; null when the uri names none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] column = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column[0]) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column[0]));
            }
        } catch (RuntimeException e) {
            // no provider for the uri
        }
        return null;
    }
}
