/*
 * Media view whose measured height is always width × 9 / 17, whatever height its parent offers.
 */
package com.quateto.android.gms.ads.template;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.nativead.MediaView;

public class AdmobMediaView1x2 extends MediaView {
    public AdmobMediaView1x2(Context context) {
        super(context);
    }

    public AdmobMediaView1x2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer math truncates: a 340px width gives 3060 / 17 = 180px. The width's mode is
        // reused for the height, and the incoming height spec is ignored.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = w * 9/17;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(w, mode),
                MeasureSpec.makeMeasureSpec(h, mode));
    }
}
