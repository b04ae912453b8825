package com.nordetia.printstruk.fragment;

import static com.nordetia.printstruk.Screens.idleFor;
import static com.nordetia.printstruk.Screens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nordetia.printstruk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BayarFragmentTest {

    private BayarFragment open(int total, String jenis) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BayarFragment.class)
                .putExtra("TotalTag", total)
                .putExtra("JenisStruk", jenis);
        ActivityController<BayarFragment> controller = Robolectric.buildActivity(BayarFragment.class, intent);
        return controller.setup().get();
    }

    @Test
    public void paidAmountWithRoundingIsSavedAsShown() {
        BayarFragment screen = open(23200, "Pasca");
        ((EditText) screen.findViewById(R.id.bayar_value)).setText("50000");
        // Ticking rounding picks 500 first; 1000 then rounds 23,200 up by 800.
        ((CheckBox) screen.findViewById(R.id.cek_bulat)).setChecked(true);
        screen.findViewById(R.id.bul_1000).performClick();
        screen.findViewById(R.id.btn_cek).performClick();

        assertEquals("50,000", ((EditText) screen.findViewById(R.id.bayar_value)).getText().toString());
        assertEquals("800", ((TextView) screen.findViewById(R.id.bulat)).getText().toString());
        assertEquals("26,000", ((TextView) screen.findViewById(R.id.kembali)).getText().toString());
        SharedPreferences bayar = screen.getSharedPreferences("Bayar", Context.MODE_PRIVATE);
        assertEquals(50000, bayar.getInt("bayarInt", -1));
        assertEquals(800, bayar.getInt("bulatInt", -1));
        assertEquals(26000, bayar.getInt("kembaliInt", -1));
    }

    @Test
    public void amountNotAboveTheTotalIsInvalid() {
        BayarFragment screen = open(23700, "PraBayar");
        EditText amount = screen.findViewById(R.id.bayar_value);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.cek_bulat).getVisibility());
        amount.setText("20000");
        screen.findViewById(R.id.btn_cek).performClick();

        assertEquals("Invalid Value", amount.getError().toString());
        // Neither Save nor OK keeps the refused amount, and OK leaves the screen open.
        assertFalse(prefs("Bayar").contains("bayarInt"));
        screen.findViewById(R.id.btn_ok).performClick();
        idleFor(500);
        assertFalse(prefs("Bayar").contains("bayarInt"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void amountCutToOneDigitIsNotSaved() {
        BayarFragment screen = open(23700, "PraBayar");
        EditText amount = screen.findViewById(R.id.bayar_value);
        amount.setText("50000");
        screen.findViewById(R.id.btn_cek).performClick();
        amount.setText("5");
        screen.findViewById(R.id.btn_ok).performClick();
        idleFor(500);

        assertFalse(screen.isFinishing());
        assertEquals("Tidak ada yg disave\nIsi Rupiah bayar dahulu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentShortOfTheRoundingIsSavedAsShown() {
        BayarFragment screen = open(23200, "Pasca");
        ((EditText) screen.findViewById(R.id.bayar_value)).setText("23250");
        // Rounding to 500 asks 300 more; only 50 was paid over the total.
        ((CheckBox) screen.findViewById(R.id.cek_bulat)).setChecked(true);
        screen.findViewById(R.id.btn_cek).performClick();

        assertEquals("50", ((TextView) screen.findViewById(R.id.bulat)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.kembali)).getText().toString());
        assertEquals(50, prefs("Bayar").getInt("bulatInt", -1));
        assertEquals(0, prefs("Bayar").getInt("kembaliInt", -1));
    }
}
