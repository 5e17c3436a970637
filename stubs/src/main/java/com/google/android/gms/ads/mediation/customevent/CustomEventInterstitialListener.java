// Stand-in for the Google Mobile Ads SDK (mediation): told how a custom event interstitial load ended.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);
}
