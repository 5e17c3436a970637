/*
 * Acts as a Google Mobile Ads mediation adapter that reports initialization as finished right away
 * and passes banner, interstitial and rewarded load requests to three separate loader objects.
 * Each load method builds a new loader from the configuration and load callback the SDK supplies,
 * stores it in the field for that format, and then starts it. The three formats share no state
 * with each other.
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
public class LDAdmobCustomEventInterstitial_Admob3 extends Adapter {
    /**
     * Log tag equal to the simple class name.
     */
    protected static final String TAG = "LDAdmobCustomEventInterstitial_Admob3";
    /**
     * Holds the loader for the most recent interstitial request; a later request overwrites it, so
     * this adapter references at most one interstitial loader at a time.
     */
    private InterstitialAdAdapter interstitialLoader;
    private BannerAdAdapter bannerLoader;
    private RewardedAdAdapter rewardedLoader;

    /**
     * Signals success synchronously and does not read the context or the server configurations, so
     * the SDK treats this adapter as ready at once.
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
     * Reports the wrapped SDK version as 1.0.0: VersionInfo(1, 0, 0) means major 1, minor 0, micro
     * 0.
     */
    @Override
    public VersionInfo getSDKVersionInfo() {
        int major = 1;
        int minor = 0;
        int micro = 0;
        return new VersionInfo(major, minor, micro);
    }
    /**
     * Reports this adapter's own version, also 1.0.0.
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

        // The configuration and callback go to the loader's constructor. This method never calls
        // the callback itself, so only the loader reports success or failure.
        bannerLoader = new BannerAdAdapter(mediationBannerAdConfiguration, mediationAdLoadCallback);
        // The field is assigned before loading starts, so the reference is already held while the
        // banner loader runs.
        bannerLoader.loadBannerAd();

    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {

        // Replaces any earlier interstitial loader reference before the new one begins loading.
        interstitialLoader = new InterstitialAdAdapter(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
        interstitialLoader.loadInterstitialAd();

    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        // Rewarded requests follow the same build, store and start pattern as the other two
        // formats.
        rewardedLoader = new RewardedAdAdapter(mediationRewardedAdConfiguration, mediationAdLoadCallback);
        rewardedLoader.loadRewardedAd();

    }

}
