/*
 * Cycles a list of bitmaps through this ImageView using Handler posts on the thread that built the
 * view. launchAnimation picks a mode by frame count, and frameUpdater shows a frame and then
 * reposts itself every interval. getNextImagePosition advances the index and applies the pause
 * after each pass and the repeat limit. The shared stopRunnable flag is what halts the loop.
 */
package com.facebook.adx.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageViewAnimation extends ImageView {
	public Context mContext;
	private Handler mHandler;
	private Handler mHandlerDelay;
	private ArrayList<Bitmap> bitmapArray;
	/**
	 * Interval is in milliseconds; repeat 0 loops forever and delay 0 means no pause between
	 * passes.
	 */
	private int interval = 1000;
	private int repeat = 0;
	private int delay = 0;
	private int repeatCount = 0;
	public boolean stopRunnable = false;

	public ImageViewAnimation(Context context) {
		this(context, null);
	}

	public ImageViewAnimation(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.mHandler = new Handler();
		this.mHandlerDelay = new Handler();
		this.bitmapArray = new ArrayList<Bitmap>();
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void addImages(Bitmap... images) {
		for (Bitmap bitmap: images) {
			bitmapArray.add(bitmap);
		}
	}

	public void addImage(Bitmap bitmap) {
		this.bitmapArray.add(bitmap);
	}

	/**
	 * With two or more frames the first one shown is index 1, because currentPosition starts at 0
	 * and is advanced before use; with no frames the view is hidden.
	 */
	public void launchAnimation() {
		if (this.bitmapArray.size() > 1) {
			frameUpdater.run();
		} else if (this.bitmapArray.size() == 1) {
			setImageBitmap(bitmapArray.get(0));
		} else {
			setVisibility(GONE);
		}
	}

	Runnable frameUpdater = new Runnable() {
		@Override
		public void run() {
			if (!stopRunnable) {
				setImageBitmap(bitmapArray.get(getNextImagePosition()));
				mHandler.postDelayed(frameUpdater, interval);
			}
		}
	};


	private int currentPosition;

	public Thread animationThread;

	public int getNextImagePosition() {
		if (this.bitmapArray.size() > currentPosition + 1) {
			currentPosition++;
		} else {
			currentPosition = 0;
			// With interval 1000 and delay 500, frame 0 is shown at the wrap and the next frame
			// follows 1500 ms later, because the resume reposts frameUpdater interval after the
			// delay runnable fires.
			if (delay > 0) {
				// Pauses the cycle after each full pass and resumes it once the delay has elapsed
				stopRunnable = true;
				mHandlerDelay.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (stopRunnable) {
							stopRunnable = false;
							mHandler.removeCallbacks(frameUpdater);
							mHandler.postDelayed(frameUpdater, interval);
						} else {
							stopRunnable = true;
						}
					}
				}, delay);
			}
			// Counts finished passes: with repeat 2 and three frames the order is 1, 2, 0, 1, 2,
			// 0, and then the reposted frameUpdater sees stopRunnable and returns.
			if (repeat > 0) {
				repeatCount++;
				if (repeatCount >= repeat) {
					stopRunnable = true;
					mHandler.removeCallbacksAndMessages(null);
					mHandlerDelay.removeCallbacksAndMessages(null);
				}
			}
		}
		return currentPosition;
	}

	/**
	 * The recycled bitmaps stay in the list and must not be shown again.
	 */
	public void stopImage() {
		this.stopRunnable = true;
		mHandlerDelay.removeCallbacksAndMessages(null);
		for (Bitmap bitmap: bitmapArray) {
			bitmap.recycle();
		}
	}
}
