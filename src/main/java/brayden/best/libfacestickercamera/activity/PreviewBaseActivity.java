/*
 * Loads the photo from the intent's data into a bitmap, caches it with BitmapIO and shows it. Save
 * writes that bitmap to DCIM through BitmapSaver, Edit passes the uri to the subclass's
 * single-photo screen, and Share is left to the subclass, which can use openActivity. The screen
 * closes at once when the photo cannot be loaded, before any button is wired.
 */
package brayden.best.libfacestickercamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import brayden.best.libfacestickercamera.R;
import brayden.best.libfacestickercamera.save.BitmapSaver;
import brayden.best.libfacestickercamera.save.callback.SaveCallback;

import org.aurona.lib.bitmap.BitmapLoader;
import org.aurona.lib.bitmap.output.save.SaveDIR;
import org.aurona.lib.io.BitmapIO;

/**
 * Shows the photo just taken (the intent's data), to save, share or edit. It is also kept under
 * "camera_ori_img" for the share screen.
 */
public abstract class PreviewBaseActivity extends Activity {

    private Uri photo;
    private Bitmap bitmap;
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        photo = getIntent().getData();
        // A missing uri and a failed load both reach the finish below, so everything after it can
        // rely on bitmap being non-null.
        bitmap = photo == null ? null : BitmapLoader.loadBitmap(this, photo, 1600);
        if (bitmap == null) {
            finish();
            return;
        }
        BitmapIO.saveBitmap("camera_ori_img", bitmap);
        preview = findViewById(R.id.iv_photo);
        preview.setImageBitmap(bitmap);
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
        findViewById(R.id.btn_share).setOnClickListener(v -> goToShare());
        findViewById(R.id.btn_edit).setOnClickListener(v ->
                startActivity(new Intent(this, getSingleClass()).setData(photo)));
    }

    private void save() {
        // BitmapSaver works synchronously on this thread, so the callbacks below run before save
        // returns, on the main thread.
        BitmapSaver.saveBitmap(this, bitmap, SaveDIR.DCIM, Bitmap.CompressFormat.JPEG, new SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri) {
                // The subclass gets the path first, then the toast appears, then onSaveFinished
                // runs.
                onPathReady(path);
                Toast.makeText(PreviewBaseActivity.this, "Saved: " + path, Toast.LENGTH_SHORT).show();
                onSaveFinished();
            }

            @Override
            public void onSaveFailed(Exception e) {
                Toast.makeText(PreviewBaseActivity.this, "Save failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Progress is ignored; BitmapSaver only reports 100, just before onSaved.
            @Override
            public void onProgress(int result) {
            }
        });
    }

    /** Opens the class with the photo under "keyShareBmp", where the share screen reads it. */
    protected void openActivity(Class cls) {
        // The uri travels as a string extra, so the receiving screen has to parse it back.
        startActivity(new Intent(this, cls).putExtra("keyShareBmp", photo.toString()));
    }

    protected void resetPreview() {
        // Only the ImageView is cleared; the bitmap field stays set, so Save still writes the
        // loaded photo.
        preview.setImageBitmap(null);
    }

    @Override
    public void onBackPressed() {
        CameraActivity.backTo(this, getCameraClass());
    }

    public abstract Class getSingleClass();

    public abstract void onPathReady(String path);

    public abstract void onSaveFinished();

    public abstract void goToShare();

    public abstract Class getCameraClass();
}
