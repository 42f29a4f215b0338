/*
 * Shows a settings screen whose rows open a rate dialog, open a feedback dialog, share a fixed
 * text, open an Instagram profile, or close the screen. onCreate inflates the layout and registers
 * the activity itself as the click listener of all five rows, so onClick picks the action by the
 * clicked view's id. onResume reads the app's own version name and writes it with a leading V into
 * a text view, refreshing it each time the screen comes back to the foreground.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import org.aurona.lib.feedback.FeedbackDialog;
import org.aurona.lib.rate.dialog.RateDialog;
import org.aurona.lib.share.ShareUtil;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.R;

public class HomeSettingsActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_settings);
        // Must run after setContentView, because it looks up the title view in the inflated
        // layout, which does not exist before that call.
        applyTitleStyle();
        // Each row registered here needs a matching case in onClick; a row without one would be
        // clickable but do nothing.
        findViewById(R.id.ly_rate).setOnClickListener(this);
        findViewById(R.id.ly_feedback).setOnClickListener(this);
        findViewById(R.id.ly_share).setOnClickListener(this);
        findViewById(R.id.ly_follow).setOnClickListener(this);
        findViewById(R.id.ly_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ly_back:
            finish();
            break;
        case R.id.ly_rate:
        	// All four texts come from string resources and are set before show(), so the title,
        	// message and both buttons follow the device locale.
        	RateDialog rateDialog = new RateDialog(HomeSettingsActivity.this);
            rateDialog.setMessage(getString(R.string.rate_msg));
            rateDialog.setPositiveText(getString(R.string.rate_ok));
            rateDialog.setNegativeText(getString(R.string.rate_dismiss));
            rateDialog.setTitle(getString(R.string.rate_title));
            rateDialog.show();
            break;
        case R.id.ly_feedback:
        	// Any exception thrown while building or showing the feedback dialog is printed and
        	// swallowed, and the settings screen stays open.
        	try {
        		FeedbackDialog dialog = new FeedbackDialog(this);
            	dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
        case R.id.ly_share:
        	// Shares a fixed, non-localized title and message as plain text through ShareUtil; the
        	// null argument is passed on as is.
        	ShareUtil.shareText(this, null, "Pretty Makeup", "Pretty Makeup:Best photo editor to provide the camera and makeup for instagram.get it from Google play");
            break;
        case R.id.ly_follow:
            // 找出是否有instagram客户端
        	boolean instagramInstalled = ShareUtil.isInstagramInstalled(this);
            // The installed app is tried first by pinning the view intent to its package; if that
            // start throws (for example ActivityNotFoundException), the catch opens the service's
            // home page with an unpinned view intent that a browser can handle.
            if (instagramInstalled) {
                // 有客户端，直接跳转
                try {
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.instagram.com/sample.account"));
                    instagramIntent.setPackage("com.instagram.android");
                    startActivity(instagramIntent);
                } catch (Exception e) {
                    // 捕获异常，再从浏览器跳转
                    Uri uri = Uri.parse("https://www.instagram.com/");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } else {
                // With no app installed, the home page goes straight to whatever handles a view
                // intent for a web address.
                Uri uri = Uri.parse("https://www.instagram.com/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            break;
        }
    }

    private void applyTitleStyle() {
        TextView title = findViewById(R.id.text_title);
        // Sets a half-pixel stroke width on the title's text paint, so any stroke style drawn with
        // that paint stays thin.
        title.getPaint().setStrokeWidth(0.5f);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Flag 0 asks only for the basic package info; the catch covers NameNotFoundException,
            // and in that case the version view keeps its layout text.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            int versionCode = info.versionCode;
            TextView versionNameText = findViewById(R.id.text_versionname);
            // A versionName of 1.2 is shown as V1.2; a null versionName would show as Vnull
            // through string concatenation.
            versionNameText.setText("V"  + version);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
