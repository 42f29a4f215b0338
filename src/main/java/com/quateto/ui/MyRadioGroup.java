/*
 * A LinearLayout that makes the Checkable views found among its children act as one exclusive
 * choice. Each view added through addView is scanned. Checkable views are registered and given a
 * click listener that checks the clicked view and unchecks every other registered view.
 * Non-checkable ViewGroups are searched recursively. Views added to a nested group after that
 * group was placed here are never registered.
 */
package com.quateto.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MyRadioGroup extends LinearLayout {
    private ArrayList<View> mCheckables = new ArrayList<>();

    public MyRadioGroup(Context context) {
        super(context);
    }


    public MyRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Scanning after super.addView covers views added in code and views inflated from XML,
        // since both pass through this overload.
        parseChild(child);
    }

    public void parseChild(View child) {
        if (child instanceof Checkable) {
            mCheckables.add(child);
            // This replaces any click listener the child already had.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the whole registered list, so one click unchecks all the others,
                    // including those inside nested groups.
                    for (int i = 0; i < mCheckables.size(); i++) {
                        Checkable checkable = (Checkable) mCheckables.get(i);
                        if (checkable == v) {
                            checkable.setChecked(true);
                        } else {
                            checkable.setChecked(false);
                        }
                    }
                }
            });

        } else if (child instanceof ViewGroup) {
            // A ViewGroup that is itself Checkable is caught by the first branch, so its own
            // children are not scanned.
            parseChildren((ViewGroup) child);
        }
    }

    public void parseChildren(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            parseChild(group.getChildAt(i));
        }
    }
}
