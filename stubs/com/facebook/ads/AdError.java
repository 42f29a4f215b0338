// Stand-in for Meta Audience Network (not served here): a load error.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    public static final int INTERNAL_ERROR_CODE = 2001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Answers a load on the main looper: an error for an empty placement id, else {@code fill} then loaded. */
    static void answer(Ad ad, AdListener listener, Runnable fill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String placementId = ad.getPlacementId();
            if (placementId == null || placementId.isEmpty()) {
                if (listener != null) listener.onError(ad, new AdError(INTERNAL_ERROR_CODE, "Invalid placement id"));
                return;
            }
            if (fill != null) fill.run();
            if (listener != null) listener.onAdLoaded(ad);
        });
    }
}
