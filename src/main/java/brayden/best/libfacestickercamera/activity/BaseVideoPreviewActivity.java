/*
 * Loops the recorded video in a VideoView and wires a single share button, while subclasses supply
 * the camera screen to return to and receive item-click events. Back returns to that camera screen
 * rather than to whatever lies below in the stack.
 */
package brayden.best.libfacestickercamera.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import brayden.best.libfacestickercamera.R;

import org.aurona.lib.bitmap.output.share.SystemShare;

/**
 * Plays the video just recorded (the intent's data) and shares it through the system share sheet.
 */
public abstract class BaseVideoPreviewActivity extends Activity {

    private Uri video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        video = getIntent().getData();
        VideoView player = findViewById(R.id.vv_video);
        player.setVideoURI(video);
        // Looping is set once the player is prepared, so the clip restarts at its end until the
        // screen closes.
        player.setOnPreparedListener(mp -> mp.setLooping(true));
        player.start();
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            onItemClick("share");
            // The subclass hears onItemClick before this call and onShareFinished right after it
            // returns.
            SystemShare.share(this, video, "video/*", null);
            onShareFinished();
        });
    }

    /** Runs once the share sheet is open. */
    public void onShareFinished() {
    }

    @Override
    public void onBackPressed() {
        // backTo brings the existing camera screen forward, clearing what sits above it, and
        // finishes this one.
        CameraActivity.backTo(this, getCameraActivityClass());
    }

    public abstract Class getCameraActivityClass();

    public abstract void onItemClick(String identify);
}
