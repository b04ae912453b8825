/*
 * Drives the Print tab of the main screen under Robolectric and checks which preview screen a
 * receipt text is sent to. Each test first writes a receipt type's markers straight into that
 * type's prefs file with setUp, then opens the tab with open, so setUp has to come first for the
 * tab to see them. Text goes in through preview or the paste button, and the started Intent shows
 * which screen was chosen and what text it was given.
 */
package com.nordetia.printstruk.fragment;

import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.idleFor;
import static com.nordetia.printstruk.Screens.prefs;
import static com.nordetia.printstruk.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nordetia.printstruk.MainActivity;
import com.nordetia.printstruk.R;
import com.nordetia.printstruk.Screens;
import com.nordetia.printstruk.preview.PreviewBpjs;
import com.nordetia.printstruk.preview.PreviewPascabayar;
import com.nordetia.printstruk.preview.PreviewPrabayar;
import com.nordetia.printstruk.preview.PreviewPulsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintFragmentTest {

    /** A receipt type as the setup screen leaves it: its prefs file with these key/value pairs. */
    private void setUp(String file, String... keyValues) {
        // Values come in as key/value pairs, so keyValues must have an even length; with an odd
        // count the last keyValues[i + 1] throws. commit writes synchronously, so the values are
        // stored before the tab is opened.
        SharedPreferences.Editor editor = prefs(file).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
    }

    /** The Print tab of the main screen, as a signed-in member selects it. */
    private FragmentActivity open() {
        // The host starts with the status "Master", and child 1 of the tabs container is the
        // second tab.
        MainActivity host = Screens.mainScreen("Master");
        ((ViewGroup) host.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The tab switch is settled with idle() before callers look up the tab's views.
        idle();
        return host;
    }

    /**
     * Types the text, taps preview and returns the Intent of the started screen, or null when the
     * tap started none; tests use the null case to check refusals.
     */
    private Intent preview(FragmentActivity host, String text) {
        type(host, R.id.input_text, text);
        host.findViewById(R.id.preview).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Walks the view tree depth first and collects each clickable TextView, so the list follows
     * tree order and labels that are not clickable are left out.
     */
    private static void rows(View view, List<TextView> out) {
        if (view instanceof TextView && view.isClickable()) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void pastedTextWithASavedKeyOpensThatTypesPreview() {
        // Pasca's key is stored in upper case while the clipboard text is mixed case, so the match
        // has to ignore case.
        setUp("PascaInput", "kunci", "TAGIHAN LISTRIK", "awalId", "IDPEL ");
        FragmentActivity host = open();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("struk", "Tagihan Listrik\nIDPEL 5123"));
        // Paste copies the clip into the input and swaps the paste button for the clear button, as
        // the next three asserts check.
        host.findViewById(R.id.pasteText).performClick();

        assertEquals("Tagihan Listrik\nIDPEL 5123", ((EditText) host.findViewById(R.id.input_text)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.clearText).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.pasteText).getVisibility());
        host.findViewById(R.id.preview).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewPascabayar.class.getName(), started.getComponent().getClassName());
        // The text handed to the preview is upper-cased with its newline kept: "Tagihan
        // Listrik\nIDPEL 5123" arrives as "TAGIHAN LISTRIK\nIDPEL 5123".
        assertEquals("TAGIHAN LISTRIK\nIDPEL 5123", started.getStringExtra("sendResult"));
    }

    @Test
    public void pulsaIdDecidesBetweenPulsaAndPrabayar() {
        // Only the reference markers are set, so the text between "SN:" and "/" decides the
        // screen.
        setUp("PulsaInput", "awalRef", "SN:", "akhirRef", "/");
        FragmentActivity host = open();

        // The reference "0812345" is all digits, so the pulsa preview opens.
        Intent numeric = preview(host, "Isi 10rb ke 0812 SN:0812345/ ok");
        assertEquals(PreviewPulsa.class.getName(), numeric.getComponent().getClassName());
        // The reference "1234-5678" holds dashes, so the same setup sends this text to the
        // prabayar preview.
        Intent token = preview(host, "Token PLN SN:1234-5678/ ok");
        assertEquals(PreviewPrabayar.class.getName(), token.getComponent().getClassName());
        assertEquals("TOKEN PLN SN:1234-5678/ OK", token.getStringExtra("sendResult"));
    }

    @Test
    public void withoutAMatchTheSheetListsTheConfiguredTypes() {
        setUp("PascaInput", "kunci", "TAGIHAN LISTRIK", "awalId", "IDPEL ");
        setUp("BpjsInput", "kunci", "BPJS KESEHATAN", "awalId", "NO VA ");
        FragmentActivity host = open();

        // No stored key appears in "Pembayaran lain", so no screen starts and a sheet of types is
        // shown instead.
        assertNull(preview(host, "Pembayaran lain"));
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<TextView> rows = new ArrayList<>();
        rows(sheet.getWindow().getDecorView(), rows);
        // Only the two types with a saved setup are listed, and Pasca comes before Bpjs even
        // though Bpjs was set up second.
        assertEquals(2, rows.size());
        assertEquals("Pasca", rows.get(0).getText().toString());
        assertEquals("Bpjs", rows.get(1).getText().toString());

        // Choosing a row opens that type's preview with the text upper-cased; the started activity
        // is looked for only after idleFor(300).
        rows.get(1).performClick();
        idleFor(300);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewBpjs.class.getName(), started.getComponent().getClassName());
        assertEquals("PEMBAYARAN LAIN", started.getStringExtra("sendResult"));
    }

    @Test
    public void emptyTextAndEmptyClipboardAreReported() {
        FragmentActivity host = open();
        // Empty text starts nothing and shows a toast.
        assertNull(preview(host, ""));
        assertEquals("Text is empty", ShadowToast.getTextOfLatestToast());

        // Nothing was copied, so the clipboard is empty and paste reports this with a toast.
        host.findViewById(R.id.pasteText).performClick();
        assertEquals("Tidak ada Text yang telah di Copy", ShadowToast.getTextOfLatestToast());
    }
}
