/*
 * Runs the game's ads: it starts the Mobile Ads SDK after consent, places a banner, and loads and
 * shows a regular interstitial, a level-begin interstitial, a rewarded interstitial and a rewarded
 * video. Ad unit ids, device switches and startup flags are static; loaded ad objects and their
 * ready/loading flags sit on one lazily created instance reached through getInstance. The path
 * starts in requestConsentAndInit, which asks ConsentManager on a worker thread and then calls
 * initAds and initMobileAds. Those read DeviceQuirks and LDJniHelper ids and start MobileAds,
 * whose completion sets the initialized flag that most load and show methods check. Loads store
 * the ad and set a ready flag, shows clear it, and SDK callbacks reset state and report to the
 * native side through runOnGLThread, with paid events sent to LDFirebaseHelper.
 */
package com.belvirex.OceanBlast;

import static com.belvirex.OceanBlast.OceanBlast.sharedInstance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobAdManager {

    /**
     * Ad unit ids. initMobileAds fills most of them, and each getter below falls back to
     * LDJniHelper when its id is still null. levelBeginInterstitialId is filled only by its
     * getter.
     */
    private static String bannerId;
    private static String interstitialId;
    private static String appId;
    private static String rewardInterstitialId;
    private static String videoId;
    private static String levelBeginInterstitialId;
    /**
     * Per-device switches, all true by default. initMobileAds overwrites adsEnabled on each
     * attempt and the other three only when adsEnabled comes back true.
     */
    private static boolean bannerEnabled = true;
    private static boolean adsEnabled = true;
    private static boolean bannerHardwareAccelerated = true;
    /**
     * Set to true only by the MobileAds initialization listener. Loads and shows stay inert until
     * then.
     */
    private static boolean initialized;
    private static boolean rewardedVideoEnabled = true;
    /**
     * Placement value passed to each LDJniHelper rewarded-video callback.
     */
    public static int videoPlacement = 5;
    private static AdMobAdManager instance;
    /**
     * Consent callback installed by requestConsentAndInit, but only when none has been set before.
     */
    private static ConsentManager.ConsentCallback consentCallback;
    /**
     * Set once and never cleared in this class, so the consent worker thread starts at most once
     * per process.
     */
    private static boolean consentRequested;
    /**
     * Blocks showPrivacyOptions from opening a second form. The form's dismissal listener clears
     * it.
     */
    private static boolean consentFormShowing;
    /**
     * True once initMobileAds has passed the device check. If the device is not allowed the flag
     * stays false, so later calls repeat the check.
     */
    private static boolean sdkStarted;

    /**
     * Loaded interstitials. Each is non-null from a successful load until dismissal, failure to
     * show, or load failure.
     */
    private InterstitialAd interstitialAd = null;
    private InterstitialAd levelBeginInterstitialAd = null;

    private RewardedInterstitialAd rewardInterstitialAd = null;
    /**
     * For each ad kind, "Loading" blocks a duplicate request while one is in flight, and "Ready"
     * means a loaded ad may be shown.
     */
    private boolean rewardInterstitialLoading = false;

    private boolean rewardInterstitialReady = false;
    /**
     * Handshake flags for the rewarded interstitial. The reward listener and the dismissal
     * callback each set one, and the callback that runs second reports completion.
     */
    private boolean rewardInterstitialEarned = false;
    private boolean rewardInterstitialDismissed = false;
    private boolean interstitialReady = false;
    private boolean levelBeginInterstitialReady = false;
    private boolean levelBeginInterstitialLoading = false;
    private boolean interstitialLoading = false;
    /**
     * bannerHidden records that the game last asked to hide the banner. bannerShowing records that
     * a show was reported to the native side. bannerRequested is set once the banner listener
     * reports a load. bannerNeedsLoad makes the next showBannerAt issue a fresh loadAd.
     */
    private AdView bannerView = null;
    private boolean bannerHidden = true;
    private boolean bannerShowing = false;
    private boolean bannerRequested = false;
    private boolean bannerNeedsLoad = true;
    /**
     * Position from the last showBannerAt call. onAdLoaded reports its y, and showBannerAt
     * compares the new y against it.
     */
    private Point bannerPosition = new Point(0, 0);
    private Point lastBannerPosition = new Point(0,0);
    /**
     * View id given to the LinearLayout that wraps the banner, so later calls can find the
     * container with findViewById.
     */
    int bannerContainerId = 1000;
    private RewardedAd rewardedAd = null;
    /**
     * videoPending is set to true by a failed video load and cleared by a successful load, a
     * failure to show, or an exception in loadRewardedVideo.
     */
    private boolean videoPending = false;
    private boolean videoReady = false;
    private boolean videoLoading = false;
    /**
     * Handshake flags for the rewarded video, used the same way as the rewarded-interstitial pair.
     */
    private boolean videoRewardEarned = false;
    private boolean videoDismissed = false;


    /**
     * Static bridge that lets the anonymous consent callback reach the private initAds on a given
     * instance.
     */
    static void callInitAds(AdMobAdManager adManager) {
        adManager.initAds();
    }


    static ConsentManager.ConsentCallback getConsentCallback() {
        return consentCallback;
    }

    static void setConsentCallback(ConsentManager.ConsentCallback consentFormCallback) {
        consentCallback = consentFormCallback;
    }

    static void setInitialized(boolean initializationStatus) {
        initialized = initializationStatus;
    }

    static void setConsentFormShowing(boolean consentFormShowing) {
        AdMobAdManager.consentFormShowing = consentFormShowing;
    }

    /**
     * Starts the SDK now or after a delay. Both paths end in initMobileAds, which is synchronized
     * and guarded by sdkStarted, so repeated calls after a successful start do nothing.
     */
    private void initAds() {
        // Low-end devices start the ad SDK with a delay
        if (sharedInstance().isLowDevice) {
            // On the delayed path, initMobileAds runs on the Timer's background thread after 15 s,
            // and the timer then ends its thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    initMobileAds();
                    timer.cancel();
                }
            }, 15000);
        }
        else {
            initMobileAds();
        }
    }



    /**
     * Entry point for consent-gated startup. It does nothing once consent has been requested or
     * the SDK has started.
     */
    public static void requestConsentAndInit() {
        if (!consentRequested && !sdkStarted) {
            consentRequested = true;
            // The consent request and the start decision run on a new thread, not on the caller's
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The installed callback starts ads when the form reports an error. Without an
                    // error it starts them only if ConsentManager allows requests, and only after
                    // pushing GDPR and CCPA signals to the mediation networks.
                    if (getConsentCallback() == null) {
                        setConsentCallback(new ConsentManager.ConsentCallback() {
                            public void onResult(FormError formError) {
                                if (formError != null) {
                                    callInitAds(getInstance());
                                } else {
                                    if (ConsentManager.getInstance().canRequestAds()) {
                                        // Passing true lets applyGdprConsent skip its work when
                                        // the cached consent status equals the current one.
                                        AdMobAdManager.getInstance().applyGdprConsent(true);
                                        AdMobAdManager.getInstance().applyCcpaOptOut();
                                        callInitAds(getInstance());
                                    }
                                }

                            }
                        });
                    }
                    // After the info request, ads start at once if ConsentManager already allows
                    // requests. initAds can then run a second time from the callback, but the
                    // sdkStarted guard absorbs it.
                    ConsentManager.getInstance().requestConsentInfo(getConsentCallback());
                    if (ConsentManager.getInstance().canRequestAds()) {
                        callInitAds(getInstance());
                    }
                }
            }).start();
        }
    }


    /**
     * Synchronized so the timer thread and the consent thread cannot both pass the sdkStarted
     * check. Any exception is swallowed.
     */
    public static synchronized void initMobileAds() {
        if (!sdkStarted) {
            try {
                adsEnabled = DeviceQuirks.isAllowedModel();
                if (adsEnabled) {
                    bannerHardwareAccelerated = DeviceQuirks.isAllowedModelExtra();
                    rewardedVideoEnabled = DeviceQuirks.isAllowedLegacyModel();
                    bannerEnabled = DeviceQuirks.isAllowedDevice();
                    // sdkStarted is set before the ids are read and before initialize runs. An
                    // exception after this point is therefore not retried by later calls.
                    sdkStarted = true;
                    appId = LDJniHelper.getDefaultAdmobAppID();
                    bannerId = LDJniHelper.getDefaultAdmobBannerID();
                    interstitialId = LDJniHelper.getDefaultAdmobInterstitialID();
                    videoId = LDJniHelper.getDefaultAdmobVideoID();
                    rewardInterstitialId = LDJniHelper.getAdmobRewardInterstitialID();
                    // Uses the game activity as context. Inside the listener, setInitialized must
                    // run before setAdVolume, because setAdVolume does nothing while initialized
                    // is false.
                    MobileAds.initialize(sharedInstance(), new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            setInitialized(true);
                            setAdVolume(LDJniHelper.isVideoAdsSoundEnable());
                        }
                    });
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Pushes the consent form's answer to the AppLovin, MBridge and Unity SDKs.
     */
    public static void applyGdprConsent(boolean forceRemoveConsent) {
        // Nothing to do when the status is unchanged and the flag is set, or when no privacy options are required
        if (ConsentManager.getInstance().getCachedConsentStatus() == ConsentManager.getInstance().getConsentStatus() && forceRemoveConsent
                || !ConsentManager.getInstance().isPrivacyOptionsRequired()) {
            return;
        }

        OceanBlast blast = sharedInstance();


        // Every network receives the user's answer as the consent form recorded it.
        boolean hasConsent = ConsentManager.getInstance().hasUserConsent();
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, blast);

        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        // getMBridgeSDK may return null, so that network is skipped in that case. Consent maps to
        // 1 and no consent to 0.
        if (sdk != null) {
            sdk.setConsentStatus(blast, hasConsent ? 1 : 0);
        }

        // Unity takes consent through a MetaData key/value entry that takes effect when commit is
        // called.
        MetaData unityMetadata = new MetaData(blast);
        unityMetadata.set("gdpr.consent", hasConsent);
        unityMetadata.commit();
    }


    /**
     * Runs only when privacy options are not required. It then sends fixed opt-out values to
     * AppLovin, MBridge, Vungle and Unity, whatever the user chose.
     */
    public static void applyCcpaOptOut() {

        if (ConsentManager.getInstance().isPrivacyOptionsRequired()) {
            return;
        }

        OceanBlast blast = sharedInstance();


        AppLovinPrivacySettings.setDoNotSell(true, blast);

        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        if (sdk != null) {
            sdk.setDoNotTrackStatus(true);
        }

        VunglePrivacySettings.setCCPAStatus(true);

        MetaData unityMetadata = new MetaData(blast);
        unityMetadata.set("privacy.consent", true);
        unityMetadata.commit();
    }



    /**
     * Before initialization this call is ignored. Afterwards, true sets the app volume to 1.0
     * (full) and false sets it to 0.0 (muted).
     */
    public static void setAdVolume(boolean volumeEnabled) {
        if (initialized) {

            if (volumeEnabled) {
                MobileAds.setAppVolume(1.0f);
            } else {
                MobileAds.setAppVolume(0.0f);
            }
        }
    }

    /**
     * Creates the shared instance on first use. Static methods and SDK callbacks reach instance
     * state through this method.
     */
    public static AdMobAdManager getInstance() {
        if (instance == null) {
            instance = new AdMobAdManager();
        }

        return instance;
    }


    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Flags are set before any view work, so they change even if the view calls throw. Setting
     * bannerNeedsLoad makes the next showBannerAt request a new ad.
     */
    public void hideBanner() {
        try {
            bannerShowing = false;
            bannerHidden = true;
            bannerNeedsLoad = true;
            if (bannerView != null) {
                // With banners disabled, the container is padded down by the full usable screen
                // height, which moves the banner below the visible area instead of hiding the
                // view.
                if (!bannerEnabled) {
                    LinearLayout linearLayout = OceanBlast.sharedInstance().findViewById(bannerContainerId);
                    if (linearLayout != null) {
                        linearLayout.setPadding(0, DeviceQuirks.getUsableScreenHeight(), 0 , 0);
                    }
                } else {
                    bannerView.setVisibility(View.INVISIBLE);
                }
            }
            // The native side is told the banner is going away even when no banner view exists.
            OceanBlast.sharedInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    LDJniHelper.postWillDismissBannerAdNotification();
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Each id getter reads LDJniHelper only while its cached id is null, then returns the cached
     * value.
     */
    public String getBannerId() {
        if (bannerId == null) {
            bannerId = LDJniHelper.getDefaultAdmobBannerID();
        }

        return bannerId;
    }

    public String getLevelBeginInterstitialId() {
        if (levelBeginInterstitialId == null) {
            levelBeginInterstitialId = LDJniHelper.getAdmobLevelBeginInterstitialID();
        }

        return levelBeginInterstitialId;
    }

    public String getInterstitialId() {
        if (interstitialId == null) {
            interstitialId = LDJniHelper.getDefaultAdmobInterstitialID();
        }
        return interstitialId;
    }

    public String getRewardInterstitialId() {
        if (rewardInterstitialId == null) {
            rewardInterstitialId = LDJniHelper.getAdmobRewardInterstitialID();
        }
        return rewardInterstitialId;
    }

    public String getVideoId() {
        if (videoId == null) {
            videoId = LDJniHelper.getDefaultAdmobVideoID();
        }

        return videoId;
    }

    /**
     * Builds an anchored adaptive banner size for portrait from the screen width in dp. For
     * example, 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    public AdSize getBannerSize() {
        Display display = sharedInstance().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;


        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(sharedInstance(), adWidth);
    }

    public boolean isLevelInterstitialReady() {
        return levelBeginInterstitialReady;
    }

    public boolean isBannerShowing() {
        return bannerShowing;
    }

    public boolean isRewardInterstitialReady() {
        return rewardInterstitialReady;
    }

    public boolean isVideoReady() {
        return videoReady;
    }

    /**
     * Destroys the banner view and clears bannerRequested, so the next showBannerAt creates and
     * loads a new banner. The rewarded video is dropped without being destroyed.
     */
    public void destroyAds(Context activity) {
        try {
            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
                bannerRequested = false;
                bannerShowing = false;
            }
        } catch (Exception ignored) {

        }


        try {
            if (rewardedAd != null) {
                rewardedAd = null;
                videoReady = false;
                videoPending = false;
            }
        } catch (Exception ignored) {

        }
    }

    public void onAdClosed(int adId) {

        try {
            // A closed interstitial loads the next one of its kind. Any other ad id does nothing.
            if (adId == AdListenerAdapter.INTERSTITIAL_AD_ID) {
                loadInterstitial();
            } else if (adId == AdListenerAdapter.LEVEL_BEGIN_INTERSTITIAL_AD_ID) {
                loadLevelBeginInterstitial();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Load failures reported by the listener adapter are ignored here. For the banner,
     * bannerRequested stays false, so the next showBannerAt issues another load.
     */
    public void onAdFailedToLoad(int adId, int errorCode) {

    }

    /**
     * Forwards activity pause to the banner view, if one exists.
     */
    public void pauseBanner(Context context) {
        try {
            if (bannerView != null) {
                bannerView.pause();
            }
        } catch (Exception ignored) {

        }
    }

    public void onAdOpened(int adId) {
    }

    /**
     * Called by AdListenerAdapter with the id its listener was created with.
     */
    public void onAdLoaded(int adId) {

        // BANNER_AD_ID is the id the banner's listener is created with in showBannerAt. The other
        // two ids mark the regular and level-begin interstitials, matching onAdClosed.
        if (adId == AdListenerAdapter.BANNER_AD_ID) {
            // Marks the banner as loaded, so later showBannerAt calls reuse it unless
            // bannerNeedsLoad is set.
            bannerRequested = true;
            try {
                AdSize adSize = getBannerSize();
                float height = adSize.getHeightInPixels(sharedInstance());
                // Reports the banner's y and the y a bottom-anchored banner would have. For
                // example, a usable height of 2200 px and a banner height of 150 give 2050.
                LDJniHelper.setBannerAdHeightInternal(bannerPosition.y, (DeviceQuirks.getUsableScreenHeight() - height));
                // If the game hid the banner while the load was in flight, no show is reported.
                if (!bannerHidden) {
                    bannerShowing = true;
                    sharedInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LDJniHelper.postWillShowBannerAdNotification();
                        }
                    });

                }
                // A paid listener is attached on each banner load and replaces any earlier one.
                if (bannerView != null) {
                    bannerView.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            if (adValue != null) {
                                LDFirebaseHelper.onPaidEventUserLTV(adValue.getValueMicros(), adValue.getCurrencyCode(), LDFirebaseHelper.kLDFirebaseAdType_Banner);
                            }
                        }
                    });
                }
            } catch (Exception ignored) {

            }

        }
        else if (adId == AdListenerAdapter.INTERSTITIAL_AD_ID) {
           interstitialReady = true;
        }
        else if (adId == AdListenerAdapter.LEVEL_BEGIN_INTERSTITIAL_AD_ID) {
            levelBeginInterstitialReady = true;
        }
    }

    /**
     * Forwards activity resume to the banner view, if one exists.
     */
    public void resumeBanner(Context context) {
        try {
            if (bannerView != null) {
                bannerView.resume();
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Preloads both interstitial kinds. Each load returns early if its ad is already loading or
     * ready.
     */
    public void loadAds() {
        loadInterstitial();
        loadLevelBeginInterstitial();
    }


    public void loadLevelBeginInterstitial() {
        try {
            if (adsEnabled && initialized) {
                // Returns early while a load is in flight or an ad is waiting, so at most one
                // level-begin ad is held.
                if (levelBeginInterstitialLoading || levelBeginInterstitialReady) {
                    return;
                }
                if (!sdkStarted) {
                    requestConsentAndInit();
                }
                // Set before posting, so a second call made before the runnable runs returns at
                // the check above.
                levelBeginInterstitialLoading = true;
                // The level-begin load is posted to the UI thread, unlike the regular
                // interstitial, which loads on the calling thread.
                sharedInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAd.load(sharedInstance(), getLevelBeginInterstitialId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd loadedAd) {
                                // The loading flag is not cleared on success. It stays true until
                                // dismissal or failure to show, so no new level-begin load starts
                                // while this ad is held or on screen.
                                levelBeginInterstitialAd = loadedAd;
                                levelBeginInterstitialReady = true;
                                // Dismissal and failure to show both clear the ad and its flags,
                                // so a later showLevelBeginInterstitial or onAdClosed can load
                                // again.
                                levelBeginInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        levelBeginInterstitialAd = null;
                                        levelBeginInterstitialReady = false;
                                        levelBeginInterstitialLoading = false;
                                    }


                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        levelBeginInterstitialAd = null;
                                        levelBeginInterstitialReady = false;
                                        levelBeginInterstitialLoading = false;
                                    }


                                    @Override
                                    public void onAdImpression() {

                                    }


                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                });
                                levelBeginInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue adValue) {
                                        if (adValue != null) {
                                            LDFirebaseHelper.onPaidEventUserLTV(adValue.getValueMicros(), adValue.getCurrencyCode(), LDFirebaseHelper.kLDFirebaseAdType_Interstitial);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // A failed load clears all three fields, so the next call retries.
                                levelBeginInterstitialAd = null;
                                levelBeginInterstitialReady = false;
                                levelBeginInterstitialLoading = false;
                            }
                        });
                    }
                });

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Here requestConsentAndInit runs before the gate. A call made before startup therefore kicks
     * off consent, but returns without loading because initialized is still false.
     */
    public void loadInterstitial() {
        try {
            if (!sdkStarted) {
                requestConsentAndInit();
            }
            if (adsEnabled && initialized) {
               if (interstitialLoading || interstitialReady) {
                   return;
               }

               interstitialLoading = true;
               InterstitialAd.load(sharedInstance(), getInterstitialId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                   @Override
                   public void onAdLoaded(InterstitialAd loadedAd) {
                       interstitialAd = loadedAd;
                       // Unlike the level-begin path, loading is cleared as soon as the ad
                       // arrives.
                       interstitialReady = true;
                       interstitialLoading = false;
                       // Dismissal and failure to show drop the ad and reset its flags, so the
                       // next show call triggers a new load.
                       interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                           @Override
                           public void onAdClicked() {

                           }

                           @Override
                           public void onAdDismissedFullScreenContent() {
                               interstitialAd = null;
                               interstitialReady = false;
                               interstitialLoading = false;

                           }

                           @Override
                           public void onAdFailedToShowFullScreenContent(AdError adError) {
                               interstitialAd = null;
                               interstitialReady = false;
                               interstitialLoading = false;
                           }

                           @Override
                           public void onAdImpression() {

                           }

                           @Override
                           public void onAdShowedFullScreenContent() {

                           }
                       });

                       interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                           @Override
                           public void onPaidEvent(AdValue adValue) {
                               if (adValue != null) {
                                   LDFirebaseHelper.onPaidEventUserLTV(adValue.getValueMicros(), adValue.getCurrencyCode(), LDFirebaseHelper.kLDFirebaseAdType_Interstitial);

                               }

                           }
                       });
                   }

                   @Override
                   public void onAdFailedToLoad(LoadAdError loadAdError) {
                       // A failed load resets the flags, so the next loadInterstitial or
                       // showInterstitial retries.
                       interstitialAd = null;
                       interstitialReady = false;
                       interstitialLoading = false;
                   }
               });
            }
        } catch (Exception ignored) {

        }
    }

    public void loadRewardInterstitial() {
        if (adsEnabled && initialized) {
            if (!sdkStarted) {
                requestConsentAndInit();
            }

            // Prevents a second request while one is in flight or an ad is waiting.
            if (rewardInterstitialLoading || rewardInterstitialReady) {
                return;
            }

            // Drops any ad object left over from an earlier failed or shown cycle before a new
            // request.
            if (rewardInterstitialAd != null) {
                rewardInterstitialAd = null;
            }

            if (rewardInterstitialAd != null) {
                return;
            }

            rewardInterstitialLoading = true;

            RewardedInterstitialAd.load(sharedInstance(), getRewardInterstitialId(), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                public void onAdLoaded(RewardedInterstitialAd loadedAd) {
                    rewardInterstitialAd = loadedAd;
                    rewardInterstitialLoading = false;
                    rewardInterstitialReady = true;
                    // Tells the native side that a rewarded interstitial is cached and can be
                    // offered.
                    sharedInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LDJniHelper.rewardInterstitialAdsDidCache();
                        }
                    });

                    // The full-screen callback is attached at load time, because
                    // showRewardInterstitial does not attach one itself.
                    getInstance().setRewardInterstitialCallback();

                    rewardInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            if (adValue != null) {
                                LDFirebaseHelper.onPaidEventUserLTV(adValue.getValueMicros(), adValue.getCurrencyCode(), LDFirebaseHelper.kLDFirebaseAdType_RI);
                            }
                        }
                    });
                }
                // Only the flags are cleared here. The stale ad object, if any, is dropped at the
                // start of the next load.
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardInterstitialLoading = false;
                    rewardInterstitialReady = false;
                }
            });
        }
    }

    /**
     * Returns true when a video is already ready or a load is already in flight. Returns false
     * when the ads are gated off or when it has just started a new load, since videoReady is still
     * false at that point.
     */
    public boolean loadRewardedVideo() {
        try {
            if (!sdkStarted) {
                requestConsentAndInit();
            }
            if (!adsEnabled) {
                return false;
            }

            if (!initialized) {
                return false;
            }

            if (!rewardedVideoEnabled) {
                return false;
            }

            if (!videoReady && !videoLoading) {
                videoLoading = true;
                // The load is posted to the UI thread. videoLoading is set before posting, so
                // repeat calls take the else branch meanwhile.
                sharedInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        RewardedAd.load(sharedInstance(), getVideoId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                            public void onAdLoaded(RewardedAd loadedAd) {
                                rewardedAd = loadedAd;
                                videoLoading = false;
                                videoPending = false;
                                videoReady = true;

                                // Tells the native side, with the placement value, that a rewarded
                                // video is cached.
                                sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LDJniHelper.videoAdsDidCache(videoPlacement);
                                    }
                                });

                                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue adValue) {
                                        if (adValue != null) {
                                            LDFirebaseHelper.onPaidEventUserLTV(adValue.getValueMicros(), adValue.getCurrencyCode(), LDFirebaseHelper.kLDFirebaseAdType_RewardVideo);
                                        }
                                    }
                                });
                            }
                            // A failed load clears the ad and sets videoPending. The next call
                            // starts a new load because both videoReady and videoLoading are
                            // false.
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                rewardedAd = null;
                                videoLoading = false;
                                videoPending = true;
                                videoReady = false;
                            }
                        });
                    }
                });
            }
            else {
                return true;
            }

            if (rewardedAd == null) {
                return false;
            }

            return videoReady;
        } catch (Exception ignored) {
            videoPending = false;
        }

        return false;
    }

    /**
     * Attaches a full-screen callback to the current rewarded interstitial. The callback reports
     * show and dismiss to the native side and completes the reward handshake.
     */
    public void setRewardInterstitialCallback() {
        if (rewardInterstitialAd != null) {
            try {
                rewardInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try {
                            // Dismissal sets rewardInterstitialDismissed. If the reward listener
                            // already ran, completion is posted before dismissal, in that order,
                            // inside one runnable.
                            rewardInterstitialDismissed = true;
                            if (rewardInterstitialEarned) {
                                rewardInterstitialEarned = false;
                                rewardInterstitialDismissed = false;
                                sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LDJniHelper.rewardInterstitialAdsCompleted();
                                        LDJniHelper.rewardInterstitialAdsDidDismiss();
                                    }
                                });

                            } else {
                                sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LDJniHelper.rewardInterstitialAdsDidDismiss();
                                    }
                                });
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }

                    // Tells the native side that the rewarded interstitial has appeared.
                    @Override
                    public void onAdShowedFullScreenContent() {
                        sharedInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                LDJniHelper.rewardInterstitialAdsDidShow();
                            }
                        });
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Shows the banner at the top of the screen.
     */
    public void showBanner() {
        showBannerAt(0);
    }

    public void showBannerAt(float offsetY)
    {
        showBannerAt(0, offsetY);
    }

    /**
     * Returns early until the SDK has started, ads and banners are enabled for the device, and
     * initialization has finished.
     */
    public void showBannerAt(float posX, float posY)
    {
        if (!sdkStarted) {
            return;
        }
        if (!adsEnabled) {
            return;
        }
        if (!bannerEnabled) {
            return;
        }
        if (!initialized) {
            return;
        }
        Activity activity = OceanBlast.sharedInstance();
        try {
            // The first call builds a full-screen vertical LinearLayout. Its top padding of posY
            // moves the banner down to that y, and its id lets later calls find it. The view
            // blocks focus for its children, routes load events to onAdLoaded through
            // BANNER_AD_ID, and uses a software layer on models that disallow hardware
            // acceleration.
            if (bannerView == null) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setId(bannerContainerId);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(0, (int) posY, 0, 0);
                activity.addContentView(layout, layoutParams);

                bannerView = new AdView(activity);
                bannerView.setAdUnitId(getBannerId());
                bannerView.setAdSize(getBannerSize());
                bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                bannerView.setAdListener(new AdListenerAdapter(this, AdListenerAdapter.BANNER_AD_ID));
                bannerView.setBackgroundColor(Color.TRANSPARENT);
                if (!bannerHardwareAccelerated) {
                    bannerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                layout.addView(bannerView);
            }
            else {
                // Later calls reuse the existing view and change only the container padding.
                LinearLayout linearLayout = activity.findViewById(bannerContainerId);
                if (linearLayout != null) {
                    linearLayout.setPadding(0, (int)posY, 0,0);
                }
            }

            bannerView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }


        // Cleared even if view setup threw, so a later onAdLoaded still reports the show.
        bannerHidden = false;

        // If a banner is already loaded, the show is reported now. The height is reported again
        // only when y differs from the previous call. For example, a move from 0 to 2050 triggers
        // the report.
        if (bannerRequested) {
            bannerShowing = true;
            if (bannerPosition.y != posY) {
                AdSize adSize = getBannerSize();
                float height = adSize.getHeightInPixels(sharedInstance());
                LDJniHelper.setBannerAdHeightInternal(posY, (DeviceQuirks.getUsableScreenHeight() - height));
            }
            sharedInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    LDJniHelper.postWillShowBannerAdNotification();
                }
            });
        }

        try {
            // Stored after the comparison above, so that comparison uses the previous call's
            // position.
            bannerPosition = new Point((int)posX, (int)posY);
            lastBannerPosition = new Point((int)posX, (int)posY);

            // A load is requested when no banner has loaded yet or after hideBanner. The request
            // is built on the caller's thread and loadAd runs on the UI thread.
            if (!bannerRequested || bannerNeedsLoad) {
                bannerNeedsLoad = false;
                AdRequest request = new AdRequest.Builder().build();
                sharedInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null && request != null) {
                            bannerView.loadAd(request);
                        }
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Places the banner so its bottom edge meets the usable screen bottom. For example, 2200 − 150
     * gives a top padding of 2050.
     */
    public void showBannerAtBottom() {
        try {
            if (adsEnabled) {
                AdSize adSize = getBannerSize();
                float heightInPixels = adSize.getHeightInPixels(sharedInstance());
                showBannerAt(DeviceQuirks.getUsableScreenHeight() - heightInPixels);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * When no level-begin ad is ready, this starts a load and returns false. Otherwise it clears
     * the ready flag before showing, so a repeat call cannot show the same ad twice.
     */
    public boolean showLevelBeginInterstitial() {
        try {
            if (!adsEnabled) {
                return false;
            }

            if (!initialized) {
                return false;
            }
            if (levelBeginInterstitialAd == null || !levelBeginInterstitialReady) {
                loadLevelBeginInterstitial();
                return false;
            }
            levelBeginInterstitialReady = false;
            levelBeginInterstitialAd.show(sharedInstance());
            return true;
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Same pattern as the level-begin show. The ready flag is cleared first, and dismissal later
     * drops the ad object.
     */
    public boolean showInterstitial() {
        try {
            if (!adsEnabled) {
                return false;
            }

            if (!initialized) {
                return false;
            }
            if (interstitialAd == null || !interstitialReady) {
                loadInterstitial();
                return false;
            }
            interstitialReady = false;
            interstitialAd.show(sharedInstance());
            return true;
        } catch (Exception ignored) {

        }

        return false;
    }


    /**
     * Opens the privacy options form only when ConsentManager requires it and no form is open.
     */
    public void showPrivacyOptions() {
        if (!ConsentManager.getInstance().isPrivacyOptionsRequired()) {
            return;
        }

        if (consentFormShowing) {
            return;
        }

        consentFormShowing = true;

        // On dismissal the flag is cleared. An error shows a short localized toast, and success
        // reapplies GDPR consent with forceRemoveConsent false.
        ConsentManager.getInstance().showPrivacyOptions(sharedInstance(), new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                setConsentFormShowing(false);
                if (formError != null) {
                    Toast.makeText(sharedInstance(), LDJniHelper.getLocalizedString("PrivacySettings_Failed", "Text/GameText.plist"), Toast.LENGTH_SHORT).show();
                }
                else {
                    AdMobAdManager.getInstance().applyGdprConsent(false);
                }
            }
        });
    }

    /**
     * Needs a ready rewarded interstitial. Returns true once show has been called and false when
     * any gate fails.
     */
    public boolean showRewardInterstitial() {

        if (!adsEnabled) {
            return false;
        }

        if (!initialized) {
            return false;
        }

        if (!rewardInterstitialReady) {
            return false;
        }

        if (rewardInterstitialAd != null) {
            // The handshake flags are reset before showing, so values left from an earlier show
            // cannot trigger a report.
            rewardInterstitialDismissed = false;
            rewardInterstitialEarned = false;
            rewardInterstitialReady = false;
            // This uses the same two-flag handshake as the rewarded video. The reward listener
            // sets rewardInterstitialEarned and the dismissal callback sets
            // rewardInterstitialDismissed. Only the callback that runs second reports completion.
            rewardInterstitialAd.show(sharedInstance(),  new OnUserEarnedRewardListener() {
                public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem reward) {
                    rewardInterstitialEarned = true;
                    if (rewardInterstitialDismissed) {
                        sharedInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                LDJniHelper.rewardInterstitialAdsCompleted();
                            }
                        });
                        // Both flags are cleared after completion is posted, so the handshake
                        // reports completion once per show.
                        rewardInterstitialEarned = false;
                        rewardInterstitialDismissed = false;
                    }
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Requires only adsEnabled and a ready video. A fresh full-screen callback is attached on each
     * show.
     */
    public boolean showRewardedVideo() {
        try {
            if (!adsEnabled) {
                return false;
            }
            if (rewardedAd != null && videoReady) {
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        try {
                            // Marks that dismissal has happened. If the reward listener has
                            // already set videoRewardEarned, completion and dismiss are posted
                            // together in one runnable. Otherwise the later reward callback
                            // reports completion.
                            videoDismissed = true;
                            // Clearing the ad and videoReady here makes the next loadRewardedVideo
                            // start a new load.
                            videoReady = false;
                            rewardedAd = null;
                            if (videoRewardEarned) {
                                videoRewardEarned = false;
                                videoDismissed = false;
                                sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LDJniHelper.videoAdsCompleted(videoPlacement);
                                        LDJniHelper.videoAdsDidDismiss(videoPlacement);
                                    }
                                });
                            } else {
                                sharedInstance().runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LDJniHelper.videoAdsDidDismiss(videoPlacement);
                                    }
                                });
                            }
                        } catch (Exception ignored) {

                        }
                    }
                    // On failure to show, all video state is cleared and only a dismiss is
                    // reported, never a completion.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        videoPending = false;
                        videoRewardEarned = false;
                        videoReady = false;
                        rewardedAd = null;
                        sharedInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                LDJniHelper.videoAdsDidDismiss(videoPlacement);
                            }
                        });
                    }

                    // Tells the native side, with the placement value, that the video has
                    // appeared.
                    public void onAdShowedFullScreenContent() {
                        sharedInstance().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                LDJniHelper.videoAdsDidShow(videoPlacement);
                            }
                        });
                    }
                });
                // The reward and dismissal callbacks can arrive in either order. This listener
                // sets videoRewardEarned, and the dismissal callback sets videoDismissed.
                // Whichever of the two runs second sees the other flag set, reports completion
                // once and clears both flags. If only dismissal runs, only the dismiss is
                // reported.
                rewardedAd.show(sharedInstance(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        videoRewardEarned = true;
                        if (videoDismissed) {
                            sharedInstance().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    LDJniHelper.videoAdsCompleted(videoPlacement);
                                }
                            });
                            // Clears the flags after completion is posted, so a second reward
                            // event in the same show sees videoDismissed false and posts nothing.
                            videoReady = false;
                            videoRewardEarned = false;
                            videoDismissed = false;
                        }
                    }
                });
                return true;
            }
        }
        catch (Exception ex) {

        }
        return false;
    }
}
