package com.miui.lite;

import static com.miui.lite.Lite.await;
import static com.miui.lite.Lite.field;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GenerateImageActivityTest {

    private GenerateImageActivity screen;

    @Before
    public void setUp() throws Exception {
        Lite.setUp(null);
        screen = Robolectric.buildActivity(GenerateImageActivity.class).setup().get();
    }

    @Test
    public void promptThroughTheRewardAdShowsTheGeneratedPicture() throws Exception {
        ((EditText) field(screen, "promptInput")).setText("a red fox in the snow");
        ArrayList<View> ratio = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(ratio, "16:9", View.FIND_VIEWS_WITH_TEXT);
        ratio.get(0).performClick();
        ((View) field(screen, "generateButton")).performClick();

        View download = field(screen, "downloadButton");
        await(() -> download.getVisibility() == View.VISIBLE);
        Bitmap picture = ((BitmapDrawable) ((ImageView) field(screen, "resultImage")).getDrawable()).getBitmap();
        assertEquals(512, picture.getWidth());
        assertEquals(288, picture.getHeight());
    }

    @Test
    public void emptyPromptIsRefused() {
        ((View) field(screen, "generateButton")).performClick();
        assertEquals("Please enter a prompt", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) field(screen, "generateProgress")).getVisibility());
    }
}
