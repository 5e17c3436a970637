/*
 * Runs a scripted session against the real game classes in a Robolectric test. play() boots the
 * activity and reads the calls file one line at a time. WORD splits each line into words, and the
 * first word decides the path: call() resolves and invokes a static method by reflection, while
 * adapter() drives an ads mediation adapter through a logging proxy. The NO_VALUE sentinel, shared
 * by all three, separates a void call from one that returned null. runLooper() drains the main
 * thread after startup, after every line and after teardown, so posted work is done before the
 * next line runs.
 */
package com.belvirex.OceanBlast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts OceanBlast as Android would (create, start, resume), then plays the native game's part:
 * each line of the calls file (-Dgame.calls=FILE) is one static call, {@code Class.method arg ...},
 * run through the real classes; the main looper then runs, and the return value and every call
 * into the game are printed. Arguments are split at spaces, "quoted" to keep spaces, and a comma
 * list stands for a String[]. A class without a package is one of com.belvirex.OceanBlast.
 * A line {@code adapter Name parameter} plays the ads SDK's part for a mediation adapter instead
 * (a name without a package is one of com.belvirex.OceanBlast.AD).
 */
@RunWith(RobolectricTestRunner.class)
public class OceanBlastLauncher {

    /**
     * Each match is either a quoted run with its quotes dropped (group 1) or a run of non-space
     * characters (group 2). For example, Foo.bar "a b" x,y gives Foo.bar, a b and x,y. A quote
     * with no closing partner only fails the first alternative, so it stays inside a bare word.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void play() throws Exception {
        // Without -Dgame.calls this bundled test resource is read.
        String file = System.getProperty("game.calls", "src/test/resources/game-calls.txt");
        // setup() takes the activity through create, start and resume before any call line runs.
        ActivityController<OceanBlast> controller = Robolectric.buildActivity(OceanBlast.class).setup();
        System.out.println("started " + controller.get().getAppName() + " " + controller.get().getAppVersion());
        // Work posted while the activity started runs first, so its output comes before the first
        // "> " line.
        runLooper();
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            // The check runs on the trimmed line, so an indented # line is skipped too.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<>();
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                // Group 1 is non-null for any quoted word, so "" passes an empty string as an
                // argument.
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // An adapter line with no third word passes "" as the unit id.
            Object result = words.get(0).equals("adapter")
                    ? adapter(words.get(1), words.size() > 2 ? words.get(2) : "", controller.get())
                    : call(words.get(0), words.subList(1, words.size()));
            // The reference check against the sentinel prints "-> null" for a method that returned
            // null and prints nothing for a void one.
            if (result != NO_VALUE) {
                System.out.println("-> " + result);
            }
            // Callbacks, dialogs and game calls posted by this line run before the next line is
            // read.
            runLooper();
        }
        // Teardown mirrors Android's order, and the final drain runs whatever pause, stop and
        // destroy posted.
        controller.pause().stop().destroy();
        runLooper();
    }

    private static final Object NO_VALUE = new Object();

    /**
     * Takes the first public static method, inherited ones included, whose name and parameter
     * count match and whose arguments all convert. getMethods() returns methods in no fixed order,
     * so when two same-arity overloads both accept the words, either one may run.
     */
    private static Object call(String target, List<String> args) throws Exception {
        // Everything after the last dot is the method name. LDJniHelper.openUrl gives class
        // LDJniHelper and method openUrl, and org.cocos2dx.game.NativeGame.reset gives a fully
        // qualified class. A target with no dot makes substring(0, -1) throw.
        int dot = target.lastIndexOf('.');
        String className = target.substring(0, dot);
        // A class name that has no dot of its own is looked up in the game's package.
        Class<?> type = Class.forName(className.contains(".") ? className : "com.belvirex.OceanBlast." + className);
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(target.substring(dot + 1)) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    // A failed conversion rejects only this overload.
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException notThisOne) {
                // NumberFormatException is an IllegalArgumentException, so a word like abc for an
                // int parameter also moves on to the next candidate.
                continue;
            }
            // The receiver is null because only static methods get here. An exception thrown by
            // the game method arrives wrapped in InvocationTargetException and ends the test.
            Object result = method.invoke(null, values);
            return method.getReturnType() == void.class ? NO_VALUE : result;
        }
        // Reached both when no method has this name and arity and when every candidate's arguments
        // failed to convert.
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    /**
     * Creates the adapter by class name and, as the ads SDK does, loads the format its name tells
     * (banner, interstitial, else rewarded) with the unit id under "parameter", then shows what
     * loaded. Every call that mediation receives is printed.
     */
    @SuppressWarnings("unchecked")
    private static Object adapter(String name, String parameter, Activity activity) throws Exception {
        // The adapter needs a public no-argument constructor, as the ads SDK creates it.
        Object adapter = Class.forName(name.contains(".") ? name : "com.belvirex.OceanBlast.AD." + name)
                .getDeclaredConstructor().newInstance();
        // A one-element array lets the proxy lambda store the loaded ad, since the lambda can only
        // capture effectively final locals.
        Object[] loaded = new Object[1];
        // One proxy implements every callback and listener interface, so the same object can be
        // passed to either the custom-event or the Adapter API.
        Object mediation = Proxy.newProxyInstance(OceanBlastLauncher.class.getClassLoader(), new Class<?>[] {
                MediationAdLoadCallback.class, MediationBannerAdCallback.class, MediationInterstitialAdCallback.class,
                MediationRewardedAdCallback.class, InitializationCompleteCallback.class,
                CustomEventBannerListener.class, CustomEventInterstitialListener.class}, (proxy, method, args) -> {
            List<String> values = new ArrayList<>();
            // Reflection passes null args for a method that has no parameters.
            for (Object arg : args == null ? new Object[0] : args) {
                // AdError prints as its code and message and a RewardItem as "reward". A String
                // prints as it is, and any other object prints as its simple class name.
                values.add(arg instanceof AdError ? "code " + ((AdError) arg).getCode() + " " + ((AdError) arg).getMessage()
                        : arg instanceof RewardItem ? "reward" : arg instanceof String ? (String) arg
                        : arg.getClass().getSimpleName());
            }
            System.out.println("mediation " + method.getName() + "(" + String.join(", ", values) + ")");
            // MediationAdLoadCallback.onSuccess hands over the loaded ad and must return that ad's
            // event callback. Returning the proxy itself logs the adapter's later show, click and
            // reward events too.
            if (method.getName().equals("onSuccess")) {
                loaded[0] = args[0];
                return proxy;
            }
            // Every other method on these interfaces returns void.
            return null;
        });
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", parameter);
        // "Banner" is tested before "Interstitial", so a name holding both loads a banner, and a
        // name holding neither loads a rewarded ad.
        AdFormat format = name.contains("Banner") ? AdFormat.BANNER
                : name.contains("Interstitial") ? AdFormat.INTERSTITIAL : AdFormat.REWARDED;
        // Legacy custom events get the unit id directly as their server parameter, with a fixed
        // 320x50 banner size and no ad request.
        if (adapter instanceof CustomEventBanner) {
            ((CustomEventBanner) adapter).requestBannerAd(activity, (CustomEventBannerListener) mediation, parameter,
                    new AdSize(320, 50), null, new Bundle());
        } else if (adapter instanceof CustomEventInterstitial) {
            ((CustomEventInterstitial) adapter).requestInterstitialAd(activity,
                    (CustomEventInterstitialListener) mediation, parameter, null, new Bundle());
        } else {
            Adapter mediationAdapter = (Adapter) adapter;
            MediationAdLoadCallback callback = (MediationAdLoadCallback) mediation;
            // Loading starts right after initialize without waiting for its completion callback.
            mediationAdapter.initialize(activity, (InitializationCompleteCallback) mediation,
                    List.of(new MediationConfiguration(format, serverParameters)));
            if (format == AdFormat.BANNER) {
                mediationAdapter.loadBannerAd(new MediationBannerAdConfiguration(activity, serverParameters,
                        new Bundle(), new AdSize(320, 50)), callback);
            } else if (format == AdFormat.INTERSTITIAL) {
                mediationAdapter.loadInterstitialAd(
                        new MediationInterstitialAdConfiguration(activity, serverParameters, new Bundle()), callback);
            } else {
                mediationAdapter.loadRewardedAd(
                        new MediationRewardedAdConfiguration(activity, serverParameters, new Bundle()), callback);
            }
        }
        // An asynchronous load has to deliver onSuccess before the ad can be shown.
        runLooper();
        // The Adapter ad types come first. A custom-event interstitial stores nothing in loaded,
        // because its listener gets onAdLoaded rather than onSuccess, so its show is called
        // whether or not a load was reported.
        if (loaded[0] instanceof MediationBannerAd) {
            View view = ((MediationBannerAd) loaded[0]).getView();
            System.out.println("banner view " + (view == null ? null : view.getClass().getSimpleName()));
        } else if (loaded[0] instanceof MediationInterstitialAd) {
            ((MediationInterstitialAd) loaded[0]).showAd(activity);
        } else if (loaded[0] instanceof MediationRewardedAd) {
            ((MediationRewardedAd) loaded[0]).showAd(activity);
        } else if (adapter instanceof CustomEventInterstitial) {
            ((CustomEventInterstitial) adapter).showInterstitial();
        }
        // Callbacks posted by the show step print before the line ends.
        runLooper();
        return NO_VALUE;
    }

    /**
     * Only the types listed here convert. Any other parameter type throws
     * IllegalArgumentException, which makes call() skip that overload.
     */
    private static Object convert(String word, Class<?> type) {
        if (type == String.class) {
            return word;
        }
        if (type == String[].class) {
            // An empty word gives an empty array instead of one empty element. The -1 limit keeps
            // trailing empties, so a,,b, gives a, "", b, "".
            return word.isEmpty() ? new String[0] : word.split(",", -1);
        }
        if (type == boolean.class) {
            // Only exact lower-case words are accepted. parseBoolean would turn any other word
            // into false, which would let a boolean overload accept every word.
            if (!word.equals("true") && !word.equals("false")) {
                throw new IllegalArgumentException(word);
            }
            return Boolean.parseBoolean(word);
        }
        if (type == int.class) {
            return Integer.parseInt(word);
        }
        if (type == long.class) {
            return Long.parseLong(word);
        }
        if (type == float.class) {
            return Float.parseFloat(word);
        }
        if (type == double.class) {
            return Double.parseDouble(word);
        }
        throw new IllegalArgumentException(type.getName());
    }

    /** Runs the main looper, also through what other threads (the consent lookup) post to it. */
    private static void runLooper() throws InterruptedException {
        do {
            // runToEndOfTasks runs every task queued on the paused main looper at this moment.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            // The pause gives background threads time to post. The loop ends at the first check
            // after a pause that finds nothing left to run.
            Thread.sleep(50);
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }
}
