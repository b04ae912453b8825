/*
 * Stand-in for the Firebase Realtime Database's DatabaseError (see FirebaseDatabase). The hosted
 * service sends it when a read is refused; the in-memory tree has no access rules, so it is only
 * here for the listeners' onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {
    public DatabaseException toException() {
        // The message here has no detail. Firebase appends the error's own message.
        return new DatabaseException("Firebase Database error");
    }
}
