/*
 * Shows a LanguageLayout whose select click records that the language screen was seen, then opens
 * SplashActivity.mainClass() and closes this screen.
 */
package com.quateto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;
import com.quateto.Config;
import com.quateto.ui.LanguageLayout;

public class LanguageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageLayout layout = new LanguageLayout(this);
        layout.setSelectClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this flag set, SplashActivity.nextScreen goes straight to the main class on
                // later launches.
                Prefs.putBoolean(Config.sdk_language_screen, true);

                startActivity(new Intent(LanguageActivity.this, SplashActivity.mainClass()));
                // finish drops this screen from the back stack, so Back does not return to it.
                finish();
            }
        });
        layout.init();
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
