/*
 * Shows the recorded video through the base preview activity and reports the screen opening and
 * each preview item click to ItemClickTracker. After a share it decides whether to offer the
 * rating dialog, reading and rewriting the "star_light_share_into_num" counter in the "star_light"
 * preferences, which RateDialog also writes.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.os.Bundle;
import android.os.Handler;

import brayden.best.libfacestickercamera.activity.BaseVideoPreviewActivity;

import java.util.HashMap;

import org.aurona.lib.util.PreferencesUtil;

import photo.kirakria.sparkle.glittereffect.kirakriacamera.rate.RateDialogLauncher;
import photo.kirakria.sparkle.glittereffect.kirakriacamera.analytics.ItemClickTracker;

public class VideoPreviewActivity extends BaseVideoPreviewActivity {

    public static VideoPreviewActivity instance;

    /**
     * Limits the counter check to the first onShareFinished of each activity instance; later
     * shares on the same screen change nothing.
     */
    private boolean shareCheckPending = true;

    public VideoPreviewActivity() {
    }

    @Override
    public Class getCameraActivityClass() {
        return StarLightCameraActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ItemClickTracker.trackActivityItemClick(this, "video_preview");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onShareFinished() {
        super.onShareFinished();
        // The rate dialog is offered on every second share; 100 means the user already rated or gave feedback
        if (shareCheckPending){
            String shareCount = PreferencesUtil.getValue(this, "star_light", "star_light_share_into_num");
            // No stored value, or 0, moves the counter to 1, so counter values run null → 1, then
            // 1 → dialog and 0, then 0 → 1 across preview screens that share.
            if (shareCount == null || Integer.parseInt(shareCount) == 0){
                HashMap<String, String> map = new HashMap<>();
                map.put("star_light_share_into_num", String.valueOf(1));
                PreferencesUtil.putValues(this, "star_light", map);
            } else {
                // Only a stored 1 reaches the body; 100 and any other number leave the counter as
                // it is, and a stored value that is not a number makes parseInt throw.
                if (Integer.parseInt(shareCount) != 100 && Integer.parseInt(shareCount) == 1){
                    // The counter is reset to 0 at once, while the dialog waits 1000 ms and is
                    // skipped if the activity is finishing by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                new RateDialogLauncher().showRateDialog(VideoPreviewActivity.this);
                            }
                        }
                    }, 1000);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("star_light_share_into_num", String.valueOf(0));
                    PreferencesUtil.putValues(this, "star_light", map);
                }
            }
            shareCheckPending = false;
        }
    }

    @Override
    public void onItemClick(String identify) {
        ItemClickTracker.trackPreviewItemClick(this, identify);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

}
