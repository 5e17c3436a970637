// Stand-in for Firebase Remote Config: values published to the stand-in (publish, in place of the
// console) are fetched and activated on request; the getters read the active value, else the
// default, else 0/false/"". Values are kept as strings, as the service sends them.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.android.gms.tasks.SettableTask;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;
    /** The values published on the service side. */
    private static final Map<String, String> sPublished = new HashMap<>();

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private final Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mFetched;
    private Map<String, String> mActive = new HashMap<>();
    private long mLastFetchMillis;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** Publishes a new set of values on the service side, replacing the set published before. */
    public static synchronized void publish(Map<String, Object> values) {
        sPublished.clear();
        sPublished.putAll(asStrings(values));
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return done(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mDefaults.clear();
        mDefaults.putAll(asStrings(defaults));
        return done(null);
    }

    /**
     * Fetches the published values, unless the last fetch is more recent than the minimum fetch
     * interval (the values fetched then are used), and activates them. The result tells whether
     * the active values changed.
     */
    public Task<Boolean> fetchAndActivate() {
        SettableTask<Boolean> task = new SettableTask<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            long now = SystemClock.elapsedRealtime();
            if (mFetched == null || now - mLastFetchMillis >= mSettings.getMinimumFetchIntervalInSeconds() * DateUtils.SECOND_IN_MILLIS) {
                synchronized (FirebaseRemoteConfig.class) {
                    mFetched = new HashMap<>(sPublished);
                }
                mLastFetchMillis = now;
            }
            boolean changed = !mFetched.equals(mActive);
            mActive = mFetched;
            task.setResult(changed);
        });
        return task;
    }

    public boolean getBoolean(String key) {
        for (String value : sources(key)) {
            if (value.matches("(?i)1|true|t|yes|y|on")) {
                return true;
            }
            if (value.matches("(?i)0|false|f|no|n|off|")) {
                return false;
            }
        }
        return false;
    }

    public long getLong(String key) {
        for (String value : sources(key)) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException notALong) {
            }
        }
        return 0L;
    }

    public double getDouble(String key) {
        for (String value : sources(key)) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException notADouble) {
            }
        }
        return 0.0;
    }

    public String getString(String key) {
        List<String> values = sources(key);
        return values.isEmpty() ? "" : values.get(0);
    }

    /** The active value and the default for key, in that order, where they exist. */
    private List<String> sources(String key) {
        List<String> values = new ArrayList<>(2);
        if (mActive.containsKey(key)) {
            values.add(mActive.get(key));
        }
        if (mDefaults.containsKey(key)) {
            values.add(mDefaults.get(key));
        }
        return values;
    }

    private static Map<String, String> asStrings(Map<String, Object> values) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            strings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return strings;
    }

    private static <T> Task<T> done(T result) {
        SettableTask<T> task = new SettableTask<>();
        task.setResult(result);
        return task;
    }
}
