package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

import android.content.Intent;

class ShareActivity$2 {
    final ShareActivity activity;
    ShareActivity$2(ShareActivity activity) {
        this.activity = activity;
    }
    /**
     * Opens home with CLEAR_TOP and without a transition animation.
     */
    public void openHome() {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    /**
     * Finishes each tracked flow screen whose instance is non-null, then the given activity.
     */
    public void finishAll() {
        if(PreviewActivity.instance != null){
            PreviewActivity.instance.finish();
        }
        if(StarLighPicVideoActivity.instance != null){
            StarLighPicVideoActivity.instance.finish();
        }
        if(SingleActivity.instance != null){
            SingleActivity.instance.finish();
        }
        activity.finish();
    }
}
