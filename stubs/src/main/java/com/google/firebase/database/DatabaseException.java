// Stand-in for the Firebase Realtime Database's DatabaseException: a value that cannot be stored or
// read into the asked type, or a write dropped before it was applied.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
