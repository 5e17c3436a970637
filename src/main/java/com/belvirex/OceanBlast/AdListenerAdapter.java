/*
 * Each callback is tagged with the slot id given at construction, so one AdMobAdManager can serve
 * several ads.
 */
package com.belvirex.OceanBlast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Forwards Google Mobile Ads events for one adId to AdMobAdManager. With a null listener, events are
 * dropped.
 */
public class AdListenerAdapter extends AdListener {
    private AdMobAdManager listener;
    /**
     * Slot ids to pass as adId, so AdMobAdManager can tell which ad raised an event.
     */
    static int BANNER_AD_ID = 0;
    static int INTERSTITIAL_AD_ID = 1;
    static int LEVEL_BEGIN_INTERSTITIAL_AD_ID = 2;

    private int adId = 0;

    public AdListenerAdapter(AdMobAdManager listener, int adId) {
        this.listener = listener;
        this.adId = adId;
    }

    @Override
    public void onAdClosed() {
        if (null != listener)
            listener.onAdClosed(adId);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Only the numeric error code is forwarded; the message and domain in LoadAdError are
        // dropped.
        int errorCode = loadAdError.getCode();
        if(null != listener) {
            listener.onAdFailedToLoad(adId, errorCode);
        }
    }

    @Override
    public void onAdLoaded() {
        if (null != listener) {
            listener.onAdLoaded(adId);
        }
    }

    @Override
    public void onAdOpened() {
        if (null != listener) {
            listener.onAdOpened(adId);
        }
    }
}
