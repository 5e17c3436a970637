/*
 * Exercises the adapters in the AD package the way the Google Mobile Ads SDK calls them. One
 * Mediation object is passed as every callback and listener, so each call it receives adds an
 * event name to a single list. Each test loads an ad, runs the main looper with idle() so loads
 * and shows finish, then compares the drained list with the expected sequence. Adapter classes
 * that differ only by suffix go through the same steps in loops, and the assertion message names
 * the class that fails. The @Before resets a static reward-timing setting that would otherwise
 * carry over between tests.
 */
package com.belvirex.OceanBlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvirex.OceanBlast.AD.BannerAdAdapter;
import com.belvirex.OceanBlast.AD.LDAdManagerCustomEventBanner;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventBanner_Admob6;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventInterstitial_Admob10;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventInterstitial_Admob11;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventInterstitial_Admob12;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventInterstitial_Admob6;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventInterstitial_Admob7;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventInterstitial_Admob8;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventInterstitial_Admob9;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventRewardedVideo_Admob10;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventRewardedVideo_Admob11;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventRewardedVideo_Admob12;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventRewardedVideo_Admob6;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventRewardedVideo_Admob7;
import com.belvirex.OceanBlast.AD.LDAdmobCustomEventRewardedVideo_Admob8;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The mediation adapters in AD/, loaded and shown as the ads SDK does, reporting to a recording mediation. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MediationAdaptersTest extends GameTest {

    /** What mediation receives: the load result, the ad's events, initialization and custom event calls. */
    static class Mediation implements MediationAdLoadCallback, MediationBannerAdCallback, MediationInterstitialAdCallback,
            MediationRewardedAdCallback, InitializationCompleteCallback, CustomEventBannerListener,
            CustomEventInterstitialListener {
        /**
         * Event names in arrival order; errors append their code, as in "failure 101".
         */
        final List<String> events = new ArrayList<>();
        /**
         * The last ad handed to onSuccess, so tests can cast it to the interface for its format
         * and drive it.
         */
        Object ad;
        /**
         * The view passed to onAdLoaded(View), checked to be the AdView a custom event banner
         * loaded.
         */
        View view;

        /**
         * Returns itself, so the adapter gets this object as the ad's event callback. That is how
         * later impressions, clicks and closes reach the same list.
         */
        public Object onSuccess(Object mediationAd) { ad = mediationAd; events.add("success"); return this; }
        public void onFailure(AdError e) { events.add("failure " + e.getCode()); }
        public void reportAdClicked() { events.add("clicked"); }
        /**
         * Both click paths record the same name, and both onAdLoaded forms record "loaded", so the
         * expectations don't depend on which interface an adapter uses.
         */
        public void onAdClicked() { events.add("clicked"); }
        public void reportAdImpression() { events.add("impression"); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdFailedToShow(AdError e) { events.add("failedToShow " + e.getCode()); }
        public void onVideoStart() { events.add("videoStart"); }
        public void onVideoComplete() { events.add("videoComplete"); }
        public void onUserEarnedReward(RewardItem item) { events.add("reward"); }
        public void onInitializationSucceeded() { events.add("initialized"); }
        public void onInitializationFailed(String error) { events.add("initFailed"); }
        public void onAdLoaded(View loaded) { view = loaded; events.add("loaded"); }
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(AdError e) { events.add("failedToLoad " + e.getCode()); }

        /**
         * Copies the events and then clears them, so each assertion sees only events since the
         * previous take. Tests that never call take read events directly.
         */
        List<String> take() {
            List<String> taken = new ArrayList<>(events);
            events.clear();
            return taken;
        }
    }

    // A new instance per test, since JUnit builds the test class once for each test method.
    private final Mediation mediation = new Mediation();

    /** Another test may have left the stand-in's reward timing changed. */
    @Before
    public void rewardBeforeDismissal() {
        // With the reward given before dismissal, the rewarded sequences below expect "reward"
        // before "closed".
        FullScreenAd.rewardTiming = FullScreenAd.REWARD_BEFORE_DISMISSAL;
    }

    // The adapters get the unit id from this "parameter" entry of the server parameters. An empty
    // value fails every load.
    private static Bundle unit(String id) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", id);
        return serverParameters;
    }

    private MediationBannerAdConfiguration banner(String id) {
        // The 320x50 size is also compared with the banner view's minimum height.
        return new MediationBannerAdConfiguration(activity, unit(id), new Bundle(), new AdSize(320, 50));
    }

    private MediationRewardedAdConfiguration rewarded(String id) {
        return new MediationRewardedAdConfiguration(activity, unit(id), new Bundle());
    }

    @Test
    public void adapterFamilyLoadsEachFormatAndForwardsItsEvents() {
        LDAdManagerCustomEventBanner adapter = new LDAdManagerCustomEventBanner();
        adapter.loadBannerAd(banner("banner-unit"), mediation);
        idle();
        // A banner that loaded reports success and then an impression, without being shown.
        assertEquals(List.of("success", "impression"), mediation.take());
        BannerAdAdapter bannerAd = (BannerAdAdapter) mediation.ad;
        assertTrue(bannerAd.getView() instanceof AdView);
        // The view's minimum height must equal the requested height in pixels, that is 50dp
        // converted at the activity's density.
        assertEquals(new AdSize(320, 50).getHeightInPixels(activity), bannerAd.getView().getMinimumHeight());
        bannerAd.onAdClicked();
        bannerAd.onAdOpened();
        bannerAd.onAdClosed();
        assertEquals(List.of("clicked", "opened", "closed"), mediation.take());

        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, unit("inter-unit"), new Bundle()), mediation);
        idle();
        ((MediationInterstitialAd) mediation.ad).showAd(activity);
        idle();
        assertEquals(List.of("success", "opened", "impression", "closed"), mediation.take());

        // In this family the rewarded show reports videoStart before the impression and
        // videoComplete only after closed. The Admob6 rewarded adapter below orders them
        // differently.
        adapter.loadRewardedAd(rewarded("video-unit"), mediation);
        idle();
        ((MediationRewardedAd) mediation.ad).showAd(activity);
        idle();
        assertEquals(List.of("success", "opened", "videoStart", "impression", "reward", "closed", "videoComplete"),
                mediation.take());
    }

    @Test
    public void adapterFamilyFailsAnEmptyParameterWith101() {
        LDAdManagerCustomEventBanner adapter = new LDAdManagerCustomEventBanner();
        // Every format fails with code 101 for an empty parameter, and no success arrives.
        adapter.loadBannerAd(banner(""), mediation);
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, unit(""), new Bundle()), mediation);
        adapter.loadRewardedAd(rewarded(""), mediation);
        idle();
        assertEquals(List.of("failure 101", "failure 101", "failure 101"), mediation.events);
    }

    @Test
    public void customEventsHandOnTheLoadedAdShowItAndDropItOnDestroy() throws Exception {
        LDAdmobCustomEventBanner_Admob6 banner = new LDAdmobCustomEventBanner_Admob6();
        banner.requestBannerAd(activity, mediation, "banner-unit", new AdSize(320, 50), null, new Bundle());
        idle();
        assertEquals(List.of("loaded"), mediation.take());
        assertTrue(mediation.view instanceof AdView);
        // A second request destroyed before the looper runs must report nothing, so onDestroy
        // keeps the pending load from reaching the listener.
        banner.requestBannerAd(activity, mediation, "banner-unit", new AdSize(320, 50), null, new Bundle());
        banner.onDestroy();
        idle();
        assertEquals(List.of(), mediation.take());

        LDAdmobCustomEventInterstitial_Admob6 interstitial = new LDAdmobCustomEventInterstitial_Admob6();
        interstitial.requestInterstitialAd(activity, mediation, "inter-unit", null, new Bundle());
        idle();
        assertEquals(List.of("loaded"), mediation.take());
        // Reads the adapter's private loaded ad and replaces its full-screen callback. The show
        // must then record only "shown", which shows that showInterstitial displays that same
        // loaded ad.
        Field loaded = LDAdmobCustomEventInterstitial_Admob6.class.getDeclaredField("interstitialAd");
        loaded.setAccessible(true);
        ((InterstitialAd) loaded.get(interstitial)).setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                mediation.events.add("shown");
            }
        });
        interstitial.showInterstitial();
        idle();
        assertEquals(List.of("shown"), mediation.take());
        interstitial.onDestroy();
        // onDestroy must drop the loaded interstitial, leaving the field null.
        assertNull(loaded.get(interstitial));
    }

    @Test
    public void customEventFailedLoadReachesOnAdFailedToLoad() {
        // For these custom events an empty id fails with code 1 through onAdFailedToLoad, unlike
        // the 101 failure of the adapter family above.
        new LDAdmobCustomEventBanner_Admob6().requestBannerAd(activity, mediation, "", new AdSize(320, 50), null, new Bundle());
        new LDAdmobCustomEventInterstitial_Admob6().requestInterstitialAd(activity, mediation, "", null, new Bundle());
        idle();
        assertEquals(List.of("failedToLoad 1", "failedToLoad 1"), mediation.events);
    }

    @Test
    public void rewardedAdapterLoadsItselfAndReportsTheWholeShow() {
        LDAdmobCustomEventRewardedVideo_Admob6 adapter = new LDAdmobCustomEventRewardedVideo_Admob6();
        // Initializing with the activity and a rewarded configuration succeeds. The adapter then
        // hands itself to onSuccess as the ad, as the assertSame checks.
        adapter.initialize(activity, mediation, List.of(new MediationConfiguration(AdFormat.REWARDED, unit("video-unit"))));
        adapter.loadRewardedAd(rewarded("video-unit"), mediation);
        idle();
        assertEquals(List.of("initialized", "success"), mediation.take());
        assertSame(adapter, mediation.ad);
        adapter.showAd(activity);
        idle();
        // Here videoComplete and the reward both come before closed.
        assertEquals(List.of("opened", "videoStart", "videoComplete", "reward", "closed"), mediation.events);
    }

    @Test
    public void rewardedAdapterInitializeFailsWithoutActivityOrRewardedConfiguration() {
        LDAdmobCustomEventRewardedVideo_Admob6 adapter = new LDAdmobCustomEventRewardedVideo_Admob6();
        Context application = activity.getApplicationContext();
        // An application context instead of the activity fails initialization, and so does a
        // configuration holding only a banner format.
        adapter.initialize(application, mediation, List.of(new MediationConfiguration(AdFormat.REWARDED, unit("video-unit"))));
        assertEquals(List.of("initFailed"), mediation.take());
        adapter.initialize(activity, mediation, List.of(new MediationConfiguration(AdFormat.BANNER, unit("banner-unit"))));
        assertEquals(List.of("initFailed"), mediation.take());
    }

    // Fresh instances on each call, so the two loops never share adapter state.
    private static List<Adapter> rewardedAdapters() {
        return List.of(new LDAdmobCustomEventRewardedVideo_Admob6(), new LDAdmobCustomEventRewardedVideo_Admob7(),
                new LDAdmobCustomEventRewardedVideo_Admob8(), new LDAdmobCustomEventRewardedVideo_Admob10(),
                new LDAdmobCustomEventRewardedVideo_Admob11(), new LDAdmobCustomEventRewardedVideo_Admob12());
    }

    @Test
    public void customEventInterstitialsReportTheShownAdOpenedAndClosed() {
        // Each interstitial class must load, then report opened and closed for one show.
        for (CustomEventInterstitial interstitial : List.of(new LDAdmobCustomEventInterstitial_Admob6(),
                new LDAdmobCustomEventInterstitial_Admob7(), new LDAdmobCustomEventInterstitial_Admob8(),
                new LDAdmobCustomEventInterstitial_Admob9(), new LDAdmobCustomEventInterstitial_Admob10(),
                new LDAdmobCustomEventInterstitial_Admob11(), new LDAdmobCustomEventInterstitial_Admob12())) {
            interstitial.requestInterstitialAd(activity, mediation, "inter-unit", null, new Bundle());
            idle();
            interstitial.showInterstitial();
            idle();
            assertEquals(interstitial.getClass().getSimpleName(), List.of("loaded", "opened", "closed"), mediation.take());
        }
    }

    @Test
    public void rewardedAdaptersReportInitializationSucceededAndNothingAfterAFailure() {
        for (Adapter adapter : rewardedAdapters()) {
            adapter.initialize(activity, mediation, List.of(new MediationConfiguration(AdFormat.REWARDED, unit("video-unit"))));
            // After a successful initialize, a banner-only configuration must still report
            // initFailed, with nothing else recorded.
            adapter.initialize(activity, mediation, List.of(new MediationConfiguration(AdFormat.BANNER, unit("banner-unit"))));
            assertEquals(adapter.getClass().getSimpleName(), List.of("initialized", "initFailed"), mediation.take());
        }
    }

    @Test
    public void adaptersWithNothingToSetUpStillReportTheirInitialization() throws Exception {
        for (String format : List.of("Banner", "Interstitial", "RewardedVideo")) {
            // The suffix picks the family, so "_Admob2" with "Banner" gives
            // LDAdmobCustomEventBanner_Admob2 and "" gives LDAdManagerCustomEventBanner, 24
            // classes in all. Each must report initialized for an empty configuration list; a
            // missing class makes Class.forName throw.
            for (String suffix : List.of("", "2", "3", "_Admob", "_Admob2", "_Admob3", "_Admob4", "_Admob5")) {
                String family = suffix.startsWith("_") ? "LDAdmobCustomEvent" : "LDAdManagerCustomEvent";
                Adapter adapter = (Adapter) Class.forName("com.belvirex.OceanBlast.AD." + family + format + suffix)
                        .getDeclaredConstructor().newInstance();
                adapter.initialize(activity, mediation, List.of());
                assertEquals(adapter.getClass().getSimpleName(), List.of("initialized"), mediation.take());
            }
        }
    }

    @Test
    public void rewardedAdaptersForwardAFailedShow() {
        // Each adapter is shown twice after one load. The first show's events are drained, and the
        // second show must report failedToShow with code 1.
        for (Adapter adapter : rewardedAdapters()) {
            adapter.loadRewardedAd(rewarded("video-unit"), mediation);
            idle();
            ((MediationRewardedAd) adapter).showAd(activity);
            idle();
            mediation.take();
            ((MediationRewardedAd) adapter).showAd(activity);
            idle();
            assertEquals(adapter.getClass().getSimpleName(), List.of("failedToShow 1"), mediation.take());
        }
    }
}
