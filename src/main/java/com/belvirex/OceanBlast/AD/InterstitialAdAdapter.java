/*
 * Adapts a Google Mobile Ads interstitial to the mediation interstitial interface.
 * loadInterstitialAd reads the ad unit id from the server parameters and loads an InterstitialAd.
 * On success it hands this adapter to the load callback and keeps the returned interstitial
 * callback and the loaded ad. It also attaches a full-screen listener that relays clicks,
 * impressions, opens, closes and show failures to that callback. showAd presents the kept ad,
 * which is cleared once it is dismissed or fails to show; after that, showAd does nothing. A load
 * failure, including an empty unit id, is reported through the load callback instead.
 */
package com.belvirex.OceanBlast.AD;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class InterstitialAdAdapter implements MediationInterstitialAd {
    /**
     * Set only in onAdLoaded and reset to null after dismissal or a failed show; showAd checks it
     * before showing anything.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Null until the load succeeds, so the full-screen listener guards every call on it.
     */
    private MediationInterstitialAdCallback interstitialCallback = null;
    private final MediationInterstitialAdConfiguration configuration;
    private final MediationAdLoadCallback loadCallback;

    public InterstitialAdAdapter(@NonNull MediationInterstitialAdConfiguration configuration,
                                 @NonNull MediationAdLoadCallback loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
    }

    public void loadInterstitialAd() {
        try{
            final String unitId = configuration.getServerParameters().getString("parameter");
            // A missing or empty id fails the load at once, before any request is built.
            if(TextUtils.isEmpty(unitId)){
                loadCallback.onFailure(
                        new AdError(101, "Ad unit id is empty", "com.belvirex.toolkit.customevent"));
                return;
            }

            // The anonymous load callback needs the adapter itself to pass to onSuccess, because
            // this inside it would name the callback object.
            InterstitialAdAdapter adapter = this;
            final AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(configuration.getContext(), unitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    // The callback is stored before the full-screen listener is attached, so every
                    // event the listener relays finds it already set.
                    interstitialCallback = (MediationInterstitialAdCallback) loadCallback.onSuccess(adapter);
                    interstitialAd = ad;
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // AdMob 'onAdClicked' corresponds to MediationAdCallback 'reportAdClicked'.
                            if (interstitialCallback != null) {
                                interstitialCallback.reportAdClicked();
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Call interstitialCallback.onAdClosed() when AdMob 'onAdDismissedFullScreenContent' callback is called.
                            if (interstitialCallback != null) {
                                interstitialCallback.onAdClosed();
                            }
                            // Dropping the ad means a later showAd call after dismissal shows
                            // nothing.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Call interstitialCallback.onAdFailedToShow(adError) when AdMob  'onAdFailedToShowFullScreenContent' callback is called.
                            if (interstitialCallback != null) {
                                interstitialCallback.onAdFailedToShow(adError);
                            }
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // AdMob 'onAdImpression' corresponds to MediationInterstitialAdCallback 'reportAdImpression'.
                            if (interstitialCallback != null) {
                                interstitialCallback.reportAdImpression();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // AdMob 'onAdShowedFullScreenContent' corresponds to MediationInterstitialAdCallback 'onAdOpened'
                            if (interstitialCallback != null) {
                                interstitialCallback.onAdOpened();
                            }
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // Load errors go to the load callback, because no interstitial callback exists
                    // before a successful load.
                    loadCallback.onFailure(adError);
                }
            });
        }catch (Exception e){
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        try{
            // The context must be an Activity for the cast to succeed; showing is skipped when no
            // ad is held.
            if(interstitialAd != null && context != null){
                interstitialAd.show((Activity) context);
            }
        }catch (Exception e){
        }
    }
}
