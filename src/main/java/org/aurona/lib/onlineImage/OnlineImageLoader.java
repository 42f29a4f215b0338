package org.aurona.lib.onlineImage;

/**
 * Holds the callback type that image loaders take; no caller in the app invokes it.
 */
public class OnlineImageLoader {

    public interface ImageCallback {
    }
}
