package com.nordetia.printstruk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.nordetia.printstruk.login.SignInActivity;
import com.nordetia.printstruk.login.SignupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

/**
 * Drives the app the way a user does in the tests: start at the launcher, follow the screen an
 * activity opened, type into fields, let posted work run.
 */
public final class Screens {

    private Screens() {
    }

    public static SignInActivity launch() {
        // setup() takes the launcher screen through create, start and resume, as an app start
        // does.
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    /** Opens a screen the way the screen before it does: with these string extras (name, value). */
    public static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the activity that from started last, checking it is the expected screen. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a spinner and taps the entry with this label. */
    public static void pick(Activity screen, int spinnerId, String label) {
        MaterialSpinner spinner = screen.findViewById(spinnerId);
        spinner.expand();
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                // A null view is passed; the click reaches the list's item listener by position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no spinner entry " + label);
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** What the database holds at path, read as type (Object.class: the stored map or value). */
    public static <T> T stored(String path, Class<T> type) {
        // Filled by the listener; idle delivers the single-value event on the main looper before
        // it is read. A cancelled read or an empty path gives null.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        value[0] = dataSnapshot.getValue(type);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle();
        return type.cast(value[0]);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Signs a new member up from the launcher and returns the main screen it lands on. Nobody is
     * signed in first, as on a fresh start (a kept session would skip the sign-in screen).
     */
    public static MainActivity signUp(String name, String email, String status, String password) {
        FirebaseAuth.getInstance().signOut();
        SignInActivity start = launch();
        start.findViewById(R.id.button_sign_up).performClick();
        SignupActivity form = follow(start, SignupActivity.class);
        type(form, R.id.field_name, name);
        type(form, R.id.field_email, email);
        type(form, R.id.status_member, status);
        type(form, R.id.field_password, password);
        type(form, R.id.field_password2, password);
        form.findViewById(R.id.button_create).performClick();
        // Drains the account creation so the main screen has been started before it is followed.
        idle();
        MainActivity main = follow(form, MainActivity.class);
        // Lets the main screen's own posted work run before it is returned.
        idle();
        return main;
    }

    /**
     * The main screen of a member signed up just now, under an email no other test uses (the
     * accounts live as long as the test JVM).
     */
    public static MainActivity mainScreen(String status) {
        // A random 8-hex-digit suffix, giving "kasir.<8 hex digits>@gmail.com".
        String name = "kasir." + UUID.randomUUID().toString().substring(0, 8);
        return signUp(name, name + "@gmail.com", status, "rahasia1");
    }
}
