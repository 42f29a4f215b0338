package brayden.best.libfacestickercamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import brayden.best.libfacestickercamera.R;

import java.io.File;

/**
 * The camera screen. The camera is the device's: a photo or a video is asked of it with a capture
 * intent into a file of the app's, then opens in the preview screen. The last one taken can also
 * be shared from here.
 */
public abstract class CameraActivity extends Activity {

    private static final int MODE_PHOTO = 1;
    private static final int MODE_VIDEO = 2;
    private static final int REQUEST_CAPTURE = 1;

    private int mode;
    private File pending;
    private Uri last;
    private boolean lastIsVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        ((TextView) findViewById(R.id.tv_title)).setText(getDefaultTitle());
        findViewById(R.id.btn_mode_photo).setOnClickListener(v -> setMode(MODE_PHOTO));
        findViewById(R.id.btn_mode_video).setOnClickListener(v -> setMode(MODE_VIDEO));
        findViewById(R.id.btn_capture).setOnClickListener(v -> capture());
        findViewById(R.id.btn_pick).setOnClickListener(v -> {
            logAction("gallery");
            openSelector();
        });
        findViewById(R.id.btn_home).setOnClickListener(v -> {
            logAction("home");
            goHome();
        });
        findViewById(R.id.btn_share).setOnClickListener(v -> shareLast());
        setMode(MODE_PHOTO);
    }

    public String getDefaultTitle() {
        return "Camera";
    }

    public void setMode(int mode) {
        this.mode = mode;
        findViewById(R.id.btn_mode_photo).setSelected(mode == MODE_PHOTO);
        findViewById(R.id.btn_mode_video).setSelected(mode == MODE_VIDEO);
        ((TextView) findViewById(R.id.btn_capture)).setText(mode == MODE_VIDEO ? "Record video" : "Take photo");
    }

    private void capture() {
        boolean video = mode == MODE_VIDEO;
        logAction(video ? "record_video" : "take_photo");
        File folder = new File(getCacheDir(), "camera");
        folder.mkdirs();
        pending = new File(folder, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pending);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * A camera that wrote elsewhere than asked returns its own uri. The app's own file goes on as a
     * file uri, read inside the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || pending == null) {
            return;
        }
        File file = pending;
        pending = null;
        Uri taken = file.length() > 0 ? Uri.fromFile(file) : data == null ? null : data.getData();
        if (resultCode != RESULT_OK || taken == null) {
            file.delete();
            return;
        }
        last = taken;
        lastIsVideo = file.getName().endsWith(".mp4");
        findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        startActivity(new Intent(this, lastIsVideo ? getVideoPreviewClass() : getPreviewClass()).setData(last));
    }

    private void shareLast() {
        logShare(lastIsVideo ? "video" : "photo");
        share(this, last, lastIsVideo, getShareClass(), getVideoShareClass());
    }

    /** A video goes to the video share screen as its data, a photo to the share screen under "keyShareBmp". */
    static void share(Activity activity, Uri item, boolean video, Class shareClass, Class videoShareClass) {
        if (video) {
            activity.startActivity(new Intent(activity, videoShareClass).setData(item));
        } else {
            activity.startActivity(new Intent(activity, shareClass).putExtra("keyShareBmp", item.toString()));
        }
    }

    /** Returns from a preview to the camera below it rather than starting another one. */
    static void backTo(Activity preview, Class camera) {
        preview.startActivity(new Intent(preview, camera)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        preview.finish();
    }

    public abstract Class getPreviewClass();

    public abstract Class getVideoPreviewClass();

    public abstract Class getShareClass();

    public abstract Class getVideoShareClass();

    protected abstract Class getHomeClass();

    public abstract void logAction(String action);

    public abstract void logShare(String shareTo);

    public abstract void openSelector();

    public abstract void goHome();
}
