/*
 * Draws a horizontal, centred row of small square dots that marks the pages of a pager.
 * setPageCount rebuilds the row with one dot per page and highlights the first. setSelectedPage
 * then repaints every dot, one in the main colour and the rest gray. setPageCount must run first,
 * because it creates the list that setSelectedPage walks.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mirino.libstickercollage.R;

import java.util.ArrayList;
import java.util.List;

import org.aurona.lib.util.ScreenUtil;

public class VerPageIndicatorView extends LinearLayout {
    private Context context = null;
    /**
     * Holds 5 dp at first; init overwrites it with the pixel value.
     */
    private int dotSize = 5;
    private int dotMargin = 5;
    private List<View> dots = null;

    public VerPageIndicatorView(Context context) {
        this(context, null);
    }

    public VerPageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerPageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        dotSize = ScreenUtil.dip2px(context, dotSize);
        dotMargin = ScreenUtil.dip2px(context, dotMargin);
    }

    /**
     * On reuse, both the list and the child views are cleared, so a new count replaces the old row
     * rather than adding to it; a count of 0 or less leaves the row empty.
     */
    public void setPageCount(int count) {
        if (dots == null) {
            dots = new ArrayList<View>();
        } else {
            dots.clear();
            removeAllViews();
        }
        // One LayoutParams object is shared by every dot: a dotSize square with dotMargin on all
        // four sides.
        LayoutParams params = new LayoutParams(dotSize, dotSize);
        params.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
        for (int i = 0; i < count; i++) {
            View view = new View(context);
            view.setBackgroundResource(R.drawable.bg_white_center);
            addView(view, params);
            dots.add(view);
        }
        if (dots.size() > 0) {
            dots.get(0).setBackgroundResource(R.drawable.bg_white_fff_center);
        }
    }
    
    public void setSelectedPage(int page) {
        for (int i = 0; i < dots.size(); i++) {
            // A page outside 0..size-1, such as -1, leaves every dot gray.
            if (i == page) {
                dots.get(i).setBackgroundResource(R.drawable.bg_main_color_center);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.bg_gray_center);
            }
        }
    }
}
