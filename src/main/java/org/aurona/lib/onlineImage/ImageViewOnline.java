package org.aurona.lib.onlineImage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * ImageView that shows a picture fetched from a URL.
 */
public class ImageViewOnline extends ImageView {

    public ImageViewOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fetches and decodes on Glide's worker threads; the bitmap is set on the main thread. */
    public void setImageBitmapFromUrl(String url) {
        Glide.with(this).load(url).into(this);
    }
}
