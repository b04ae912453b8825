/*
 * Robolectric tests of the account screen, which the "sendNav" extra points at either the member's
 * name in the database or the sign-in password. Members are created directly through FirebaseAuth,
 * and password checks sign in afresh, waiting a simulated second for the task's result.
 */
package com.nordetia.printstruk;

import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.idleFor;
import static com.nordetia.printstruk.Screens.start;
import static com.nordetia.printstruk.Screens.stored;
import static com.nordetia.printstruk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.nordetia.printstruk.database.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupAccountTest {

    private void signUp(String email, String password) {
        // Creation must succeed at once, and it leaves the new member signed in, which the tests
        // rely on to read the uid and change the password.
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).isSuccessful());
    }

    private boolean signInWorks(String email, String password) {
        Task<AuthResult> task = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        // A simulated second lets the sign-in task finish before its success is read.
        idleFor(1000);
        return task.isSuccessful();
    }

    private void typePasswords(SetupAccount screen, String first, String second) {
        type(screen, R.id.field_password, first);
        type(screen, R.id.field_password2, second);
        // Each call saves once and drains the looper, so the latest toast and field errors belong
        // to this attempt.
        screen.findViewById(R.id.button_save).performClick();
        idle();
    }

    @Test
    public void newNameLandsInTheMemberRecord() {
        signUp("ganti.nama@example.com", "rahasia1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A full member record is seeded so the test can show that saving changes the username and
        // leaves email and status untouched.
        FirebaseDatabase.getInstance().getReference().child("member").child(uid)
                .setValue(new User("Nama Lama", "ganti.nama@example.com", "Agent", ""));

        SetupAccount screen = start(SetupAccount.class, "sendNav", "name");
        type(screen, R.id.field_name, "Nama Baru");
        screen.findViewById(R.id.button_save).performClick();
        // The screen finishes as soon as save is clicked, before the looper runs.
        assertTrue(screen.isFinishing());

        User member = stored("member/" + uid, User.class);
        assertEquals("Nama Baru", member.username);
        assertEquals("ganti.nama@example.com", member.email);
        assertEquals("Agent", member.status);
    }

    @Test
    public void newPasswordIsTheOneSignInAccepts() {
        signUp("ganti.password@example.com", "lama123");
        SetupAccount screen = start(SetupAccount.class, "sendNav", "password");
        typePasswords(screen, "baru4567", "baru4567");

        assertEquals("Password telah diganti", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(signInWorks("ganti.password@example.com", "baru4567"));
        // After the change the old password must no longer sign in.
        assertFalse(signInWorks("ganti.password@example.com", "lama123"));
    }

    @Test
    public void emptyShortOrUnequalPasswordIsRefused() {
        signUp("tolak.password@example.com", "lama123");
        SetupAccount screen = start(SetupAccount.class, "sendNav", "password");
        EditText second = screen.findViewById(R.id.field_password2);

        // Empty fields are refused with the error "Required" on the first field.
        typePasswords(screen, "", "");
        assertEquals("Required", ((EditText) screen.findViewById(R.id.field_password)).getError().toString());

        typePasswords(screen, "abc", "abc");
        assertEquals("Password too short, enter minimum 6 characters!", ShadowToast.getTextOfLatestToast());

        // Passwords that differ only in their last character are refused, and the second field is
        // marked "Required".
        typePasswords(screen, "baru4567", "baru4568");
        assertEquals("Password tidak sama!", ShadowToast.getTextOfLatestToast());
        assertEquals("Required", second.getError().toString());

        assertFalse(screen.isFinishing());
        // None of the three refused attempts changed the password, so the original one still signs
        // in.
        assertTrue(signInWorks("tolak.password@example.com", "lama123"));
    }
}
