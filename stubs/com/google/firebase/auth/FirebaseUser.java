/*
 * Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth): an in-memory account.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Never refused here. The hosted service may demand a recent sign-in first.
     */
    public Task<Void> delete() {
        auth.remove(this);
        return Tasks.forResult(null);
    }

    /**
     * The new password is the one signInWithEmailAndPassword checks from now on; the service
     * refuses one shorter than 6 characters, as it does on sign-up.
     */
    public Task<Void> updatePassword(String password) {
        if (password == null || password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("The password must be 6 characters long or more."));
        }
        auth.passwords.put(email, password);
        return Tasks.forResult(null);
    }
}
