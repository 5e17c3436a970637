// Stand-in for the Firebase Realtime Database's ServerValue: a write stores the server's time in
// milliseconds where it finds TIMESTAMP.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
