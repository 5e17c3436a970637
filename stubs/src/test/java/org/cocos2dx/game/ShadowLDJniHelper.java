// Stand-in for the native game's side of LDJniHelper's native methods (the game is C++ that is not
// part of this repository). Robolectric runs each native method here: calls into the game are
// recorded and printed by NativeGame, and the game's answers come from NativeGame's values.
package org.cocos2dx.game;

import com.belvirex.OceanBlast.LDJniHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each method runs in place of the same-named native method of LDJniHelper.
 * Notifications into the game only log their name and arguments through NativeGame.call, with
 * array arguments written out element by element. Getters go through NativeGame.ask, which also
 * logs the call and returns the answer stored under the method's own name, so a test changes a
 * result with NativeGame.set and NativeGame.reset restores the defaults. A stored answer of the
 * wrong type fails with ClassCastException where the getter returns it. getLocalizedString logs
 * both its arguments, but reset stores no answer for it, so it returns strKey, not defaultVal:
 * getLocalizedString("ok", "OK") gives "ok".
 */
@Implements(value = LDJniHelper.class, isInAndroidSdk = false)
public class ShadowLDJniHelper {

    @Implementation
    protected static String getGooglePlayIABBase64Key() {
        return NativeGame.ask("getGooglePlayIABBase64Key");
    }

    @Implementation
    protected static String getGooglePlayIABPaySecretKey() {
        return NativeGame.ask("getGooglePlayIABPaySecretKey");
    }

    @Implementation
    protected static boolean isIAPUseSystemUI() {
        return NativeGame.ask("isIAPUseSystemUI");
    }

    @Implementation
    protected static String[] getGooglePendingConsumeTokens() {
        return NativeGame.ask("getGooglePendingConsumeTokens");
    }

    @Implementation
    protected static boolean googlePurchaseConsumed(String purchaseToken) {
        return NativeGame.ask("googlePurchaseConsumed", purchaseToken);
    }

    @Implementation
    protected static boolean grantGooglePurchase(String itemId, String orderId, String packetName, String purchaseToken, long purchaseTime, boolean consumable) {
        return NativeGame.ask("grantGooglePurchase", itemId, orderId, packetName, purchaseToken, purchaseTime, consumable);
    }

    @Implementation
    protected static boolean saveGooglePurchaseSnapshot(String itemId, long purchaseTime, String purchaseToken) {
        return NativeGame.ask("saveGooglePurchaseSnapshot", itemId, purchaseTime, purchaseToken);
    }

    @Implementation
    protected static String getGooglePurchaseOwnerId() {
        return NativeGame.ask("getGooglePurchaseOwnerId");
    }

    @Implementation
    protected static boolean isConsumableProduct(String itemId) {
        return NativeGame.ask("isConsumableProduct", itemId);
    }

    @Implementation
    protected static void updateAllLocalizedPriceFailed(String billingResultMessage) {
        NativeGame.call("updateAllLocalizedPriceFailed", billingResultMessage);
    }

    @Implementation
    protected static void purchaseProductFailed(String billingResultMessage, String itemId, int prevPurchaseState) {
        NativeGame.call("purchaseProductFailed", billingResultMessage, itemId, prevPurchaseState);
    }

    @Implementation
    protected static void didPurchaseProduct(String orderID, String originalTransactionID) {
        NativeGame.call("didPurchaseProduct", orderID, originalTransactionID);
    }

    @Implementation
    protected static void didPurchasedAlertDismiss() {
        NativeGame.call("didPurchasedAlertDismiss");
    }

    @Implementation
    protected static void checkSubscriptionExpired(String[] itemIds) {
        NativeGame.call("checkSubscriptionExpired", itemIds);
    }

    @Implementation
    protected static void onBannerCustomAdLoadSuccess() {
        NativeGame.call("onBannerCustomAdLoadSuccess");
    }

    @Implementation
    protected static void videoAdsPlayFailed(int platform) {
        NativeGame.call("videoAdsPlayFailed", platform);
    }

    @Implementation
    protected static void videoAdsCompleted(int platform) {
        NativeGame.call("videoAdsCompleted", platform);
    }

    @Implementation
    protected static void videoAdsDidDismiss(int platform) {
        NativeGame.call("videoAdsDidDismiss", platform);
    }

    @Implementation
    protected static void videoAdsDidShow(int platform) {
        NativeGame.call("videoAdsDidShow", platform);
    }

    @Implementation
    protected static void videoAdsDidCache(int platform) {
        NativeGame.call("videoAdsDidCache", platform);
    }

    @Implementation
    protected static void rewardInterstitialAdsCompleted() {
        NativeGame.call("rewardInterstitialAdsCompleted");
    }

    @Implementation
    protected static void rewardInterstitialAdsDidDismiss() {
        NativeGame.call("rewardInterstitialAdsDidDismiss");
    }

    @Implementation
    protected static void rewardInterstitialAdsDidShow() {
        NativeGame.call("rewardInterstitialAdsDidShow");
    }

    @Implementation
    protected static void rewardInterstitialAdsDidCache() {
        NativeGame.call("rewardInterstitialAdsDidCache");
    }

    @Implementation
    protected static void TaichiUserRevenue(double revenue) {
        NativeGame.call("TaichiUserRevenue", revenue);
    }

    @Implementation
    protected static void didUpdateGoogleLocalizedPrices(String[] inappItemID, String[] inappLocalizedPrice, String[] subsItemID, String[] subsLocalizedPrice) {
        NativeGame.call("didUpdateGoogleLocalizedPrices", inappItemID, inappLocalizedPrice, subsItemID, subsLocalizedPrice);
    }

    @Implementation
    protected static void didUpdateAllLocalizedPrice(String[] isos, String[] localizedPrices) {
        NativeGame.call("didUpdateAllLocalizedPrice", isos, localizedPrices);
    }

    @Implementation
    protected static void didSaveImageToAlbum() {
        NativeGame.call("didSaveImageToAlbum");
    }

    @Implementation
    protected static void didPressRateButton() {
        NativeGame.call("didPressRateButton");
    }

    @Implementation
    protected static void didPressRateLaterButton() {
        NativeGame.call("didPressRateLaterButton");
    }

    @Implementation
    protected static void onBannerAdLoadFail(int errorCode) {
        NativeGame.call("onBannerAdLoadFail", errorCode);
    }

    @Implementation
    protected static void postWillShowBannerAdNotification() {
        NativeGame.call("postWillShowBannerAdNotification");
    }

    @Implementation
    protected static void postWillDismissBannerAdNotification() {
        NativeGame.call("postWillDismissBannerAdNotification");
    }

    @Implementation
    protected static void didShowTapjoyPointWall() {
        NativeGame.call("didShowTapjoyPointWall");
    }

    @Implementation
    protected static void didShowTapjoyVideoAd() {
        NativeGame.call("didShowTapjoyVideoAd");
    }

    @Implementation
    protected static void didGetTapjoyPoints(int points) {
        NativeGame.call("didGetTapjoyPoints", points);
    }

    @Implementation
    protected static void didGetYouMiWallPoints(int points) {
        NativeGame.call("didGetYouMiWallPoints", points);
    }

    @Implementation
    protected static void didGetWapsWallPoints(int points) {
        NativeGame.call("didGetWapsWallPoints", points);
    }

    @Implementation
    protected static void didShowLiMeiPointWall() {
        NativeGame.call("didShowLiMeiPointWall");
    }

    @Implementation
    protected static void didGetLiMeiPoints(int points) {
        NativeGame.call("didGetLiMeiPoints", points);
    }

    @Implementation
    protected static void onInterstitialAdLoadFail(int platform) {
        NativeGame.call("onInterstitialAdLoadFail", platform);
    }

    @Implementation
    protected static void onVideoAdLoadFail(int platform) {
        NativeGame.call("onVideoAdLoadFail", platform);
    }

    @Implementation
    protected static void onInterstitialAdDidClose(int platform) {
        NativeGame.call("onInterstitialAdDidClose", platform);
    }

    @Implementation
    protected static int getInterstitialPriority() {
        return NativeGame.ask("getInterstitialPriority");
    }

    @Implementation
    protected static String getLocalizedString(String strKey, String defaultVal) {
        NativeGame.call("getLocalizedString", strKey, defaultVal);
        return NativeGame.answer("getLocalizedString", strKey);
    }

    @Implementation
    protected static boolean isVideoAdsSoundEnable() {
        return NativeGame.ask("isVideoAdsSoundEnable");
    }

    @Implementation
    protected static String getAppsFlyerDEVKEY() {
        return NativeGame.ask("getAppsFlyerDEVKEY");
    }

    @Implementation
    protected static boolean getAppsFlyerEnable() {
        return NativeGame.ask("getAppsFlyerEnable");
    }

    @Implementation
    protected static String getTapjoyAppID() {
        return NativeGame.ask("getTapjoyAppID");
    }

    @Implementation
    protected static String getTapjoyAppSecret() {
        return NativeGame.ask("getTapjoyAppSecret");
    }

    @Implementation
    protected static String getYouMiAppID() {
        return NativeGame.ask("getYouMiAppID");
    }

    @Implementation
    protected static String getYouMiAppSecret() {
        return NativeGame.ask("getYouMiAppSecret");
    }

    @Implementation
    protected static String getWapsAppID() {
        return NativeGame.ask("getWapsAppID");
    }

    @Implementation
    protected static String getLiMeiWallUnitID() {
        return NativeGame.ask("getLiMeiWallUnitID");
    }

    @Implementation
    protected static String getUnityAppID() {
        return NativeGame.ask("getUnityAppID");
    }

    @Implementation
    protected static void setBannerAdHeightInternal(float winWidth, float height) {
        NativeGame.call("setBannerAdHeightInternal", winWidth, height);
    }

    @Implementation
    protected static int getCurrentLanguage() {
        return NativeGame.ask("getCurrentLanguage");
    }

    @Implementation
    protected static String getDefaultAdmobAppID() {
        return NativeGame.ask("getDefaultAdmobAppID");
    }

    @Implementation
    protected static String getDefaultAdmobBannerID() {
        return NativeGame.ask("getDefaultAdmobBannerID");
    }

    @Implementation
    protected static String getDefaultAdmobInterstitialID() {
        return NativeGame.ask("getDefaultAdmobInterstitialID");
    }

    @Implementation
    protected static String getDefaultAdmobVideoID() {
        return NativeGame.ask("getDefaultAdmobVideoID");
    }

    @Implementation
    protected static String getAdmobRewardInterstitialID() {
        return NativeGame.ask("getAdmobRewardInterstitialID");
    }

    @Implementation
    protected static String getAdmobLevelBeginInterstitialID() {
        return NativeGame.ask("getAdmobLevelBeginInterstitialID");
    }

    @Implementation
    protected static String getFacebookAdInterstitialID() {
        return NativeGame.ask("getFacebookAdInterstitialID");
    }

    @Implementation
    protected static String getFacebookAdVideoID() {
        return NativeGame.ask("getFacebookAdVideoID");
    }

    @Implementation
    protected static String getChartboostAppID() {
        return NativeGame.ask("getChartboostAppID");
    }

    @Implementation
    protected static String getChartboostAppSecret() {
        return NativeGame.ask("getChartboostAppSecret");
    }

    @Implementation
    protected static boolean isChartboostEnable() {
        return NativeGame.ask("isChartboostEnable");
    }
}
