package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the guide layout of the given select activity and makes it visible on showLayout.
 */
class SinglePhotoSelectActivity$1 {
    final SinglePhotoSelectActivity activity;
    final FrameLayout val$guideLayout;

    SinglePhotoSelectActivity$1(SinglePhotoSelectActivity activity, FrameLayout layout) {
        this.activity = activity;
        val$guideLayout = layout;
    }
    public void showLayout() {
        val$guideLayout.setVisibility(View.VISIBLE);
    }
}
