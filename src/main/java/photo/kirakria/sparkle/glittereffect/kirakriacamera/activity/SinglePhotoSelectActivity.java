/*
 * Binds the photo picker to this app's screens: getSingleClass names SingleActivity as the editor
 * and getHomeClass names HomeActivity as home. showLayout only makes the given guide layout
 * visible.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.melralin.snappic.activity.SnapPicPhotoSelectActivity;

public class SinglePhotoSelectActivity extends SnapPicPhotoSelectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Class getSingleClass() {
        return SingleActivity.class;
    }

    @Override
    public Class getHomeClass() {
        return HomeActivity.class;
    }

    /**
     * Makes the given guide layout visible.
     */
    public void showLayout(FrameLayout guideLayout) {
        guideLayout.setVisibility(View.VISIBLE);
    }
}
