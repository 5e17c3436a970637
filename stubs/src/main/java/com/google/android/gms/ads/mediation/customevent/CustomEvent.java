// Stand-in for the Google Mobile Ads SDK (mediation): the life-cycle calls every custom event gets.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
    void onDestroy();

    void onPause();

    void onResume();
}
