/*
 * Exercises the sign-in screen against the auth service with a right password, a wrong one, empty
 * fields and a session kept from before. Accounts are made with Screens.signUp, which leaves the
 * new user signed in. Tests therefore sign out again unless they want a kept session, and @Before
 * signs out so no session carries over between tests. Waits with idleFor let the service's answer
 * and the delayed start of the main screen happen before the checks.
 */
package com.nordetia.printstruk.login;

import static com.nordetia.printstruk.Screens.follow;
import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.idleFor;
import static com.nordetia.printstruk.Screens.launch;
import static com.nordetia.printstruk.Screens.signUp;
import static com.nordetia.printstruk.Screens.text;
import static com.nordetia.printstruk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.nordetia.printstruk.MainActivity;
import com.nordetia.printstruk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private SignInActivity signInAs(String email, String password) {
        SignInActivity screen = launch();
        type(screen, R.id.field_email, email);
        type(screen, R.id.field_password, password);
        screen.findViewById(R.id.button).performClick();
        // The sign-in service answers after its round trip.
        idleFor(500);
        return screen;
    }

    @Test
    public void rightPasswordOpensTheMainScreen() {
        signUp("Rina", "rina.masuk@gmail.com", "Agen", "rahasia1");
        FirebaseAuth.getInstance().signOut();

        SignInActivity screen = signInAs("rina.masuk@gmail.com", "rahasia1");
        // The main screen opens a second after the sign-in succeeded.
        idleFor(1000);
        MainActivity main = follow(screen, MainActivity.class);
        idle();
        // The sign-in screen finishes once the main screen starts, and the drawer header shows the
        // username saved at sign-up.
        assertTrue(screen.isFinishing());
        assertEquals("Rina", ((TextView) main.findViewById(R.id.nav_view)
                .findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsLogInGagalAndTheButtonComesBack() {
        signUp("Rudi", "rudi.salah@gmail.com", "Agen", "rahasia1");
        FirebaseAuth.getInstance().signOut();

        SignInActivity screen = signInAs("rudi.salah@gmail.com", "bukanini");
        // Only the prefix is fixed, because the toast may carry more text after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Log In Gagal"));
        idleFor(1000);
        // After the failure the form is restored: the progress bar is hidden, the sign-in label is
        // opaque again and the button is back to 300 dp. The width is converted to pixels as 300
        // times the density, cut to an int, so 450 at density 1.5.
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1f, screen.findViewById(R.id.button_sign_in).getAlpha(), 0f);
        assertEquals((int) (300 * screen.getResources().getDisplayMetrics().density),
                screen.findViewById(R.id.button).getLayoutParams().width);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The welcome text is back and no screen was started.
        assertEquals(screen.getString(R.string.welcome), text(screen, R.id.welcome));

        // The restored form can be used again, and the right password now reaches the main screen.
        type(screen, R.id.field_password, "rahasia1");
        screen.findViewById(R.id.button).performClick();
        idleFor(1500);
        follow(screen, MainActivity.class);
    }

    @Test
    public void emptyFieldsAreRequiredAndNothingIsSent() {
        // Empty fields stop the request: both fields show "Required" and the screen stays where it
        // is.
        SignInActivity screen = signInAs("", "");
        assertEquals("Required", ((TextView) screen.findViewById(R.id.field_email)).getError().toString());
        assertEquals("Required", ((TextView) screen.findViewById(R.id.field_password)).getError().toString());
        assertEquals(screen.getString(R.string.welcome), text(screen, R.id.welcome));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void keptSessionSkipsTheForm() {
        signUp("Tono", "tono.sesi@gmail.com", "Agen", "rahasia1");

        // signUp left Tono signed in, so launching sign-in goes straight to the main screen and
        // the sign-in screen finishes itself.
        SignInActivity screen = launch();
        follow(screen, MainActivity.class);
        assertTrue(screen.isFinishing());
    }
}
