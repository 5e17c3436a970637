/*
 * Adapter for Google Mobile Ads mediation that tells the SDK initialization succeeded without any
 * setup, then serves each banner, interstitial or rewarded load by building a new loader from that
 * request's configuration and callback and starting it. The latest loader of each format is kept
 * in its own field, and each new request of a format replaces the one before it.
 */
package com.belvirex.OceanBlast.AD;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;

@Keep
public class LDAdManagerCustomEventInterstitial3
        extends Adapter {
    protected static final String TAG = LDAdManagerCustomEventInterstitial3.class.getSimpleName();

    private BannerAdAdapter bannerLoader;

    /**
     * Newest interstitial loader; each interstitial request replaces it, so the earlier loader is
     * no longer referenced here.
     */
    private InterstitialAdAdapter interstitialLoader;

    private RewardedAdAdapter rewardedLoader;

    @Override
    public void initialize(final Context context, final InitializationCompleteCallback initializationCompleteCallback, final List<MediationConfiguration> mediationConfigurations) {
        // Success is reported at once; the context and configurations go unread, so nothing is set
        // up before the first load.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getVersionInfo() {
        // Adapter version 1.0.0 is reported; getSDKVersionInfo below gives the same triple.
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public void loadBannerAd(@NonNull final MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        bannerLoader = new BannerAdAdapter(mediationBannerAdConfiguration, mediationAdLoadCallback);
        bannerLoader.loadBannerAd();
    }

    @Override
    public void loadInterstitialAd(@NonNull final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        interstitialLoader = new InterstitialAdAdapter(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        interstitialLoader.loadInterstitialAd();
    }

    @Override
    public void loadRewardedAd(@NonNull final MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        // Assigning before loading keeps the new rewarded loader referenced from this adapter for
        // the full length of its load.
        rewardedLoader = new RewardedAdAdapter(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        rewardedLoader.loadRewardedAd();
    }
}
