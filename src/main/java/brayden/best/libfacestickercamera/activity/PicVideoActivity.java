/*
 * Decides from the uri's MIME type whether the picked item is a video or a photo, shows only the
 * matching view, logs the pick, and routes the share button to CameraActivity.share with that same
 * flag. Back starts the camera screen anew and finishes this one, with no flags to reuse an
 * existing camera activity.
 */
package brayden.best.libfacestickercamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import brayden.best.libfacestickercamera.R;

import java.net.URLConnection;

import org.aurona.lib.bitmap.BitmapLoader;

/**
 * Shows a photo or plays a video picked from the gallery (the intent's data), to share it.
 */
public abstract class PicVideoActivity extends Activity {

    private Uri item;
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_video);
        ((TextView) findViewById(R.id.tv_title)).setText(getDefaultTitle());
        item = getIntent().getData();
        // Content uris usually carry a type from their provider; when the resolver has none, the
        // type is guessed from the extension of the uri's path.
        String type = getContentResolver().getType(item);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(item.getPath());
        }
        // Any type not starting with video/, including a null one, takes the photo branch, so an
        // unknown file is handed to the bitmap loader.
        video = type != null && type.startsWith("video/");
        if (video) {
            VideoView player = findViewById(R.id.vv_video);
            player.setVisibility(View.VISIBLE);
            player.setVideoURI(item);
            player.start();
        } else {
            ImageView photo = findViewById(R.id.iv_photo);
            photo.setVisibility(View.VISIBLE);
            photo.setImageBitmap(BitmapLoader.loadBitmap(this, item, 1600));
        }
        logPicked(video ? "video" : "photo");
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            logShared(video ? "video" : "photo");
            // The same video flag decides the target: the video share screen with the uri as data,
            // or the photo share screen with it under keyShareBmp.
            CameraActivity.share(this, item, video, getShareClass(), getVideoShareClass());
        });
    }

    public String getDefaultTitle() {
        return "Picked";
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, getCameraClass()));
        finish();
    }

    public abstract Class getShareClass();

    public abstract Class getVideoShareClass();

    public abstract Class getCameraClass();

    public abstract void logPicked(String panelName);

    public abstract void logShared(String shareTo);
}
