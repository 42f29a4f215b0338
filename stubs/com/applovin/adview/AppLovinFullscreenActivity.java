// Stand-in for AppLovin MAX (not served here): the activity full-screen ads run in; the blank ads here start none.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
