// Stand-in for the Google Mobile Ads AdMob adapter (not served here): only its class names request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
