/*
 * Connects the game's native layer to the Android app. The `native` declarations are implemented
 * in native code and called from Java, as the rate dialog does with didPressRateButton. The static
 * methods with bodies either answer locale queries directly or post UI, billing, ad and Firebase
 * work onto the activity's UI thread through OceanBlast.sharedInstance().runOnUiThread. Ad methods
 * that check AdManager.isInitialized send the call to AdManager when it reports true and to
 * AdMobAdManager otherwise, and that check runs on the calling thread before anything is posted.
 * OceanBlast.sharedInstance() must return a live activity before any posting method is called,
 * since each one dereferences it at once.
 */
package com.belvirex.OceanBlast;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.billing.BillingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * All members are static and the class keeps no fields of its own, so every call reads state held
 * by OceanBlast, the ad managers, BillingManager or LDFirebaseHelper.
 */
public class LDJniHelper {

    public static int getChannel () {
        return 21;
    }

    /**
     * The alert is posted rather than built here because Android views may only be touched on the
     * UI thread; called from another thread, this returns before the alert appears. The parameters
     * are final so the anonymous Runnable can capture them.
     */
    public static void showAlert(final String title, final String msg, final String button) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().showAlert(title, msg, button);
            }
        });
    }

    /**
     * Builds a two-button dialog titled with the app name. The button labelled rt is the positive
     * one and reports didPressRateLaterButton; the one labelled lt is the negative one and reports
     * didPressRateButton, then opens the rate page. Dismissing the dialog without pressing a
     * button calls neither native method.
     */
    public static void showAlertRate(final String msg, final String lt, final String rt) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(OceanBlast.sharedInstance())
                        .setTitle(OceanBlast.sharedInstance().getAppName())
                        .setMessage(msg)
                        .setPositiveButton(rt, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                didPressRateLaterButton();
                            }
                        })
                        .setNegativeButton(lt, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The native callback runs first. Click listeners already run on
                                // the UI thread, and Activity.runOnUiThread executes at once when
                                // called there, so openRateUrl opens the page within this same
                                // click instead of queueing it.
                                didPressRateButton();
                                openRateUrl();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * Reads only the default locale's region. For example pt_BR returns true, while en_US, or any
     * region not among the four listed, returns false.
     */
    public static boolean isShowAdCountry() {
        String country = java.util.Locale.getDefault().getCountry();
        // The null guard keeps equals from being called on null; every region not listed falls
        // through to the final false.
        if (country == null) {
            return false;
        }

        if(country.equals("BR")) {
            return true;
        }
        if(country.equals("IN")) {
            return true;
        }
        if(country.equals("ID")) {
            return true;
        }
        if(country.equals("TH")) {
            return true;
        }
        return false;
    }

    // google play iap
    public native static String getGooglePlayIABBase64Key();
    /**
     * Each native declaration must match a symbol in the loaded native library by class, name and
     * parameter types, so renaming a method or changing its signature here needs the same change
     * on the native side, or the call throws UnsatisfiedLinkError.
     */
    public native static String getGooglePlayIABPaySecretKey();

    public native static boolean isIAPUseSystemUI();
    public native static String[] getGooglePendingConsumeTokens();
    public native static boolean googlePurchaseConsumed(String purchaseToken);
    public native static boolean grantGooglePurchase(String itemId, String orderId, String packetName, String purchaseToken, long purchaseTime, boolean consumable);
    public native static boolean saveGooglePurchaseSnapshot(String itemId, long purchaseTime, String purchaseToken);
    public native static String getGooglePurchaseOwnerId();
    public native static boolean isConsumableProduct(String itemId);
    public native static void updateAllLocalizedPriceFailed(String billingResultMessage);
    public native static void purchaseProductFailed(String billingResultMessage, String itemId, int prevPurchaseState);
    public native static void didPurchaseProduct(String orderID, String originalTransactionID);
    public native static void didPurchasedAlertDismiss();
    public native static void checkSubscriptionExpired(String[] itemIds);
    
    public native static void onBannerCustomAdLoadSuccess();
    public native static void videoAdsPlayFailed(int platform);
    public native static void videoAdsCompleted(int platform);
    public native static void videoAdsDidDismiss(int platform);
    public native static void videoAdsDidShow(int platform);
    public native static void videoAdsDidCache(int platform);
    public native static void rewardInterstitialAdsCompleted();
    public native static void rewardInterstitialAdsDidDismiss();
    public native static void rewardInterstitialAdsDidShow();
    public native static void rewardInterstitialAdsDidCache();
    public native static void TaichiUserRevenue(double revenue);
    public native static void didUpdateGoogleLocalizedPrices(String[] inappItemID, String[] inappLocalizedPrice, String[] subsItemID, String[] subsLocalizedPrice);
    public native static void didUpdateAllLocalizedPrice(String[] isos, String[] localizedPrices);

    // code callback
    public native static void didSaveImageToAlbum();
    /**
     * Called from the lt button of showAlertRate, just before openRateUrl.
     */
    public native static void didPressRateButton();
    /**
     * Called from the rt button of showAlertRate; that path opens no page.
     */
    public native static void didPressRateLaterButton();
    
    // Ads callback
    public native static void onBannerAdLoadFail(int errorCode);
    public native static void postWillShowBannerAdNotification();
    public native static void postWillDismissBannerAdNotification();
    
    // Tapjoy
    public native static void didShowTapjoyPointWall();
    public native static void didShowTapjoyVideoAd();
    public native static void didGetTapjoyPoints(int points);
    
    // YouMi Wall
    public native static void didGetYouMiWallPoints(int points);
    
    // Waps Wall
    public native static void didGetWapsWallPoints(int points);
    
    // LiMeiWall
    public native static void didShowLiMeiPointWall();
    public native static void didGetLiMeiPoints(int points);
    
    // interstitial callback
    public native static void onInterstitialAdLoadFail(int platform);
    public native static void onVideoAdLoadFail(int platform);
    public native static void onInterstitialAdDidClose(int platform);

    // get gdpr country char
    public static boolean isGDPRCountry() {
    	// Compares the default locale's region with a fixed list of 27 codes. An exception is
    	// swallowed and, like an unlisted region, yields false: DE returns true, while CH or GB
    	// return false. A new code needs its own equals check inside the try block.
    	try {
	        String country = java.util.Locale.getDefault().getCountry();
	        if (country == null) {
	            return false;
	        }
	        
	        if(country.equals("FR")) {
	        	return true;
	        }
	        if(country.equals("DE")) {
	        	return true;
	        }
	        if(country.equals("IT")) {
	        	return true;
	        }
	        if(country.equals("NL")) {
	        	return true;
	        }
	        if(country.equals("LU")) {
	        	return true;
	        }
	        if(country.equals("BE")) {
	        	return true;
	        }
	        if(country.equals("DK")) {
	        	return true;
	        }
	        if(country.equals("IE")) {
	        	return true;
	        }
	        if(country.equals("GR")) {
	        	return true;
	        }
	        if(country.equals("PT")) {
	        	return true;
	        }
	        if(country.equals("ES")) {
	        	return true;
	        }
	        if(country.equals("AT")) {
	        	return true;
	        }
	        if(country.equals("SE")) {
	        	return true;
	        }
	        if(country.equals("FI")) {
	        	return true;
	        }
	        if(country.equals("MT")) {
	        	return true;
	        }
	        if(country.equals("CY")) {
	        	return true;
	        }
	        if(country.equals("PL")) {
	        	return true;
	        }
	        if(country.equals("HU")) {
	        	return true;
	        }
	        if(country.equals("SK")) {
	        	return true;
	        }
	        if(country.equals("CZ")) {
	        	return true;
	        }
	        if(country.equals("SI")) {
	        	return true;
	        }
	        if(country.equals("EE")) {
	        	return true;
	        }
	        if(country.equals("LV")) {
	        	return true;
	        }
	        if(country.equals("LT")) {
	        	return true;
	        }
	        if(country.equals("RO")) {
	        	return true;
	        }
	        if(country.equals("BG")) {
	        	return true;
	        }
	        if(country.equals("HR")) {
	        	return true;
	        }
    	}
        catch (Exception e) {
        }
        return false;
    }

    /**
     * True only for region KR. Unlike isGDPRCountry it has no try/catch, so an exception here
     * reaches the caller.
     */
    public static boolean isSouthKorea() {
        String country = java.util.Locale.getDefault().getCountry();
        if (country == null) {
            return false;
        }
        if (country.equals("KR")) {
            return true;
        }
        return false;
    }

    /**
     * The list is inverted: this returns false only for ID and JP. It returns true for every other
     * region, for a null region and when an exception occurs, so ja_JP gives false and en_GB gives
     * true.
     */
    public static boolean isInitiativeInviteRateUs() {
        try {
            String country = java.util.Locale.getDefault().getCountry();
            if (country == null) {
                // A null region counts as allowed, which is the opposite default from the country
                // checks above.
                return true;
            }
            // Adding a region here suppresses the invite for it. The loop compares with equals, so
            // entries must be upper-case two-letter codes, the form Locale.getCountry returns.
            String[] countryArray = {"ID", "JP"};
            int index = 0;
            while (index < countryArray.length) {
                if (country.equals(countryArray[index])) {
                    return false;
                }
                index ++;
            }
        }
        catch (Exception e) {
        }
        return true;
    }

    /**
     * Runs on the calling thread and does not post, so the value comes straight back from
     * DeviceQuirks.getNotchHeight.
     */
    public static int getAndroidPNotchHeight() {
        return DeviceQuirks.getNotchHeight();
    }

    public native static int getInterstitialPriority();
    public native static String getLocalizedString(String strKey, String defaultVal);
    public native static boolean isVideoAdsSoundEnable();

    /**
     * Any exception from LDFirebaseHelper collapses to 0, so a failed lookup reads the same as a
     * configured 0.
     */
    public static int getIntFirebaseRemoteConfig(String configKey) {
        try {
            return LDFirebaseHelper.getIntFirebaseRemoteConfig(configKey);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * A failure reads as false, the same as a configured false.
     */
    public static boolean getBooleanFirebaseRemoteConfig(String configKey) {
        try {
            return LDFirebaseHelper.getBooleanFirebaseRemoteConfig(configKey);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs on the calling thread; exceptions are dropped, so a failed post is silent and the
     * caller carries on.
     */
    public static void postFirebaseEvents(String eventStr) {
        try {
            LDFirebaseHelper.firebasePostEvents(eventStr);
        }
        catch (Exception e) {
        }
    }

    /**
     * Any exception from the lookup reports the app as not installed.
     */
    public static boolean isInstalledApp(String packageName) {
        try {
            return OceanBlast.isInstalledApp(packageName);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only after a full copy. A missing, non-file or unreadable source returns false
     * before the target is touched, and a null path makes the File constructor throw, which the
     * catch turns into false. For example, a 2500-byte file is copied in three reads of 1024, 1024
     * and 452 bytes.
     */
    public static boolean keyedArchiverCopyFile(String pathValue, String targetPathValue) {
        try {
            File sourceFile = new File(pathValue);
            File targetFile = new File(targetPathValue);
            if (!sourceFile.exists()) {
                return false;
            }

            if (!sourceFile.isFile()) {
                return false;
            }

            if (!sourceFile.canRead()) {
                return false;
            }

            // The result of delete is not checked. Opening FileOutputStream on an existing file
            // truncates it, so the copy still starts from an empty target.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            // Raw bytes are copied; both streams are closed even when a read or write throws.
            try (FileInputStream sourceFileStream = new FileInputStream(sourceFile);
                 FileOutputStream targetFileStream = new FileOutputStream(targetFile)) {
                int count;
                byte[] bytes = new byte[1024];
                // read returns -1 at end of file, which ends the loop. Only count bytes are
                // written from each read, so the 452-byte final chunk writes no stale bytes left
                // in the buffer by the earlier reads.
                while ((count = sourceFileStream.read(bytes)) > 0) {
                    targetFileStream.write(bytes, 0, count);
                }
                targetFileStream.flush();
            }
            // Reached only after both streams close without error. An exception during the copy
            // goes to the catch and returns false, which can leave a partly written target behind.
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Does not report whether the file existed or was removed. A null path throws in the File
     * constructor and the exception is swallowed.
     */
    public static void deleteFile(String pathValue) {
        try {
            File targetFile = new File(pathValue);
            targetFile.delete();
        }
        catch (Exception e) {
        }
    }

    /**
     * Compares the exact Locale.toString text, which renders a script as a _#Hant suffix, so zh_TW
     * and zh_HK match with or without that suffix. zh_MO, or zh_Hant with no region (rendered
     * zh__#Hant), returns false.
     */
    public static boolean isTraditionalChineseLanguage() {
        try {
            return java.util.Locale.getDefault().toString().equals("zh_TW")
                    || java.util.Locale.getDefault().toString().equals("zh_HK")
                    || java.util.Locale.getDefault().toString().equals("zh_TW_#Hant")
                    || java.util.Locale.getDefault().toString().equals("zh_HK_#Hant");
        }
        catch (Exception e) {
        }
        return false;
    }

    public native static String getAppsFlyerDEVKEY();
    public native static boolean getAppsFlyerEnable();

    // Tapjoy
    public native static String getTapjoyAppID();
    public native static String getTapjoyAppSecret();

    // YouMi Wall
    public native static String getYouMiAppID();
    public native static String getYouMiAppSecret();

    // Waps Wall
    public native static String getWapsAppID();
    public native static String getLiMeiWallUnitID();

    public native static String getUnityAppID();

    // file save
    public static String getImageAlbumFolderPath() {
        // This getter and the three after it run on the calling thread and read OceanBlast
        // directly, unlike the posting helpers below them.
        return OceanBlast.sharedInstance().getImageAlbumFolderPath();
    }

    public static String getAppPackageName() {
        return OceanBlast.sharedInstance().getPackageID();
    }

    public static String getAppName() {
        return OceanBlast.sharedInstance().getAppName();
    }

    public static String getAppVersion() {
        return OceanBlast.sharedInstance().getAppVersion();
    }

    public static void umengReportEvent(String eventID) {
    }

    /**
     * When called off the UI thread this returns before the URL is opened; the method has no way
     * to report the outcome.
     */
    public static void openUrl(final String urlValue) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().openUrl(urlValue);
            }
        });
    }

    public static void openAppStore(final String appID) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().openAppStore(appID);
            }
        });
    }

    /**
     * Posted like the other UI calls, so game code after this call keeps running until the UI
     * thread handles the exit.
     */
    public static void gameExit() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().gameExit();
            }
        });
    }

    public static void openRateUrl() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().openRateUrl();
            }
        });
    }

    /**
     * Overloads the native no-argument didSaveImageToAlbum. Java picks the overload by argument
     * list, so this one, which takes the saved path, forwards it to OceanBlast on the UI thread,
     * while a call with no arguments still reaches native code.
     */
    public static void didSaveImageToAlbum(final String filePath) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().didSaveImageToAlbum(filePath);
            }
        });
    }

    /**
     * Both values are passed to OceanBlast unchanged. Posted runnables run in order, so a later
     * cancelAllLocalNotifications from the same thread runs after this scheduling.
     */
    public static void scheduleLocalNotification(final double delayTimeInterval, final String message) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().scheduleLocalNotification(delayTimeInterval, message);
            }
        });
    }

    public static void cancelAllLocalNotifications() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().cancelAllLocalNotifications();
            }
        });
    }

    public static void saveImageToAlbumFailed(final String errorMessage) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().saveImageToAlbumFailed(errorMessage);
            }
        });
    }

    public static void openSupportMail(final String address, final String title, final String body, final String path) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().openSupportMail(address, title, body, path);
            }
        });
    }

    /**
     * Show and dismiss share the UI thread's queue, so a dismiss issued after a show from the same
     * thread runs after it.
     */
    public static void showWaitingScreen(final String message) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().showWaitingScreen(message);
            }
        });
    }

    public static void dismissWaitingScreen() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().dismissWaitingScreen();
            }
        });
    }

    public static void checkUpdate() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Not posted: AdMobAdManager.requestConsentAndInit runs on the caller's thread.
     */
    public static void initializeAds() {
        AdMobAdManager.requestConsentAndInit();
    }

    /**
     * Sets up the billing client on the UI thread. If initIAP is called before purchaseProduct,
     * restorePurchased or requestLocalizedPrice from the same thread, its setup runs first,
     * because those calls post to the same queue.
     */
    public static void initIAP() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().initBillingClient();
            }
        });
    }

    // google play iap
    public static void purchaseProduct(final String itemID, final boolean isSubscribeProduct) {
        // isSubscribeProduct is forwarded to startPurchase unchanged. The method is void, so no
        // purchase result comes back through this call.
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().startPurchase(itemID, isSubscribeProduct);
            }
        });
    }

    public static void restorePurchased() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().connectAndRestore();
            }
        });
    }

    /**
     * The anonymous Runnable captures both arrays by reference, so changes a caller makes to them
     * before the UI thread runs change what is queried.
     */
    public static void requestLocalizedPrice(final String[] inappItemIDArray, final String[] subsItemIDArray) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().queryProductDetails(inappItemIDArray, subsItemIDArray);
            }
        });
    }

    public static void showInHouseAd() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // tapjoy
    public static void initTapjoy() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public static void showTapjoyPointsWall() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showTapjoyVideoAd() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // ads
    public static boolean isDisplayingBannerAd() {
        // When AdManager is initialized it takes precedence, and AdMobAdManager is not consulted. The
        // same rule picks the manager in every ad method below that checks isInitialized.
        if (AdManager.getInstance().isInitialized()) {
            return AdManager.getInstance().isBannerShown();
        }
        return AdMobAdManager.getInstance().isBannerShowing();
    }

    public static void initWapsAd() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void showWapsWall() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void initLiMei() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public static void showLiMeiPointWall() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void initYouMiWall() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public static void showYouMiWall() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Calls AdMobAdManager.loadAds whether or not AdManager is initialized.
     */
    public static void initInterstitalAd() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().loadAds();
            }
        });
    }

    /**
     * getInstance is called and its result discarded before the static init; keep that order so
     * the instance exists before init runs. The routing methods that check AdManager.isInitialized
     * switch to AdManager only once it reports true.
     */
    public static void initializeCustomAds() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance();
                AdManager.init();
            }
        });
    }

    /**
     * Unlike the routing methods, this calls AdManager without checking isInitialized. platform
     * and placementStr are passed through unchanged.
     */
    public static void prepareVideoCustomAd(final int platform, final String placementStr) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().loadVideoAd(platform, placementStr);
            }
        });
    }

    public static void prepareInterstitialCustomAd(final int platform, final String placementStr) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().prepareInterstitial(platform, placementStr);
            }
        });
    }

    /**
     * Also skips the isInitialized check. isBottom is forwarded to showBannerAutoOffset as given.
     */
    public static void showBannerCustomAd(final int platform, final String placementStr, final boolean isBottom) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBannerAutoOffset(platform, placementStr, isBottom);
            }
        });
    }

    public static void setVideoAdsSoundEnable(final boolean isEnable) {
        // The isInitialized check runs on the calling thread, so the manager is chosen when the
        // call is made even though the setting is applied later on the UI thread.
        if (AdManager.getInstance().isInitialized()) {
            OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.setVideoSoundEnabled(isEnable);
                }
            });
            // Returning here keeps AdMobAdManager from also receiving the setting when AdManager is
            // enabled.
            return;
        }
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.setAdVolume(isEnable);
            }
        });
    }

    /**
     * Always targets AdMobAdManager; unlike dismissBannerAd, there is no AdManager branch.
     */
    public static void showBannerAd() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showBanner();
            }
        });
    }

    public static void showBannerAdOnBottom() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showBannerAtBottom();
            }
        });
    }

    /**
     * The manager is chosen from isInitialized at call time, not from which manager showed the
     * banner, so a banner shown through showBannerCustomAd is hidden through the AdManager branch.
     */
    public static void dismissBannerAd() {
        if (AdManager.getInstance().isInitialized()) {
            OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().hideBanner();
                }
            });
            return;
        }
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().hideBanner();
            }
        });
    }

    /**
     * Overloads by argument count. Two floats place the banner by x and y, and one float by y
     * alone; both go to AdMobAdManager.showBannerAt.
     */
    public static void showBannerAd(final float xPos, final float yPos) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showBannerAt(xPos, yPos);
            }
        });
    }

    public static void showBannerAd(final float yPos) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showBannerAt(yPos);
            }
        });
    }

    public native static void setBannerAdHeightInternal(final float winWidth, final float height);

    /**
     * Returns readiness sampled on the calling thread before the show is posted, and posts the
     * show whether or not an ad was ready. A true result only means an ad was ready at call time,
     * not that it appeared.
     */
    public static boolean showInterstitialAd() {
        boolean available;
        if (AdManager.getInstance().isInitialized()) {
            available = AdManager.getInstance().isInterstitialReady();
            OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().showInterstitial();
                }
            });
            return available;
        }
        available = AdMobAdManager.getInstance().isInterstitialReady();
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showInterstitial();
            }
        });
        return available;
    }

    /**
     * An exception from either manager reads as not available.
     */
    public static boolean isInterstitialAdAvailable() {
        try {

            if (AdManager.getInstance().isInitialized()) {
                return AdManager.getInstance().isInterstitialReady();
            }

            return AdMobAdManager.getInstance().isInterstitialReady();
        }
        catch (Exception e) {
        }
        return false;
    }

    public static boolean showVideoAd() {
        // isVideoAdAvailable applies the same manager choice and swallows exceptions.
        // isInitialized is then checked again to decide where the show is posted.
        boolean available = isVideoAdAvailable();
        if (AdManager.getInstance().isInitialized()) {
            OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().showVideo();
                }
            });
            return available;
        }

        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showRewardedVideo();
            }
        });

        return available;
    }

    public static boolean isVideoAdAvailable() {
        try {
            if (AdManager.getInstance().isInitialized()) {
                return AdManager.getInstance().isRewardedReady();
            }
            return AdMobAdManager.getInstance().isVideoReady();
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Maps a region to a small integer: BR 1, IN 2, ID 3, TH 4, US 5, DE 6, RU 7, anything else 0.
     * For example, a null code on a device in the US gives 5, and code IN gives 2.
     */
    public static int getCountryType() {
        String codeValue = LDFirebaseHelper.getCodeValue();
        // A non-empty code from LDFirebaseHelper completely replaces the locale. Code FR gives 0
        // even on a device in BR, and the locale is read only when the code is null or empty.
        if (codeValue == null || codeValue.equals("")) {
            String country = java.util.Locale.getDefault().getCountry();
            if (country == null) {
                return 0;
            }
            if(country.equals("BR")) {
                return 1;
            }
            if(country.equals("IN")) {
                return 2;
            }
            if(country.equals("ID")) {
                return 3;
            }
            if(country.equals("TH")) {
                return 4;
            }
            if(country.equals("US")) {
                return 5;
            }
            if(country.equals("DE")) {
                return 6;
            }
            if(country.equals("RU")) {
                return 7;
            }
            return 0;
        }
        // This ladder repeats the locale ladder above, so a new region must be added to both to
        // map the same way from either source.
        if(codeValue.equals("BR")) {
            return 1;
        }
        if(codeValue.equals("IN")) {
            return 2;
        }
        if(codeValue.equals("ID")) {
            return 3;
        }
        if(codeValue.equals("TH")) {
            return 4;
        }
        if(codeValue.equals("US")) {
            return 5;
        }
        if(codeValue.equals("DE")) {
            return 6;
        }
        if(codeValue.equals("RU")) {
            return 7;
        }
        return 0;
    }

    /**
     * Returns the raw region code and never null; a null region becomes "".
     */
    public static String getCountryString(){
       String country = java.util.Locale.getDefault().getCountry();
       return country == null ? "" : country;
    }

    public static boolean isChinese() {
        return getCurrentLanguage() == 2;
    }

    public native static int getCurrentLanguage();

    // admob
    public native static String getDefaultAdmobAppID();
    public native static String getDefaultAdmobBannerID();
    public native static String getDefaultAdmobInterstitialID();
    public native static String getDefaultAdmobVideoID();

    public native static String getAdmobRewardInterstitialID();
    public native static String getAdmobLevelBeginInterstitialID();

    /**
     * Initialization is posted, so a remote-config read issued right after this from another
     * thread can run before it.
     */
    public static void initFirebaseHelperRemoteConfig() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LDFirebaseHelper.initRemoteConfig();
            }
        });

    }

    /**
     * The getInstance() result is discarded before the static applyGdprConsent. Keep this order so
     * any instance setup it performs precedes the consent call.
     */
    public static void sendGDPRResult(final boolean hasConsent) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance();
                AdMobAdManager.applyGdprConsent(hasConsent);
            }
        });
    }

    public native static String getFacebookAdInterstitialID();
    public native static String getFacebookAdVideoID();
    public native static String getChartboostAppID();
    public native static String getChartboostAppSecret();
    public native static boolean isChartboostEnable();

    /**
     * Runs on the calling thread with no try/catch, so an exception from ConsentManager reaches
     * the caller.
     */
    public static boolean isPrivacyOptionsRequired() {
        return ConsentManager.getInstance().isPrivacyOptionsRequired();
    }

    /**
     * The form goes through AdMobAdManager even when AdManager is initialized.
     */
    public static void showPrivacyOptionsForm() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showPrivacyOptions();
            }
        });
    }

    public static void openGDPRPrivacyPolicyUrl() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().openGDPRPrivacyPolicyUrl();
            }
        });
    }

    public static void openGDPRTermsOfServicesUrl() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().openGDPRTermsOfServicesUrl();
            }
        });
    }

    /**
     * Consults only AdMobAdManager and ignores AdManager state; an exception reads as not
     * available.
     */
    public static boolean isRewardInterstitialAdAvailble() {
        try {
            return AdMobAdManager.getInstance().isRewardInterstitialReady();
        }
        catch (Exception e) {

        }
        return false;
    }

    /**
     * As in showInterstitialAd, the result is readiness at call time and the show is posted
     * regardless.
     */
    public static boolean showRewardedInterstitialAd() {
        boolean isAdAvailable = isRewardInterstitialAdAvailble();
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showRewardInterstitial();
            }
        });
        return isAdAvailable;
    }

    /**
     * Uses the same manager choice as isInterstitialAdAvailable but has no try/catch, so an
     * exception here reaches the caller. With AdManager active, the answer is the readiness of its
     * general interstitial.
     */
    public static boolean isLevelBeginInterstitialAdAvailable() {
        if (AdManager.getInstance().isInitialized()) {
            return AdManager.getInstance().isInterstitialReady();
        }
        return AdMobAdManager.getInstance().isLevelInterstitialReady();
    }

    public static void prepareInsterstitialLevelBeginAd() {
        if (AdManager.getInstance().isInitialized()) {
            OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobAdManager.getInstance().loadLevelBeginInterstitial();
                }
            });
            return;
        }

        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().loadLevelBeginInterstitial();
            }
        });
    }

    /**
     * This method and the two after it load through AdMobAdManager only, with no AdManager branch.
     */
    public static void prepareRewardedInterstitial() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().loadRewardInterstitial();
            }
        });
    }

    public static void prepareNormalInterstitial() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().loadInterstitial();
            }
        });
    }

    public static void prepareVideoAds() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().loadRewardedVideo();
            }
        });
    }

    /**
     * With AdManager enabled, this shows the same general interstitial as showInterstitialAd. Only
     * AdMobAdManager has a separate level-begin interstitial.
     */
    public static boolean showInterstitialLevelBeginAd() {
        boolean available;
        if (AdManager.getInstance().isInitialized()) {
            available = AdManager.getInstance().isInterstitialReady();
            OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdManager.getInstance().showInterstitial();
                }
            });
            return available;
        }
        // Without AdManager, both the readiness check and the show use the level-begin
        // interstitial, not the general one used by showInterstitialAd.
        available = AdMobAdManager.getInstance().isLevelInterstitialReady();
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdMobAdManager.getInstance().showLevelBeginInterstitial();
            }
        });
        return available;
    }

    /**
     * The order id and the float price are passed unchanged to AppsFlyerHelper.trackEvent on the
     * UI thread; this method returns nothing about the result.
     */
    public static void trackPayEvnts(final String orderIdentify, final float payPrice) {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppsFlyerHelper.trackEvent(orderIdentify, payPrice);
            }
        });
    }

    /**
     * Posted like the other page openers, so when called off the UI thread it returns before the
     * page opens.
     */
    public static void showMoreGamesPage() {
        OceanBlast.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OceanBlast.sharedInstance().openMoreGames();
            }
        });
    }
}
