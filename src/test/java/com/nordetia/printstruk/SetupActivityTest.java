package com.nordetia.printstruk;

import static com.nordetia.printstruk.Screens.pick;
import static com.nordetia.printstruk.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private SetupActivity open(String status) {
        return start(SetupActivity.class, "status", status);
    }

    private EditText field(SetupActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void masterGetsBothTabsAndTheMasterLayout() {
        SetupActivity screen = open("Master");
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Setup Struk", tabs.getTabAt(0).getText().toString());
        assertEquals("Header / Footer", tabs.getTabAt(1).getText().toString());

        // BPJS fields are shown to a Master only; the status came from this screen's intent.
        pick(screen, R.id.jenis_struk, "BPJS");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pel).getVisibility());
        assertEquals("PESERTA", ((TextView) screen.findViewById(R.id.tv_token)).getText().toString());
    }

    @Test
    public void headerAndFooterLinesAreSavedAndShownAgain() {
        SetupActivity screen = open("Agent");
        tabTo(screen, 1);
        pick(screen, R.id.sp_awal, "Kanan");
        field(screen, R.id.awal_baris1).setText("TOKO SUMBER REJEKI");
        field(screen, R.id.akhir_baris3).setText("Terima kasih");
        screen.findViewById(R.id.setupgeneral).performClick();

        SharedPreferences gen = screen.getSharedPreferences("GenInput", Context.MODE_PRIVATE);
        assertEquals("TOKO SUMBER REJEKI", gen.getString("awal1", null));
        assertEquals("Terima kasih", gen.getString("akhir3", null));
        assertEquals(2, gen.getInt("spAwalPos", -1));

        SetupActivity again = open("Agent");
        assertEquals("TOKO SUMBER REJEKI", field(again, R.id.awal_baris1).getText().toString());
        assertEquals("Terima kasih", field(again, R.id.akhir_baris3).getText().toString());
        assertEquals(2, ((MaterialSpinner) again.findViewById(R.id.sp_awal)).getSelectedIndex());

        // Saving the reopened screen keeps the alignment it shows.
        field(again, R.id.awal_baris2).setText("JL. MERDEKA 7");
        again.findViewById(R.id.setupgeneral).performClick();
        assertEquals(2, gen.getInt("spAwalPos", -1));
    }

    @Test
    public void lineOverThirtyCharactersIsMarked() {
        SetupActivity screen = open("Agent");
        tabTo(screen, 1);
        field(screen, R.id.awal_baris2).setText("JL. RAYA PASAR MINGGU NO. 12345");
        field(screen, R.id.akhir_baris1).setText("123456789012345678901234567890");
        screen.findViewById(R.id.setupgeneral).performClick();

        assertEquals("Max Text 30 huruf", field(screen, R.id.awal_baris2).getError().toString());
        assertNull(field(screen, R.id.akhir_baris1).getError());
        // Neither line is saved while one is too long.
        assertFalse(Screens.prefs("GenInput").contains("akhir1"));
    }

    @Test
    public void saveButtonOpensSaveActivityWithTheStatus() {
        SetupActivity screen = open("Master");
        screen.findViewById(R.id.button_save_online).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Master", started.getStringExtra("mstatus"));
    }

    private void tabTo(SetupActivity screen, int index) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(index).select();
    }
}
