package org.aurona.lib.bitmap.output.save;

import android.os.Environment;

/**
 * Shared folders a picture can be saved to.
 */
public enum SaveDIR {
    DCIM(Environment.DIRECTORY_DCIM);

    /** The folder's name under the shared storage. */
    public final String folder;

    SaveDIR(String folder) {
        this.folder = folder;
    }
}
