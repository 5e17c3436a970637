// Stand-in for the Google Mobile Ads SDK (mediation): the banner an adapter hands back.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
