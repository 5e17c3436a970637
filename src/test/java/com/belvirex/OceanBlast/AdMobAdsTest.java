/*
 * Tests the ad and consent bridge that the game reaches through LDJniHelper, running under
 * Robolectric with the activity and controller that GameTest provides. Before each test, resetAds
 * clears the static state of AdMobAdManager, AdManager and ConsentManager by reflection and puts
 * every privacy and volume value back to a known start. startAds then runs initializeAds to
 * completion on the main looper. Results are read three ways: the call log NativeGame keeps of
 * calls into the game, privacy and volume values read back from the libraries, and OnPaidEvent
 * events logged to FirebaseAnalytics. restoreDevice puts back the Build fields that device-list
 * tests overwrite.
 */
package com.belvirex.OceanBlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.ads.VunglePrivacySettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.game.NativeGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** AdMob ads and consent through LDJniHelper, with custom ads not initialized (AdMobAdManager serves them). */
public class AdMobAdsTest extends GameTest {

    /**
     * Read once when the class loads, before any test overwrites Build.MODEL or Build.DEVICE, so
     * restoreDevice always has the real values to put back.
     */
    private static final String MODEL = Build.MODEL, DEVICE = Build.DEVICE;

    @Before
    public void resetAds() {
        // Fields are named in space-separated lists and set by reflection, so each name must match
        // a static field exactly. Nulling instance and every id forces a fresh manager that must
        // ask the game for its ids again, which the first test checks.
        for (String f : "instance consentCallback appId bannerId interstitialId videoId rewardInterstitialId levelBeginInterstitialId".split(" ")) {
            setStaticField(AdMobAdManager.class, f, null);
        }
        // Clearing every progress flag makes initializeAds take its full consent and start path
        // again in each test.
        for (String f : "consentRequested consentFormShowing sdkStarted initialized".split(" ")) {
            setStaticField(AdMobAdManager.class, f, false);
        }
        // Feature switches start on, so deviceListsDisableAdsOrBanners can see a device list turn
        // them off.
        for (String f : "adsEnabled bannerEnabled rewardedVideoEnabled bannerHardwareAccelerated".split(" ")) {
            setStaticField(AdMobAdManager.class, f, true);
        }
        setStaticField(AdManager.class, "_isStart", false);
        setStaticField(AdManager.class, "_isInit", false);
        setStaticField(OceanBlast.class, "isLowDevice", false);
        // Dropping the cached consent information and the ConsentManager singleton, then calling
        // getInstance, builds a fresh manager before the requirement status below is set.
        setStaticField(UserMessagingPlatform.class, "consentInformation", null);
        setStaticField(ConsentManager.class, "instance", null);
        ConsentManager.getInstance();
        // NOT_REQUIRED is the default; tests that need the privacy options form switch to REQUIRED
        // before calling startAds.
        ConsentInformation.setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        // Rewards arrive before dismissal unless a test changes this;
        // rewardHandshakesReportCompletionOnceInEitherOrder tries the other timings.
        FullScreenAd.rewardTiming = FullScreenAd.REWARD_BEFORE_DISMISSAL;
        // Each privacy value starts opposite to what initialization writes (false, -1, null), so a
        // later assertion proves the value was actually written.
        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        AppLovinPrivacySettings.setDoNotSell(false, activity);
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(activity, -1);
        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(false);
        VunglePrivacySettings.setCCPAStatus(false);
        MetaData metaData = new MetaData(activity);
        metaData.set("gdpr.consent", null);
        metaData.set("privacy.consent", null);
        metaData.commit();
        // 0.5 is neither 0 nor 1, so adVolumeFollowsTheGameOnceInitialized can tell the volume was
        // left alone before initialization.
        MobileAds.setAppVolume(0.5f);
    }

    @After
    public void restoreDevice() {
        // Also called by hand in the middle of deviceListsDisableAdsOrBanners, before its second
        // run.
        setStaticField(Build.class, "MODEL", MODEL);
        setStaticField(Build.class, "DEVICE", DEVICE);
    }

    /**
     * initializeAds as the game calls it: once its consent thread has asked (and so posted the
     * request) and finished, the main looper runs the answer and everything it starts.
     */
    private static void startAds() throws InterruptedException {
        LDJniHelper.initializeAds();
        // Waits at most 500 × 10 ms, about 5 s, for the consent thread to post work to the main
        // looper; the loop ends as soon as the looper is no longer idle.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The short sleep lets the thread finish after posting; idle() then runs the queued answer
        // and everything it starts.
        Thread.sleep(20);
        idle();
    }

    /**
     * Passing the log size taken before an action gives just the calls that action and later ones
     * made.
     */
    private static List<String> since(int from) {
        List<String> calls = NativeGame.calls();
        return calls.subList(from, calls.size());
    }

    /**
     * Keeps only calls whose text begins with prefix, in log order; starting("videoAds") keeps
     * videoAdsDidCache(5) and drops getDefaultAdmobVideoID().
     */
    private static List<String> starting(String prefix) {
        List<String> calls = NativeGame.calls();
        calls.removeIf(c -> !c.startsWith(prefix));
        return calls;
    }

    /**
     * Yields null when no view with the container id is in the activity, which the device-list
     * test asserts for disabled banners.
     */
    private ViewGroup bannerContainer() {
        return activity.findViewById(AdMobAdManager.getInstance().bannerContainerId);
    }

    /**
     * Collects the content_type of each OnPaidEvent logged so far; tests compare sizes before and
     * after an action to count new paid events.
     */
    private static List<String> paidTypes() {
        List<String> types = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            if (e.name.equals("OnPaidEvent")) {
                types.add(e.params.getString("content_type"));
            }
        }
        return types;
    }

    // ---- one test a job ----

    @Test
    public void initializeAdsGathersConsentThenStartsTheSdkWithTheGameIds() throws Exception {
        // With the game's ad sound off, the flag is read exactly once and the SDK volume must end
        // at 0.
        NativeGame.set("isVideoAdsSoundEnable", false);
        startAds();
        assertTrue(NativeGame.calls().containsAll(Arrays.asList("getDefaultAdmobAppID()", "getDefaultAdmobBannerID()",
                "getDefaultAdmobInterstitialID()", "getDefaultAdmobVideoID()", "getAdmobRewardInterstitialID()")));
        assertEquals(1, NativeGame.calls("isVideoAdsSoundEnable").size());
        assertEquals(0f, MobileAds.getAppVolume(), 0f);
    }

    @Test
    public void consentIsAppliedWhenPrivacyOptionsAreRequired() throws Exception {
        // When options are required, consent is written to every provider (AppLovin true, MBridge
        // 1, gdpr.consent true) while the do-not-sell values stay unset.
        ConsentInformation.setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        startAds();
        assertTrue(LDJniHelper.isPrivacyOptionsRequired());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(1, MBridgeSDKFactory.getMBridgeSDK().getConsentStatus());
        assertEquals(true, MetaData.getCommitted("gdpr.consent"));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(activity) || VunglePrivacySettings.getCCPAStatus());
        assertNull(MetaData.getCommitted("privacy.consent"));

        // After clearing AppLovin consent by hand, both sendGDPRResult(false) and reopening the
        // form write it back as true, so the stored consent decides, not the argument.
        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        LDJniHelper.sendGDPRResult(false);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        LDJniHelper.showPrivacyOptionsForm();
        idle();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));

        // The user withdraws consent in the privacy options form, which records it so.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "0").commit();
        // Reopening the form with that stored value flips all three providers to no consent:
        // AppLovin false, MBridge 0, gdpr.consent false.
        LDJniHelper.showPrivacyOptionsForm();
        idle();
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(0, MBridgeSDKFactory.getMBridgeSDK().getConsentStatus());
        assertEquals(false, MetaData.getCommitted("gdpr.consent"));
    }

    @Test
    public void bannerShowsAtItsOffsetAndHides() throws Exception {
        startAds();
        LDJniHelper.showBannerAdOnBottom();
        idle();
        int usable = DeviceQuirks.getUsableScreenHeight();
        int height = AdMobAdManager.getInstance().getBannerSize().getHeightInPixels(activity);
        // Padding top is usable height minus banner height: with 1920 and 150 px it is 1770, and
        // the game receives setBannerAdHeightInternal(1770.0, 1770.0).
        assertEquals(usable - height, bannerContainer().getPaddingTop());
        assertTrue(NativeGame.calls().containsAll(Arrays.asList("setBannerAdHeightInternal(" + (float) (usable - height)
                + ", " + (float) (usable - height) + ")", "postWillShowBannerAdNotification()")));
        assertTrue(LDJniHelper.isDisplayingBannerAd());

        // Dismissing hides the ad view as INVISIBLE instead of removing it, so the container keeps
        // its child at index 0.
        LDJniHelper.dismissBannerAd();
        idle();
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        assertEquals(View.INVISIBLE, bannerContainer().getChildAt(0).getVisibility());
        assertEquals(1, NativeGame.calls("postWillDismissBannerAdNotification").size());

        // Each showBannerAd overload must report showing and log exactly one new paid event; the
        // banner is dismissed before the next overload runs.
        for (Runnable show : new Runnable[] {() -> LDJniHelper.showBannerAd(120f), () -> LDJniHelper.showBannerAd(10f, 40f),
                () -> LDJniHelper.showBannerAd()}) {
            int at = NativeGame.calls().size(), paid = paidTypes().size();
            show.run();
            idle();
            assertTrue(LDJniHelper.isDisplayingBannerAd());
            assertTrue(since(at).contains("postWillShowBannerAdNotification()"));
            assertEquals(paid + 1, paidTypes().size());
            LDJniHelper.dismissBannerAd();
        }
        // The last show, with no offset, leaves padding top at 0, and repeated shows must reuse
        // one container instead of adding another.
        assertEquals(0, bannerContainer().getPaddingTop());
        int containers = 0;
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            containers += content.getChildAt(i).getId() == AdMobAdManager.getInstance().bannerContainerId ? 1 : 0;
        }
        assertEquals(1, containers);
    }

    @Test
    public void interstitialLoadsShowsOnceAndReloadsOnAShowWithoutAd() throws Exception {
        startAds();
        // Nothing loads until initInterstitalAd, and that one load fills both the normal and the
        // level-begin slot.
        assertFalse(LDJniHelper.isInterstitialAdAvailable());
        LDJniHelper.initInterstitalAd();
        idle();
        assertTrue(LDJniHelper.isInterstitialAdAvailable() && LDJniHelper.isLevelBeginInterstitialAdAvailable());
        assertTrue(LDJniHelper.showInterstitialAd());
        idle();
        assertFalse(LDJniHelper.isInterstitialAdAvailable());
        // Showing with nothing loaded returns false and starts a reload, so after idle() the ad is
        // available again.
        assertFalse(LDJniHelper.showInterstitialAd());
        idle();
        assertTrue(LDJniHelper.isInterstitialAdAvailable());
    }

    @Test
    public void levelBeginInterstitialHasItsOwnIdAndFlags() throws Exception {
        startAds();
        // The level-begin load asks the game for its own id exactly once and leaves the normal
        // interstitial unloaded.
        LDJniHelper.prepareInsterstitialLevelBeginAd();
        idle();
        assertEquals(1, NativeGame.calls("getAdmobLevelBeginInterstitialID").size());
        assertTrue(LDJniHelper.isLevelBeginInterstitialAdAvailable());
        assertFalse(LDJniHelper.isInterstitialAdAvailable());
        assertTrue(LDJniHelper.showInterstitialLevelBeginAd());
        idle();
        assertFalse(LDJniHelper.isLevelBeginInterstitialAdAvailable());
        assertFalse(LDJniHelper.showInterstitialLevelBeginAd());
        idle();
        assertTrue(LDJniHelper.isLevelBeginInterstitialAdAvailable());
    }

    @Test
    public void rewardedVideoCachesShowsRewardsAndDismisses() throws Exception {
        startAds();
        LDJniHelper.prepareVideoAds();
        idle();
        assertEquals(Arrays.asList("videoAdsDidCache(5)"), starting("videoAds"));
        assertTrue(LDJniHelper.isVideoAdAvailable());
        int at = NativeGame.calls().size();
        assertTrue(LDJniHelper.showVideoAd());
        idle();
        List<String> video = since(at);
        video.removeIf(c -> !c.startsWith("videoAds"));
        // With rewards before dismissal, completion is reported between show and dismiss, each
        // call carrying the same argument 5.
        assertEquals(Arrays.asList("videoAdsDidShow(5)", "videoAdsCompleted(5)", "videoAdsDidDismiss(5)"), video);
        assertFalse(LDJniHelper.isVideoAdAvailable());
        LDJniHelper.prepareVideoAds();
        idle();
        // After a fresh prepare the manager can show again, so a show uses up only the cached
        // video.
        assertTrue(AdMobAdManager.getInstance().showRewardedVideo());
    }

    @Test
    public void rewardedInterstitialCachesShowsRewardsAndDismisses() throws Exception {
        startAds();
        LDJniHelper.prepareRewardedInterstitial();
        idle();
        assertTrue(LDJniHelper.isRewardInterstitialAdAvailble());
        assertTrue(LDJniHelper.showRewardedInterstitialAd());
        idle();
        assertEquals(Arrays.asList("rewardInterstitialAdsDidCache()", "rewardInterstitialAdsDidShow()",
                "rewardInterstitialAdsCompleted()", "rewardInterstitialAdsDidDismiss()"), starting("rewardInterstitialAds"));
        assertFalse(LDJniHelper.isRewardInterstitialAdAvailble());
    }

    @Test
    public void adVolumeFollowsTheGameOnceInitialized() throws Exception {
        // Before initialization the call leaves the volume at 0.5; startAds applies the game's
        // sound setting, giving 1 here, and later calls take effect.
        LDJniHelper.setVideoAdsSoundEnable(false);
        idle();
        assertEquals(0.5f, MobileAds.getAppVolume(), 0f);
        startAds();
        assertEquals(1f, MobileAds.getAppVolume(), 0f);
        LDJniHelper.setVideoAdsSoundEnable(false);
        idle();
        assertEquals(0f, MobileAds.getAppVolume(), 0f);
    }

    @Test
    public void everyPaidEventReachesAnalyticsAndTheGameWithItsAdType() throws Exception {
        // Counted first so only events from this test are compared below.
        int before = paidTypes().size();
        startAds();
        LDJniHelper.showBannerAd();
        LDJniHelper.initInterstitalAd();
        LDJniHelper.prepareVideoAds();
        LDJniHelper.prepareRewardedInterstitial();
        idle();
        LDJniHelper.showInterstitialAd();
        LDJniHelper.showInterstitialLevelBeginAd();
        LDJniHelper.showVideoAd();
        LDJniHelper.showRewardedInterstitialAd();
        idle();
        List<String> types = paidTypes();
        // Both interstitial kinds log as "Interstitial"; five paid events must match five
        // TaichiUserRevenue calls to the game.
        assertEquals(Arrays.asList("Banner", "Interstitial", "Interstitial", "RewardVideo", "RI"), types.subList(before, types.size()));
        FirebaseAnalytics.LoggedEvent last = FirebaseAnalytics.getInstance(null).getLoggedEvents().stream()
                .filter(e -> e.name.equals("OnPaidEvent")).reduce((a, b) -> b).get();
        assertEquals(0.0, last.params.getDouble("value"), 0);
        assertEquals("USD", last.params.getString("currency"));
        assertEquals(5, NativeGame.calls("TaichiUserRevenue").size());
    }

    @Test
    public void lifecyclePausesResumesAndReleasesTheBannerAndVideo() throws Exception {
        startAds();
        LDJniHelper.showBannerAd();
        LDJniHelper.prepareVideoAds();
        idle();
        AdView banner = (AdView) bannerContainer().getChildAt(0);
        // Pause and resume go through the activity controller to the banner; stop and destroy
        // release both, so neither banner nor video remains afterwards.
        controller.pause();
        assertTrue(banner.isPaused());
        controller.resume();
        assertFalse(banner.isPaused());
        assertTrue(LDJniHelper.isDisplayingBannerAd() && LDJniHelper.isVideoAdAvailable());
        controller.pause().stop().destroy();
        assertFalse(LDJniHelper.isDisplayingBannerAd() || LDJniHelper.isVideoAdAvailable());
    }

    // ---- rules ----

    @Test
    public void deviceListsDisableAdsOrBanners() throws Exception {
        // A model on the ads list turns ads off entirely: no app id is requested, no video caches
        // and no banner container exists.
        setStaticField(Build.class, "MODEL", "SM-G988B");
        startAds();
        LDJniHelper.prepareVideoAds();
        LDJniHelper.showBannerAd();
        idle();
        assertTrue(NativeGame.calls("getDefaultAdmobAppID").isEmpty() && NativeGame.calls("videoAdsDidCache").isEmpty());
        assertNull(bannerContainer());

        // Resets by hand because @Before runs only once per test.
        restoreDevice();
        resetAds();
        // A device on the banner list keeps videos (one cache) but never creates a banner
        // container.
        setStaticField(Build.class, "DEVICE", "bali");
        startAds();
        LDJniHelper.prepareVideoAds();
        LDJniHelper.showBannerAd();
        idle();
        assertEquals(1, NativeGame.calls("videoAdsDidCache").size());
        assertNull(bannerContainer());
        assertFalse(LDJniHelper.isDisplayingBannerAd());
    }

    @Test
    public void privacyValuesFollowTheirConditionsAndTheFormOnlyShowsWhenRequired() throws Exception {
        startAds();
        // With options not required, the opt-out values are set instead (do-not-sell, CCPA,
        // do-not-track, privacy.consent true), and sendGDPRResult leaves the consent values
        // untouched.
        assertFalse(LDJniHelper.isPrivacyOptionsRequired());
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity) && VunglePrivacySettings.getCCPAStatus());
        assertTrue(MBridgeSDKFactory.getMBridgeSDK().getDoNotTrackStatus());
        assertEquals(true, MetaData.getCommitted("privacy.consent"));
        LDJniHelper.sendGDPRResult(false);
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(-1, MBridgeSDKFactory.getMBridgeSDK().getConsentStatus());
        assertNull(MetaData.getCommitted("gdpr.consent"));

        // With the activity finished the form cannot show: when not required nothing happens, and
        // when required two calls give a single PrivacySettings_Failed toast and leave consent
        // unchanged.
        activity.finish();
        LDJniHelper.showPrivacyOptionsForm();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        ConsentInformation.setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        LDJniHelper.showPrivacyOptionsForm();
        LDJniHelper.showPrivacyOptionsForm();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("PrivacySettings_Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void rewardHandshakesReportCompletionOnceInEitherOrder() throws Exception {
        startAds();
        // Rewards arriving after dismissal or never: completion comes after dismiss or not at all,
        // and is reported at most once per ad.
        for (int timing : new int[] {FullScreenAd.REWARD_AFTER_DISMISSAL, FullScreenAd.NO_REWARD}) {
            FullScreenAd.rewardTiming = timing;
            LDJniHelper.prepareVideoAds();
            LDJniHelper.prepareRewardedInterstitial();
            idle();
            // Clearing the log lets each timing's calls be compared on their own.
            NativeGame.reset();
            LDJniHelper.showVideoAd();
            LDJniHelper.showRewardedInterstitialAd();
            idle();
            boolean rewarded = timing == FullScreenAd.REWARD_AFTER_DISMISSAL;
            assertEquals(rewarded ? Arrays.asList("videoAdsDidShow(5)", "videoAdsDidDismiss(5)", "videoAdsCompleted(5)")
                    : Arrays.asList("videoAdsDidShow(5)", "videoAdsDidDismiss(5)"), starting("videoAds"));
            assertEquals(rewarded ? Arrays.asList("rewardInterstitialAdsDidShow()", "rewardInterstitialAdsDidDismiss()",
                    "rewardInterstitialAdsCompleted()") : Arrays.asList("rewardInterstitialAdsDidShow()",
                    "rewardInterstitialAdsDidDismiss()"), starting("rewardInterstitialAds"));
        }
    }

    @Test
    public void aBannerLoadedWhileHiddenIsNotReportedAsShowing() throws Exception {
        startAds();
        // Dismissing before the load finishes still reports the height once but sends no show
        // notification; a later show then displays the banner.
        LDJniHelper.showBannerAd();
        LDJniHelper.dismissBannerAd();
        idle();
        assertEquals(1, NativeGame.calls("setBannerAdHeightInternal").size());
        assertTrue(NativeGame.calls("postWillShowBannerAdNotification").isEmpty());
        assertFalse(LDJniHelper.isDisplayingBannerAd());
        LDJniHelper.showBannerAd();
        idle();
        assertTrue(LDJniHelper.isDisplayingBannerAd());
    }

    @Test
    public void aSecondLoadWhileLoadingIsNotStarted() throws Exception {
        startAds();
        // A second prepare while one is loading starts nothing, so each ad kind caches exactly
        // once.
        LDJniHelper.prepareVideoAds();
        LDJniHelper.prepareVideoAds();
        LDJniHelper.prepareRewardedInterstitial();
        LDJniHelper.prepareRewardedInterstitial();
        idle();
        assertEquals(1, NativeGame.calls("videoAdsDidCache").size());
        assertEquals(1, NativeGame.calls("rewardInterstitialAdsDidCache").size());
    }
}
