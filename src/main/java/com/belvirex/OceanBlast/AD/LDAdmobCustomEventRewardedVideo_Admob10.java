/*
 * Serves as a rewarded-video mediation adapter that loads and shows a Google Mobile Ads rewarded
 * ad. initialize succeeds only with an Activity context and at least one rewarded configuration.
 * loadRewardedAd keeps the mediation load callback and starts an asynchronous load for the ad unit
 * id under the "parameter" server key. The shared adLoadCallback then either stores the ad and
 * trades this adapter for a rewarded callback, or reports the failure. showAd needs both that ad
 * and that callback, so it must follow a successful load.
 */
package com.belvirex.OceanBlast.AD;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class LDAdmobCustomEventRewardedVideo_Admob10 extends Adapter implements MediationRewardedAd {
    /**
     * Returned by loadCallback.onSuccess; it is null until the first successful load, and every
     * show and reward event below is sent to it.
     */
    private MediationRewardedAdCallback rewardedCallback;
    private InitializationCompleteCallback initializationCallback;
    /**
     * Holds the callback of the most recent loadRewardedAd call, which adLoadCallback answers.
     */
    private MediationAdLoadCallback loadCallback;

    private RewardedAd rewardedAd;

    /**
     * One instance is shared by every load from this adapter, so each result goes to whichever
     * loadCallback was stored last.
     */
    public RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd ad) {
            rewardedAd=ad;
            // Passing this adapter as the MediationRewardedAd returns the callback that showAd
            // reports to; the ad is stored first so a show requested right after success finds it.
            rewardedCallback =(MediationRewardedAdCallback) loadCallback.onSuccess(LDAdmobCustomEventRewardedVideo_Admob10.this);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.e("JewelHunter___", "On Rewarded Video Ad Failed To Load:" + loadAdError.getCode());
            // Clearing the ad makes a later showAd return without showing an ad left from an
            // earlier load.
            rewardedAd=null;
            loadCallback.onFailure(loadAdError);
        }
    };

    @Override
    public VersionInfo getSDKVersionInfo() {
        return null;
    }

    @Override
    public VersionInfo getVersionInfo()  {
        return null;
    }

    @Override
    public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback
            , List<MediationConfiguration> list) {
        if (!(context instanceof Activity)) {
            // Sample SDK requires Activity context to initialize.
            initializationCompleteCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
            return;
        }

        List<String> parameterList = new ArrayList<String>();
        // Collects the "parameter" value of each rewarded configuration and skips other formats;
        // for example, one banner and one rewarded configuration yield a one-item list.
        for (MediationConfiguration configuration : list) {
            AdFormat format = configuration.getFormat();
            if (format == AdFormat.REWARDED) {
                Bundle serverParameters = configuration.getServerParameters();
                parameterList.add(serverParameters.getString("parameter"));
            }
        }

        // A missing key adds a null entry, which still makes the list non-empty, so only the
        // absence of any rewarded configuration fails here.
        if (parameterList.isEmpty()) {
            // Sample SDK requires a parameter from the AdMob UI to initialize.
            initializationCompleteCallback.onInitializationFailed(
                    "Sample SDK requires an Activity context to initialize");
            return;
        }

        // Kept only on the success path; both failure paths return before this.
        initializationCallback=initializationCompleteCallback;
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration configuration
            , MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback) {
        this.loadCallback =loadCallback;
        Bundle serverParameters = configuration.getServerParameters();
        // Read per request from the same key initialize collects; if absent, adUnitId is null and
        // is logged and passed to load as is.
        String adUnitId = serverParameters.getString("parameter");
        configuration.getContext();

        Log.i("JewelHunter___", "ACE request RewardVideo: " + adUnitId);
        // Loads on the game's shared instance rather than the configuration's context; the outcome
        // arrives later through adLoadCallback.
        RewardedAd.load(OceanBlast.sharedInstance(),adUnitId, new AdRequest.Builder().build(), adLoadCallback);
    }

    @Override
    public void showAd(Context context) {
        // Without a loaded ad the call returns silently and nothing is reported to
        // rewardedCallback.
        if(rewardedAd!=null)
        {
            // Events are attached at show time, so each show replaces the callbacks set by the
            // previous one.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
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
                    // A successful show is reported as two events, opened then video start.
                    rewardedCallback.onAdOpened();
                    rewardedCallback.onVideoStart();
                }
            });
            rewardedAd.show(OceanBlast.sharedInstance(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Earning a reward reports video completion first, then the reward item
                    // itself.
                    rewardedCallback.onVideoComplete();
                    rewardedCallback.onUserEarnedReward(rewardItem);
                }
            });
        }
    }
}
