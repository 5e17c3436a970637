/*
 * Adapts a Google Mobile Ads interstitial to the custom-event interstitial interface used by
 * mediation. A request stores the mediation listener and starts an asynchronous load, using the
 * server parameter as the ad unit id. On success the loaded ad is kept, and its click, dismiss and
 * show events are forwarded to that listener before the listener hears that the ad loaded.
 * showInterstitial shows the kept ad on the game's shared instance, so it only has an effect after
 * a successful load; onDestroy drops the reference.
 */
package com.belvirex.OceanBlast.AD;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.belvirex.OceanBlast.OceanBlast;

public class LDAdmobCustomEventInterstitial_Admob7 implements CustomEventInterstitial {
    private CustomEventInterstitialListener listener;
    /**
     * Set only in the load success callback; it is null before that and after onDestroy, and in
     * both cases showInterstitial does nothing.
     */
    private InterstitialAd interstitialAd;

    public LDAdmobCustomEventInterstitial_Admob7() {
    }

    @Override
    public void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd=null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter
            , MediationAdRequest adRequest, Bundle extra) {
        // Stored in the field because every callback below reads the field, not the parameter; a
        // second request replaces it, so events from an earlier ad then reach the newer listener.
        this.listener = listener;
        // The context, adRequest and extra arguments are not read: loading uses the game's shared
        // instance and a fresh default AdRequest, and serverParameter is passed straight through
        // as the ad unit id.
        InterstitialAd.load(OceanBlast.sharedInstance(), serverParameter, new AdRequest.Builder().build(), new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // Events are wired before onAdLoaded is reported, so the listener is never told
                // the ad is ready while its events are still unconnected.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        LDAdmobCustomEventInterstitial_Admob7.this.listener.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The SDK's dismissal is what the listener receives as a close.
                        LDAdmobCustomEventInterstitial_Admob7.this.listener.onAdClosed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        LDAdmobCustomEventInterstitial_Admob7.this.listener.onAdOpened();
                    }
                });
                LDAdmobCustomEventInterstitial_Admob7.this.listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LDAdmobCustomEventInterstitial_Admob7.this.listener.onAdFailedToLoad(loadAdError);
            }
        });
    }

    @Override
    public void showInterstitial() {
        if(this.interstitialAd != null){
            this.interstitialAd.show(OceanBlast.sharedInstance());
        }
    }
}
