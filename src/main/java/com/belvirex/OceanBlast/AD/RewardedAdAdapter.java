/*
 * Adapts a Google Mobile Ads rewarded ad to the mediation rewarded interface. loadRewardedAd reads
 * the ad unit id from the server parameters and loads a RewardedAd. On success it passes this
 * adapter to the load callback and keeps the returned rewarded callback and the ad. It then
 * attaches a full-screen listener that relays opens, closes, impressions, clicks and show
 * failures. showAd presents the kept ad with a listener that forwards the earned reward to the
 * same callback. The ad reference is cleared on dismissal or a failed show, after which showAd
 * does nothing.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdAdapter implements MediationRewardedAd {
    private RewardedAd rewardedAd = null;
    private MediationRewardedAdCallback rewardedCallback = null;
    private final MediationRewardedAdConfiguration configuration;
    private final MediationAdLoadCallback loadCallback;

    public RewardedAdAdapter(@NonNull MediationRewardedAdConfiguration configuration,
                             @NonNull MediationAdLoadCallback loadCallback) {
        this.configuration = configuration;
        this.loadCallback = loadCallback;
    }

    public void loadRewardedAd(){
        // There is no try block here, so an exception from reading the configuration or from the
        // load call reaches the caller.
        final String unitId = configuration.getServerParameters().getString("parameter");
        if(TextUtils.isEmpty(unitId)){
            loadCallback.onFailure(
                    new AdError(101, "Ad unit id is empty", "customevent"));
            return;
        }

        // The anonymous load callback needs the adapter itself to pass to onSuccess, because this
        // inside it names the callback object.
        RewardedAdAdapter adapter = this;
        final AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(configuration.getContext(), unitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                // Stored before the full-screen listener is attached, so every event the listener
                // relays finds the callback set.
                rewardedCallback = (MediationRewardedAdCallback) loadCallback.onSuccess(adapter);
                rewardedAd = ad;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        if (rewardedCallback != null) {
                            // Showing is reported two ways, first as the ad opening and then as
                            // the video starting.
                            rewardedCallback.onAdOpened();
                            rewardedCallback.onVideoStart();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        if (rewardedCallback != null) {
                            rewardedCallback.onAdFailedToShow(adError);
                        }
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        if (rewardedCallback != null) {
                            // Dismissal is reported as the ad closing and then as the video
                            // completing, in that order.
                            rewardedCallback.onAdClosed();
                            rewardedCallback.onVideoComplete();
                        }
                        // Clearing the ad makes any further showAd call skip showing.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        if (rewardedCallback != null) {
                            rewardedCallback.reportAdImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        // Called when ad is clicked.
                        if (rewardedCallback != null) {
                            rewardedCallback.reportAdClicked();
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Load errors go to the load callback, since no rewarded callback exists before a
                // successful load.
                loadCallback.onFailure(adError);
            }
        });
    }

    @Override
    public void showAd(@NonNull Context context) {
        try{
            // The context must be an Activity for the cast to succeed; nothing is shown if no ad
            // is held.
            if(rewardedAd != null && context != null){
                rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // The reward arrives through the listener passed to show, not through the
                        // full-screen listener, and the reward item is forwarded unchanged.
                        if (rewardedCallback != null) {
                            rewardedCallback.onUserEarnedReward(rewardItem);
                        }
                    }
                });
            }
        }catch (Exception e){
        }
    }
}
