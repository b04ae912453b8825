/*
 * Checks the reset-password screen, which is reached from sign-in. A registered email gets a
 * success toast once the reset request answers, while a blank or unknown email gets a refusal
 * toast.
 */
package com.nordetia.printstruk.login;

import static com.nordetia.printstruk.Screens.follow;
import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.launch;
import static com.nordetia.printstruk.Screens.signUp;
import static com.nordetia.printstruk.Screens.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.nordetia.printstruk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Before
    public void signedOut() {
        // The auth instance is shared across tests, so each test starts signed out and the sign-in
        // screen shows its form.
        FirebaseAuth.getInstance().signOut();
    }

    private ResetPasswordActivity openFromSignIn() {
        SignInActivity start = launch();
        start.findViewById(R.id.btn_reset_password).performClick();
        // The screen is reached the way a user reaches it, through the reset button on the sign-in
        // screen.
        return follow(start, ResetPasswordActivity.class);
    }

    @Test
    public void registeredEmailAsksForTheResetMail() {
        signUp("Lina", "lina.lupa@gmail.com", "Agen", "rahasia1");
        FirebaseAuth.getInstance().signOut();

        ResetPasswordActivity screen = openFromSignIn();
        // Spaces around the address must not matter; the padded address is still found.
        type(screen, R.id.email, "  lina.lupa@gmail.com ");
        screen.findViewById(R.id.btn_reset_password).performClick();
        idle();
        assertEquals("We have sent you instructions to reset your password!", ShadowToast.getTextOfLatestToast());
        // The progress bar is hidden again once the answer has come.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void emptyOrUnknownEmailIsRefused() {
        ResetPasswordActivity screen = openFromSignIn();
        type(screen, R.id.email, "   ");
        screen.findViewById(R.id.btn_reset_password).performClick();
        // Spaces alone count as empty. The toast appears without any idle, so the email is refused
        // before any request is made.
        assertEquals("Enter your registered email id", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.email, "tidak.ada@gmail.com");
        screen.findViewById(R.id.btn_reset_password).performClick();
        idle();
        assertEquals("Failed to send reset email!", ShadowToast.getTextOfLatestToast());
    }
}
