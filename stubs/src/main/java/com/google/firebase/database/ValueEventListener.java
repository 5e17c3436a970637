// Stand-in for the Firebase Realtime Database's ValueEventListener: told the value at a location
// when it is attached and whenever that value changes.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
