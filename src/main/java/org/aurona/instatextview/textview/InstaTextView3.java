package org.aurona.instatextview.textview;

import android.graphics.Typeface;

import java.util.List;

/**
 * The text tool; the application hands it the typefaces it offers.
 */
public class InstaTextView3 {
    private static List<Typeface> tfList;

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }
}
