/*
 * Supplies the shared preview screen with this app's targets: SingleActivity for single-photo
 * editing, StarLightCameraActivity for the camera and ShareActivity for sharing. It publishes
 * itself in a static field so that ShareActivity's return-home path can finish it. When saving
 * completes, it resets the preview and then closes.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.os.Bundle;

import brayden.best.libfacestickercamera.activity.PreviewBaseActivity;

/**
 * preview界面
 */
public class PreviewActivity extends PreviewBaseActivity {
    public static PreviewActivity instance;

    private boolean ready = true;
    private boolean saved = false;
    private boolean locked = false;

    @Override
    public Class getSingleClass() {
        return SingleActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onPathReady(String path) {

    }

    @Override
    public void onSaveFinished() {
        resetPreview();
        finish();
    }

    @Override
    public void goToShare() {
        openActivity(ShareActivity.class);
    }

    @Override
    public Class getCameraClass() {
        return StarLightCameraActivity.class;
    }
}
