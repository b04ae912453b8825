package com.nordetia.printstruk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nordetia.printstruk.database.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupAccountTest {

    private SetupAccount open(String sendNav) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupAccount.class)
                .putExtra("sendNav", sendNav);
        return Robolectric.buildActivity(SetupAccount.class, intent).setup().get();
    }

    private void signUp(String email, String password) {
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).isSuccessful());
    }

    private boolean signInWorks(String email, String password) {
        Task<AuthResult> task = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return task.isSuccessful();
    }

    private void typePasswords(SetupAccount screen, String first, String second) {
        ((EditText) screen.findViewById(R.id.field_password)).setText(first);
        ((EditText) screen.findViewById(R.id.field_password2)).setText(second);
        screen.findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newNameLandsInTheMemberRecord() {
        signUp("ganti.nama@example.com", "rahasia1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference member = FirebaseDatabase.getInstance().getReference().child("member").child(uid);
        member.setValue(new User("Nama Lama", "ganti.nama@example.com", "Agent", ""));

        SetupAccount screen = open("name");
        ((EditText) screen.findViewById(R.id.field_name)).setText("Nama Baru");
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(screen.isFinishing());

        User[] stored = new User[1];
        member.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                stored[0] = dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nama Baru", stored[0].username);
        assertEquals("ganti.nama@example.com", stored[0].email);
        assertEquals("Agent", stored[0].status);
    }

    @Test
    public void newPasswordIsTheOneSignInAccepts() {
        signUp("ganti.password@example.com", "lama123");
        SetupAccount screen = open("password");
        typePasswords(screen, "baru4567", "baru4567");

        assertEquals("Password telah diganti", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(signInWorks("ganti.password@example.com", "baru4567"));
        assertFalse(signInWorks("ganti.password@example.com", "lama123"));
    }

    @Test
    public void emptyShortOrUnequalPasswordIsRefused() {
        signUp("tolak.password@example.com", "lama123");
        SetupAccount screen = open("password");
        EditText second = screen.findViewById(R.id.field_password2);

        typePasswords(screen, "", "");
        assertEquals("Required", ((EditText) screen.findViewById(R.id.field_password)).getError().toString());

        typePasswords(screen, "abc", "abc");
        assertEquals("Password too short, enter minimum 6 characters!", ShadowToast.getTextOfLatestToast());

        typePasswords(screen, "baru4567", "baru4568");
        assertEquals("Password tidak sama!", ShadowToast.getTextOfLatestToast());
        assertEquals("Required", second.getError().toString());

        assertFalse(screen.isFinishing());
        assertTrue(signInWorks("tolak.password@example.com", "lama123"));
    }
}
