/*
 * Drives the myTarget and Unity custom ads through LDJniHelper's static calls, runs the queued
 * main-looper work with idle(), and compares the calls NativeGame returns with the order the game
 * expects. Before each test, static state is cleared with resetCustomAds, custom ads are
 * initialized, the looper is drained and NativeGame's list is cleared, so only calls made by the
 * test itself are checked. resetCustomAds also runs after each test. It puts the SDK test hooks
 * back to a show where the reward comes before the dismiss and Unity reports the video as
 * completed.
 */
package com.belvirex.OceanBlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.my.target.ads.MyTargetView;
import com.my.target.ads.RewardedAd;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.game.NativeGame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import app.ads.MyTargetAdManager;
import app.ads.UnityAdManager;

/** The myTarget (platform 2) and Unity (platform 3) ads, driven through LDJniHelper as the game does. */
public class CustomAdsTest extends GameTest {

    /**
     * Platform numbers passed to LDJniHelper and echoed in the game's callbacks, for example
     * videoAdsDidCache(2) for myTarget.
     */
    private static final int MYTARGET = 2;
    private static final int UNITY = 3;

    @Before
    public void startCustomAds() throws Exception {
        // Clears whatever a previous test left, so initializeCustomAds starts with no AdManager
        // instance and with its init and start flags unset.
        resetCustomAds();
        LDJniHelper.initializeCustomAds();
        idle();
        // Initialization's queued work may itself call into the game; clearing the record after
        // idle keeps those calls out of every test's assertions.
        NativeGame.reset();
    }

    /** AdManager's state is static and would route other tests' ads here: put it back as at start. */
    @After
    public void resetCustomAds() throws Exception {
        // These fields are set by reflection through setStatic. A name that doesn't match
        // AdManager's declarations makes getDeclaredField throw NoSuchFieldException, and every
        // test errors.
        setStatic(AdManager.class, "_instance", null);
        setStatic(AdManager.class, "_isInit", false);
        setStatic(AdManager.class, "_isStart", false);
        setStatic(AdManager.class, "_adsEnabled", true);
        setStatic(AdManager.class, "_autoShowEnabled", true);
        // The two SDK managers' singletons are dropped too, so each initializeCustomAds creates
        // them again.
        MyTargetAdManager.instance = null;
        UnityAdManager.instance = null;
        // Default myTarget show sequence, with the reward before the dismiss; tests that reorder
        // it rely on this reset afterwards.
        RewardedAd.testShowSteps = new String[] {"display", "reward", "dismiss"};
        UnityAds.testCompletionState = UnityAds.UnityAdsShowCompletionState.COMPLETED;
    }

    @Test
    public void initializeCustomAdsStartsBothSdksAndTakesOverTheAdCalls() {
        // The @Before already initialized custom ads. A Unity video prepared afterwards is
        // expected to report its cache to the game as platform 3.
        assertTrue(AdManager.getInstance().isInitialized());
        LDJniHelper.prepareVideoCustomAd(UNITY, "video");
        idle();
        assertEquals(List.of("videoAdsDidCache(3)"), NativeGame.calls());
        assertTrue(LDJniHelper.isVideoAdAvailable());
    }

    @Test
    public void aModelOnTheListKeepsCustomAdsOff() throws Exception {
        // Undoes the @Before start so initialization runs again under the device model set below.
        // For this model, AdManager is expected to stay uninitialized.
        resetCustomAds();
        ShadowBuild.setModel("SM-G973F");
        LDJniHelper.initializeCustomAds();
        idle();
        assertFalse(AdManager.getInstance().isInitialized());
    }

    @Test
    public void videoLoadsShowsAndCompletesBeforeItsDismiss() {
        // Both an empty slot id and "0" are tried. Only one failure call, onVideoAdLoadFail(2), is
        // expected back, and no video becomes available.
        LDJniHelper.prepareVideoCustomAd(MYTARGET, "");
        LDJniHelper.prepareVideoCustomAd(MYTARGET, "0");
        idle();
        assertEquals(List.of("onVideoAdLoadFail(2)"), NativeGame.calls());
        assertFalse(LDJniHelper.isVideoAdAvailable());

        // Same round for each platform: completion must come before the dismiss. Afterwards no
        // video is available, so each show needs a new prepare.
        for (int platform : new int[] {MYTARGET, UNITY}) {
            NativeGame.reset();
            LDJniHelper.prepareVideoCustomAd(platform, "7");
            idle();
            assertTrue(LDJniHelper.isVideoAdAvailable());
            assertTrue(LDJniHelper.showVideoAd());
            idle();
            assertEquals(List.of("videoAdsDidCache(" + platform + ")", "videoAdsDidShow(" + platform + ")",
                    "videoAdsCompleted(" + platform + ")", "videoAdsDidDismiss(" + platform + ")"),
                    NativeGame.calls());
            assertFalse(LDJniHelper.isVideoAdAvailable());
        }
    }

    @Test
    public void interstitialShowsAndItsCloseReachesTheGame() {
        // A slot id of "0" fails the interstitial load for myTarget as it does for video.
        LDJniHelper.prepareInterstitialCustomAd(MYTARGET, "0");
        idle();
        assertEquals(List.of("onInterstitialAdLoadFail(2)"), NativeGame.calls());

        for (int platform : new int[] {MYTARGET, UNITY}) {
            NativeGame.reset();
            LDJniHelper.prepareInterstitialCustomAd(platform, "8");
            idle();
            assertTrue(LDJniHelper.isInterstitialAdAvailable());
            assertTrue(LDJniHelper.showInterstitialAd());
            idle();
            // Only the close is expected from an interstitial show; no cache or show call reaches
            // the game.
            assertEquals(List.of("onInterstitialAdDidClose(" + platform + ")"), NativeGame.calls());
            assertFalse(LDJniHelper.isInterstitialAdAvailable());
        }
    }

    @Test
    public void bannerIsAttachedOnLoadAndHiddenOnDismiss() {
        LDJniHelper.showBannerCustomAd(MYTARGET, "9", true);
        idle();
        ViewGroup container = activity.findViewById(AdManager.getInstance()._bannerContainerId);
        assertEquals(1, container.getChildCount());
        View banner = container.getChildAt(0);
        assertTrue(banner instanceof MyTargetView);
        List<String> calls = NativeGame.calls();
        // The first call carries a height argument, so only its name is checked, not the value.
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).startsWith("setBannerAdHeightInternal("));
        assertEquals(List.of("postWillShowBannerAdNotification()", "onBannerCustomAdLoadSuccess()"),
                calls.subList(1, 3));
        assertTrue(LDJniHelper.isDisplayingBannerAd());

        NativeGame.reset();
        // Showing the same myTarget banner again reports success alone, without the height and
        // will-show calls. The unknown platform 7 reports onBannerAdLoadFail(7).
        LDJniHelper.showBannerCustomAd(MYTARGET, "9", true);
        LDJniHelper.showBannerCustomAd(7, "10", true);
        idle();
        assertEquals(List.of("onBannerCustomAdLoadSuccess()", "onBannerAdLoadFail(7)"), NativeGame.calls());

        NativeGame.reset();
        LDJniHelper.dismissBannerAd();
        idle();
        assertEquals(List.of("postWillDismissBannerAdNotification()"), NativeGame.calls());
        // Dismissing is expected to leave the same view with INVISIBLE visibility and report no
        // banner displayed.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertFalse(LDJniHelper.isDisplayingBannerAd());
    }

    @Test
    public void videoSoundSettingGoesToCustomAdsNotAdMob() throws Exception {
        // AdMobAdManager's initialized flag and the app volume are saved and then forced on, so a
        // sound change routed to AdMob would show up as a changed volume. The finally block
        // restores both for other tests.
        Field admobInit = AdMobAdManager.class.getDeclaredField("initialized");
        admobInit.setAccessible(true);
        boolean wasInitialized = admobInit.getBoolean(null);
        float volume = MobileAds.getAppVolume();
        AdMobAdManager.setInitialized(true);
        MobileAds.setAppVolume(1.0f);
        try {
            LDJniHelper.setVideoAdsSoundEnable(false);
            idle();
            // Turning sound off must leave the AdMob volume at 1.0.
            assertEquals(1.0f, MobileAds.getAppVolume(), 0f);
        } finally {
            AdMobAdManager.setInitialized(wasInitialized);
            MobileAds.setAppVolume(volume);
        }
    }

    @Test
    public void badSlotIdAndLoadsBeforeUnityStartsLoadNothing() throws Exception {
        // A non-numeric myTarget slot id yields no call at all, not a load failure. The numeric
        // ids then load: the video reports its cache, while the interstitial only becomes
        // available.
        LDJniHelper.prepareVideoCustomAd(MYTARGET, "slot");
        LDJniHelper.prepareInterstitialCustomAd(MYTARGET, "slot");
        idle();
        assertEquals(List.of(), NativeGame.calls());
        LDJniHelper.prepareVideoCustomAd(MYTARGET, "7");
        LDJniHelper.prepareInterstitialCustomAd(MYTARGET, "8");
        idle();
        assertEquals(List.of("videoAdsDidCache(2)"), NativeGame.calls());
        assertTrue(LDJniHelper.isInterstitialAdAvailable());

        // Initializes again and prepares without idling in between, so the first Unity prepare
        // runs before Unity has started and yields nothing. The second prepare, after the start is
        // processed, caches.
        resetCustomAds();
        NativeGame.reset();
        LDJniHelper.initializeCustomAds();
        LDJniHelper.prepareVideoCustomAd(UNITY, "video");
        idle();
        assertEquals(List.of(), NativeGame.calls());
        LDJniHelper.prepareVideoCustomAd(UNITY, "video");
        idle();
        assertEquals(List.of("videoAdsDidCache(3)"), NativeGame.calls());
    }

    @Test
    public void myTargetReportsCompletionOnceTheRewardArrivesEvenAfterTheDismiss() {
        // A reward arriving after the dismiss still yields videoAdsCompleted, just after
        // videoAdsDidDismiss. Without a reward step, no completion is reported.
        RewardedAd.testShowSteps = new String[] {"display", "dismiss", "reward"};
        assertEquals(Arrays.asList("videoAdsDidShow(2)", "videoAdsDidDismiss(2)", "videoAdsCompleted(2)"),
                watchVideo(MYTARGET));
        RewardedAd.testShowSteps = new String[] {"display", "dismiss"};
        assertEquals(Arrays.asList("videoAdsDidShow(2)", "videoAdsDidDismiss(2)"), watchVideo(MYTARGET));
    }

    @Test
    public void unityReportsCompletionOnlyForAVideoWatchedToTheEnd() {
        // A skipped Unity video reports the show and the dismiss but no completion.
        UnityAds.testCompletionState = UnityAds.UnityAdsShowCompletionState.SKIPPED;
        assertEquals(Arrays.asList("videoAdsDidShow(3)", "videoAdsDidDismiss(3)"), watchVideo(UNITY));
    }

    /** Loads and shows a video on the platform and gives the game's calls from the show on. */
    private static List<String> watchVideo(int platform) {
        LDJniHelper.prepareVideoCustomAd(platform, "7");
        idle();
        // Clearing between load and show drops videoAdsDidCache, so the returned list starts with
        // the show.
        NativeGame.reset();
        LDJniHelper.showVideoAd();
        idle();
        return NativeGame.calls();
    }

    /**
     * Writes a static field, private or not; passing null as the target works only because the
     * field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
