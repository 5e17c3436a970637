// Stand-in for the myTarget SDK: a full-screen ad for a numeric slot. A load of slot 0 (no slot)
// fails, any other loads; a show of a loaded ad reports display, then dismiss. Answers are posted to
// the main looper and go to the listener set when they arrive.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.models.IAdLoadingError;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);
        void onNoAd(IAdLoadingError error, InterstitialAd ad);
        void onClick(InterstitialAd ad);
        void onDisplay(InterstitialAd ad);
        void onDismiss(InterstitialAd ad);
        void onVideoCompleted(InterstitialAd ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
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
        handler.post(() -> { if (listener != null) listener.onDisplay(this); });
        handler.post(() -> { if (listener != null) listener.onDismiss(this); });
    }
}
