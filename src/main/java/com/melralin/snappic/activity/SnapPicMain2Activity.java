package com.melralin.snappic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.melralin.snappic.R;

import org.aurona.lib.bitmap.BitmapLoader;

/**
 * The editor: shows the picked photo (the intent's data), lays the sparkle ("kira kira") on it,
 * and hands the result to onBitmapProcessed on Save.
 */
public abstract class SnapPicMain2Activity extends Activity {

    /** Brightness (0 to 255) from which a spot gets a sparkle. */
    private static final int BRIGHT = 200;

    private Bitmap original;
    private Bitmap current;
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_pic_main2);
        Uri uri = getIntent().getData();
        original = uri == null ? null : BitmapLoader.loadBitmap(this, uri, 1600);
        if (original == null) {
            Toast.makeText(this, "Cannot open this photo", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        current = original;
        photo = findViewById(R.id.iv_photo);
        photo.setImageBitmap(current);
        findViewById(R.id.btn_sparkle).setOnClickListener(v -> {
            current = current == original ? sparkle(original) : original;
            photo.setImageBitmap(current);
        });
        findViewById(R.id.btn_save).setOnClickListener(v -> onBitmapProcessed(current));
        findViewById(R.id.btn_pick).setOnClickListener(v -> {
            startActivity(new Intent(this, getSelectClass()));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Splits the photo into cells about a twelfth of its shorter side; the brightest pixel of a
     * cell, when at least BRIGHT, gets a four-pointed star a cell long each way, whose arms whiten
     * the pixels they cross, fading to their tips. A photo without bright spots comes back unchanged.
     */
    private static Bitmap sparkle(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = in.clone();
        int cell = Math.max(6, Math.min(w, h) / 12);
        for (int top = 0; top < h; top += cell) {
            for (int left = 0; left < w; left += cell) {
                int spot = -1;
                int brightest = BRIGHT - 1;
                for (int y = top; y < Math.min(top + cell, h); y++) {
                    for (int x = left; x < Math.min(left + cell, w); x++) {
                        int c = in[y * w + x];
                        int lum = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                        if (lum > brightest) {
                            brightest = lum;
                            spot = y * w + x;
                        }
                    }
                }
                if (spot >= 0) {
                    star(out, w, h, spot % w, spot / w, cell);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Arms across and up, as thick as a sixteenth of their length; half-length thin ones on the diagonals. */
    private static void star(int[] px, int w, int h, int cx, int cy, int arm) {
        int half = arm / 32;
        for (int d = -arm; d <= arm; d++) {
            float strength = 1f - Math.abs(d) / (arm + 1f);
            for (int t = -half; t <= half; t++) {
                whiten(px, w, h, cx + d, cy + t, strength);
                whiten(px, w, h, cx + t, cy + d, strength);
            }
            if (Math.abs(d) <= arm / 2) {
                whiten(px, w, h, cx + d, cy + d, strength / 2);
                whiten(px, w, h, cx + d, cy - d, strength / 2);
            }
        }
    }

    private static void whiten(int[] px, int w, int h, int x, int y, float strength) {
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int c = px[y * w + x];
        px[y * w + x] = Color.argb(Color.alpha(c),
                Color.red(c) + Math.round((255 - Color.red(c)) * strength),
                Color.green(c) + Math.round((255 - Color.green(c)) * strength),
                Color.blue(c) + Math.round((255 - Color.blue(c)) * strength));
    }

    public abstract void onBitmapProcessed(Bitmap bitmap);

    public abstract void goBack();

    public abstract Class getSelectClass();
}
