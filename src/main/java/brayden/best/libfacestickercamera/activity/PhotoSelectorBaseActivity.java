/*
 * Offers two paths: a gallery pick of any image or video, whose uri goes as intent data to the
 * subclass's picked-item screen, or a switch to the camera screen. Each path finishes this
 * activity after starting the next one.
 */
package brayden.best.libfacestickercamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import brayden.best.libfacestickercamera.R;

/**
 * Picks a photo or a video from the device's gallery and opens it in the picked-item screen.
 */
public abstract class PhotoSelectorBaseActivity extends Activity {

    private static final int REQUEST_PICK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);
        findViewById(R.id.btn_pick).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"}),
                REQUEST_PICK));
        findViewById(R.id.btn_camera).setOnClickListener(v -> {
            startActivity(new Intent(this, getCameraActivityClass()));
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a uri, leaves this screen open and starts nothing.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, getPicVideoActivityClass()).setData(data.getData()));
            finish();
        }
    }

    public abstract Class getPicVideoActivityClass();

    public abstract Class getCameraActivityClass();
}
