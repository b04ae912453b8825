/*
 * Stand-in for Firebase Cloud Storage, the hosted file store, which no registry serves. Files put
 * here are copied into this app's own files dir (under firebase-storage/), on this device, and
 * are handed back as file:// uris that can be loaded again.
 */
package com.google.firebase.storage;

import android.content.Context;

public class FirebaseStorage {
    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    /**
     * No caller passes a Context, so the running process's application is asked for it, as
     * Android's ActivityThread keeps it (hidden API, hence reflection).
     */
    public static FirebaseStorage getInstance() {
        try {
            return new FirebaseStorage((Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application in this process", e);
        }
    }

    public StorageReference getReference() {
        return new StorageReference(context, "");
    }
}
