// Stand-in for Google Mobile Ads (not served here): the reward a rewarded ad grants (callers read nothing of it).
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
