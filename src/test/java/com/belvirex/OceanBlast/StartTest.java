package com.belvirex.OceanBlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import org.cocos2dx.game.NativeGame;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

/** The activity starts as Android starts it, and its lifecycle runs through billing and ads. */
public class StartTest extends GameTest {

    @Test
    public void onCreateSetsUpRemoteConfigAnalyticsSocialLoginAndAppsFlyer() {
        assertEquals(activity, Cocos2dxActivity.getContext());
        assertEquals(1, LDJniHelper.getIntFirebaseRemoteConfig("TaiChi_Top50Percent"));
        assertEquals(Locale.getDefault().getCountry(),
                FirebaseAnalytics.getInstance(activity).getUserProperty("Country"));
        assertNotNull(LDJinSocialContactHelper.getFirebaseAuth());
        assertEquals("appsflyer-dev-key", AppsFlyerLib.getInstance().getDevKey());
        assertTrue(AppsFlyerLib.getInstance().isStarted());
    }

    @Test
    public void lifecycleRunsThroughBillingAndAds() {
        LDJniHelper.initIAP();
        LDJniHelper.initializeAds();
        LDJniHelper.showBannerAd();
        idle();
        NativeGame.reset();

        controller.pause().resume();
        idle();
        // Billing was set up, so resuming reconnects and restores: the game is asked for its
        // pending tokens again.
        assertEquals(1, NativeGame.calls("getGooglePendingConsumeTokens").size());

        controller.pause().stop().destroy();
        idle();
        assertTrue(activity.isDestroyed());
    }
}
