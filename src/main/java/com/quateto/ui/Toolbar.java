/*
 * Builds a header bar in code when init() is called. It has a back button on the left, a centred
 * title and a menu button on the right, over a vertical gradient. Both buttons start hidden
 * (GONE), and the getters return null until init has run, so callers must call init before showing
 * them. Clicks go to the ToolbarListener through the field, which is read at click time, so
 * setListener works before or after init. The title is read once inside init, so setTitle must
 * come first.
 */
package com.quateto.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateto.ImageConfig;
import com.quateto.Utils;

public class Toolbar extends RelativeLayout {

    private ImageButton backButton;
    private ImageButton settingButton;
    private String title = "A.I Image Generator";
    /**
     * May stay null; clicks are then ignored.
     */
    private ToolbarListener listener;

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title){
        this.title = title;
    }

    public ImageButton getBackButton(){
        return backButton;
    }

    public ImageButton getSettingButton(){
        return settingButton;
    }

    public void setListener(ToolbarListener listener){
        this.listener = listener;
    }

    /**
     * Meant to run once after construction; each call adds another back button, title and menu
     * button.
     */
    public void init(){
        setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF343434, Color.BLACK}));
        setPadding(Utils.dpToPx(10),Utils.dpToPx(10),Utils.dpToPx(10),Utils.dpToPx(10));

        backButton = new ImageButton(getContext());
        backButton.setBackgroundColor(Color.TRANSPARENT);
        // The icon is decoded from a base64 string held by ImageConfig.
        backButton.setImageBitmap(ImageConfig.imageFromBase64(ImageConfig.iconBack));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBackClick();
            }
        });
        // Hidden until a caller makes it visible through getBackButton.
        backButton.setVisibility(GONE);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(ALIGN_PARENT_LEFT);
        addView(backButton, param);

        TextView titleText = new TextView(getContext());
        // Copies the title field now, so a later setTitle does not change this text.
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(20);
        param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(CENTER_IN_PARENT);
        addView(titleText, param);

        settingButton = new ImageButton(getContext());
        settingButton.setBackgroundColor(Color.TRANSPARENT);
        // Hidden until a caller makes it visible through getSettingButton.
        settingButton.setVisibility(GONE);
        settingButton.setImageBitmap(ImageConfig.imageFromBase64(ImageConfig.iconMenu));
        param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(ALIGN_PARENT_RIGHT);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMenuClick();
            }
        });
        addView(settingButton, param);
    }

    public interface ToolbarListener{
        void onBackClick();
        void onMenuClick();
    }
}
