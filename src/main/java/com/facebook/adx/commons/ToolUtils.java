package com.facebook.adx.commons;

public class ToolUtils {

    /**
     * The library hides its hosts in encoded strings. No decoder is written here: the argument
     * comes back as it is, so an address built from it stays unresolved.
     */
    public static String decode(String encoded) {
        return encoded;
    }
}
