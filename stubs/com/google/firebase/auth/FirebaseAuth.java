/*
 * Stand-in for Firebase Authentication, the hosted sign-in service, which no registry serves.
 * Accounts are created and checked in memory for the life of the process; the signed-in user is
 * kept until signOut. Results come as real play-services Tasks; a sign-in answers after a short
 * round trip on the main looper, as the hosted service does, so the sign-in screen's 250 ms button
 * animations have run when the answer comes.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    static final long ROUND_TRIP_MS = 500;

    final Map<String, FirebaseUser> accounts = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task is already complete when returned, and failures are plain IllegalArgument or
     * IllegalState exceptions. The hosted service answers later and fails with
     * FirebaseAuthException subclasses.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@")) {
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new IllegalArgumentException("The password must be 6 characters long or more."));
        }
        if (accounts.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email);
        accounts.put(email, user);
        passwords.put(email, password);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> answer = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            FirebaseUser user = accounts.get(email);
            if (user == null || !passwords.get(email).equals(password)) {
                answer.setException(new IllegalArgumentException("The email or password is invalid."));
            } else {
                currentUser = user;
                answer.setResult(() -> user);
            }
        }, ROUND_TRIP_MS);
        return answer.getTask();
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new IllegalArgumentException("There is no user record corresponding to this identifier."));
        }
        // No mail service here: the request is accepted for a known account.
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    void remove(FirebaseUser user) {
        accounts.remove(user.getEmail());
        passwords.remove(user.getEmail());
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
