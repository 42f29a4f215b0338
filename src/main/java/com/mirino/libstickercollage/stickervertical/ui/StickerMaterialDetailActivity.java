/*
 * Shows one sticker group with its banner, name and a grid of thumbnails, plus one hint button
 * that either downloads the group or applies it. The group comes from the intent, either
 * serialized under "sticker" or looked up by "sticker_id" through StickerManager. bindSticker
 * fills the views, creates the downloader and attaches the click listener, so onClick can run only
 * once a group is bound. Applying saves the group name in preferences and returns to the caller,
 * with the group attached when "for_result" was set. Downloading reports progress on the same
 * button until it completes or fails.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirino.libstickercollage.R;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDownloader;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerManager;
import com.mirino.libstickercollage.stickervertical.sticker.StickerRecorder;

import org.aurona.lib.util.ScreenInfoUtil;

public class StickerMaterialDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private StickerGroup stickerGroup;

    private String stickerId;

    private TextView hintView;

    private ProgressBar progressBar;

    private StickerDownloader stickerDownloader;

    /**
     * Read from the "for_result" extra; it decides between returning the group with code 1640 and
     * a plain RESULT_OK.
     */
    private boolean forResult = false;

    private boolean downloaded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker_material_detail);
        ViewGroup parent = findViewById(R.id.ly_root);
        forResult = getIntent().getBooleanExtra("for_result", false);

        stickerGroup = (StickerGroup) getIntent().getSerializableExtra("sticker");
        stickerId = getIntent().getStringExtra("sticker_id");
        if (stickerGroup != null) {
            bindSticker();
        }
        // When both extras are present, the group found by id replaces the serialized one and the
        // views are bound a second time. If the manager has no group for the id, the serialized
        // group stays. If neither source yields a group, nothing is bound and the hint button has
        // no listener.
        if (!TextUtils.isEmpty(stickerId)) {
            StickerGroup sticker = StickerManager.getInstance().getStickerGroup(stickerId);
            if (sticker != null) {
                stickerGroup = sticker;
                bindSticker();
            }
        }

        findViewById(R.id.material_detail_img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerMaterialDetailActivity.this.finish();
            }
        });
    }

    private void bindSticker() {
        final ImageView bigPicView = findViewById(R.id.iv_big_pic);
        // The banner height is two thirds of the screen width; a 1080px-wide screen gives 720px.
        final int bigHeight = (int) (ScreenInfoUtil.screenWidth(this) * 0.6666667f);
        String bannerUrl = stickerGroup.getBanner();
        ((TextView) findViewById(R.id.tv_sticker_g_name)).setText(stickerGroup.getName());
        GridView stickerGridView = findViewById(R.id.gd_sticker);

        // The width and height are applied only when the image arrives, so until then the banner
        // view keeps the size from its layout.
        Glide.with(this)
                .load(bannerUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        bigPicView.getLayoutParams().width = ScreenInfoUtil.screenWidth(StickerMaterialDetailActivity.this);
                        bigPicView.getLayoutParams().height = bigHeight;
                        bigPicView.setImageDrawable(drawable);
                    }
                });

        // thumbs serves as a URL prefix that the adapter completes for each cell.
        stickerGridView.setAdapter(new StickerGridAdapter(stickerGroup.getSticker_number(),
                stickerGroup.getThumbs()));

        hintView = findViewById(R.id.tv_hint);
        hintView.setOnClickListener(this);

        progressBar = findViewById(R.id.material_progress);
        stickerDownloader = new StickerDownloader(this);
        // The progress bar stays hidden until a download starts in onClick.
        progressBar.setVisibility(View.GONE);

        hintView.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        hintView.setClickable(true);
        // The label depends on whether the downloader already has this group: the apply text if it
        // does, otherwise the free text. The background colour is the same in both cases.
        if (stickerDownloader.isDownloaded(stickerGroup)) {
            hintView.setText(getString(R.string.material_apply));
            hintView.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        } else {
            hintView.setText(getString(R.string.material_free));
            hintView.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        }
    }

    /**
     * Supplies count cells, each loading one thumbnail from a URL built from the prefix. getItem
     * and getItemId carry no data, so the grid serves for display only.
     */
    class StickerGridAdapter extends BaseAdapter {

        private int count;

        private String pathPrefix;

        public StickerGridAdapter(int count, String pathPrefix) {
            this.count = count;
            this.pathPrefix = pathPrefix;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder gridItemHolder;
            // Recycled cells reuse the holder stored in their tag, so the image view lookup runs
            // once per inflated cell.
            if (convertView != null) {
                gridItemHolder = (GridItemHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_sticker_grid_item, parent, false);
                // Cells are square, each a quarter of the screen width; that is 270px on a
                // 1080px-wide screen.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenInfoUtil.screenWidth(StickerMaterialDetailActivity.this) / 4, ScreenInfoUtil.screenWidth(StickerMaterialDetailActivity.this) / 4));
                gridItemHolder = new GridItemHolder();
                gridItemHolder.imageView = convertView.findViewById(R.id.sticker_grid_item_mii);
                convertView.setTag(gridItemHolder);
            }
            // Thumbnails are numbered from 1
            String url = pathPrefix + (position + 1) + ".png";
            // Position 0 loads the prefix followed by 1.png, and position 11 loads 12.png. Glide
            // replaces any earlier request on a recycled cell's image view, so a cell does not end
            // up showing its previous thumbnail.
            Glide.with(StickerMaterialDetailActivity.this)
                    .load(url)
                    .into(gridItemHolder.imageView);
            return convertView;
        }

        class GridItemHolder {
            MaterialItemImageView imageView;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hint) {
            if (stickerDownloader.isDownloaded(stickerGroup)) {
                // The group name is stored under "key_smd_apply" in the "sp_smd" preferences
                // before either result path runs.
                org.aurona.lib.util.PreferencesUtil.save(this, "sp_smd", "key_smd_apply", stickerGroup.getName());
                if (forResult) {
                    Intent data = new Intent();
                    data.putExtra("for_result", stickerGroup);
                    // Callers that asked for a result receive code 1640 with the group under the
                    // "for_result" extra; all other callers get RESULT_OK with no data.
                    setResult(1640, data);
                    finish();
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                // Returning here keeps an already downloaded group from being fetched again.
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // The button is disabled during the download so a second tap cannot start another one.
            hintView.setClickable(false);
            hintView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            hintView.setText(getString(R.string.material_download));
            stickerDownloader.download(this, stickerGroup, new StickerDownloader.DownloadListener() {
                @Override
                public void onProgress(int current, int max) {
                    // The share is computed in float and then truncated, so 3 of 12 gives 25 and 2
                    // of 3 gives 66.
                    int progress = (int) ((float) current / max * 100);
                    progressBar.setProgress(progress);
                    hintView.setText(progress + "%");
                }

                @Override
                public void onComplete() {
                    downloaded = true;
                    progressBar.setVisibility(View.GONE);
                    hintView.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                    hintView.setText(getString(R.string.material_apply));
                    hintView.setClickable(true);
                    // After the button shows the apply label and accepts taps again, the group
                    // name is recorded with StickerRecorder.
                    StickerRecorder.getInstance().recordApplied(StickerMaterialDetailActivity.this, stickerGroup.getName());
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                    hintView.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                    hintView.setText(getString(R.string.data_error));
                    Toast.makeText(StickerMaterialDetailActivity.this, "download error", Toast.LENGTH_SHORT).show();
                    hintView.setClickable(true);
                }
            });
        }
    }

    /**
     * onResume and onPause only pass through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
