/*
 * Stand-in for Firebase Cloud Storage's StorageReference (see FirebaseStorage): a file name in the
 * store.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final Context context;
    private final String path;

    StorageReference(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(context, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Copies the bytes behind uri (file:// or content://) to this reference's place. */
    public UploadTask putFile(Uri uri) {
        File target = new File(new File(context.getFilesDir(), "firebase-storage"), path);
        return new UploadTask(context.getContentResolver(), uri, target);
    }

    /** Where the stored copy is loaded from: its file:// uri. */
    public Task<Uri> getDownloadUrl() {
        // Succeeds even with nothing stored; Firebase fails for missing objects.
        return Tasks.forResult(Uri.fromFile(new File(new File(context.getFilesDir(), "firebase-storage"), path)));
    }
}
