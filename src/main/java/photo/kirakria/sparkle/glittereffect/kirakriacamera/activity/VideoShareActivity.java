package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.app.Activity;
import android.os.Bundle;

import org.aurona.lib.bitmap.output.share.SystemShare;

/**
 * Shares the video in the intent's data through the system share sheet.
 */
public class VideoShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            SystemShare.share(this, getIntent().getData(), "video/*", null);
        }
        finish();
    }
}
