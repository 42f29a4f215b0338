/*
 * Scroller whose default easing is a quintic deceleration, plus an instant flag that turns any
 * scroll into a zero-duration jump.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DecelerateQuintScroller extends Scroller {

    private static final Interpolator DECELERATE_QUINT = new Interpolator() {
        @Override
        public float getInterpolation(final float input) {
            // Eases as (t-1)^5 + 1: t=0 gives 0, t=0.5 gives 0.96875, t=1 gives 1, so almost all
            // the travel happens early.
            final float f = input - 1.0f;
            return f * f * f * f * f + 1.0f;
        }
    };
    public boolean instant;

    public void setInstant(boolean instant) {
        this.instant = instant;
    }

    public DecelerateQuintScroller(final Context context) {
        this(context, DECELERATE_QUINT);
    }

    public DecelerateQuintScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(final int startX, final int startY, final int dx, final int dy,
            final int duration) {
        // With duration 0 the Scroller counts the scroll as finished on its first offset query and
        // lands at startX+dx, startY+dy.
        if (instant) {
            super.startScroll(startX, startY, dx, dy, 0);
        } else {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
