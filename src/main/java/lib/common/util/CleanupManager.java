package lib.common.util;

import android.content.Context;

import java.io.File;

/**
 * Frees what the app leaves behind when it ends: the temporary files in its cache folder.
 */
public class CleanupManager {
    private static CleanupManager instance;

    public static synchronized CleanupManager getInstance() {
        if (instance == null) {
            instance = new CleanupManager();
        }
        return instance;
    }

    public void release(Context context) {
        delete(context.getCacheDir(), false);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
