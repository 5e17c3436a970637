// Stand-in for the native game (C++, not part of this repository) as the Java side sees it: it
// records and prints every call into the game in order, and answers the game's getters from values
// that the launcher or a test sets, with plain defaults.
package org.cocos2dx.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeGame {

    private static final List<String> calls = new ArrayList<>();
    private static final Map<String, Object> answers = new HashMap<>();

    static {
        reset();
    }

    private NativeGame() {
    }

    /** Forgets the recorded calls and puts every answer back to its default. */
    public static void reset() {
        calls.clear();
        answers.clear();
        answers.put("getGooglePlayIABBase64Key", "");
        answers.put("getGooglePlayIABPaySecretKey", "");
        answers.put("isIAPUseSystemUI", false);
        answers.put("getGooglePendingConsumeTokens", new String[0]);
        answers.put("googlePurchaseConsumed", true);
        answers.put("grantGooglePurchase", true);
        answers.put("saveGooglePurchaseSnapshot", true);
        answers.put("getGooglePurchaseOwnerId", "player");
        answers.put("isConsumableProduct", false);
        answers.put("getInterstitialPriority", 0);
        answers.put("isVideoAdsSoundEnable", true);
        answers.put("getAppsFlyerDEVKEY", "appsflyer-dev-key");
        answers.put("getAppsFlyerEnable", true);
        answers.put("getTapjoyAppID", "");
        answers.put("getTapjoyAppSecret", "");
        answers.put("getYouMiAppID", "");
        answers.put("getYouMiAppSecret", "");
        answers.put("getWapsAppID", "");
        answers.put("getLiMeiWallUnitID", "");
        answers.put("getUnityAppID", "unity-game-id");
        answers.put("getCurrentLanguage", 0);
        answers.put("getDefaultAdmobAppID", "admob-app-id");
        answers.put("getDefaultAdmobBannerID", "admob-banner-id");
        answers.put("getDefaultAdmobInterstitialID", "admob-interstitial-id");
        answers.put("getDefaultAdmobVideoID", "admob-video-id");
        answers.put("getAdmobRewardInterstitialID", "admob-reward-interstitial-id");
        answers.put("getAdmobLevelBeginInterstitialID", "admob-level-begin-interstitial-id");
        answers.put("getFacebookAdInterstitialID", "");
        answers.put("getFacebookAdVideoID", "");
        answers.put("getChartboostAppID", "");
        answers.put("getChartboostAppSecret", "");
        answers.put("isChartboostEnable", false);
        answers.put("getGoogleGrantRevision", 0);
        answers.put("canApplyGoogleCloudData", true);
    }

    /** Sets the game's answer for the getter of that name. */
    public static void set(String name, Object value) {
        answers.put(name, value);
    }

    /** The calls into the game so far, each as name(arg, ...). */
    public static List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The recorded calls of that name, each as name(arg, ...). */
    public static List<String> calls(String name) {
        List<String> named = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(name + "(")) {
                named.add(call);
            }
        }
        return named;
    }

    static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                line.append(", ");
            }
            line.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        calls.add(line.append(')').toString());
        System.out.println("game <- " + line);
    }

    @SuppressWarnings("unchecked")
    static <T> T answer(String name, T defaultValue) {
        return answers.containsKey(name) ? (T) answers.get(name) : defaultValue;
    }

    static <T> T ask(String name, Object... args) {
        call(name, args);
        return answer(name, null);
    }
}
