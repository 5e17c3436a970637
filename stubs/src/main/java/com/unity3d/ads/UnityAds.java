// Stand-in for the Unity Ads SDK: initialization completes; a load of an empty placement fails, any
// other loads; a show of a loaded placement reports start, then completion (watched to the end), and
// of any other placement a failure. Answers are posted to the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { }
    public enum UnityAdsLoadError { INVALID_ARGUMENT }
    public enum UnityAdsShowError { NOT_READY }
    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    /** Test-only: how a show of a loaded placement ends (the user watches it or skips it). */
    public static UnityAdsShowCompletionState testCompletionState = UnityAdsShowCompletionState.COMPLETED;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();

    private UnityAds() { }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        handler.post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "empty placement");
                return;
            }
            loaded.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!loaded.remove(placementId)) {
            handler.post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not loaded"));
            return;
        }
        handler.post(() -> listener.onUnityAdsShowStart(placementId));
        handler.post(() -> listener.onUnityAdsShowComplete(placementId, testCompletionState));
    }
}
