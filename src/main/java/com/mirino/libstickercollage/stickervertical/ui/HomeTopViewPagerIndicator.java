/*
 * Shows a row of small indicator bars, one per page, with one bar marked as selected. The bars go
 * into a container taken from an inflated layout resource. setViewCount rebuilds the bars and
 * selects the first one, and setSelected then moves the selection. Each bar picks its look from
 * the bg_indicator drawable according to its selected state.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mirino.libstickercollage.R;

import org.aurona.lib.util.ScreenInfoUtil;

public class HomeTopViewPagerIndicator extends FrameLayout {

    /**
     * Container found in the inflated layout; it holds only the bars that setViewCount adds.
     */
    private ViewGroup indicatorContainer;


    public HomeTopViewPagerIndicator(@NonNull Context context) {
        super(context);
        init();
    }

    public HomeTopViewPagerIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Passing true attaches the inflated layout to this view, which is why findViewById on the
        // next line can find the container.
        LayoutInflater.from(getContext()).inflate(R.layout.indicator_home_top_viewpager, this, true);
        indicatorContainer = findViewById(R.id.indicator_container);
    }


    public void setViewCount(int count) {
        // Clearing first makes repeated calls replace the bars rather than add to them; a count of
        // zero leaves the container empty and selects nothing.
        indicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(getContext());
            // Each bar is 6dp wide and 2dp tall, with 5dp on both sides, so neighbouring bars sit
            // 10dp apart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenInfoUtil.dip2px(getContext(), 6.0f), ScreenInfoUtil.dip2px(getContext(), 2.0f));
            params.leftMargin = ScreenInfoUtil.dip2px(getContext(), 5.0f);
            params.rightMargin = ScreenInfoUtil.dip2px(getContext(), 5.0f);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            view.setBackgroundResource(R.drawable.bg_indicator);
            indicatorContainer.addView(view, params);
            // Runs after each add, so once the loop ends the first bar is the selected one.
            setSelected(0);
        }
    }


    public void setSelected(int position) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            indicatorContainer.getChildAt(i).setSelected(false);
        }
        // position must lie between 0 and the child count minus 1, because getChildAt gives null
        // outside that range.
        indicatorContainer.getChildAt(position).setSelected(true);
    }
}
