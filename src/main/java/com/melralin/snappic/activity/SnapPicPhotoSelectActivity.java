/*
 * Opens the system picker for images, forwards the chosen uri as intent data to the subclass's
 * editor screen and finishes; Home returns to the subclass's home screen.
 */
package com.melralin.snappic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melralin.snappic.R;

/**
 * Picks a photo from the device's gallery and opens it in the editor.
 */
public abstract class SnapPicPhotoSelectActivity extends Activity {

    private static final int REQUEST_PICK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_pic_select);
        findViewById(R.id.btn_pick).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK));
        findViewById(R.id.btn_home).setOnClickListener(v -> {
            // CLEAR_TOP removes the activities above an existing home instance in the task instead
            // of stacking a new one on top.
            startActivity(new Intent(this, getHomeClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a uri, keeps this screen open.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, getSingleClass()).setData(data.getData()));
            finish();
        }
    }

    public abstract Class getSingleClass();

    public abstract Class getHomeClass();
}
