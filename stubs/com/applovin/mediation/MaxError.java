// Stand-in for AppLovin MAX (not served here): a load or display error.
package com.applovin.mediation;

public final class MaxError {
    public static final int INVALID_AD_UNIT_ID = -5603;
    public static final int FULLSCREEN_AD_NOT_READY = -24;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The invalid ad unit error for an empty ad unit id, or null when the id can be filled. */
    public static MaxError check(String adUnitId) {
        if (adUnitId != null && !adUnitId.isEmpty()) return null;
        return new MaxError(INVALID_AD_UNIT_ID, "Invalid ad unit id");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
