/*
 * Connects the single-photo editor to saving and sharing. When the base editor hands over a
 * processed bitmap, a loading view covers the screen while the bitmap is saved as PNG under DCIM,
 * and the result opens ShareActivity with the saved URI, path and width. An interstitial ad may
 * run first, both on save and on going back, but only when the ad object exists, its gate flag or
 * the application-wide force flag is set, and the ad reports that it is loaded; navigation then
 * continues from the ad listener. The static instance lets ShareActivity finish this screen and is
 * cleared in onDestroy.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import brayden.best.libfacestickercamera.save.BitmapSaver;
import brayden.best.libfacestickercamera.save.callback.SaveCallback;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melralin.libcmadvertisement.businessbatmobi.viewBusinessInterstital;
import com.melralin.libcmadvertisement.businessbatmobi.viewBusinessInterstitalTrigger;
import com.melralin.snappic.activity.SnapPicMain2Activity;

import org.aurona.lib.bitmap.output.save.SaveDIR;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.StarLightApplication;

public class SingleActivity extends SnapPicMain2Activity {
	private String sharePath;
    private Uri shareUri;
	public static SingleActivity instance;
    private ImageView imageView;
    /**
     * Width of the saved bitmap; ShareActivity uses it as its size limit when loading.
     */
    private int shareWidth;

    private FirebaseRemoteConfig remoteConfig;
    private boolean adEnabled = false;
    /**
     * Gate for the interstitial on save; adEnabled is the gate for the one on going back.
     */
    private boolean adReady = false;
    private viewBusinessInterstital backAd;
    private viewBusinessInterstital saveAd;
    private viewBusinessInterstitalTrigger adTrigger;
    /**
     * When true, going back only finishes this screen; otherwise the home screen is started first.
     */
    private boolean fromHome;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
	public void onBitmapProcessed(Bitmap bitmap) {
        Log.i("timing","2:"+System.currentTimeMillis());
        	saveAndShare(bitmap);
		
    }
    /**
     * The loading views are shown and hint_container is made clickable before the asynchronous
     * save; both onSaved and onSaveFailed undo this through hideLoading.
     */
    private void saveAndShare(final Bitmap bitmap) {
		
        findViewById(R.id.ly_saveBtloadingview).setVisibility(View.VISIBLE);
        findViewById(R.id.saveBtLoadingview).setVisibility(View.VISIBLE);
        findViewById(R.id.hint_container).setClickable(true);
        BitmapSaver.saveBitmap(getApplicationContext(), 
                bitmap,
                SaveDIR.DCIM,
                Bitmap.CompressFormat.PNG,
                new SaveCallback() {

            @Override
            public void onSaved(String path, Uri uri) {
                hideLoading();
                sharePath = path;
                shareUri = uri;
                // The results are kept in fields because the ad listener runs later, after this
                // callback has returned, and reads them from there.
                shareWidth = bitmap.getWidth();
                boolean showInterstitial = false;
                if (saveAd != null && (adReady || StarLightApplication.forceShowAd)) {
                    showInterstitial = saveAd.isLoaded();
                }

                if (showInterstitial) {
                	// Only closing the ad leads to the share screen, opened without animation;
                	// onFinished does nothing here.
                	saveAd.show(new viewBusinessInterstital.InterstitialListener() {

                        public void onClosed() {
                             if(shareUri!=null || sharePath!=null){
                            	 Intent intent = new Intent(SingleActivity.this,ShareActivity.class);
                             	 intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            	 intent.putExtra("keyShareBmp", shareUri.toString());
                            	 intent.putExtra("shareBmpWidth", shareWidth);
                            	 intent.putExtra("keyShareBmpPath", sharePath);
                            	 startActivity(intent);
                            	 overridePendingTransition(0, 0);
                             }
                        }

                        public void onFinished() {
                          
                        }
                    });
                } else {
                    	// 接着去shareActivity界面
                        Intent intent = new Intent(SingleActivity.this,ShareActivity.class);
                    	// These three keys are the ones ShareActivity reads, and shareBmpWidth
                    	// replaces its default size limit of 960; this path uses the default
                    	// transition.
                    	intent.putExtra("keyShareBmp", uri.toString());
                    	intent.putExtra("shareBmpWidth", bitmap.getWidth());
                    	intent.putExtra("keyShareBmpPath", path);
                    	startActivity(intent);
                }
                // hideLoading already cleared clickability at the start of onSaved; this clears it
                // again once navigation has been started.
                findViewById(R.id.hint_container).setClickable(false);
            }
            @Override
            public void onSaveFailed(Exception e) {
                hideLoading();
                findViewById(R.id.hint_container).setEnabled(true);
            }

            @Override
            public void onProgress(int result) {
            }
            // Undoes the three view changes made at the start of saveAndShare.
            private void hideLoading() {
                findViewById(R.id.hint_container).setClickable(false);
                findViewById(R.id.ly_saveBtloadingview).setVisibility(View.GONE);
                findViewById(R.id.saveBtLoadingview).setVisibility(View.GONE);
            }
        });
	}

    /**
     * Follows the same ad test as saving, using backAd and adEnabled. With the ad shown, closing
     * it starts home unless fromHome is set, and onFinished closes this screen. Without the ad,
     * home is started when fromHome is false, and the screen finishes in both cases.
     */
    @Override
    public void goBack() {
        boolean showInterstitial = false;

        if (backAd != null && (adEnabled || StarLightApplication.forceShowAd)) {
            showInterstitial = backAd.isLoaded();
        }

        if (showInterstitial) {
            backAd.show(new viewBusinessInterstital.InterstitialListener() {
                @Override
                public void onClosed() {
                    if (!fromHome) {
                        Intent intent = new Intent(SingleActivity.this, HomeActivity.class);
                        // setFlags replaces any earlier flags with NO_ANIMATION alone, and
                        // overridePendingTransition(0, 0) also removes the exit transition.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
                @Override
                public void onFinished() {
                    finish();
                }
            });
        } else {
            if (!fromHome) {
                Intent intent = new Intent(SingleActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps ShareActivity from finishing a screen that is
		// already destroyed, and releases this activity.
		instance = null;
	}

    @Override
    public Class getSelectClass() {
        return SinglePhotoSelectActivity.class;
    }
}
