// Stand-in for AppLovin MAX (not served here): the reward of a rewarded ad (callers read nothing of it).
package com.applovin.mediation;

public final class MaxReward {
}
