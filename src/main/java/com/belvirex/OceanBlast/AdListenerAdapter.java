package com.belvirex.OceanBlast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Forwards Google Mobile Ads events for one adId to AdManager2. With a null listener, events are
 * dropped.
 */
public class AdListenerAdapter extends AdListener {
    private AdManager2 listener;
    static int STATE_NONE = 0;
    static int STATE_LOADING = 1;
    static int STATE_READY = 2;

    private int adId = 0;

    public AdListenerAdapter(AdManager2 adapter, int id) {
        this.listener = adapter;
        this.adId = id;
    }

    @Override
    public void onAdClosed() {
        // Closing an ad immediately starts loading the next one for the same adId.
        if (null != listener)
            listener.loadInterstitialAd(adId);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // The load error code is passed as the second argument of onScreenChanged.
        int errorCode = loadAdError.getCode();
        if(null != listener) {
            listener.onScreenChanged(adId, errorCode);
        }
    }

    @Override
    public void onAdLoaded() {
        if (null != listener) {
            listener.onAdEvent(adId);
        }
    }

    @Override
    public void onAdOpened() {
        if (null != listener) {
            listener.onOrientationChanged(adId);
        }
    }
}
