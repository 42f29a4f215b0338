// Stand-in for AppLovin MAX (not served here): a loaded ad (callers read nothing of it).
package com.applovin.mediation;

public final class MaxAd {
}
