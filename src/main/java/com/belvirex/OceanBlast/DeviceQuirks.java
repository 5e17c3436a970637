/*
 * Answers device-specific questions for the game's activity: whether the build's model or device
 * name is on a blocklist, how tall a notch or status bar is, what the top safe inset is in dp, and
 * whether the CPU or memory marks the device as low-end. Everything is static, and most methods
 * reach the running activity through OceanBlast.sharedInstance(), so that instance must exist
 * first. Notch handling splits by API level: from P on, updateSafeInsets reads the display cutout
 * into safeInsetTopDp, while below P getNotchHeight picks a vendor probe by getBrandCode. Results
 * are kept in static fields so later calls can skip the probing.
 */
package com.belvirex.OceanBlast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class DeviceQuirks {
    /**
     * Written only by updateSafeInsets, alongside safeInsetTopDp.
     */
    public static float scaledDensity;
    /**
     * Top cutout inset in dp; once it is above zero, updateSafeInsets stops recomputing it.
     */
    public static int safeInsetTopDp;
    /**
     * Set by getNotchHeight on the vivo path for O and O_MR1, which makes getSafeInsetTop return 0
     * below P, so getNotchHeight must run before that call.
     */
    public static boolean insetsSuppressed;
    /**
     * Three states: -1 not yet computed, 0 not low-end, 1 low-end.
     */
    public static int lowEndCpuCache = -1;
    /**
     * Total RAM in MB, or 0 or -1 when unknown; a non-low result also stores 0, so the next
     * isLowMemoryDevice call queries the system again.
     */
    public static int totalMemCacheMb = -1;
    /**
     * Inclusive threshold: a device with 3000 MB or less counts as low-memory.
     */
    private static int memoryLimitMb = 3000;

    public static boolean isAllowedModel() {
        try {
            String model = android.os.Build.MODEL.trim().toUpperCase();
            if(model != null) {
                String[] invalids = { "DRA-LX5","AMN-LX9","AMN-LX1","AMN-LX2","AMN-LX3","DUA-L22","MYA-L22","Y560-U02","Y520-U22","JAT-LX3","JKM-LX3","MRD-LX3","KSA-LX3","XT2029","XT2029-1","LM-X420","COR-I0","A3_Pro","Eluga F","MRD-LX2","TB-X103F","A16","S530X","S532","NB296","NB297","NB312","XT1921-6","SM-T515","SM-T510","SM-T290","SM-T295","704KC","SM-G988","SM-G988U","SM-G988U1","SM-G9880","SM-G988B/DS","SM-G988N","SM-G988B","SM-G988W","SM-G973F","SM-G973U","SM-G973W","SM-G973U1","SM-G9730","SM-G973N","SM-G973X","SM-A115F/DS","SM-A115F","SM-A115M","SM-A115M/DS","SM-A115U","SM-A507F","SM-A507FN","SM-A5070","SM-G960F","SM-G960","SM-G960U","SM-G960W","SM-G9600","SM-G960U1","SM-G960N","SCV38","SM-G960X","SC-02K","SNE-AL00","SNE-LX1","SNE-LX2","SNE-LX3","INE-LX2","SM-G970F","SM-G970U","SM-G970W","SM-G9700","SM-G970U1","SM-G965F","SM-G965U","SM-G965W","SM-G9650","SM-G965U1","SM-G965N","SCV39","SM-G965X","SC-03K","SM-A515F","SM-A515F/DSN","SM-A515F/DS","SM-A515F/DST","SM-A515F/DSM","SM-A515F/N","SM-A515U","SM-A515U1","SM-A515W","SM-G970F","SM-G970U","SM-G970W","SM-G9700","SM-G970U1","SM-T280","SM-T285","Blade L210","C11","RMX2185","V1 2015","M1903C3GG","M1903C3GH","M1903C3GI","LENOVO TB-X306F"};
                int invalidCount = invalids.length;
                for (int i = 0; i < invalidCount; i++)
                {
                    // Substring match, so an entry also blocks longer model names that contain it,
                    // for example "SM-A165F" contains "A16" and is rejected.
                    if(model.contains(invalids[i].toUpperCase())) return false;
                }
            }

        } catch (Exception e)
        {
        }
        return true;
    }

    public static boolean isAllowedDevice() {
        try {
            // Compared case-sensitively and without trimming, unlike the model checks.
            String device = android.os.Build.DEVICE;
            if(device != null) {

                String[] invalids = {"bali", "HWJAT-M", "HWMRD-M1", "clover", "HWAMN-M", "HWKSA-M", "Pearl_K2", "EasyTAB8MPCS", "EasyTAB8MPCS", "TB-7504X", "TB-7504F", "A5500-HV"};

                int invalidCount = invalids.length;
                for (int i = 0; i < invalidCount; i++) {
                    if (device.equals(invalids[i])) return false;
                }

                String[] moreInvalids = {"EasyTAB8MPCS","P963F01D","Faraday","P963F50","P963F02","P963F01","W-V800","ADVAN_G5","W-V720","AK47"};
                int moreInvalidCount = moreInvalids.length;
                for (int i = 0; i < moreInvalidCount; i++)
                {
                    if(device.equals(moreInvalids[i])) return false;
                }

            }



        } catch (Exception e) {
        }
        return true;
    }

    public static boolean isAllowedLegacyModel() {
        try {
            String model = android.os.Build.MODEL.trim().toUpperCase();
            if(model != null) {

                String[] invalids = { "MOTO-E LTE ATT","MOTOE2(4G-LTE)" };

                int invalidCount = invalids.length;
                for (int i = 0; i < invalidCount; i++)
                {
                    // Exact match against the trimmed, upper-cased model, so the entries must
                    // already be upper-case to match.
                    if(model.equals(invalids[i])) return false;
                }
            }

        } catch (Exception e)
        {
        }
        return true;
    }

    public static boolean isAllowedModelExtra() {
        try {
            String model = android.os.Build.MODEL.trim().toUpperCase();
            if(model != null) {

                String[] invalids = {"DRA-LX5","AMN-LX9","AMN-LX1","AMN-LX2","AMN-LX3","DUA-L22","MYA-L22","Y560-U02","Y520-U22","JAT-LX3","JKM-LX3","MRD-LX3","KSA-LX3","XT2029","XT2029-1","LM-X420","COR-I0","A3_Pro","Eluga F","MRD-LX2","TB-X103F","A16","S530X","S532","NB296","NB297","NB312","XT1921-6","SM-T515","SM-T510","SM-T290","SM-T295","704KC","SM-G988","SM-G988U","SM-G988U1","SM-G9880","SM-G988B/DS","SM-G988N","SM-G988B","SM-G988W","SM-G973F","SM-G973U","SM-G973W","SM-G973U1","SM-G9730","SM-G973N","SM-G973X","SM-A115F/DS","SM-A115F","SM-A115M","SM-A115M/DS","SM-A115U","SM-A507F","SM-A507FN","SM-A5070","SM-G960F","SM-G960","SM-G960U","SM-G960W","SM-G9600","SM-G960U1","SM-G960N","SCV38","SM-G960X","SC-02K","SNE-AL00","SNE-LX1","SNE-LX2","SNE-LX3","INE-LX2","SM-G970F","SM-G970U","SM-G970W","SM-G9700","SM-G970U1","SM-G965F","SM-G965U","SM-G965W","SM-G9650","SM-G965U1","SM-G965N","SCV39","SM-G965X","SC-03K","SM-A515F","SM-A515F/DSN","SM-A515F/DS","SM-A515F/DST","SM-A515F/DSM","SM-A515F/N","SM-A515U","SM-A515U1","SM-A515W","SM-G970F","SM-G970U","SM-G970W","SM-G9700","SM-G970U1","SM-T280","SM-T285"};

                int invalidCount = invalids.length;
                for (int i = 0; i < invalidCount; i++)
                {
                    // Exact match here, unlike isAllowedModel's substring match, so "SM-G960F" is
                    // blocked only by its own entry and not by "SM-G960".
                    if(model.equals(invalids[i].toUpperCase())) return false;
                }
            }

        } catch (Exception e)
        {
        }
        return true;
    }

    public static void updateSafeInsets() {
        // Once a positive inset is stored it is reused, and a zero result leaves the method free
        // to retry on a later call.
        if (safeInsetTopDp > 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        try {
            View decorView =  OceanBlast.sharedInstance().getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            // The root insets are null until the decor view is attached to a window, so calling
            // too early simply leaves the fields unchanged.
            if(insets == null) return;
            DisplayCutout displayCutout = insets.getDisplayCutout();
            if(displayCutout == null) return;
            List<Rect> rects = displayCutout.getBoundingRects();
            if(rects == null || rects.size() <= 0) return;
            Display display = OceanBlast.sharedInstance().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            scaledDensity = metrics.scaledDensity;
            // Converts the pixel inset using density. For example, 96 px at 3.0 gives 32.
            safeInsetTopDp = (int)(displayCutout.getSafeInsetTop() / metrics.density);
        }
        catch(Exception e) {
        }

    }

    public static int dpToPx(int dp)
    {
        // Multiplies by the display density and truncates, for example 32 dp at density 2.75 gives
        // 88 px.
        final float result = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                OceanBlast.sharedInstance().getResources().getDisplayMetrics()
        );
        return (int) result;
    }

    public static int getBrandCode() {


        // Only codes 1 to 4 have a matching branch in getNotchHeight; 0 means no vendor-specific
        // probe.
        String brand = android.os.Build.BRAND.trim().toUpperCase();
        if (brand != null) {
            if (brand.contains("HUAWEI"))
                return 2;
            if (brand.contains("OPPO"))
                return 3;
            if (brand.contains("XIAOMI"))
                return 1;
            if (brand.contains("VIVO"))
                return 4;
        }

        return 0;
    }

    public static int getNotchHeight() {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        // From P on the cutout is handled through safeInsetTopDp, so this returns 0 and
        // getUsableScreenHeight subtracts nothing.
        if (sdkVersion >= Build.VERSION_CODES.P) {
            updateSafeInsets();
            return 0;
        }

        int brandCode = getBrandCode();

        if (brandCode == 1) {
            if (hasMiuiNotch())
                return getXiaomiStatusBarHeight();
        } else if (brandCode == 2)
        {
            if (hasHuaweiNotch())
                return getHuaweiStatusBarHeight();
        } else if (brandCode == 3)
        {
            if (hasOppoNotch())
                return getOppoStatusBarHeight();
        } else if (brandCode == 4)
        {
            int statusBarHeight = 0;
            if (hasVivoNotch())
                statusBarHeight = getVivoNotchHeight();

            // The vivo height is returned either way; this only flags the top inset to be ignored
            // on these two API levels.
            if (sdkVersion == Build.VERSION_CODES.O || sdkVersion == Build.VERSION_CODES.O_MR1)
                insetsSuppressed = true;
            return statusBarHeight;
        }

        return 0;
    }

    public static int bytesToMb(long bytes)
    {
        // Integer division by 1 048 576 rounds down, for example 2 147 483 648 bytes gives 2048.
        return (int) (bytes / 0x100000L);
    }

    public static int getSafeInsetTop() {
        // Below P, safeInsetTopDp is only ever set by updateSafeInsets, which returns early there,
        // so the value returned here stays at its starting 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            updateSafeInsets();
            return safeInsetTopDp;
        } else if (insetsSuppressed) {
            return 0;
        }

        return safeInsetTopDp;
    }

    public static int getHuaweiStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimen, hence the check below.
        int resourceId = OceanBlast.sharedInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return OceanBlast.sharedInstance().getResources().getDimensionPixelSize(resourceId);
        return 0;
    }

    public static int getVivoNotchHeight() {
        return dpToPx(32);
    }

    public static int getUsableScreenHeight() {
        Activity activity = OceanBlast.sharedInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        int heightPixels;

        try {
            // getRealMetrics includes system decorations, so the height is the full panel;
            // getMetrics may report less.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            heightPixels = metrics.heightPixels;
        } catch (Exception ex1)
        {
            // fall back to the regular display metrics
            try {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                heightPixels = metrics.heightPixels;
            } catch (Exception ex2)
            {
                heightPixels = 0;
            }
        }


        // For example, a real height of 2340 px with an 80 px status bar on a notched Xiaomi below
        // P gives 2260.
        return heightPixels - DeviceQuirks.getNotchHeight();
    }

    public static int getOppoStatusBarHeight() {
        int resourceId = OceanBlast.sharedInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return OceanBlast.sharedInstance().getResources().getDimensionPixelSize(resourceId);
        return 0;
    }

    public static int getXiaomiStatusBarHeight() {
        int resourceId = OceanBlast.sharedInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            return OceanBlast.sharedInstance().getResources().getDimensionPixelSize(resourceId);
        return 0;
    }

    public static boolean hasHuaweiNotch() {
        Boolean result = Boolean.FALSE;

        try {
            ClassLoader cl = OceanBlast.sharedInstance().getClassLoader();
            // A missing vendor class throws here and is swallowed, so non-matching devices report
            // false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (get != null) {
                // For a static method, Method.invoke ignores the receiver argument, so passing the
                // Class object has no effect.
                Boolean hasNotch = (Boolean)get.invoke(HwNotchSizeUtil);
                if (hasNotch != null)
                    result = hasNotch;
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean hasVivoNotch() {
        boolean result = false;

        try {
            ClassLoader cl = OceanBlast.sharedInstance().getClassLoader();
            Class ftClass = cl.loadClass("android.util.FtFeature");

            Method isFeatureSupportMethod = ftClass.getMethod("isFeatureSupport", new Class[] { int.class });
            // Queries the feature check with a second value only when the first returns false.
            result = (Boolean)isFeatureSupportMethod.invoke(ftClass, new Object[] { Integer.valueOf(32) });
            if (!result)
                result = (Boolean)isFeatureSupportMethod.invoke(ftClass, new Object[] { Integer.valueOf(8) });

        } catch (Exception e) {
        }

        return result;
    }

    public static boolean hasMiuiNotch() {
        boolean result = false;

        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getIntMethod = systemPropertiesClass.getMethod("getInt", new Class[] { String.class, int.class });
            // Reads a system property through the hidden SystemProperties API, defaulting to 0,
            // and treats only the value 1 as a notch.
            result = (((Integer)getIntMethod.invoke(null, new Object[] { "ro.miui.notch", Integer.valueOf(0) })).intValue() == 1);
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean hasOppoNotch() {
        // Asks the package manager whether the system declares this vendor feature name.
        return OceanBlast.sharedInstance().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isLowEndCpu() {
        // Any cached state of 0 or 1 skips the file read and the memory query.
        if (lowEndCpuCache >= 0)
            return lowEndCpuCache > 0;

        String hardware = "";
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                    if(!TextUtils.isEmpty(line))
                {
                    // Splits on the first colon followed by whitespace, for example "Hardware\t:
                    // MT6765" gives key "Hardware" and value "MT6765".
                    String[] pair = line.split(":\\s+",2);
                    String key = pair[0].trim();

                    if (TextUtils.equals(key, "Hardware")) {
                        hardware = pair[1];
                        break;
                    }
                }
            }

            bufferedReader.close();
            fileReader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        String[] cpus = new String[]
                { "MT6580","MT6737","MT6739","MT6750","MT6761","MT6762","MT6765","SC7731E","SC9832","MSM8917","SDM439","SDM450" };

        for (String cpu : cpus) {

            // Substring test, so a hardware string such as "MT6765V/CB" still matches "MT6765"; an
            // empty hardware string matches nothing.
            if (hardware.contains(cpu)) {
                lowEndCpuCache = 1;
                return true;
            }
        }

        // Devices whose chip is not listed can still count as low-end through total RAM.
        if (isLowMemoryDevice()) {
            lowEndCpuCache = 1;
            return true;
        }

        lowEndCpuCache = 0;
        return false;
    }

    public static boolean isLowMemoryDevice() {
        // Only a positive cached size is reused; 0 and -1 both fall through to a fresh query.
        if (totalMemCacheMb > 0)
            return (totalMemCacheMb <= memoryLimitMb);

        try {
            ActivityManager manager = (ActivityManager)OceanBlast.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memoryInfo);
            totalMemCacheMb = bytesToMb(memoryInfo.totalMem);

            // For example, 3 GiB reads as 3072 MB and is above the limit, while 2 GiB reads as
            // 2048 MB and counts as low-memory.
            if (totalMemCacheMb > 0 && totalMemCacheMb <= memoryLimitMb)
                return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        totalMemCacheMb = 0;
        return false;
    }
}
