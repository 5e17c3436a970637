// Stand-in for the Google Mobile Ads SDK (mediation): the request a custom event is asked to serve.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
