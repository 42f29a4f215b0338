/*
 * Image view whose measured height is half its width, computed as width × 8 / 16.
 */
package com.quateto.android.gms.ads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageView9x16 extends ImageView {
    public ImageView9x16(Context context) {
        super(context);
    }

    public ImageView9x16(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 720px width gives 5760 / 16 = 360px; the width's mode is reused for the height, and
        // the height spec is discarded.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = w * 8/16;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(w, mode),
                MeasureSpec.makeMeasureSpec(h, mode));
    }
}
