/*
 * Stand-in for the Firebase Realtime Database's DatabaseException (see FirebaseDatabase): a value
 * that cannot be mapped, or a failed read.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
