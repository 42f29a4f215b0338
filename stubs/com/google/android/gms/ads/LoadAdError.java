// Stand-in for Google Mobile Ads (not served here): the error a failed ad load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The invalid-request error for an empty ad unit id, or null when the id can be filled. */
    public static LoadAdError check(String adUnitId) {
        if (adUnitId != null && !adUnitId.isEmpty()) return null;
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id", "com.google.android.gms.ads");
    }
}
