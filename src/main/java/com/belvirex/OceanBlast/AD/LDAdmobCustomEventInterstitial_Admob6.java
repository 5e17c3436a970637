/*
 * Fills an interstitial slot for Mobile Ads custom-event mediation. requestInterstitialAd loads a
 * full-screen ad under the ad unit ID in serverParameter, and showInterstitial displays it later.
 * On success the load callback stores the ad and attaches a FullScreenContentCallback, so that
 * show, click and dismiss events reach the stored mediation listener. showInterstitial does
 * nothing until a load has succeeded.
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

public class LDAdmobCustomEventInterstitial_Admob6 implements CustomEventInterstitial {

    /**
     * This field is null until a load succeeds, and null again after onDestroy. showInterstitial
     * checks it before showing.
     */
    private InterstitialAd interstitialAd;
    /**
     * It is kept in a field so the load and full-screen callbacks, which run after
     * requestInterstitialAd returns, can report to it.
     */
    private CustomEventInterstitialListener listener;

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {
        this.listener = listener;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load uses OceanBlast.sharedInstance() rather than the passed context. The result
        // arrives later on exactly one of the two callbacks below.
        InterstitialAd.load(OceanBlast.sharedInstance(), serverParameter, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // The callback is attached before onAdLoaded is reported. That way a show
                // triggered by that report already has its events relayed.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        LDAdmobCustomEventInterstitial_Admob6.this.listener.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        LDAdmobCustomEventInterstitial_Admob6.this.listener.onAdClosed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        LDAdmobCustomEventInterstitial_Admob6.this.listener.onAdOpened();
                    }
                });
                LDAdmobCustomEventInterstitial_Admob6.this.listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                LDAdmobCustomEventInterstitial_Admob6.this.listener.onAdFailedToLoad(adError);
            }
        });
    }

    @Override
    public void showInterstitial() {
        if (interstitialAd != null) {
            // show takes an Activity, so the shared instance is passed here as well.
            interstitialAd.show(OceanBlast.sharedInstance());
        }
    }
}
