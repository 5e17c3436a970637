// Stand-in for the Google Mobile Ads SDK: what its full-screen ads share: the load, the callbacks and the show.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {

    public static final int REWARD_BEFORE_DISMISSAL = 0, REWARD_AFTER_DISMISSAL = 1, NO_REWARD = 2;
    /** Test-only: when the user earns a reward: before the dismissal (the default), after it, or never. */
    public static int rewardTiming = REWARD_BEFORE_DISMISSAL;

    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    /**
     * Answers on the main looper: an empty unit id fails, any other loads the given ad.
     */
    protected static <AdT extends FullScreenAd> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Ad unit id is empty", MobileAds.ERROR_DOMAIN));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /**
     * Answers on the main looper: shown and impression, the reward when a listener takes one, a
     * paid event, then dismissed (the reward as rewardTiming says). An ad shows once; showing it
     * again fails.
     */
    protected void present(OnUserEarnedRewardListener rewardListener) {
        boolean shownBefore = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shownBefore) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "The ad has already been shown", MobileAds.ERROR_DOMAIN));
                }
                return;
            }
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (rewardListener != null && rewardTiming == REWARD_BEFORE_DISMISSAL) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                });
            }
            if (onPaidEventListener != null) {
                // No real ad is served, so none earns anything.
                onPaidEventListener.onPaidEvent(new AdValue("USD", 0));
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
            if (rewardListener != null && rewardTiming == REWARD_AFTER_DISMISSAL) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                });
            }
        });
    }
}
