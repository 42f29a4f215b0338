/*
 * Lets the user pick photos through the base selector. It supplies the picture/video activity and
 * the camera activity that the base class opens, and turns the back key into a jump to the camera
 * screen.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import brayden.best.libfacestickercamera.activity.PhotoSelectorBaseActivity;

public class CameraPhotoSelectorActivity extends PhotoSelectorBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Class getPicVideoActivityClass() {
        return StarLighPicVideoActivity.class;
    }

    @Override
    public Class getCameraActivityClass() {
        return StarLightCameraActivity.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the camera activity and finishes this one. Returning true keeps the default
        // back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(CameraPhotoSelectorActivity.this, getCameraActivityClass()));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    // Makes the camera ad container visible.
    public void show(FrameLayout cameraAdContainer) {
        cameraAdContainer.setVisibility(View.VISIBLE);
    }
}
