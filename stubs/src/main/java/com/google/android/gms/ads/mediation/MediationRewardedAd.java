// Stand-in for the Google Mobile Ads SDK (mediation): the rewarded ad an adapter hands back; shown on request.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
