/*
 * Image view that gives its height the same measure spec as its width.
 */
package com.quateto.android.gms.ads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY 200px width spec makes both sides 200px; under AT_MOST, both sides are capped
        // by the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
