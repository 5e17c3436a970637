/*
 * Wraps Unity Ads for the central AdManager: one-time SDK initialization, a banner view, and
 * interstitial and rewarded ads that are loaded by placement ID and shown later. Loading is only
 * attempted after the SDK reports that initialization is complete. Each ad kind tracks loading and
 * ready flags, and a successful load stores the placement ID the SDK reports, which the show
 * methods require to be non-empty. Show methods consume the ready state before calling
 * UnityAds.show, and the listeners they create report events to AdManager under the Unity platform
 * constant. Banner loads report success or failure to AdManager from the banner listener.
 */
package app.ads;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.belvirex.OceanBlast.AdManager;
import com.belvirex.OceanBlast.OceanBlast;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityAdManager {
    private boolean rewardedLoading = false;
    private boolean rewardedReady = false;

    private boolean interstitialLoading = false;
    private boolean interstitialReady = false;

    private boolean interstitialShowing = false;
    private boolean rewardedShowing = false;

    private BannerView bannerView = null;
    private int bannerHeight = 50; // dp
    private boolean bannerLoaded = false;

    /**
     * initializing guards against overlapping initialize calls. initialized becomes true only in
     * the SDK's completion callback, and it gates the load and show methods for both ad kinds.
     */
    private boolean initializing = false;
    private boolean initialized = false;

    private int lastShownType = 0; //1:Rewarded 2:Interstitial

    // Singleton
    public static UnityAdManager instance = null;

    // Unity game ID
    private String gameId = "UNITY_GAME_ID";
    /**
     * An empty value means no loaded ad can be shown. A successful load stores the placement ID
     * from the SDK callback, and load failures and several show callbacks set it back to empty.
     */
    private String rewardedPlacementId = "";
    private String interstitialPlacementId = "";

    public UnityAdManager() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static UnityAdManager getInstance() {
        if (instance == null) {
            instance = new UnityAdManager();
        }
        return instance;
    }

    // Get banner size based on display width
    public UnityBannerSize getBannerSize() {

        // Width is in dp: for example, 1080 px at density 3.0 gives 360. The height is the fixed
        // 50 dp held in bannerHeight, and a failed display lookup leaves width at 0.
        int width = 0;
        try {
            Display display = OceanBlast.sharedInstance().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float widthPixels = outMetrics.widthPixels;
            width = (int) (widthPixels / density);
        } catch (Exception ex) {}
        return new UnityBannerSize(width, bannerHeight);
    }

    // Get banner height in pixel
    public int getBannerHeightPx() {
        // Converts the fixed dp height with dpToPx; for example, 50 dp at density 2.625 becomes
        // 131 px.
        return dpToPx(bannerHeight);
    }

    // Get banner view instance
    public BannerView getBannerView() {
        return bannerView;
    }

    // Rough estimate and convert to px
    public static int dpToPx(float dp) {
        // Adding 0.4 before the int cast truncates the result, so a fraction of 0.6 or more rounds
        // up: 33 dp at density 2.625 is 86.625 + 0.4 = 87.025, giving 87.
        float scale = OceanBlast.sharedInstance().getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.4f);
    }

    // Initialize Service API
    public void initialize() {
        // initializing is cleared only when an attempt fails, so a later call can try again.
        if (initializing) return;
        initializing = true;
        try {
            IUnityAdsInitializationListener unityAdsListener = new IUnityAdsInitializationListener() {
                public void onInitializationComplete() {
                    // Only here does initialized become true. initializing is left set, so later
                    // initialize calls return at once.
                    initialized = true;
                }

                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    initializing = false;
                }
            };
            // The call returns before initialization finishes; until onInitializationComplete
            // runs, the load and show methods return without effect.
            UnityAds.initialize(OceanBlast.sharedInstance(), gameId, unityAdsListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isRewardedReady() {
        return rewardedReady;
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    // Load banner ad
    public void loadBanner(String bannerPlacementId) {
        try {
            // Builds a new view with the current size on each call. Success and failure are
            // forwarded to AdManager under the Unity platform constant, and a failure carries the
            // SDK's error message.
            bannerView = null;

            UnityBannerSize size = getBannerSize();
            bannerView = new BannerView(OceanBlast.sharedInstance(), bannerPlacementId, size);
            bannerView.setListener(new BannerView.Listener() {
                @Override
                public void onBannerLoaded(BannerView bannerAdView) {
                    AdManager.getInstance().loadBanner(AdManager.UNITY_PLATFORM);
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                    AdManager.getInstance().notifyBannerAdLoadFailed(AdManager.UNITY_PLATFORM, errorInfo.errorMessage);
                }

                @Override
                public void onBannerClick(BannerView bannerAdView) { }

                @Override
                public void onBannerLeftApplication(BannerView bannerAdView) { }
            });
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.load();
        } catch (Exception ex) {}
    }

    // Load interstitial ad
    public void loadInterstitial(String interstitialPlacementId) {
        // Loads are ignored, not queued, before initialization completes. Unlike loadRewarded,
        // this guard does not check interstitialReady, so a call while an ad is ready clears the
        // flag and requests again.
        if (!initialized || interstitialLoading) return;
        try {
            interstitialLoading = true;
            interstitialReady = false;
            UnityAds.load(interstitialPlacementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String adUnitId) {
                    interstitialLoading = false;
                    interstitialReady = true;
                    // The field is set from the SDK's callback, not from the same-named parameter,
                    // which shadows it inside this method.
                    UnityAdManager.this.interstitialPlacementId = adUnitId;
                    AdManager.getInstance().notifyVideoCached(AdManager.UNITY_PLATFORM);
                }

                @Override
                public void onUnityAdsFailedToLoad(String adUnitId, UnityAds.UnityAdsLoadError loadError, String message) {
                    interstitialLoading = false;
                    // Clearing the stored ID keeps showInterstitial refusing until a later load
                    // succeeds.
                    UnityAdManager.this.interstitialPlacementId = "";
                    AdManager.getInstance().notifyVideoLoadFailed(AdManager.UNITY_PLATFORM);
                }
            });
        } catch (Exception ex) {}
    }

    // Load rewarded ad
    public void loadRewarded(String rewardedPlacementId) {
        // Requires completed initialization and skips while a request is in flight or an ad is
        // waiting, so at most one rewarded ad is held.
        if (!initialized || rewardedLoading || rewardedReady) return;
        try {
            rewardedLoading = true;
            rewardedReady = false;
            UnityAds.load(rewardedPlacementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String adUnitId) {
                    rewardedLoading = false;
                    rewardedReady = true;
                    // Stores the reported ID, which showRewarded needs before it will show
                    // anything.
                    UnityAdManager.this.rewardedPlacementId = adUnitId;
                }

                @Override
                public void onUnityAdsFailedToLoad(String adUnitId, UnityAds.UnityAdsLoadError loadError, String message) {
                    // rewardedReady stays false, so the next loadRewarded call may retry.
                    rewardedLoading = false;
                    UnityAdManager.this.rewardedPlacementId = "";
                    AdManager.getInstance().notifyInterstitialLoadFailed(AdManager.UNITY_PLATFORM);
                }
            });
        } catch (Exception ex) {}
    }

    // Reload current existing banner
    public void reloadBanner() {
        if (bannerView != null) {
            bannerView.load();
        }
    }

    // Destroy current banner
    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.setListener(null);
            bannerView.destroy();
            bannerView = null;
        }
    }

    // Switch banner to software rendering
    public void setBannerLayerSoftware() {
        if (bannerView != null) {
            bannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    // Show rewarded ad
    public boolean showRewarded() {
        // Three checks must pass before showing: the SDK is initialized, an ad is loaded, and a
        // placement ID from that load is stored.
        if (!initialized) return false;
        if (!rewardedReady) return false;

        if (rewardedPlacementId.length() <= 0) return false;
        try {
            // The ad is consumed before showing so a second call cannot show it again. True means
            // only that show was requested, and the outcome arrives through the listener below.
            rewardedReady = false;
            lastShownType = 1;
            IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    rewardedPlacementId = "";
                    AdManager.getInstance().notifyInterstitialClosed(AdManager.UNITY_PLATFORM);
                }

                @Override
                public void onUnityAdsShowStart(String placementId) { }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    rewardedPlacementId = "";
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    rewardedPlacementId = "";
                    AdManager.getInstance().notifyInterstitialClosed(AdManager.UNITY_PLATFORM);
                }
            };
            UnityAds.show(OceanBlast.sharedInstance(), rewardedPlacementId, unityAdsShowListener);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Show interstitial ad
    public boolean showInterstitial() {
        if (!initialized) return false;
        if (!interstitialReady) return false;

        if (interstitialPlacementId.length() <= 0) return false;
        try {
            // Both flags are cleared before showing, so loadInterstitial can request the next ad
            // while this one plays.
            interstitialReady = false;
            interstitialLoading = false;
            lastShownType = 2;
            IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    interstitialPlacementId = "";
                    interstitialShowing = false;
                    rewardedShowing = false;
                    AdManager.getInstance().notifyVideoDismissed(AdManager.UNITY_PLATFORM);
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    AdManager.getInstance().notifyVideoShown(AdManager.UNITY_PLATFORM);
                }

                @Override
                public void onUnityAdsShowClick(String placementId) { }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    try {
                        interstitialPlacementId = "";
                        // COMPLETED is reported as completed-and-dismissed; any other state, such
                        // as SKIPPED, is reported as a plain dismissal.
                        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED)
                            AdManager.getInstance().notifyVideoCompletedAndDismissed(AdManager.UNITY_PLATFORM);
                        else
                            AdManager.getInstance().notifyVideoDismissed(AdManager.UNITY_PLATFORM);
                    }catch (Exception ex) {}
                }
            };
            UnityAds.show(OceanBlast.sharedInstance(), interstitialPlacementId, unityAdsShowListener);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public void resetBanner() {
        // Unlike destroyBanner, only the reference is dropped; the view is neither destroyed nor
        // detached from its listener.
        bannerView = null;
    }
}
