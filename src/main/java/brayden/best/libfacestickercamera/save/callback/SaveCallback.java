package brayden.best.libfacestickercamera.save.callback;

import android.net.Uri;

/**
 * Told how saving a picture went.
 */
public interface SaveCallback {

    void onSaved(String path, Uri uri);

    void onSaveFailed(Exception e);

    /** Percent written. */
    void onProgress(int result);
}
