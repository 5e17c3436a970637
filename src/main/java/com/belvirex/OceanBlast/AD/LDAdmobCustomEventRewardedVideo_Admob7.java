/*
 * Connects the mediation framework to rewarded ads loaded through the Google Mobile Ads SDK,
 * serving as both the adapter and the rewarded ad it hands back. initialize checks the context and
 * configurations. loadRewardedAd stores the framework's load callback and starts an asynchronous
 * load whose result arrives in adLoadCallback. A successful load keeps the ad and the event
 * callback returned by onSuccess, and showAd needs both to display the ad and forward its events.
 */
package com.belvirex.OceanBlast.AD;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.belvirex.OceanBlast.OceanBlast;

import java.util.ArrayList;
import java.util.List;

public class LDAdmobCustomEventRewardedVideo_Admob7 extends Adapter implements MediationRewardedAd {
    /**
     * Overwritten on every loadRewardedAd call, so a load result goes to whichever framework
     * callback was stored last.
     */
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    /**
     * Obtained from loadCallback.onSuccess; showAd's listeners forward every full-screen and
     * reward event through it.
     */
    private MediationRewardedAdCallback rewardedCallback;
    private InitializationCompleteCallback initCallback;
    /**
     * Set only by a successful load and cleared by a failed one; while it is null, showAd does
     * nothing.
     */
    private RewardedAd rewardedAd;

    public RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd adItem) {
            rewardedAd = adItem;
            // onSuccess receives this object as the MediationRewardedAd and returns the callback
            // that later show events are reported to.
            rewardedCallback = loadCallback.onSuccess(LDAdmobCustomEventRewardedVideo_Admob7.this);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            Log.e("JewelHunter___", "On Rewarded Video Ad Failed To Load:" + adError.getCode());
            // Drops any earlier ad so a later showAd cannot display it after this failure.
            rewardedAd = null;
            loadCallback.onFailure(adError);
        }
    };

    @Override
    public VersionInfo getSDKVersionInfo() {
        return null;
    }

    @Override
    public VersionInfo getVersionInfo() {
        return null;
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback completeCallback, List<MediationConfiguration> configurations) {
        if (!(context instanceof Activity)) {
            completeCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
            return;
        }
        List<String> parameterList = new ArrayList<>();
        // Collects the "parameter" server value of each rewarded-format configuration and skips
        // other formats; for example, one banner and one rewarded configuration give a one-entry
        // list, and initialization succeeds.
        for (MediationConfiguration configuration : configurations) {
            if (configuration.getFormat() == AdFormat.REWARDED) {
                String adUnitId =
                        configuration.getServerParameters().getString("parameter");
                parameterList.add(adUnitId);
            }
        }
        // The list is only tested for emptiness; with no rewarded configuration, initialization
        // fails with the same message as the non-Activity case.
        if (parameterList.isEmpty()) {
            completeCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
            return;
        }

        initCallback = completeCallback;
        completeCallback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration adConfig,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {

        loadCallback = callback;
        String adUnitId = adConfig.getServerParameters().getString("parameter");

        adConfig.getContext();
        Log.i("JewelHunter___", "ACE request RewardVideo: " + adUnitId);

        // Uses the shared OceanBlast instance as context; the outcome arrives asynchronously in
        // adLoadCallback, not here.
        RewardedAd.load(OceanBlast.sharedInstance(), adUnitId,
                new AdRequest.Builder().build(),
                adLoadCallback);
    }

    @Override
    public void showAd(Context context) {
        if (rewardedAd != null) {
            // Registered before show so that opening, failure to show and dismissal reach the
            // framework through rewardedCallback.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedCallback.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedCallback.onAdFailedToShow(adError);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // A successful opening is reported twice, first as ad-opened and then as
                    // video-start.
                    rewardedCallback.onAdOpened();
                    rewardedCallback.onVideoStart();
                }
            });

            rewardedAd.show(OceanBlast.sharedInstance(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Completion is reported before the reward item is passed on, so the framework
                    // sees the video end first.
                    rewardedCallback.onVideoComplete();
                    rewardedCallback.onUserEarnedReward(rewardItem);

                }
            });
        }
    }
}
