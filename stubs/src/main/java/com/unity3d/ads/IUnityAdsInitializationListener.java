// Stand-in for the Unity Ads SDK: told when UnityAds.initialize has completed or failed.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();
    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
