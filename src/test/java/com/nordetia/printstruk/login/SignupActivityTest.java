/*
 * Covers the sign-up form. A successful sign-up stores the member record at member/<uid> and opens
 * the main screen. A user who is already signed in is sent past the form and the record is left as
 * it was. Bad input creates no account. Records are read back with Screens.stored and compared
 * field by field.
 */
package com.nordetia.printstruk.login;

import static com.nordetia.printstruk.Screens.follow;
import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.launch;
import static com.nordetia.printstruk.Screens.signUp;
import static com.nordetia.printstruk.Screens.start;
import static com.nordetia.printstruk.Screens.stored;
import static com.nordetia.printstruk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.nordetia.printstruk.MainActivity;
import com.nordetia.printstruk.R;
import com.nordetia.printstruk.database.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @Before
    public void signedOut() {
        // Sign-up signs the new user in, so each test starts signed out.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signUpWritesTheMemberAndOpensTheMainScreen() {
        MainActivity main = signUp("Sinta", "sinta.daftar@gmail.com", "Master", "rahasia1");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The record is keyed by the new user's uid and holds the form's values, with photo set to
        // an empty string.
        User member = stored("member/" + uid, User.class);
        assertEquals("Sinta", member.username);
        assertEquals("sinta.daftar@gmail.com", member.email);
        assertEquals("Master", member.status);
        assertEquals("", member.photo);
        // The drawer header shows the signed-in user's email.
        assertEquals("sinta.daftar@gmail.com", ((TextView) main.findViewById(R.id.nav_view)
                .findViewById(R.id.user_email)).getText().toString());
    }

    @Test
    public void aSignedInUserSkipsTheFormAndKeepsTheMember() {
        signUp("Tono", "tono.tetap@gmail.com", "Master", "rahasia1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Opening the form while signed in goes straight to the main screen. Reading the record
        // afterwards checks that it was not overwritten.
        follow(start(SignupActivity.class), MainActivity.class);
        idle();
        User member = stored("member/" + uid, User.class);
        assertEquals("Tono", member.username);
        assertEquals("Master", member.status);
    }

    @Test
    public void emptyFieldsShortOrUnequalPasswordsCreateNothing() {
        SignInActivity start = launch();
        start.findViewById(R.id.button_sign_up).performClick();
        SignupActivity form = follow(start, SignupActivity.class);

        // An empty submit marks the name, email and password fields as Required.
        form.findViewById(R.id.button_create).performClick();
        assertEquals("Required", ((TextView) form.findViewById(R.id.field_name)).getError().toString());
        assertEquals("Required", ((TextView) form.findViewById(R.id.field_email)).getError().toString());
        assertEquals("Required", ((TextView) form.findViewById(R.id.field_password)).getError().toString());

        type(form, R.id.field_name, "Budi");
        type(form, R.id.field_email, "budi.pendek@gmail.com");
        type(form, R.id.status_member, "Agen");
        // Three characters is under the six-character minimum, so a toast refuses the password.
        type(form, R.id.field_password, "abc");
        type(form, R.id.field_password2, "abc");
        form.findViewById(R.id.button_create).performClick();
        assertEquals("Password too short, enter minimum 6 characters!", ShadowToast.getTextOfLatestToast());

        type(form, R.id.field_password, "rahasia1");
        type(form, R.id.field_password2, "rahasia2");
        // Passwords of valid length that differ are refused with a toast, and the confirm field is
        // marked Required.
        form.findViewById(R.id.button_create).performClick();
        assertEquals("Password tidak sama!", ShadowToast.getTextOfLatestToast());
        assertEquals("Required", ((TextView) form.findViewById(R.id.field_password2)).getError().toString());

        // After pending work runs, no user is signed in and no screen was started, so none of the
        // three submits created an account.
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
