/*
 * Implements a Google Mobile Ads mediation adapter that reports initialization complete
 * immediately and hands banner, interstitial and rewarded loads to dedicated loaders. Each request
 * builds a new loader from the SDK's configuration and callback, keeps it in the matching field
 * and starts it. No state is shared between formats. Both version methods report 1.0.0.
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
public class LDAdmobCustomEventRewardedVideo_Admob5 extends Adapter {
    /**
     * Log tag matching the simple class name.
     */
    protected static final String TAG = "LDAdmobCustomEventRewardedVideo_Admob5";
    /**
     * Holds only the newest interstitial loader; each request overwrites the field.
     */
    private InterstitialAdAdapter interstitialLoader;
    private BannerAdAdapter bannerLoader;
    private RewardedAdAdapter rewardedLoader;

    /**
     * Calls onInitializationSucceeded at once without reading its other arguments, so the SDK sees
     * this adapter as ready immediately.
     */
    @Override
    public void initialize(Context context,
                           InitializationCompleteCallback initializationCompleteCallback,
                           List<MediationConfiguration> mediationConfigurations)
    {
        initializationCompleteCallback.onInitializationSucceeded();
        return;
    }

    /**
     * Wrapped SDK version is 1.0.0 (major 1, minor 0, micro 0).
     */
    @Override
    public VersionInfo getSDKVersionInfo() {
        int major = 1;
        int minor = 0;
        int micro = 0;
        return new VersionInfo(major, minor, micro);
    }
    /**
     * Adapter version is 1.0.0 too.
     */
    @Override
    public VersionInfo getVersionInfo() {
        int major = 1;
        int minor = 0;
        int micro = 0;
        return new VersionInfo(major, minor, micro);
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {

        // The configuration and callback go into the loader's constructor. The callback is never
        // called here, so the loader alone reports the outcome.
        bannerLoader = new BannerAdAdapter(mediationBannerAdConfiguration, mediationAdLoadCallback);
        bannerLoader.loadBannerAd();

    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

        // Any previous interstitial loader reference is replaced before the new one loads.
        interstitialLoader = new InterstitialAdAdapter(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        interstitialLoader.loadInterstitialAd();
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        // Rewarded requests repeat the construct, store and start order used for banners and
        // interstitials.
        rewardedLoader = new RewardedAdAdapter(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        rewardedLoader.loadRewardedAd();

    }

}
