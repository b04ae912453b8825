/*
 * Stand-in for the Firebase Realtime Database listener (see FirebaseDatabase): told the value at a
 * path, on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
