// Stand-in for the Firebase Realtime Database: one JSON-like tree kept in memory. Reads and writes
// are applied on the main looper in the order they were made; attached listeners are told each
// change of their location, posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.SettableTask;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    /** The stored tree: null, a String, Boolean, Long, Double, or a Map of child keys to trees. */
    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final List<PendingWrite> mPendingWrites = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private static final class PendingWrite {
        final List<String> path;
        final Object value;
        final SettableTask<Void> task = new SettableTask<>();

        PendingWrite(List<String> path, Object value) {
            this.path = path;
            this.value = value;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(new ArrayList<>(), path));
    }

    /** Drops the writes not yet applied; each of their tasks fails. */
    public void purgeOutstandingWrites() {
        for (PendingWrite write : mPendingWrites) {
            write.task.setException(new DatabaseException("Write canceled"));
        }
        mPendingWrites.clear();
    }

    /**
     * Empty segments are skipped and keys are not checked, unlike the Firebase SDK, where child
     * and getReference throw DatabaseException for a path holding ".", "#", "$", "[" or "]".
     */
    static List<String> split(List<String> parent, String path) {
        List<String> result = new ArrayList<>(parent);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                result.add(key);
            }
        }
        return result;
    }

    Task<DataSnapshot> read(List<String> path) {
        SettableTask<DataSnapshot> task = new SettableTask<>();
        post(() -> task.setResult(snapshot(path)));
        return task;
    }

    Task<Void> write(List<String> path, Object value) {
        // ServerValue.TIMESTAMP becomes the device clock at the moment of this call, whereas the
        // real database puts in the server's own time when the write reaches it.
        PendingWrite write = new PendingWrite(path, store(value, System.currentTimeMillis()));
        mPendingWrites.add(write);
        post(() -> {
            if (mPendingWrites.remove(write)) {
                apply(write.path, write.value);
                write.task.setResult(null);
            }
        });
        return write.task;
    }

    /**
     * Nothing here ever calls onCancelled, while the Firebase SDK calls it when the listener's
     * read is refused, for instance by security rules.
     */
    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        mRegistrations.add(registration);
        post(() -> notify(registration, snapshot(path)));
    }

    void removeListener(List<String> path, ValueEventListener listener) {
        mRegistrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    private void apply(List<String> path, Object value) {
        List<Registration> affected = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration registration : mRegistrations) {
            if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                affected.add(registration);
                before.add(copy(valueAt(registration.path)));
            }
        }
        mRoot = setAt(mRoot, path, 0, value);
        for (int i = 0; i < affected.size(); i++) {
            Registration registration = affected.get(i);
            DataSnapshot snapshot = snapshot(registration.path);
            if (!Objects.equals(before.get(i), snapshot.getValue())) {
                post(() -> notify(registration, snapshot));
            }
        }
    }

    private void notify(Registration registration, DataSnapshot snapshot) {
        if (mRegistrations.contains(registration)) {
            registration.listener.onDataChange(snapshot);
        }
    }

    private DataSnapshot snapshot(List<String> path) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), copy(valueAt(path)));
    }

    private Object valueAt(List<String> path) {
        Object node = mRoot;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Puts value at path below node; maps left empty are removed, as the database keeps no empty node. */
    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        String key = path.get(index);
        Object child = setAt(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    /** The stored form of a written value: whole numbers as Long, others as Double, ServerValue.TIMESTAMP as serverTime. */
    private static Object store(Object value, long serverTime) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value == ServerValue.TIMESTAMP) {
            return serverTime;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = store(entry.getValue(), serverTime);
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // The Firebase SDK also stores lists and objects of custom classes, read through their
        // public fields and getters; this stub accepts only maps and plain values.
        throw new DatabaseException("Cannot store a value of type " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
