/*
 * Binds the camera screen to this app's preview, video preview, share and home screens, and
 * forwards camera actions and share targets to the click tracker, after logging the screen as
 * camera on creation. setMode records the mode before handing it to the base class. openSelector
 * leaves the camera for the photo selector, marks the intent with from_camera and finishes the
 * camera; goHome starts home without finishing.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import brayden.best.libfacestickercamera.activity.CameraActivity;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.analytics.ItemClickTracker;

public class StarLightCameraActivity extends CameraActivity {

    private int lastMode = 1;
    private ImageView overlayView;
    private int zoomLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ItemClickTracker.trackActivityItemClick(this,"camera");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getDefaultTitle() {
        return super.getDefaultTitle();
    }

    @Override
    public Class getPreviewClass() {
        return PreviewActivity.class;
    }

    @Override
    public Class getVideoPreviewClass() {
        return VideoPreviewActivity.class;
    }

    @Override
    public Class getShareClass() {
        return ShareActivity.class;
    }

    @Override
    public Class getVideoShareClass() {
        return VideoShareActivity.class;
    }

    @Override
    protected Class getHomeClass() {
        return HomeActivity.class;
    }

    @Override
    public void logAction(String action) {
        ItemClickTracker.trackCameraItemClick(this, action);
    }

    @Override
    public void logShare(String shareTo) {
        ItemClickTracker.trackShareItemClick(this, shareTo);
    }

    @Override
    public void setMode(int mode) {
        // Stored before delegating; it stays at its starting value of 1 until the first call.
        lastMode = mode;
        super.setMode(mode);
    }

    @Override
    public void openSelector() {
        Intent intent = new Intent(this, CameraPhotoSelectorActivity.class);
        intent.putExtra("from_camera", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void goHome() {
        // Unlike openSelector, this does not call finish, so the camera activity stays open after
        // home is started.
        startActivity(new Intent(this, getHomeClass()));
    }
}
