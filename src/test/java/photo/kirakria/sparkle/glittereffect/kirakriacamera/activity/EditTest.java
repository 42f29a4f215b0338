/*
 * Tests the single-photo editor. The editor is opened on a gallery picture, either all black or
 * black with a white 4x4 spot. The tests check which pixels the sparkle changes, where saving
 * writes the PNG, that a failed save opens nothing, and that back returns home. The full path runs
 * from the pick request in SinglePhotoSelectActivity to SingleActivity and on to ShareActivity.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * `bright` selects the picture with the white spot at x and y 10 to 13. A false value gives a
     * plain black image of the same size.
     */
    private SingleActivity editor(boolean bright) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class)
                .setData(Pictures.gallery(bright ? "bright.png" : "black.png", bright));
        return Robolectric.buildActivity(SingleActivity.class, open).setup().get();
    }

    @Test
    public void pickedPhotoIsEditedSavedAndShared() throws Exception {
        SinglePhotoSelectActivity select = Robolectric.buildActivity(SinglePhotoSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_pick).performClick();
        IntentForResult request = Pictures.asked(select);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        shadowOf(select).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Pictures.gallery("picked.png", true)));
        Intent toEditor = shadowOf(select).getNextStartedActivity();
        assertEquals(SingleActivity.class.getName(), toEditor.getComponent().getClassName());

        SingleActivity editor = Robolectric.buildActivity(SingleActivity.class, toEditor).setup().get();
        // Sparkle is applied before saving, so the saved PNG is the edited bitmap.
        editor.findViewById(R.id.btn_sparkle).performClick();
        editor.findViewById(R.id.btn_save).performClick();
        Intent toShare = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        // The share intent carries both the saved file's path under "keyShareBmpPath" and its file
        // uri string under "keyShareBmp". Both must point to the same PNG in DCIM.
        File saved = new File(toShare.getStringExtra("keyShareBmpPath"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);
        assertEquals(Uri.fromFile(saved).toString(), toShare.getStringExtra("keyShareBmp"));
        // The loading overlay is hidden again once the save completes.
        assertEquals(View.GONE, editor.findViewById(R.id.ly_saveBtloadingview).getVisibility());
    }

    @Test
    public void sparkleMarksBrightSpotsOnly() throws Exception {
        SingleActivity bright = editor(true);
        Bitmap before = Pictures.shown(bright.findViewById(R.id.iv_photo));
        bright.findViewById(R.id.btn_sparkle).performClick();
        Bitmap after = Pictures.shown(bright.findViewById(R.id.iv_photo));
        // The spot covers rows 10 to 13, since `write` uses 10 + i / 4 for i from 0 to 15. Pixel
        // (10, 15) lies two rows below it and must change, while (40, 30), far from the spot, must
        // not. So the sparkle is drawn around bright spots, not over the whole picture.
        assertNotEquals(before.getPixel(10, 15), after.getPixel(10, 15));
        assertEquals(before.getPixel(40, 30), after.getPixel(40, 30));

        SingleActivity black = editor(false);
        before = Pictures.shown(black.findViewById(R.id.iv_photo));
        black.findViewById(R.id.btn_sparkle).performClick();
        after = Pictures.shown(black.findViewById(R.id.iv_photo));
        // With no bright pixel at all, sparkle leaves the bitmap identical.
        assertTrue(before.sameAs(after));
    }

    @Test
    public void failedSaveOpensNoShareScreen() throws Exception {
        SingleActivity editor = editor(true);
        Pictures.blockDcim();
        editor.findViewById(R.id.btn_save).performClick();
        // With DCIM under a plain file, saving fails. No share screen opens, and both loading
        // views are hidden again.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(View.GONE, editor.findViewById(R.id.ly_saveBtloadingview).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.saveBtLoadingview).getVisibility());
    }

    @Test
    public void backReturnsHome() throws Exception {
        SingleActivity editor = editor(true);
        // Back goes to HomeActivity and finishes the editor.
        editor.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
