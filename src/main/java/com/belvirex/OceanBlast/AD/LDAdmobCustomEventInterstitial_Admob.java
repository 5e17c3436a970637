/*
 * Serves as a Google Mobile Ads mediation adapter that sends every banner, interstitial or
 * rewarded load request to a new loader of the corresponding format. Each loader is built from
 * that request's configuration and callback. Initialization does no work and signals success
 * straight away, and both version queries return 1.0.0.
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

/**
 * Preserved during shrinking, since the ads SDK instantiates mediation adapters from their class
 * name at run time.
 */
@Keep
public class LDAdmobCustomEventInterstitial_Admob extends Adapter {

    protected static final String TAG = "LDAdmobCustomEventInterstitial_Admob";

    /**
     * The most recent loader of each format lives in its own field, keeping the callback's owner
     * referenced once the load method has returned.
     */
    private BannerAdAdapter bannerLoader;
    private InterstitialAdAdapter interstitialLoader;
    private RewardedAdAdapter rewardedLoader;

    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(1, 0, 0);
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback completionListener,
                               List<MediationConfiguration> configurations) {
        // The context and configurations are ignored, and completion is reported synchronously,
        // before this method returns.
        completionListener.onInitializationSucceeded();
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        bannerLoader = new BannerAdAdapter(adConfiguration, callback);
        bannerLoader.loadBannerAd();
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        // Another interstitial request overwrites this field, so only the latest interstitial
        // loader stays referenced. This method does not call the callback itself; any result
        // arrives through the loader.
        interstitialLoader = new InterstitialAdAdapter(adConfiguration, callback);
        interstitialLoader.loadInterstitialAd();
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        rewardedLoader = new RewardedAdAdapter(adConfiguration, callback);
        rewardedLoader.loadRewardedAd();
    }
}
