/*
 * init builds the children in order: a title, one radio button per language, then a Select button.
 * Each button's tag holds its language code. Select scans the buttons for the checked one and
 * stores its code, then runs the optional callback.
 */
package com.quateto.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * The language list: one choice at a time, English first and checked. "Select" stores the chosen
 * code under "KEY_LANG", the key the app reads the language from, then runs the select click.
 */
public class LanguageLayout extends MyRadioGroup {
    /**
     * Each pair is a display name, then the code kept as the button's tag.
     */
    private static final String[][] LANGUAGES = {{"English", "en"}, {"Tiếng Việt", "vi"},
            {"Português (Brasil)", "pt-BR"}, {"日本語", "ja"}, {"한국어", "ko"}};
    private View.OnClickListener selectClick;

    public LanguageLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setSelectClick(View.OnClickListener selectClick) {
        this.selectClick = selectClick;
    }

    public void init() {
        TextView title = new TextView(getContext());
        title.setText("Choose your language");
        title.setTextSize(20);
        addView(title);
        for (String[] language : LANGUAGES) {
            RadioButton button = new RadioButton(getContext());
            button.setText(language[0]);
            button.setTag(language[1]);
            // Only the title has been added when the first button is made, so the count is 1 and
            // English alone starts checked.
            button.setChecked(getChildCount() == 1);
            addView(button);
        }
        Button select = new Button(getContext());
        select.setText("Select");
        select.setOnClickListener(v -> {
            // Each checked button overwrites the stored code, so the last checked one wins; with
            // none checked nothing is stored.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RadioButton && ((RadioButton) child).isChecked()) {
                    Prefs.putString("KEY_LANG", (String) child.getTag());
                }
            }
            // The callback runs even when nothing was stored.
            if (selectClick != null) selectClick.onClick(v);
        });
        addView(select);
    }
}
