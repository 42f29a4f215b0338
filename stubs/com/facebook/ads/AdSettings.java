// Stand-in for Meta Audience Network (not served here): test and debug settings; nothing here is a test device and the
// settings change nothing.
package com.facebook.ads;

import android.content.Context;

public final class AdSettings {
    private AdSettings() {
    }

    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }

    public static boolean isTestMode(Context context) {
        return false;
    }

    public static void setDebugBuild(boolean debug) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
