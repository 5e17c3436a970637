// Stand-in for the Google Mobile Ads SDK (mediation): the events an adapter reports for an ad it loaded.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();
}
