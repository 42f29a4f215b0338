/*
 * Binds the picture/video result screen to this app. It names ShareActivity and VideoShareActivity
 * for sharing and StarLightCameraActivity for the camera, and it forwards the base class's
 * panel-picked and share events to the click tracker. onCreate logs the screen as pic_from_album
 * and publishes the instance so that ShareActivity can finish it when returning home; onDestroy
 * clears the instance again.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.os.Bundle;

import brayden.best.libfacestickercamera.activity.PicVideoActivity;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.analytics.ItemClickTracker;

public class StarLighPicVideoActivity extends PicVideoActivity {

	/** 当前instance */
	public static StarLighPicVideoActivity instance;
	private boolean initialized = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ItemClickTracker.trackActivityItemClick(this,"pic_from_album");
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	public Class getShareClass() {
		return ShareActivity.class;
	}

	@Override
	public Class getVideoShareClass() {
		return VideoShareActivity.class;
	}

	@Override
	public Class getCameraClass() {
	    return StarLightCameraActivity.class;
	}

	@Override
	public void logPicked(String panelName) {
		ItemClickTracker.trackPreviewItemClick(this,panelName);
	}

	@Override
	public void logShared(String shareTo) {
		ItemClickTracker.trackShareItemClick(this,shareTo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
