/*
 * Opens the material library screen and checks that it shows a maintenance message and a Close
 * button that finishes the activity. Both views are found by position (children 1 and 3 of the
 * content root's first child), so reordering that layout breaks the test.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialLibraryActivityTest {

    @Test
    public void opensAndCloses() {
        Activity activity = Robolectric.buildActivity(MaterialLibraryActivity.class).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Under Maintenance", ((TextView) screen.getChildAt(1)).getText().toString());
        Button close = (Button) screen.getChildAt(3);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
