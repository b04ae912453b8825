package com.nordetia.printstruk.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.nordetia.printstruk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private ResetPasswordActivity open() {
        return Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    private static void type(ResetPasswordActivity screen, String email) {
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.btn_reset_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredEmailAsksForTheResetMail() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lina.lupa@gmail.com", "rahasia1");
        FirebaseAuth.getInstance().signOut();

        ResetPasswordActivity screen = open();
        type(screen, "  lina.lupa@gmail.com ");
        assertEquals("We have sent you instructions to reset your password!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void emptyOrUnknownEmailIsRefused() {
        ResetPasswordActivity screen = open();
        type(screen, "   ");
        assertEquals("Enter your registered email id", ShadowToast.getTextOfLatestToast());

        type(screen, "tidak.ada@gmail.com");
        assertEquals("Failed to send reset email!", ShadowToast.getTextOfLatestToast());
    }
}
