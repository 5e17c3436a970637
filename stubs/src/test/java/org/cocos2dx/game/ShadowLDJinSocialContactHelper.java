// Stand-in for the native game's side of LDJinSocialContactHelper's native methods (the game is C++
// that is not part of this repository): calls are recorded and printed by NativeGame, and the
// game's answers come from NativeGame's values.
package org.cocos2dx.game;

import com.belvirex.OceanBlast.LDJinSocialContactHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, replaces the listed native methods of LDJinSocialContactHelper. Void methods
 * only log their name and arguments through NativeGame.call. The two getters also log, then return
 * NativeGame's stored answer, which is revision 0 and true unless a test sets others.
 */
@Implements(value = LDJinSocialContactHelper.class, isInAndroidSdk = false)
public class ShadowLDJinSocialContactHelper {

    @Implementation
    protected static void updateDateFinish() {
        NativeGame.call("updateDateFinish");
    }

    @Implementation
    protected static void facebookLogSuccessful() {
        NativeGame.call("facebookLogSuccessful");
    }

    @Implementation
    protected static void writeUserInfoDate() {
        NativeGame.call("writeUserInfoDate");
    }

    @Implementation
    protected static void setTimestamp(long timestamp) {
        NativeGame.call("setTimestamp", timestamp);
    }

    @Implementation
    protected static int getGoogleGrantRevision() {
        return NativeGame.ask("getGoogleGrantRevision");
    }

    @Implementation
    protected static boolean canApplyGoogleCloudData(int revision) {
        return NativeGame.ask("canApplyGoogleCloudData", revision);
    }

    @Implementation
    protected static void updateUserInfoDate(String uid, int lv, boolean removeAd, String currency, String fishCfg, String decCfg, String prop, String shopFish, String shopDec, String fishbowl, long timestamp, boolean showUpdate) {
        NativeGame.call("updateUserInfoDate", uid, lv, removeAd, currency, fishCfg, decCfg, prop, shopFish, shopDec, fishbowl, timestamp, showUpdate);
    }

    @Implementation
    protected static void confirmGoogleCloudRevision(int revision) {
        NativeGame.call("confirmGoogleCloudRevision", revision);
    }

    @Implementation
    protected static void setNeedUpdateData() {
        NativeGame.call("setNeedUpdateData");
    }

    @Implementation
    protected static void deleteDataResult(boolean result) {
        NativeGame.call("deleteDataResult", result);
    }
}
