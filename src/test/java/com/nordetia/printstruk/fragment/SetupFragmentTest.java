/*
 * Drives SetupActivity, where a receipt type is picked in the spinner and its start and end
 * markers are typed, saved and previewed. Tests open it with the status extra, pick a type and
 * fill in the fields. They then read back the prefs file that belongs to the chosen type, such as
 * PdamInput or TelkomInput. PraInput belongs to the type that is shown before any pick, so several
 * tests check that it stays empty to prove a save went only to the chosen type.
 */
package com.nordetia.printstruk.fragment;

import static com.nordetia.printstruk.Screens.start;
import static com.nordetia.printstruk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.nordetia.printstruk.R;
import com.nordetia.printstruk.Screens;
import com.nordetia.printstruk.SetupActivity;
import com.nordetia.printstruk.preview.PreviewPulsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupFragmentTest {

    /** The setup screen as MainActivity opens it: SetupActivity with the user's "status". */
    private FragmentActivity open(String status) {
        // The status extra decides which fields are offered: "Master" gets the fields for postpaid
        // types, and "DemoUser" does not.
        return start(SetupActivity.class, "status", status);
    }

    /** Taps the entry with this label in the receipt-type spinner. */
    private void pick(FragmentActivity host, String label) {
        Screens.pick(host, R.id.jenis_struk, label);
    }

    @Test
    public void masterSavesTheMarkersOfTheChosenTypeUpperCased() {
        FragmentActivity host = open("Master");
        pick(host, "PDAM");
        type(host, R.id.text_kunci, "Tagihan Air");
        type(host, R.id.awal_id, "idpel:");
        type(host, R.id.akhir_id, "nama");
        ((CheckBox) host.findViewById(R.id.ttag_check)).setChecked(true);
        // Saving upper-cases each marker, so "idpel:" is stored as "IDPEL:" and "nama" as "NAMA";
        // the checkbox is stored as the boolean tCheck.
        host.findViewById(R.id.savesetup).performClick();

        assertEquals("Menyimpan data berhasil", ShadowToast.getTextOfLatestToast());
        SharedPreferences pdam = host.getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        assertEquals("TAGIHAN AIR", pdam.getString("kunci", null));
        assertEquals("IDPEL:", pdam.getString("awalId", null));
        assertEquals("NAMA", pdam.getString("akhirId", null));
        assertTrue(pdam.getBoolean("tCheck", false));
        // Only PdamInput was written; the prepaid type's file is untouched.
        assertTrue(host.getSharedPreferences("PraInput", Context.MODE_PRIVATE).getAll().isEmpty());

        // Choosing another type shows its own (empty) markers; coming back reloads the saved ones.
        pick(host, "Telkom");
        assertEquals("", ((EditText) host.findViewById(R.id.text_kunci)).getText().toString());
        pick(host, "PDAM");
        assertEquals("TAGIHAN AIR", ((EditText) host.findViewById(R.id.text_kunci)).getText().toString());
    }

    @Test
    public void rebuiltScreenSavesTheTypeTheSpinnerShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class)
                .putExtra("status", "Master");
        // The activity is built through a controller rather than start, so the same activity can
        // be recreated later.
        ActivityController<SetupActivity> screen = Robolectric.buildActivity(SetupActivity.class, intent).setup();
        pick(screen.get(), "Telkom");
        // The device is turned: the activity is built again.
        FragmentActivity host = screen.recreate().get();
        // After recreation the spinner shows Telkom again. The save has to follow it rather than
        // the prepaid default, so TelkomInput gets "TELKOM" and PraInput stays empty.
        type(host, R.id.text_kunci, "Telkom");
        host.findViewById(R.id.savesetup).performClick();

        SharedPreferences telkom = host.getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        assertEquals("TELKOM", telkom.getString("kunci", null));
        assertTrue(host.getSharedPreferences("PraInput", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void previewSavesAndOpensTheTypesPreviewWithTheReceipt() {
        FragmentActivity host = open("Master");
        pick(host, "Pulsa");
        // The receipt has two lines. The preview gets them joined with no space and upper-cased:
        // "...sukses\nSN: 998877/ ok" becomes "...SUKSESSN: 998877/ OK".
        type(host, R.id.input_struk, "Trx 25 ke 081234567890 sukses\nSN: 998877/ ok");
        type(host, R.id.awal_id, "ke ");
        type(host, R.id.akhir_id, " sukses");
        type(host, R.id.awal_ref, "sn: ");
        type(host, R.id.akhir_ref, "/");
        // Preview also saves the markers, so PulsaInput holds "SN: " after the tap. It starts
        // PreviewPulsa with the text as inputPreview and statPreview set to "Preview".
        host.findViewById(R.id.previewsetup).performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewPulsa.class.getName(), started.getComponent().getClassName());
        assertEquals("TRX 25 KE 081234567890 SUKSESSN: 998877/ OK", started.getStringExtra("inputPreview"));
        assertEquals("Preview", started.getStringExtra("statPreview"));
        assertEquals("SN: ", host.getSharedPreferences("PulsaInput", Context.MODE_PRIVATE).getString("awalRef", null));
    }

    @Test
    public void previewNeedsTheReceiptAndTheTypesMarkers() {
        FragmentActivity host = open("Master");
        EditText receipt = host.findViewById(R.id.input_struk);
        // With the receipt empty, the error is shown on the receipt field.
        host.findViewById(R.id.previewsetup).performClick();
        assertEquals("Text is empty", receipt.getError().toString());

        // A receipt alone is not enough: the prepaid type's markers are still empty.
        receipt.setText("TOKEN 1234");
        host.findViewById(R.id.previewsetup).performClick();
        // With no type picked, the prepaid fields apply, and the empty nominal start marker blocks
        // both the preview and the save.
        assertEquals("Text is empty", ((EditText) host.findViewById(R.id.awal_nominal)).getError().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(host.getSharedPreferences("PraInput", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void demoUserGetsNoFieldsForAPostpaidType() {
        FragmentActivity host = open("DemoUser");
        // Prepaid is open to a demo user.
        assertEquals(View.VISIBLE, host.findViewById(R.id.nominal).getVisibility());

        // Picking a postpaid type as DemoUser hides each field row listed below, so nothing can be
        // set up for that type.
        pick(host, "PLN PascaBayar");
        int[] rows = {R.id.kata_kunci, R.id.nominal, R.id.pel, R.id.sn, R.id.nama, R.id.tokenPLN, R.id.tarif,
                R.id.daya, R.id.kwh, R.id.bln, R.id.sm, R.id.ref, R.id.tag, R.id.admT, R.id.ctag};
        for (int row : rows) {
            assertEquals(View.GONE, host.findViewById(row).getVisibility());
        }
    }
}
