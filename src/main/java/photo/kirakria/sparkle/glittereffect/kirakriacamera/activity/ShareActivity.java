/*
 * Shows a saved picture and lets the user share it to Instagram, Facebook or the system share
 * sheet, go back, or return home. onCreate loads the bitmap from the intent's URI, or from a
 * cached image when no URI was sent, and falls back to decoding the URI's file path; if all of
 * these fail it shows a toast and finishes. Views are bound only when a bitmap exists. Tapping the
 * thumbnail scales an enlarged copy up to a size that fits the screen, about a pivot computed once
 * and cached in center and scale; tapping the mask or pressing back scales it down again. On the
 * first resume, a counter kept in preferences decides whether a rate dialog appears.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

import org.aurona.lib.bitmap.BitmapLoader;
import org.aurona.lib.bitmap.output.share.FacebookShare;
import org.aurona.lib.bitmap.output.share.InstagramShare;
import org.aurona.lib.bitmap.output.share.SystemShare;
import org.aurona.lib.io.BitmapIO;
import org.aurona.lib.util.PreferencesUtil;
import org.aurona.lib.util.ScreenInfo;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.analytics.ItemClickTracker;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.analytics.PathUtil;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.rate.RateDialogLauncher;

public class ShareActivity extends AppCompatActivity implements OnClickListener {

	private String sharePath;
	private Bitmap previewBitmap;
	private ImageView bigPreview;
	private View maskView;
	/**
	 * Pivot for the scale animations, in the big preview's own coordinates; it stays null until
	 * computeTransform first runs, and both showBigPreview and hideBigPreview test it to decide
	 * whether to compute it.
	 */
	private float[] center;
	/**
	 * Factor that makes the big preview fit the screen; it is set together with center.
	 */
	private float scale;
	private ViewGroup container;
	private boolean animating = false;

	/**
	 * Lets checkShareReward act only on the first onResume of this instance, so coming back from a
	 * share app does not change the counter again.
	 */
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		ItemClickTracker.trackActivityItemClick(this,"pic_share");

		Intent intent = getIntent();
		// Without an intent previewBitmap stays null, so the check below shows the error toast and
		// finishes.
		if (intent != null) {
			// 处理获取分享图像
			String uri = intent.getStringExtra("keyShareBmp");
			sharePath = intent.getStringExtra("keyShareBmpPath");
			if (uri != null) {
				// The width of the saved picture is the size limit for the loader, 960 when none
				// was sent.
				final int imageMaxSize = intent.getIntExtra("shareBmpWidth", 960);
				previewBitmap = BitmapLoader.loadBitmap(this, Uri.parse(uri),imageMaxSize);
			} else {
				// 没有uri时从缓存读取
				previewBitmap = BitmapIO.loadBitmap("camera_ori_img");
			}

			// 以防万一，如果还取不到，直接通过uri对应的路径取
			if ((previewBitmap == null || previewBitmap.isRecycled()) && uri != null) {
				previewBitmap = BitmapFactory.decodeFile(PathUtil.getPath(
						this, Uri.parse(uri)));
			}
		}

		// 如果还是解码异常，直接提示用户并且退出
		if (previewBitmap == null || previewBitmap.isRecycled()) {
			// Calling finish() from onCreate goes straight to onDestroy without onResume, so
			// bindViews and checkShareReward never run for a picture that failed to load.
			Toast.makeText(this, R.string.tips_share_error, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			bindViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but checkShareReward returns at once after the first call.
		checkShareReward();
	}

	private void bindViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_back_home).setOnClickListener(this);
		findViewById(R.id.btn_share_instagram).setOnClickListener(this);
		findViewById(R.id.btn_share_facebook).setOnClickListener(this);
		findViewById(R.id.btn_share_more).setOnClickListener(this);

		ImageView shareImg = findViewById(R.id.iv_share_bmp_preview);
		shareImg.setImageBitmap(previewBitmap);
		shareImg.setOnClickListener(this);

		bigPreview = findViewById(R.id.iv_share_big_bmp_preview);
		maskView = findViewById(R.id.touch_event_mask_view);
		maskView.setOnClickListener(this);
	}

	/**
	 * The stored value alternates on the first resume of each new share screen. A missing value or
	 * 0 stores 1; a value of 1 schedules the rate dialog one second later and stores 0; 100 or any
	 * other value changes nothing. Starting from no value, three visits go from null to 1, then
	 * from 1 to 0 with a dialog, then from 0 to 1.
	 */
	public void checkShareReward() {
		if (!firstResume) {
			return;
		}
        String shareCount = PreferencesUtil.get(ShareActivity.this,
                "star_light",
                "star_light_share_into_num");
        if ((shareCount == null) || (Integer.parseInt(shareCount) == 0)) {
            HashMap<String, String> valueMaps = new HashMap<String, String>();
            valueMaps.put("star_light_share_into_num", String.valueOf(1));
            PreferencesUtil.put(ShareActivity.this,
                    "star_light", valueMaps);
        } else if (Integer.parseInt(shareCount) == 100) {

        } else if (Integer.parseInt(shareCount) == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task checks isFinishing, so the dialog does not open on a screen
                    // the user left during the one-second delay.
                    if (!ShareActivity.this.isFinishing()) {
                        RateDialogLauncher launcher = new RateDialogLauncher();
                        launcher.show(ShareActivity.this);
                    }
                }
            }, 1000);
            HashMap<String, String> valueMaps = new HashMap<String, String>();
            valueMaps.put("star_light_share_into_num", String.valueOf(0));
            PreferencesUtil.put(ShareActivity.this,
                    "star_light", valueMaps);

        }
		firstResume = false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_back_home:
			// CLEAR_TOP brings back an existing home screen by removing the activities above it in
			// its task. The static instances of the preview, picture/video and single-photo
			// screens are also finished here when they are set. overridePendingTransition(0, 0)
			// suppresses the switch animation.
			Intent intent = new Intent(this, HomeActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivity(intent);
	        overridePendingTransition(0, 0);
	        if(PreviewActivity.instance != null){
	        	PreviewActivity.instance.finish();
	        }
	        if(StarLighPicVideoActivity.instance != null){
	        	StarLighPicVideoActivity.instance.finish();
	        }
	        if(SingleActivity.instance != null){
	        	SingleActivity.instance.finish();
	        }
	        finish();
			break;
		case R.id.btn_share_instagram:
			// Each share button logs its target name and then hands the preview bitmap to the
			// matching share helper.
			ItemClickTracker.trackShareItemClick(this,"instagram");
			InstagramShare.shareImage(this,
					previewBitmap, false);
			break;
		case R.id.btn_share_facebook:
			ItemClickTracker.trackShareItemClick(this,"facebook");
			FacebookShare.shareImage(this, previewBitmap);
			break;
		case R.id.btn_share_more:
			ItemClickTracker.trackShareItemClick(this,"more");
			SystemShare.shareImage(this, previewBitmap);
			break;
		case R.id.touch_event_mask_view:
			hideBigPreview();
			break;
		case R.id.iv_share_bmp_preview:
			showBigPreview();
			break;
		}
	}

	/**
	 * Sizes the big preview to the bitmap's aspect ratio at its current width. It then finds the
	 * scale that fits this box on the screen, and the pivot that lets a single scale animation
	 * both enlarge the view and move it to the screen's center. Example: a 1000x500 bitmap in a
	 * 540 px wide view on a 1080x1920 screen gives a height of 270 and a scale of min(2, 7.11) =
	 * 2, with left = 0 and top = round((1920 - 540) / 2) = 690.
	 */
	private void computeTransform() {
		// The view must already be laid out, because height and scale both come from getWidth;
		// this method is reached only through click handlers, which run after layout.
		int width = bigPreview.getWidth();
		int orgWidth = previewBitmap.getWidth();
		int orgHeight = previewBitmap.getHeight();
		float ratio = 1.0f * orgHeight / orgWidth;
		int height = (int) (ratio * width);

		ViewGroup.LayoutParams params = bigPreview.getLayoutParams();
		params.height = height;
		bigPreview.setLayoutParams(params);
		bigPreview.setImageBitmap(previewBitmap);

		float screenWidth = ScreenInfo.screenWidth(ShareActivity.this);
		float screenHeight = ScreenInfo.screenHeight(ShareActivity.this);
		// The width is read from the view again, while the height is the computed value, because
		// the new layout params have not been laid out yet.
		float bmpViewWidth = bigPreview.getWidth();
		float bmpViewHeight = height;
		scale = Math.min(screenWidth / bmpViewWidth, screenHeight
				/ bmpViewHeight);
		float left = Math
				.round((screenWidth - bmpViewWidth * scale) * 0.5f);
		float top = Math.round((screenHeight - bmpViewHeight
				* scale) * 0.5f);

		int[] outLocation = new int[2];
		// The target top-left corner becomes an offset from the view's current screen position,
		// because the animation works in the view's own coordinates.
		bigPreview.getLocationOnScreen(outLocation);

		float[] from = { 0, 0 };
		float[] to = new float[] { left - outLocation[0],
				top - outLocation[1] };

		// With from at the origin the pivot is to / (1 - scale). In the example, a view at (270,
		// 400) gives to = (-270, 290) and center = (270, -290).
		center = computeOffset(from, to, scale);
	}

	private void showBigPreview() {
		// The mask is shown first so that it catches the next tap, which runs hideBigPreview;
		// setFillAfter keeps the enlarged state after the 300 ms animation instead of snapping
		// back.
		maskView.setVisibility(View.VISIBLE);

		bigPreview.setVisibility(View.VISIBLE);
		if (center == null) {
			computeTransform();
		}

		// Scales both axes from 1 to scale about center, so the view grows and shifts into the
		// centered box computed above.
		ScaleAnimation bigpreviewShowAnim = new ScaleAnimation(1, scale, 1,
				scale, center[0], center[1]);
		bigpreviewShowAnim.setDuration(300);
		bigpreviewShowAnim.setFillAfter(true);

		bigPreview.setAnimation(bigpreviewShowAnim);

		bigpreviewShowAnim.start();
	}

	private void hideBigPreview() {
		maskView.setVisibility(View.GONE);

		// The view is made invisible before the reverse animation from scale back to 1 starts
		// about the same pivot; without fillAfter, the view's normal transform applies once the
		// animation ends.
		bigPreview.setVisibility(View.INVISIBLE);
		if (center == null) {
			computeTransform();
		}

		ScaleAnimation bigpreviewHideAnim = new ScaleAnimation(scale, 1,
				scale, 1, center[0], center[1]);
		bigpreviewHideAnim.setDuration(300);
		bigPreview.setAnimation(bigpreviewHideAnim);
		bigpreviewHideAnim.start();
	}

	/**
	 * Each axis is solved on its own. With a scale of 1 the denominator would be zero, so the
	 * pivot is left at (0, 0), where a factor of 1 moves nothing anyway.
	 */
	private float[] computeOffset(float[] from, float[] to, float scale) {
		float[] offset = new float[2];
		if (scale != 1) {
			// pivot p with to = scale * from + (1 - scale) * p
			offset[0] = (to[0] - from[0] * scale) / (1 - scale);
			offset[1] = (to[1] - from[1] * scale) / (1 - scale);
		}
		return offset;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the enlarged preview is visible, back closes it instead of the screen, and
		// returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& bigPreview.getVisibility() == View.VISIBLE) {
			hideBigPreview();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
