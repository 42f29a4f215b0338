package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.view.View;
import android.widget.FrameLayout;

class CameraPhotoSelectorActivity$1 {

   final CameraPhotoSelectorActivity this$0;

   final FrameLayout val$fl_camera_ad;

   CameraPhotoSelectorActivity$1(CameraPhotoSelectorActivity activity, FrameLayout layout) {
      this$0 = activity;
      val$fl_camera_ad = layout;
   }

   // Makes the camera ad container visible.
   public void show() {
      val$fl_camera_ad.setVisibility(View.VISIBLE);
   }
}
