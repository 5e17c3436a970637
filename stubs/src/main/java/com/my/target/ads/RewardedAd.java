// Stand-in for the myTarget SDK: a rewarded ad for a numeric slot. A load of slot 0 (no slot) fails,
// any other loads; a show of a loaded ad reports display, the reward, then dismiss. Answers are
// posted to the main looper and go to the listener set when they arrive.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.models.IAdLoadingError;

public class RewardedAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);
        void onNoAd(IAdLoadingError error, RewardedAd ad);
        void onClick(RewardedAd ad);
        void onDisplay(RewardedAd ad);
        void onReward(Reward reward, RewardedAd ad);
        void onDismiss(RewardedAd ad);
    }

    /** Test-only: the steps a show reports, in order (a test may drop or move "reward"). */
    public static String[] testShowSteps = {"display", "reward", "dismiss"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private RewardedAdListener listener;
    private boolean loaded = false;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            loaded = slotId != 0;
            if (listener == null) return;
            if (loaded) listener.onLoad(this);
            else listener.onNoAd(new IAdLoadingError() { }, this);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        for (String step : testShowSteps) {
            handler.post(() -> {
                if (listener == null) return;
                if (step.equals("display")) listener.onDisplay(this);
                else if (step.equals("reward")) listener.onReward(new Reward(), this);
                else listener.onDismiss(this);
            });
        }
    }
}
