// Stand-in for the Google Mobile Ads SDK (mediation): the interstitial ad an adapter hands back; shown on request.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
