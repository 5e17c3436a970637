package com.belvirex.OceanBlast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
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
 */
@RunWith(RobolectricTestRunner.class)
public class OceanBlastLauncher {

    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    @Test
    public void play() throws Exception {
        String file = System.getProperty("game.calls", "src/test/resources/game-calls.txt");
        ActivityController<OceanBlast> controller = Robolectric.buildActivity(OceanBlast.class).setup();
        System.out.println("started " + controller.get().getAppName() + " " + controller.get().getAppVersion());
        runLooper();
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<>();
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            Object result = call(words.get(0), words.subList(1, words.size()));
            if (result != NO_VALUE) {
                System.out.println("-> " + result);
            }
            runLooper();
        }
        controller.pause().stop().destroy();
        runLooper();
    }

    private static final Object NO_VALUE = new Object();

    private static Object call(String target, List<String> args) throws Exception {
        int dot = target.lastIndexOf('.');
        String className = target.substring(0, dot);
        Class<?> type = Class.forName(className.contains(".") ? className : "com.belvirex.OceanBlast." + className);
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(target.substring(dot + 1)) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException notThisOne) {
                continue;
            }
            Object result = method.invoke(null, values);
            return method.getReturnType() == void.class ? NO_VALUE : result;
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private static Object convert(String word, Class<?> type) {
        if (type == String.class) {
            return word;
        }
        if (type == String[].class) {
            return word.isEmpty() ? new String[0] : word.split(",", -1);
        }
        if (type == boolean.class) {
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

    private static void runLooper() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
