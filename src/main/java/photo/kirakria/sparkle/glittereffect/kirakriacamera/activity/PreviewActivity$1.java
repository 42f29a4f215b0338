package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

/**
 * Opens the share screen from the given preview activity. Dismiss does nothing.
 */
class PreviewActivity$1 {
    final PreviewActivity activity;
	PreviewActivity$1(PreviewActivity activity) {
		this.activity = activity;
	}
	public void onDismiss() {
    }
    public void openShare() {
        activity.openActivity(ShareActivity.class);
    }
}
