/*
 * Robolectric tests of the screen where a master saves its six printing setups online and an agent
 * retrieves them. Helpers sign members up directly through FirebaseAuth and write their member
 * record, fill or clear the six "<Setup>Input" preference files, then drive the screen through its
 * "mstatus" extra, typed fields and button clicks, advancing the main looper's clock so delayed
 * work runs. Results are checked both in the database, read with the shared stored helper, and in
 * the "shareTittle" preferences, where the screen keeps the save name, the author email and the
 * key. A key is the email's part before "@" with each dot turned into "_".
 */
package com.nordetia.printstruk;

import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.idleFor;
import static com.nordetia.printstruk.Screens.prefs;
import static com.nordetia.printstruk.Screens.start;
import static com.nordetia.printstruk.Screens.stored;
import static com.nordetia.printstruk.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.nordetia.printstruk.database.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    private static final String PASSWORD = "rahasia1";
    /**
     * Capitalised setup names: preference files are name plus "Input", and database nodes use the
     * lower-cased name, as in "setting-pra".
     */
    private static final String[] SETUPS = {"Pra", "Pasca", "Bpjs", "Telkom", "Pdam", "Pulsa"};
    /**
     * The 26 string fields of each setup, expected with identical values both in preferences and
     * in every database node.
     */
    private static final String[] FIELDS = {"kunci", "awalNom", "akhirNom", "awalId", "akhirId", "awalSn",
            "awalNama", "akhirNama", "awalToken", "akhirToken", "awalBl", "akhirBl", "awalTrf", "akhirTrf",
            "awalDaya", "akhirDaya", "awalkwh", "akhirkwh", "awalSm", "akhirSm", "awalRef", "akhirRef",
            "awalTag", "akhirTag", "awalAdm", "akhirAdm"};

    @Test
    public void masterSavesTheSixSetupsUnderItsEmailKey() {
        String email = "toko.maju@gmail.com";
        signUp(email, "Master");
        fillSetups("A");

        SaveActivity screen = saveAs("tokomaju01");

        assertEquals("Saved data sukses", ShadowToast.getTextOfLatestToast());
        Map<?, ?> setting = stored("setting/toko_maju", Map.class);
        assertEquals("tokomaju01", setting.get("title"));
        assertEquals(email, setting.get("author"));
        for (String setup : SETUPS) {
            Map<?, ?> node = stored("setting-" + setup.toLowerCase() + "/toko_maju", Map.class);
            for (String field : FIELDS) {
                // Each value names its own place; for marker "A", setup "Pra" and field "kunci" it
                // is "APra:kunci".
                assertEquals("A" + setup + ":" + field, node.get(field));
            }
            // The boolean tCheck is saved as the string "Check" or "UnCheck"; fillSetups ticks
            // only Bpjs.
            assertEquals(setup, setup.equals("Bpjs") ? "Check" : "UnCheck", node.get("ttCheck"));
        }
        SharedPreferences title = prefs("shareTittle");
        assertEquals("tokomaju01", title.getString("title", null));
        assertEquals(email, title.getString("author", null));
        assertEquals("toko_maju", title.getString("key", null));
        // After a successful save the list view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.save_listView).getVisibility());
    }

    @Test
    public void agentRetrievesTheMastersSetupsByEmailAndSaveName() {
        String master = "budi.master@gmail.com";
        signUp(master, "Master");
        fillSetups("A");
        saveAs("budisetup");
        // A snapshot of the master's preferences, taken before clearing, so equal values
        // afterwards can only have come from the database.
        List<Map<String, ?>> saved = setups();
        clearSetups();

        signUp("agen.budi@gmail.com", "Agen");
        SaveActivity screen = retrieve(master, "budisetup");

        // Whole maps are compared, so the boolean tCheck must come back as well as all 26 strings.
        assertEquals(saved, setups());
        SharedPreferences title = prefs("shareTittle");
        assertEquals("budisetup", title.getString("title", null));
        assertEquals(master, title.getString("author", null));
        assertEquals("budi_master", title.getString("key", null));
        // The retrieved key is shown on screen as well as kept in preferences.
        assertEquals("budi_master", ((TextView) screen.findViewById(R.id.text_key)).getText().toString());
        assertEquals("Retrieving Data Sukses", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agentRetrievesAgainByTheKeyShown() {
        String master = "andi.master@gmail.com";
        String agent = "agen.andi@gmail.com";
        signUp(master, "Master");
        fillSetups("A");
        saveAs("andisetup");
        signUp(agent, "Agen");
        clearSetups();
        retrieve(master, "andisetup");
        // The master changes a setup and saves again under the same name.
        signIn(master);
        fillSetups("B");
        saveAs("andisetup");
        List<Map<String, ?>> changed = setups();
        signIn(agent);
        clearSetups();

        // Reopened without typing anything, the agent's screen shows the key kept from the earlier
        // retrieve and offers a button to fetch by it.
        SaveActivity screen = open("Agen");
        assertEquals("andi_master", ((TextView) screen.findViewById(R.id.text_key)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_retrieve).getVisibility());
        screen.findViewById(R.id.btn_retrieve).performClick();
        idleFor(500);
        idle();

        // The second fetch returns the master's changed "B" setups, not the first copy.
        assertEquals(changed, setups());
    }

    @Test
    public void masterUploadsALogoAndKeepsItsUrl() throws Exception {
        signUp("logo.master@gmail.com", "Master");
        SaveActivity screen = open("Master");
        // A small PNG is written to the app's files directory so that a file Uri can be handed
        // back as the picker's result.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File picture = new File(screen.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png.toByteArray());
        }

        screen.findViewById(R.id.buttonChoose).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // receiveResult delivers the chosen file to the screen as the chooser's answer, which
        // makes the upload button appear.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonUpload).getVisibility());
        screen.findViewById(R.id.buttonUpload).performClick();
        idle();

        assertEquals("Logo Success Uploaded ", ShadowToast.getTextOfLatestToast());
        String url = prefs("shareTittle").getString("url", "");
        // The kept url differs from the local file's Uri, yet opening it yields the same bytes, so
        // it points to the uploaded copy.
        assertNotEquals(Uri.fromFile(picture).toString(), url);
        try (InputStream in = screen.getContentResolver().openInputStream(Uri.parse(url))) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
        // The next visit loads the kept logo in place of the blank one.
        assertNull(open("Master").findViewById(R.id.logo_master).getBackground());
    }

    @Test
    public void wrongSaveNameIsInvalidAndFillsNothing() {
        String master = "sari.master@gmail.com";
        signUp(master, "Master");
        fillSetups("A");
        saveAs("sarisetup");
        clearSetups();
        // Title preferences are emptied so the later check can show that a failed retrieve writes
        // nothing there.
        prefs("shareTittle").edit().clear().commit();

        signUp("agen.sari@gmail.com", "Agen");
        // "Sarisetup" differs from the saved "sarisetup" only in its first letter's case, so the
        // name match is case-sensitive.
        SaveActivity screen = retrieve(master, "Sarisetup");

        assertEquals("Invalid Text", ((EditText) screen.findViewById(R.id.set_name)).getError().toString());
        for (Map<String, ?> setup : setups()) {
            assertTrue(setup.isEmpty());
        }
        assertTrue(prefs("shareTittle").getAll().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.save_listView).getVisibility());
        // The agent can try again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_retrieve).getVisibility());
    }

    @Test
    public void aRetrieveThatFindsNothingGivesTheButtonBack() {
        String master = "tari.master@gmail.com";
        signUp(master, "Master");
        fillSetups("A");
        saveAs("tarisetup");
        // Only the pulsa node is removed, leaving the other five setups in place.
        FirebaseDatabase.getInstance().getReference().child("setting-pulsa/tari_master").setValue(null);

        signUp("agen.tari@gmail.com", "Agen");
        // Both an unknown email and a master missing one setup count as nothing found: the
        // retrieve button and the name field must be usable again.
        for (String email : new String[] {"tak.ada@gmail.com", master}) {
            SaveActivity screen = retrieve(email, "tarisetup");
            assertEquals(View.VISIBLE, screen.findViewById(R.id.button_retrieve).getVisibility());
            assertTrue(screen.findViewById(R.id.set_name).isEnabled());
        }
    }

    @Test
    public void emailsWithSeveralDotsKeepTheirOwnKeys() {
        String master = "sri.ayu.lestari@gmail.com";
        signUp(master, "Master");
        fillSetups("A");
        saveAs("lestarisetup");
        List<Map<String, ?>> saved = setups();
        // A second master sharing the prefix "sri.ayu" saves other values; every dot must be
        // replaced, giving "sri_ayu_lestari" and "sri_ayu_wati", or the two would share a key.
        signUp("sri.ayu.wati@gmail.com", "Master");
        fillSetups("B");
        saveAs("watisetup");

        signUp("agen.sri@gmail.com", "Agen");
        clearSetups();
        retrieve(master, "lestarisetup");
        assertEquals("sri_ayu_lestari", prefs("shareTittle").getString("key", null));
        assertEquals(saved, setups());
    }

    @Test
    public void saveNameUnderSixCharactersOrWithADotIsRefused() {
        signUp("rina.master@gmail.com", "Master");
        fillSetups("A");

        // "toko1" has five characters, one short of the minimum; "toko.rina" is long enough but
        // holds a dot.
        saveAs("toko1");
        assertEquals("Save name too short, enter minimum 6 characters!", ShadowToast.getTextOfLatestToast());
        saveAs("toko.rina");
        assertEquals("Tidak boleh ada huruf titik!", ShadowToast.getTextOfLatestToast());

        // Neither refused name left anything in the database.
        assertNull(stored("setting/rina_master", Object.class));
        assertNull(stored("setting-pra/rina_master", Object.class));
    }

    @Test
    public void emailFieldOffersTheTypedNameWithEachDomain() throws Exception {
        signUp("agen.email@gmail.com", "Agen");
        SaveActivity screen = open("Agen");
        ListAdapter adapter = ((AutoCompleteTextView) screen.findViewById(R.id.email_master)).getAdapter();

        // A bare name is offered with five domains in this order; typing "budi@ho" narrows the
        // list to hotmail alone.
        assertEquals(List.of("budi@gmail.com", "budi@hotmail.com", "budi@yahoo.com", "budi@outlook.com",
                "budi@rocketmail.com"), offers(adapter, "budi"));
        assertEquals(List.of("budi@hotmail.com"), offers(adapter, "budi@ho"));
    }

    // ---- helpers ----

    private String signUp(String email, String status) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        // The next line needs the new user to be current at once, which relies on the creation
        // task finishing without the looper running.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // What the sign-up screen writes for a new member.
        FirebaseDatabase.getInstance().getReference().child("member").child(uid)
                .setValue(new User(email.split("@")[0], email, status, ""));
        return uid;
    }

    private void signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        // The sign-in task is given a simulated second to complete before the test moves on.
        idleFor(1000);
    }

    private SaveActivity open(String status) {
        // The "mstatus" extra selects between the master and the agent form of the screen.
        return start(SaveActivity.class, "mstatus", status);
    }

    private SaveActivity saveAs(String saveName) {
        // Saving always opens the screen as a Master; the two-second advance lets the delayed save
        // work finish.
        SaveActivity screen = open("Master");
        type(screen, R.id.save_name, saveName);
        screen.findViewById(R.id.button_save_as).performClick();
        idleFor(2000);
        idle();
        return screen;
    }

    private SaveActivity retrieve(String masterEmail, String saveName) {
        // Retrieving always opens the screen as an agent, then waits half a second plus any posted
        // work.
        SaveActivity screen = open("Agen");
        type(screen, R.id.email_master, masterEmail);
        type(screen, R.id.set_name, saveName);
        screen.findViewById(R.id.button_retrieve).performClick();
        idleFor(500);
        idle();
        return screen;
    }

    /** Every field of each setup gets a value naming it; only Bpjs has its check box ticked. */
    private void fillSetups(String marker) {
        for (String setup : SETUPS) {
            SharedPreferences.Editor editor = prefs(setup + "Input").edit();
            for (String field : FIELDS) {
                editor.putString(field, marker + setup + ":" + field);
            }
            // The check box is stored as tCheck, true only for Bpjs, and one commit writes all 27
            // values of the file.
            editor.putBoolean("tCheck", setup.equals("Bpjs")).commit();
        }
    }

    /**
     * The list follows SETUPS order, so two results compare setup by setup.
     */
    private List<Map<String, ?>> setups() {
        List<Map<String, ?>> all = new ArrayList<>();
        for (String setup : SETUPS) {
            all.add(prefs(setup + "Input").getAll());
        }
        return all;
    }

    private void clearSetups() {
        for (String setup : SETUPS) {
            prefs(setup + "Input").edit().clear().commit();
        }
    }

    /** The adapter filters on a worker thread and publishes on the main looper. */
    private static List<String> offers(ListAdapter adapter, String typed) throws InterruptedException {
        // One-element array so the lambda can record that the filter published its results.
        boolean[] published = new boolean[1];
        ((Filterable) adapter).getFilter().filter(typed, count -> published[0] = true);
        // Waits at most 200 rounds of 10 ms, draining the main looper each time; if nothing is
        // published by then, the adapter is read as it stands.
        for (int i = 0; i < 200 && !published[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        List<String> offers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            offers.add((String) adapter.getItem(i));
        }
        return offers;
    }
}
