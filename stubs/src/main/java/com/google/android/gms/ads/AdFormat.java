// Stand-in for the Google Mobile Ads SDK: the ad formats a mediation configuration is for.
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    REWARDED_INTERSTITIAL
}
