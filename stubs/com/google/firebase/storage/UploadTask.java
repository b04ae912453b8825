/*
 * Stand-in for Firebase Cloud Storage's UploadTask (see FirebaseStorage): copies the file, then
 * tells the progress, success or failure listeners on the main looper.
 */
package com.google.firebase.storage;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(ContentResolver resolver, Uri source, File target) {
        // Posted, so the caller's listeners are added before it runs; a logo is small enough to
        // copy on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> copy(resolver, source, target));
    }

    private void copy(ContentResolver resolver, Uri source, File target) {
        long bytes = 0;
        try (InputStream in = resolver.openInputStream(source)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + source);
            }
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; bytes += n) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | SecurityException e) {
            result.setException(e);
            return;
        }
        TaskSnapshot snapshot = new TaskSnapshot(bytes);
        // Progress is told once, after the whole copy, and not at all on failure; Firebase reports
        // it repeatedly while uploading.
        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
            listener.onProgress(snapshot);
        }
        result.setResult(snapshot);
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    public static class TaskSnapshot {
        private final long bytes;

        TaskSnapshot(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        /** The whole file is known once it is copied, so this equals getBytesTransferred. */
        public long getTotalByteCount() {
            return bytes;
        }
    }
}
