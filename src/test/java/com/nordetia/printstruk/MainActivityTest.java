/*
 * Robolectric tests of the main screen, each mostly starting from a member signed up through the
 * sign-in and sign-up screens by the shared signUp helper. Titles, colours and a master's setups
 * are written to named shared preferences or the Firebase database before signing up, because the
 * assertions expect the screen to read them while it is created. Drawer actions go through the
 * drawer helper, which runs the menu item and then drains the main looper so posted work, dialogs
 * and toasts exist before the checks. Screens the activity opened are read back from its
 * Robolectric shadow, one intent per getNextStartedActivity call.
 */
package com.nordetia.printstruk;

import static com.nordetia.printstruk.Screens.follow;
import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.idleFor;
import static com.nordetia.printstruk.Screens.prefs;
import static com.nordetia.printstruk.Screens.signUp;
import static com.nordetia.printstruk.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.nordetia.printstruk.login.SignInActivity;
import com.nordetia.printstruk.login.SignupActivity;

import in.myinnos.customimagetablayout.ChangeColorTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Lower-case setup names as they appear in database paths, for example "setting-pra"; index i
     * here pairs with index i in PREFS.
     */
    private static final String[] SETUPS = {"pra", "pasca", "bpjs", "telkom", "pdam", "pulsa"};
    /**
     * Preference files the screen fills from the matching SETUPS entry; the loop in
     * agentPullsTheMastersSixSetups relies on both arrays keeping the same order.
     */
    private static final String[] PREFS = {"PraInput", "PascaInput", "BpjsInput", "TelkomInput", "PdamInput", "PulsaInput"};

    /**
     * Reads a label from the first header view of the navigation drawer; the view with this id
     * must be a TextView or the cast throws.
     */
    private static String header(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    /**
     * performIdentifierAction with flags 0 runs the item as a tap would, and the idle afterwards
     * lets any queued work, toast or dialog appear before the caller asserts.
     */
    private static void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void headerShowsTheMemberAndTheVersion() {
        // Written before signUp because the toolbar title is expected to be taken from this
        // preference when the screen is created.
        prefs("shareTittle").edit().putString("title", "Loket Sinta").commit();
        MainActivity main = signUp("Sinta", "sinta.utama@gmail.com", "Master", "rahasia1");

        assertEquals("sinta.utama@gmail.com", header(main, R.id.user_email));
        assertEquals("Sinta", header(main, R.id.user_name));
        assertEquals("Master", header(main, R.id.user_status));
        // The version label is the versi string with the version name "1.0" appended directly
        // after it.
        assertEquals(main.getString(R.string.versi) + "1.0", header(main, R.id.verName));
        assertEquals("Loket Sinta", main.toolbar.getTitle().toString());
        // For a Master the setup button is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_setup).getVisibility());
    }

    @Test
    public void chosenColoursPaintTheBars() {
        // The colour is stored as an ARGB int, and both the toolbar and the navigation bar are
        // expected to use exactly this value.
        prefs("Color").edit().putInt("actionbar", 0xFF2E7D32).commit();
        MainActivity main = signUp("Bayu", "bayu.warna@gmail.com", "Agen", "rahasia1");

        assertEquals(0xFF2E7D32, ((ColorDrawable) main.toolbar.getBackground()).getColor());
        assertEquals(0xFF2E7D32, main.getWindow().getNavigationBarColor());
    }

    @Test
    public void setupButtonOpensSetupWithTheStatus() {
        MainActivity main = signUp("Andi", "andi.setup@gmail.com", "Master", "rahasia1");

        main.findViewById(R.id.fab_setup).performClick();
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("Master", setup.getStringExtra("status"));
    }

    @Test
    public void sharedTextIsKeptAndThePrintTabSelected() {
        signUp("Dewi", "dewi.bagi@gmail.com", "Agen", "rahasia1");
        // A second main screen, opened with the sharedText extra while the member from signUp is
        // still signed in.
        MainActivity main = start(MainActivity.class, "sharedText", "IDPEL: 123456789");
        idle();

        assertEquals("IDPEL: 123456789", prefs("GetText").getString("sharedText", null));
        // Page 1 of the pager is the Print tab, so shared text moves the screen there.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        ChangeColorTab tabs = main.findViewById(R.id.tabs);
        assertEquals("Print", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void agentPullsTheMastersSixSetups() {
        // What a master saved online under its key: the email's name with each dot as "_".
        Map<String, Object> saved = new HashMap<>();
        for (String setup : SETUPS) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("kunci", "kunci-" + setup);
            // The string "Check" online is expected to come back as the boolean tCheck true in
            // each preference file.
            fields.put("ttCheck", "Check");
            fields.put("awalNom", "NOMINAL:");
            saved.put("/setting-" + setup + "/toko_makmur_jaya", fields);
        }
        // updateChildren writes all six paths in one call, so every setup exists before the agent
        // signs up.
        FirebaseDatabase.getInstance().getReference().updateChildren(saved);
        // The agent retrieved that master's setup name before.
        prefs("shareTittle").edit().putString("author", "toko.makmur.jaya@gmail.com").commit();

        MainActivity main = signUp("Agus", "agus.agen@gmail.com", "Agen", "rahasia1");

        // The drawer shows the author email kept in shareTittle as the agent's master.
        assertEquals("toko.makmur.jaya@gmail.com", header(main, R.id.master));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_view).findViewById(R.id.master).getVisibility());
        for (int i = 0; i < SETUPS.length; i++) {
            SharedPreferences setup = prefs(PREFS[i]);
            assertEquals("kunci-" + SETUPS[i], setup.getString("kunci", null));
            assertEquals("NOMINAL:", setup.getString("awalNom", null));
            assertTrue(setup.getBoolean("tCheck", false));
        }
    }

    @Test
    public void withNobodySignedInTheSignInScreenOpens() {
        FirebaseAuth.getInstance().signOut();
        // As Android does after finish() in onCreate, the screen is not started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        // Only create ran; the screen is finishing because nobody is signed in.
        assertTrue(main.isFinishing());
        follow(main, SignInActivity.class);
    }

    @Test
    public void aStoppedMainScreenStopsFollowingTheMember() {
        signUp("Indra", "indra.henti@gmail.com", "Agen", "rahasia1");
        // A new controller rather than the screen signUp returned, so this test controls its whole
        // lifecycle; setup runs create, start and resume.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Stopped before the name changes online, so the header must not follow changes made while
        // the screen is not visible.
        screen.pause().stop();
        FirebaseDatabase.getInstance().getReference().child("member")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("username").setValue("Indra P");
        idle();

        // While stopped the header keeps the old name; after start and resume it must show the new
        // one, so the screen listens again once it is visible.
        assertEquals("Indra", header(screen.get(), R.id.user_name));
        screen.start().resume();
        idle();
        assertEquals("Indra P", header(screen.get(), R.id.user_name));
    }

    @Test
    public void logOutReturnsToSignIn() {
        MainActivity main = signUp("Eka", "eka.keluar@gmail.com", "Agen", "rahasia1");

        // clickMenuItem fires the options menu item as a tap would.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        follow(main, SignInActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteAccountClearsTheSetupsAndOpensSignUp() {
        MainActivity main = signUp("Fajar", "fajar.hapus@gmail.com", "Master", "rahasia1");
        // Setup and title preferences are seeded so the test can prove that deleting the account
        // empties them.
        prefs("PraInput").edit().putString("kunci", "PLN").commit();
        prefs("shareTittle").edit().putString("title", "Loket Fajar").commit();

        drawer(main, R.id.nav_remove);
        // The drawer action opens a confirmation dialog; the positive button confirms the
        // deletion.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Akun anda telah dihapus:( Buat akun baru! )", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs("PraInput").getAll().isEmpty());
        assertTrue(prefs("shareTittle").getAll().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The sign-up screen follows two seconds later.
        idleFor(2000);
        follow(main, SignupActivity.class);
        // Signing in with the old credentials must fail, which shows the account is removed from
        // authentication and not only signed out.
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("fajar.hapus@gmail.com", "rahasia1");
        idleFor(1000);
        assertFalse(signIn.isSuccessful());
    }

    @Test
    public void demoUserCannotChangeNameOrPasswordNorDelete() {
        // "DemoUser" is the status the screen treats as a free user.
        MainActivity main = signUp("Demo", "demo.coba@gmail.com", "DemoUser", "rahasia1");

        drawer(main, R.id.nav_change_name);
        assertEquals("Free User tidak bisa ganti nama", ShadowToast.getTextOfLatestToast());
        drawer(main, R.id.nav_change_password);
        assertEquals("Free User tidak bisa ganti password", ShadowToast.getTextOfLatestToast());
        drawer(main, R.id.nav_remove);
        assertEquals("Free User tidak bisa menghapus akun", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog may open for the free user's delete attempt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // None of the three drawer actions may start another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void drawerOpensAccountSetupAndColours() {
        MainActivity main = signUp("Gita", "gita.menu@gmail.com", "Agen", "rahasia1");

        drawer(main, R.id.nav_change_name);
        Intent name = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupAccount.class.getName(), name.getComponent().getClassName());
        // The sendNav extra tells SetupAccount whether to edit the name or the password.
        assertEquals("name", name.getStringExtra("sendNav"));
        drawer(main, R.id.nav_change_password);
        assertEquals("password", shadowOf(main).getNextStartedActivity().getStringExtra("sendNav"));
        drawer(main, R.id.setting_app);
        assertEquals(CostumActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = signUp("Hadi", "hadi.kembali@gmail.com", "Agen", "rahasia1");

        // The first back press only warns with a toast; a second press with no idle in between
        // finishes the screen.
        main.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
