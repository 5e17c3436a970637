// Stand-in for the Firebase Realtime Database's DatabaseReference: a location in the in-memory tree
// of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mDatabase, FirebaseDatabase.split(mPath, pathString));
    }

    /** Reads the value here once. */
    public Task<DataSnapshot> get() {
        return mDatabase.read(mPath);
    }

    /** Replaces the value here; null removes it. */
    public Task<Void> setValue(Object value) {
        return mDatabase.write(mPath, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(mPath, listener);
    }
}
