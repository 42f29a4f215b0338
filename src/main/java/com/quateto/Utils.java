/*
 * Static helpers: a bitmap sample size sized against the screen, class-presence checks that guard
 * optional libraries, dp-to-pixel conversion and an in-app review prompt. The review and dp
 * helpers read BaseAppLifecycle.globalActivity, so they need that field set; the review prompt
 * keeps its state in the "is_review" and "review_class" preferences.
 */
package com.quateto;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.miui.sdk.ads.BaseAppLifecycle;
import com.pixplicity.easyprefs.library.Prefs;

public class Utils {
    /**
     * Picks a power-of-two sample size from options whose outWidth and outHeight already hold the
     * image size, compared with the screen's current pixel size, and returns 1 when the image
     * fits. Example: a 4000x6000 image on a 1080x1920 screen has halves 2000 and 3000, which pass
     * the loop at size 1, so the size becomes 2; at 2 the half height is 1500 < 1920, so 2 is
     * returned.
     */
    public static int calculateInSampleSize(Context context, BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        int inSampleSize = 1;
        if (height > screenHeight || width > screenWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= screenHeight
                    && (halfWidth / inSampleSize) >= screenWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Only ClassNotFoundException is caught; a class that is found is also initialized by
     * Class.forName.
     */
    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    /**
     * Starts the Play review flow when the current activity's simple name contains the
     * "review_class" preference, compared case-insensitively; for example "main" matches
     * MainActivity. It returns quietly when there is no current activity, the review library is
     * absent, or that preference is empty while "is_review" is false.
     */
    public static void initReview() {
        if (BaseAppLifecycle.globalActivity == null) return;
        if (!classExists("com.google.android.play.core.review.ReviewManager")) return;
        String review_class = null;
        if (!Prefs.getBoolean("is_review")) {
            review_class = Prefs.getString("review_class");
            if (review_class == null || review_class.isEmpty()) return;
        }

        try {
            if (BaseAppLifecycle.globalActivity.getClass().getSimpleName().toLowerCase().contains(review_class.toLowerCase())) {
                final ReviewManager manager = ReviewManagerFactory.create(BaseAppLifecycle.globalActivity);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {

                        // We can get the ReviewInfo object
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();

                            Task<Void> flow = manager.launchReviewFlow(BaseAppLifecycle.globalActivity, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // Set once the launched flow completes, whatever its outcome.
                                    Prefs.putBoolean("is_review", true);
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 10 dp at density 2.75 gives 27.5, rounded to 28 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * BaseAppLifecycle.globalActivity.getResources().getDisplayMetrics().density);
    }


    /**
     * Like classExists, but returns the Class, or null when loading throws any Exception.
     */
    public static Class<?> stringToClass(String className) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            cls = null;
        }
        return cls;
    }

}
