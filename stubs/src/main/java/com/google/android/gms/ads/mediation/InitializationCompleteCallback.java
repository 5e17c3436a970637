// Stand-in for the Google Mobile Ads SDK (mediation): told how an adapter's initialization ended.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
