/*
 * Calls the game's static helpers on LDJniHelper and DeviceQuirks against the activity prepared by
 * GameTest, runs idle() wherever a helper posts work to the main thread, and then checks dialogs,
 * started intents, files or the calls the game received through NativeGame. Several tests change
 * process-wide state: the default Locale, Build fields, DeviceQuirks' caches and
 * OceanBlast.isLowDevice. restoreDevice() puts back the locale, the caches and the flag after
 * every test, so each test starts uncached.
 */
package com.belvirex.OceanBlast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.cocos2dx.game.NativeGame;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/** The activity's own jobs and the system helpers, as the game calls them through LDJniHelper. */
public class SystemHelpersTest extends GameTest {

    /**
     * JUnit makes a new instance for each test, so this captures the locale in force before that
     * test changed it.
     */
    private final Locale startLocale = Locale.getDefault();

    @After
    public void restoreDevice() {
        Locale.setDefault(startLocale);
        // -1 marks a cache as not yet computed. The low-memory test below shows the value being
        // filled in on the next call.
        DeviceQuirks.lowEndCpuCache = -1;
        DeviceQuirks.totalMemCacheMb = -1;
        OceanBlast.isLowDevice = false;
    }

    @Test
    public void alertShowsItsTextsAndReportsItsDismissal() {
        LDJniHelper.showAlert("Shop", "Purchase done", "OK");
        // The dialog only exists once the posted UI work has run.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shop", shadowOf(dialog).getTitle().toString());
        assertEquals("Purchase done", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing the button produces exactly one game call.
        assertEquals(Arrays.asList("didPurchasedAlertDismiss()"), NativeGame.calls("didPurchasedAlertDismiss"));
    }

    @Test
    public void rateAlertButtonsReportAndOpenTheStore() {
        LDJniHelper.showAlertRate("Enjoying the game?", "Rate", "Later");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the app name, not a parameter. Later sits on the positive button and Rate
        // on the negative one.
        assertEquals("OceanBlast", shadowOf(dialog).getTitle().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, NativeGame.calls("didPressRateLaterButton").size());
        assertEquals(0, NativeGame.calls("didPressRateButton").size());

        // The first dialog closed when its button was clicked, so a second alert is needed to test
        // Rate.
        LDJniHelper.showAlertRate("Enjoying the game?", "Rate", "Later");
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, NativeGame.calls("didPressRateButton").size());
        // Rate also opens the game's own store page as well as telling the game.
        assertEquals(Uri.parse("market://details?id=com.belvirex.OceanBlast"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void waitingScreenIsOneDialogAtATime() {
        LDJniHelper.showWaitingScreen("Purchasing");
        // Both calls come before idle(), and only the first dialog is shown, with the first
        // message.
        LDJniHelper.showWaitingScreen("Again");
        idle();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Purchasing", shadowOf(waiting).getMessage().toString());

        LDJniHelper.dismissWaitingScreen();
        idle();
        assertFalse(waiting.isShowing());
        // After a dismissal a new waiting screen can be shown again.
        LDJniHelper.showWaitingScreen("Restoring");
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linksOpenTheirAddresses() {
        // The calls match the addresses below by index. Each one must start a VIEW intent for
        // exactly its address.
        Runnable[] calls = {
                () -> LDJniHelper.openUrl("https://www.example.com/news"),
                () -> LDJniHelper.openAppStore("com.example.puzzle"),
                LDJniHelper::openRateUrl,
                LDJniHelper::showMoreGamesPage,
                LDJniHelper::openGDPRPrivacyPolicyUrl,
                LDJniHelper::openGDPRTermsOfServicesUrl,
        };
        String[] addresses = {
                "https://www.example.com/news",
                "market://details?id=com.example.puzzle",
                "market://details?id=com.belvirex.OceanBlast",
                "http://moregames.example/android/More.htm",
                "https://www.gamestudio.example/PrivacyPolicy.html",
                "https://www.gamestudio.example/TermsOfUse.html",
        };
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            idle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(addresses[i]), opened.getData());
        }
    }

    @Test
    public void storeLinksFallBackToTheWebWhenNoAppTakesTheMarket() {
        // With checkActivities(true) an intent that no activity resolves fails to start. The
        // market: link therefore fails, and the helper has to use the http store page, which the
        // browser registered below resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[] web = {
                "http://play.google.com/store/apps/details?id=com.example.puzzle",
                "http://play.google.com/store/apps/details?id=com.belvirex.OceanBlast",
        };
        for (String address : web) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            // Each address is registered with its own exact VIEW intent, so only these two
            // addresses resolve.
            shadowOf(activity.getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), browser);
        }
        LDJniHelper.openAppStore("com.example.puzzle");
        idle();
        assertEquals(Uri.parse(web[0]), shadowOf(activity).getNextStartedActivity().getData());
        LDJniHelper.openRateUrl();
        idle();
        assertEquals(Uri.parse(web[1]), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void supportMailOpensAChooserWithTheMessageAndThePhone() {
        LDJniHelper.openSupportMail("support@example.com", "Help", "My fish vanished.\n", "Send mail");
        idle();
        // The helper starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body gets phone and OS lines appended, with the SDK level and release joined by a
        // comma.
        assertEquals("My fish vanished.\nPhone: " + Build.MODEL + "\nOS Version: " + Build.VERSION.SDK_INT + ","
                + Build.VERSION.RELEASE, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appFactsComeFromTheManifestAndThePackageManager() {
        assertEquals("OceanBlast", LDJniHelper.getAppName());
        assertEquals("1.0", LDJniHelper.getAppVersion());
        assertEquals("com.belvirex.OceanBlast", LDJniHelper.getAppPackageName());
        // The channel is a fixed 21.
        assertEquals(21, LDJniHelper.getChannel());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Installing the package in the shadow package manager is what lets isInstalledApp find
        // it.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertTrue(LDJniHelper.isInstalledApp("com.example.puzzle"));
        assertFalse(LDJniHelper.isInstalledApp("com.example.missing"));
        // A null package name gives false rather than an exception.
        assertFalse(LDJniHelper.isInstalledApp(null));
    }

    @Test
    public void filesAreCopiedOnlyFromAReadableFile() throws Exception {
        File folder = activity.getCacheDir();
        File source = new File(folder, "save.dat");
        File target = new File(folder, "save.bak");
        Files.write(source.toPath(), "level=3\nfish=12\n".getBytes(StandardCharsets.UTF_8));
        // The target already exists, so the copy must overwrite it.
        Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));

        assertTrue(LDJniHelper.keyedArchiverCopyFile(source.getPath(), target.getPath()));
        assertEquals("level=3\nfish=12\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertFalse(LDJniHelper.keyedArchiverCopyFile(new File(folder, "missing.dat").getPath(), target.getPath()));
        // A missing source and a directory source both return false.
        assertFalse(LDJniHelper.keyedArchiverCopyFile(folder.getPath(), target.getPath()));
        // The failed copies do not remove an existing target.
        assertTrue(target.exists());

        LDJniHelper.deleteFile(target.getPath());
        assertFalse(target.exists());
    }

    @Test
    public void binaryFilesAreCopiedByteForByte() throws Exception {
        File source = new File(activity.getCacheDir(), "save.zip");
        File target = new File(activity.getCacheDir(), "save.zip.bak");
        // assertArrayEquals checks every byte, so any text or line-based handling in the copy
        // would fail this test.
        byte[] archive = {'P', 'K', 3, 4, (byte) 0xFF, (byte) 0xFE, (byte) 0x80, 0, (byte) 0xC3, '\n', (byte) 0xE2, 0x28};
        Files.write(source.toPath(), archive);

        assertTrue(LDJniHelper.keyedArchiverCopyFile(source.getPath(), target.getPath()));
        assertArrayEquals(archive, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void albumFolderIsMadeAndBothSaveResultsReachTheGame() {
        String album = LDJniHelper.getImageAlbumFolderPath();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "gamestudio/OceanBlast").getAbsolutePath(), album);
        // Getting the path also creates the folder.
        assertTrue(new File(album).isDirectory());

        LDJniHelper.didSaveImageToAlbum(album + "/shot.png");
        LDJniHelper.saveImageToAlbumFailed("no space");
        idle();
        // Success and failure both report didSaveImageToAlbum to the game, so there are two
        // identical entries.
        assertEquals(Arrays.asList("didSaveImageToAlbum()", "didSaveImageToAlbum()"),
                NativeGame.calls("didSaveImageToAlbum"));
    }

    @Test
    public void savedImageIsScannedIntoTheGallery() {
        String image = LDJniHelper.getImageAlbumFolderPath() + "/shot.png";
        LDJniHelper.didSaveImageToAlbum(image);
        idle();
        // Exactly the saved path, and nothing else, goes to the media scanner.
        assertEquals(Collections.singleton(image), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void regionListsMatchOnlyTheirCodes() {
        // BR is an ad country with type 1. FR is GDPR with type 0, GB is not GDPR, RU is type 7,
        // and KR differs from JP in both Korea checks.
        Locale.setDefault(new Locale("pt", "BR"));
        assertTrue(LDJniHelper.isShowAdCountry());
        assertFalse(LDJniHelper.isGDPRCountry());
        assertEquals(1, LDJniHelper.getCountryType());
        assertEquals("BR", LDJniHelper.getCountryString());

        Locale.setDefault(new Locale("fr", "FR"));
        assertTrue(LDJniHelper.isGDPRCountry());
        assertFalse(LDJniHelper.isShowAdCountry());
        assertEquals(0, LDJniHelper.getCountryType());

        Locale.setDefault(new Locale("en", "GB"));
        assertFalse(LDJniHelper.isGDPRCountry());
        Locale.setDefault(new Locale("ru", "RU"));
        assertEquals(7, LDJniHelper.getCountryType());
        Locale.setDefault(new Locale("ko", "KR"));
        assertTrue(LDJniHelper.isSouthKorea());
        assertTrue(LDJniHelper.isInitiativeInviteRateUs());
        Locale.setDefault(new Locale("ja", "JP"));
        assertFalse(LDJniHelper.isSouthKorea());
        assertFalse(LDJniHelper.isInitiativeInviteRateUs());

        // A locale with no country gives an empty country string, falls on no list, and gets type
        // 0, the same value as FR.
        Locale.setDefault(new Locale("en"));
        assertEquals("", LDJniHelper.getCountryString());
        assertFalse(LDJniHelper.isShowAdCountry());
        assertFalse(LDJniHelper.isGDPRCountry());
        assertTrue(LDJniHelper.isInitiativeInviteRateUs());
        assertEquals(0, LDJniHelper.getCountryType());
    }

    @Test
    public void languageChecks() {
        // zh with region TW or HK counts as traditional, with or without the Hant script.
        for (String tag : new String[] {"zh-TW", "zh-HK", "zh-Hant-TW", "zh-Hant-HK"}) {
            Locale.setDefault(Locale.forLanguageTag(tag));
            assertTrue(tag, LDJniHelper.isTraditionalChineseLanguage());
        }
        // Macau, Hant with no region, and English in Taiwan all fail the check, so both the
        // language and the region must match.
        for (String tag : new String[] {"zh-CN", "zh-MO", "zh-Hant", "en-TW"}) {
            Locale.setDefault(Locale.forLanguageTag(tag));
            assertFalse(tag, LDJniHelper.isTraditionalChineseLanguage());
        }
        // isChinese asks the game for its current language. The value 2 counts as Chinese and 1
        // does not.
        NativeGame.set("getCurrentLanguage", 2);
        assertTrue(LDJniHelper.isChinese());
        NativeGame.set("getCurrentLanguage", 1);
        assertFalse(LDJniHelper.isChinese());
    }

    @Test
    public void modelAndDeviceListsMatchAsEachMethodSays() {
        // A lower-case model padded with spaces fails both lists. The upper-case model with a
        // suffix fails only the first, so the two lists differ.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", " sm-g988u1 ");
        assertFalse(DeviceQuirks.isAllowedModel());
        assertFalse(DeviceQuirks.isAllowedModelExtra());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM-G988U1 PRO");
        assertFalse(DeviceQuirks.isAllowedModel());
        assertTrue(DeviceQuirks.isAllowedModelExtra());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "moto-e lte att");
        assertFalse(DeviceQuirks.isAllowedLegacyModel());
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 8");
        assertTrue(DeviceQuirks.isAllowedModel());
        assertTrue(DeviceQuirks.isAllowedModelExtra());
        assertTrue(DeviceQuirks.isAllowedLegacyModel());

        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "bali");
        assertFalse(DeviceQuirks.isAllowedDevice());
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "AK47");
        assertFalse(DeviceQuirks.isAllowedDevice());
        // bali is refused and Bali allowed, so device names match case-sensitively.
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", "Bali");
        assertTrue(DeviceQuirks.isAllowedDevice());
    }

    @Test
    public void brandCodes() {
        String[] brands = {"Xiaomi", "HUAWEI", "oppo", "vivo", "samsung"};
        int[] codes = {1, 2, 3, 4, 0};
        for (int i = 0; i < brands.length; i++) {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", brands[i]);
            // The brand is the failure message, so a failing case names its brand. Brands not in
            // the list, such as samsung, give 0.
            assertEquals(brands[i], codes[i], DeviceQuirks.getBrandCode());
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void unitsAndNotch() {
        // hdpi is 1.5 px per dp, so 32 dp gives 48. 3 dp gives 4.5, which comes out as 4, so
        // halves are not rounded up.
        assertEquals(48, DeviceQuirks.dpToPx(32));
        assertEquals(4, DeviceQuirks.dpToPx(3));
        // 3221225472 bytes divided by 1048576 gives 3072 MB.
        assertEquals(3072, DeviceQuirks.bytesToMb(3221225472L));
        assertEquals(0, LDJniHelper.getAndroidPNotchHeight());
    }

    @Test
    public void lowEndAndLowMemoryChecksUseTheirCaches() {
        ActivityManager manager = (ActivityManager) activity.getSystemService("activity");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096L * 0x100000L;
        shadowOf(manager).setMemoryInfo(memory);
        // 4096 MB is not low memory, and the cache is left at 0 rather than the size.
        assertFalse(DeviceQuirks.isLowMemoryDevice());
        assertEquals(0, DeviceQuirks.totalMemCacheMb);

        memory.totalMem = 3000L * 0x100000L;
        shadowOf(manager).setMemoryInfo(memory);
        // Even with 0 cached, the next call reads the new 3000 MB figure, counts it as low and
        // caches 3000.
        assertTrue(DeviceQuirks.isLowMemoryDevice());
        assertEquals(3000, DeviceQuirks.totalMemCacheMb);
        // Low memory makes the device low-end whatever its processor is.
        DeviceQuirks.lowEndCpuCache = -1;
        assertTrue(DeviceQuirks.isLowEndCpu());
        // The computed low-end answer is cached as 1.
        assertEquals(1, DeviceQuirks.lowEndCpuCache);

        DeviceQuirks.lowEndCpuCache = 0;
        // A cached 0 wins over low memory, because nothing is recomputed.
        assertFalse(DeviceQuirks.isLowEndCpu());
    }

    @Test
    public void onCreateMarksLowEndDevicesAndTheCutoutMode() {
        // onCreate lets the layout extend into a cutout on the short edges.
        assertEquals(OceanBlast.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        DeviceQuirks.lowEndCpuCache = 1;
        // A cached low-end answer makes a freshly created activity set the static isLowDevice
        // flag.
        Robolectric.buildActivity(OceanBlast.class).setup();
        assertTrue(OceanBlast.isLowDevice);
    }

    @Test
    public void regainedFocusReappliesImmersiveFlagsAndBackFinishes() {
        View decor = activity.getWindow().getDecorView();
        // Clearing every flag shows that regaining focus restores them.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // The mask ignores any other flags that focus handling may also set.
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);

        activity.onBackPressed();
        // Back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
