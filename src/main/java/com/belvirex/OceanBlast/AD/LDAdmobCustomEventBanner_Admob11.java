/*
 * Fills a banner slot for Mobile Ads custom-event mediation by loading its own AdView under the ad
 * unit ID given in serverParameter. requestBannerAd builds and loads the view, and an AdListener
 * relays load, failure, open and close events to the mediation listener. onDestroy releases the
 * view.
 */
package com.belvirex.OceanBlast.AD;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class LDAdmobCustomEventBanner_Admob11 implements CustomEventBanner {
    // Admob Banner
    private AdView adView;

    @Override
    public void onDestroy() {

        // This guard covers onDestroy arriving before any requestBannerAd call, while adView is
        // still null.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, com.google.android.gms.ads.AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        adView = new AdView(context);
        adView.setAdUnitId(serverParameter);
        // Only the width and height of the requested size are copied into a new AdSize. For
        // example, a 320 by 50 request gives a 320 by 50 view.
        adView.setAdSize(new com.google.android.gms.ads.AdSize(size.getWidth(), size.getHeight()));

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                listener.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded() {
                // The mediation layer receives the same view that was loaded and places it on
                // screen.
                listener.onAdLoaded(adView);
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }
        };
        // The listener is attached after loadAd is called. Its callbacks still fire later, because
        // the load finishes asynchronously.
        adView.setAdListener(adListener);
    }
}
