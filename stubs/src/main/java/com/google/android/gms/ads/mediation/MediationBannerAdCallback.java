// Stand-in for the Google Mobile Ads SDK (mediation): the events an adapter reports for a banner.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
