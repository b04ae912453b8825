/*
 * Stand-in for Firebase Cloud Storage, the hosted file store, which no registry serves. Files put
 * here are copied into this app's own files dir (under firebase-storage/), on this device, and
 * are handed back as file:// uris that can be loaded again.
 */
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {
    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getInstance().getApplicationContext());
    }

    public StorageReference getReference() {
        return new StorageReference(context, "");
    }
}
