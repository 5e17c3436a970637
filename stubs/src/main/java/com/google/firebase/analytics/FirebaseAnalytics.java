// Stand-in for Firebase Analytics: keeps each logged event (name and a copy of its parameters) and
// the user properties, readable back through getLoggedEvents and getUserProperty.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final List<LoggedEvent> mEvents = new ArrayList<>();
    private final Map<String, String> mUserProperties = new HashMap<>();

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        mEvents.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** Sets a user property; null removes it. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
    }

    /** The events logged so far, oldest first. */
    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(mEvents);
    }

    public synchronized String getUserProperty(String name) {
        return mUserProperties.get(name);
    }
}
