/*
 * Wraps the myTarget SDK to give the central AdManager three ad kinds: a banner view, an
 * interstitial and a rewarded ad. Interstitial and rewarded ads are loaded first and shown later
 * through show methods, while a loaded banner is reported to AdManager and exposed through
 * getBannerView. Each ad kind keeps its own loading and ready flags. The load methods check these
 * flags so requests do not stack, and the show methods check them before displaying. SDK listener
 * callbacks update the flags and report results to AdManager under the myTarget platform constant.
 * A rewarded ad's outcome depends on a reward event and a dismiss event that may arrive in either
 * order, so two shared flags pair them.
 */
package app.ads;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.annotation.NonNull;

import com.belvirex.OceanBlast.AdManager;
import com.belvirex.OceanBlast.OceanBlast;
import com.my.target.ads.InterstitialAd;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;

public class MyTargetAdManager {
    private InterstitialAd interstitialAd = null;
    /**
     * True from the start of a load until onLoad, onNoAd or a thrown exception clears it; while it
     * is set, loadInterstitial returns at once.
     */
    private boolean interstitialLoading = false;
    /**
     * Set by onLoad and cleared by showInterstitial before displaying, by onDismiss and by
     * onVideoCompleted; showInterstitial refuses while it is false.
     */
    private boolean interstitialReady = false;

    private RewardedAd rewardedAd = null;
    private boolean rewardedLoading = false;
    private boolean rewardedReady = false;

    /**
     * rewardGranted records an onReward that arrived before onDismiss, and rewardPending records
     * an onDismiss still waiting for its onReward; whichever event comes second sees the other's
     * flag and clears both.
     */
    private boolean rewardGranted = false;
    private boolean rewardPending = false;

    private MyTargetView bannerView = null;
    private int bannerHeight = 50;
    private boolean bannerEnabled = false;

    // Singleton
    public static MyTargetAdManager instance = null;
    public MyTargetAdManager() { }
    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static MyTargetAdManager getInstance() {
        if (instance == null) {
            instance = new MyTargetAdManager();
        }
        return instance;
    }

    // Get banner size based on display width
    public MyTargetView.AdSize getAdSize() {
        // Width is in density-independent pixels: for example, 1080 px at density 2.625 gives
        // 411.43, truncated to 411. If the display lookup throws, width stays 0 and is still
        // passed to the SDK.
        int width = 0;
        try {
            Display display = OceanBlast.sharedInstance().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            float widthPixels = outMetrics.widthPixels;
            width = (int) (widthPixels / density);
        } catch (Exception ex) {}
        return MyTargetView.AdSize.getAdSizeForCurrentOrientation(width, OceanBlast.sharedInstance());
    }

    public int getBannerHeight() {
        // Recomputes the adaptive size on each call and returns its height in pixels, so the
        // bannerHeight field plays no part here.
        return getAdSize().getHeightPixels();
    }

    public MyTargetView getBannerView() {
        return bannerView;
    }

    /**
     * Does nothing; myTarget ads load without a start-up call.
     */
    public void initialize() { }

    public void release() {

    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    public boolean isRewardedReady() {
        return rewardedReady;
    }

    public void loadBanner(String slotId) {
        try {
            // Builds a new view on every call. A non-numeric slotId makes parseInt throw after the
            // view is created, which leaves bannerView set to an unloaded view without a listener,
            // and the exception is swallowed.
            bannerView = null;
            bannerView = new MyTargetView(OceanBlast.sharedInstance());
            bannerView.setAdSize(getAdSize());
            bannerView.setSlotId(Integer.parseInt(slotId));
            // Automatic refresh is off, so new banner content comes only from reloadBanner or
            // another loadBanner call.
            bannerView.setRefreshAd(false);
            bannerView.setListener(new MyTargetView.MyTargetViewListener() {
                @Override
                public void onLoad(@NonNull MyTargetView myTargetView) {
                    // Hands success back to AdManager under the myTarget platform constant; the
                    // view itself stays reachable through getBannerView.
                    AdManager.getInstance().loadBanner(AdManager.MYTARGET_PLATFORM);
                }

                @Override
                public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull MyTargetView myTargetView) {
                    // The failure is reported with an empty message because the SDK error object
                    // is not read.
                    AdManager.getInstance().notifyBannerAdLoadFailed(AdManager.MYTARGET_PLATFORM, "");
                }

                @Override
                public void onClick(@NonNull MyTargetView myTargetView) { }

                @Override
                public void onShow(@NonNull MyTargetView myTargetView) { }
            });
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.load();
        } catch (Exception ex) {}
    }

    public void loadInterstitial(String slotId) {
        try {
            // Returns early while a request is in flight or an ad is already waiting, so only one
            // interstitial is held at a time; past this check interstitialReady is already false.
            if (interstitialLoading || interstitialReady) return;
            interstitialLoading = true;
            interstitialReady = false;
            // Detaching the old ad's listener keeps its late callbacks from changing the flags
            // that now describe the new ad. After this block interstitialAd is always null, so the
            // creation branch below always runs.
            if (interstitialAd != null) {
                interstitialAd.setListener(null);
                interstitialAd = null;
            }
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(Integer.parseInt(slotId), OceanBlast.sharedInstance());
                interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                    @Override
                    public void onClick(@NonNull InterstitialAd ad) { }

                    @Override
                    public void onDismiss(@NonNull InterstitialAd interstitialAd) {
                        // Clearing both flags after the ad closes lets the next loadInterstitial
                        // call start a fresh request.
                        interstitialReady = false;
                        interstitialLoading = false;
                        AdManager.getInstance().notifyInterstitialClosed(AdManager.MYTARGET_PLATFORM);
                    }

                    @Override
                    public void onDisplay(@NonNull InterstitialAd interstitialAd) { }

                    @Override
                    public void onLoad(@NonNull InterstitialAd interstitialAd) {
                        interstitialLoading = false;
                        interstitialReady = true;
                    }

                    @Override
                    public void onVideoCompleted(@NonNull InterstitialAd interstitialAd) {
                        interstitialReady = false;
                        interstitialLoading = false;
                    }

                    @Override
                    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull InterstitialAd interstitialAd) {
                        // interstitialReady stays false, so the next loadInterstitial call is
                        // allowed to retry.
                        interstitialLoading = false;
                        AdManager.getInstance().notifyInterstitialLoadFailed(AdManager.MYTARGET_PLATFORM);
                    }
                });
            }
            // If creation or loading throws, the catch clears interstitialLoading so later calls
            // are not blocked.
            interstitialAd.load();
        } catch (Exception ex) { interstitialLoading = false; }
    }

    public void loadRewarded(String slotId) {
        try {
            // Uses the same single-request guard as loadInterstitial; rewardedReady needs no reset
            // afterwards because the guard only passes when it is false.
            if (rewardedLoading || rewardedReady) return;
            rewardedLoading = true;
            if (rewardedAd != null) {
                rewardedAd.setListener(null);
                rewardedAd = null;
                // The old ad's reward can no longer arrive, so its pending dismissal is dropped.
                rewardPending = false;
            }
            if (rewardedAd == null) {
                rewardedAd = new RewardedAd(Integer.parseInt(slotId), OceanBlast.sharedInstance());
                rewardedAd.setListener(new RewardedAd.RewardedAdListener() {
                    @Override
                    public void onClick(@NonNull RewardedAd ad) { }

                    @Override
                    public void onDismiss(@NonNull RewardedAd ad) {
                        try {
                            // Trace with onReward first: rewardGranted is already true, so this
                            // path sends completed-and-dismissed and clears both flags. Trace with
                            // dismiss first: rewardPending stays true and only the dismissal is
                            // sent, which leaves onReward to send the completion later.
                            rewardPending = true;
                            rewardedReady = false;
                            if (rewardGranted) {
                                rewardGranted = false;
                                rewardPending = false;
                                AdManager.getInstance().notifyVideoCompletedAndDismissed(AdManager.MYTARGET_PLATFORM);
                            } else {
                                AdManager.getInstance().notifyVideoDismissed(AdManager.MYTARGET_PLATFORM);
                            }
                        }catch (Exception ex) {}
                    }

                    @Override
                    public void onDisplay(@NonNull RewardedAd ad) {
                        AdManager.getInstance().notifyVideoShown(AdManager.MYTARGET_PLATFORM);
                    }

                    @Override
                    public void onLoad(@NonNull RewardedAd ad) {
                        rewardedLoading = false;
                        rewardedReady = true;
                        AdManager.getInstance().notifyVideoCached(AdManager.MYTARGET_PLATFORM);
                    }

                    @Override
                    public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull RewardedAd ad) {
                        rewardedLoading = false;
                        rewardedReady = false;
                        AdManager.getInstance().notifyVideoLoadFailed(AdManager.MYTARGET_PLATFORM);
                    }

                    @Override
                    public void onReward(@NonNull Reward reward, @NonNull RewardedAd ad) {
                        // The reward is always recorded. If a dismissal is already pending, the
                        // completion is sent now and the pair is reset; otherwise onDismiss will
                        // consume rewardGranted.
                        rewardGranted = true;
                        if (rewardPending) {
                            AdManager.getInstance().notifyVideoCompleted(AdManager.MYTARGET_PLATFORM);
                            rewardPending = false;
                            rewardGranted = false;
                            rewardedReady = false;
                        }
                    }
                });
            }
            // As in loadInterstitial, the catch resets rewardedLoading so a failed attempt does
            // not block later loads.
            rewardedAd.load();
        } catch (Exception ex) { rewardedLoading = false; }
    }

    public void reloadBanner() {
        if (bannerView != null) {
            bannerView.load();
        }
    }

    public void destroyBanner() {
        if (bannerView != null) {
            // The listener is cleared before destroy so that callbacks from this view no longer
            // reach AdManager once it is gone.
            bannerView.setListener(null);
            bannerView.destroy();
            bannerView = null;
        }
    }

    public void setBannerLayerSoftware() {
        if (bannerView != null) {
            // Switches the banner to a software rendering layer; does nothing when no banner
            // exists.
            bannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public boolean showInterstitial() {
        if (interstitialAd == null || !interstitialReady)
            return false;
        try {
            // Ready is cleared before show so a repeat call cannot display the same ad twice. If
            // show throws, the method returns false, and with both flags now false the next
            // loadInterstitial can proceed.
            interstitialReady = false;
            interstitialAd.show();
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    public boolean showRewarded() {
        boolean result = false;
        try {
            if (rewardedAd != null && rewardedReady) {
                // Follows the same pattern as showInterstitial: the ad is consumed before show,
                // and true means only that show was requested. The outcome arrives through the
                // listener set in loadRewarded.
                rewardedReady = false;
                rewardedAd.show();
                result = true;
            }
        }catch (Exception ex) { }
        return result;
    }

    public void resetBanner() {
        // Unlike destroyBanner, only the reference is dropped; the view is neither destroyed nor
        // detached from its listener.
        bannerView = null;
    }
}
