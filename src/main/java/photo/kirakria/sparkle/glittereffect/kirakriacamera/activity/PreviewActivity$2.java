package photo.kirakria.sparkle.glittereffect.kirakriacamera.activity;

class PreviewActivity$2 {
    final PreviewActivity activity;
	PreviewActivity$2(PreviewActivity activity) {
		this.activity = activity;
	}
	/**
	 * Resets the preview without closing. Close only finishes the activity.
	 */
	public void resetPreview() {
        activity.resetPreview();
    }
    public void close() {
        activity.finish();
    }
}
