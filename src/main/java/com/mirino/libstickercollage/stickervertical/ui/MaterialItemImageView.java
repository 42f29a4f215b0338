/*
 * An image view for online material items that resets its height after the normal measure so the
 * drawable keeps its aspect ratio at the measured width. For example, a 200x100 drawable measured
 * 300 wide ends up 150 tall.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import org.aurona.lib.onlineImage.ImageViewOnline;

public class MaterialItemImageView extends ImageViewOnline {

    public MaterialItemImageView(Context context) {
        this(context, null);
    }

    public MaterialItemImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialItemImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a drawable, the size measured by the superclass stands unchanged.
        if (getDrawable() == null) return;
        // Keep the drawable's aspect ratio at the measured width
        float scale = (float) getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        if (getMeasuredWidth() >= 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * scale));
        }
    }
}
