/*
 * Lets the user edit three "awal" lines and three "akhir" lines of text, plus one spinner choice
 * for each group, and stores them in the "GenInput" preferences file. onCreateView binds the
 * views, fills both spinners and opens that file; onStart and onResume both run after it and
 * depend on what it sets. onResume reloads the stored values into the form. onStart paints the
 * root layout from the "Color" preferences file. The save button reads the form, rejects any line
 * over 30 characters, and only writes when every line passes.
 */
package com.nordetia.printstruk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nordetia.printstruk.R;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

public class SetupGeneral extends Fragment {
    /**
     * Both spinners share these three labels, so a stored position is always 0, 1 or 2.
     */
    private static final String[] LIGN = new String[]{
            "Tengah", "Kiri", "Kanan"
    };
    MaterialSpinner spAwal;
    MaterialEditText awalBaris1, awalBaris2, awalBaris3, akhirBaris1, akhirBaris2, akhirBaris3;
    MaterialSpinner spAkhir;
    Context CONTEXT;
    SharedPreferences.Editor editor;
    LinearLayout ll;
    /**
     * The positions start at 0 and are set from the saved values on resume and when the user picks
     * an item, so saving stores what the spinners show.
     */
    int backmain, spAwalPos, spAkhirPos, spAwalPosget, spAkhirPosget;
    String awal1, awal2, awal3, akhir1, akhir2, akhir3, awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get;
    View view;
    SharedPreferences shareColor, shareGen;
    /**
     * Error text set on each field that is too long.
     */
    final private static String INVALID = "Max Text 30 huruf";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.setup_general, container, false);
        CONTEXT = getActivity();
        Button setupgen = view.findViewById(R.id.setupgeneral);
        spAwal = view.findViewById(R.id.sp_awal);
        awalBaris1 = view.findViewById(R.id.awal_baris1);
        awalBaris2 = view.findViewById(R.id.awal_baris2);
        awalBaris3 = view.findViewById(R.id.awal_baris3);
        spAkhir = view.findViewById(R.id.sp_akhir);
        akhirBaris1 = view.findViewById(R.id.akhir_baris1);
        akhirBaris2 = view.findViewById(R.id.akhir_baris2);
        akhirBaris3 = view.findViewById(R.id.akhir_baris3);
        ll = view.findViewById(R.id.setup_general);
        setupgen.setOnClickListener(mBtnGeneralOnClickListener);
        spAwal.setItems(LIGN);
        // The chosen index is kept in a field so the save handler can store it later; picking an
        // item also shows a Snackbar naming it.
        spAwal.setOnItemSelectedListener((view1, position, id, item) -> {
            Snackbar.make(view1, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            spAwalPos = position;
        });
        spAkhir.setItems(LIGN);
        spAkhir.setOnItemSelectedListener((view1, position, id, item) -> {
            Snackbar.make(view1, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            spAkhirPos = position;
        });
        // Opened here because the click handler, onStart and onResume all use it, and all of them
        // run after this method.
        shareGen = CONTEXT.getSharedPreferences("GenInput", Context.MODE_PRIVATE);
        return view;
    }

    /**
     * Each field over the limit gets its own error, and each one also requests focus. Focus
     * therefore ends on the last failing field in this order: if awal2 and akhir1 both fail,
     * akhir1 keeps focus.
     */
    final View.OnClickListener mBtnGeneralOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The length checks below read the strings this fills, so it must run first.
            getText();
            // The limit is inclusive: 30 characters pass and 31 fail.
            if (awal1.length() > 30) {
                awalBaris1.setError(INVALID);
                awalBaris1.requestFocus();
            }
            if (awal2.length() > 30) {
                awalBaris2.setError(INVALID);
                awalBaris2.requestFocus();
            }
            if (awal3.length() > 30) {
                awalBaris3.setError(INVALID);
                awalBaris3.requestFocus();
            }
            if (akhir1.length() > 30) {
                akhirBaris1.setError(INVALID);
                akhirBaris1.requestFocus();
            }
            if (akhir2.length() > 30) {
                akhirBaris2.setError(INVALID);
                akhirBaris2.requestFocus();
            }
            if (akhir3.length() > 30) {
                akhirBaris3.setError(INVALID);
                akhirBaris3.requestFocus();
            }
            // Nothing is saved while any line is too long.
            if (awal1.length() > 30 || awal2.length() > 30 || awal3.length() > 30
                    || akhir1.length() > 30 || akhir2.length() > 30 || akhir3.length() > 30) {
                return;
            }
            // These keys must match the ones getsaveData reads, or saved values will not come back
            // on resume.
            editor = shareGen.edit();
            editor.putInt("spAwalPos", spAwalPos);
            editor.putString("awal1", awal1);
            editor.putString("awal2", awal2);
            editor.putString("awal3", awal3);
            editor.putInt("spAkhirPos", spAkhirPos);
            editor.putString("akhir1", akhir1);
            editor.putString("akhir2", akhir2);
            editor.putString("akhir3", akhir3);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later onResume already sees the new values.
            editor.apply();
            Toast.makeText(getActivity(), "Saved..", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Copies the current text of all six fields into the awal/akhir strings, which the save
     * handler checks and stores.
     */
    public void getText() {
        awal1 = awalBaris1.getText().toString();
        awal2 = awalBaris2.getText().toString();
        awal3 = awalBaris3.getText().toString();
        akhir1 = akhirBaris1.getText().toString();
        akhir2 = akhirBaris2.getText().toString();
        akhir3 = akhirBaris3.getText().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        getsaveData();
        // An empty stored line leaves the field as it is, so text typed before a pause stays when
        // nothing non-empty was saved for that line.
        if (awal1get.length() > 0) {
            awalBaris1.setText(awal1get, TextView.BufferType.EDITABLE);
        }
        if (awal2get.length() > 0) {
            awalBaris2.setText(awal2get, TextView.BufferType.EDITABLE);
        }
        if (awal3get.length() > 0) {
            awalBaris3.setText(awal3get, TextView.BufferType.EDITABLE);
        }
        if (akhir1get.length() > 0) {
            akhirBaris1.setText(akhir1get, TextView.BufferType.EDITABLE);
        }
        if (akhir2get.length() > 0) {
            akhirBaris2.setText(akhir2get, TextView.BufferType.EDITABLE);
        }
        if (akhir3get.length() > 0) {
            akhirBaris3.setText(akhir3get, TextView.BufferType.EDITABLE);
        }
        spAwal.setSelectedIndex(spAwalPosget);
        spAkhir.setSelectedIndex(spAkhirPosget);
        // setSelectedIndex calls no listener, so the fields that saving reads are set here too.
        spAwalPos = spAwalPosget;
        spAkhirPos = spAkhirPosget;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On first use nothing is stored, so the defaults apply: position 0 selects the first spinner
     * label, and "" leaves every field untouched in onResume.
     */
    private void getsaveData() {
        spAwalPosget = shareGen.getInt("spAwalPos", 0);
        awal1get = shareGen.getString("awal1", "");
        awal2get = shareGen.getString("awal2", "");
        awal3get = shareGen.getString("awal3", "");
        spAkhirPosget = shareGen.getInt("spAkhirPos", 0);
        akhir1get = shareGen.getString("akhir1", "");
        akhir2get = shareGen.getString("akhir2", "");
        akhir3get = shareGen.getString("akhir3", "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, so a colour saved elsewhere shows up the next time this fragment
        // starts. A stored value of 0 is treated the same as no value and falls back to the
        // drawable.
        shareColor = CONTEXT.getSharedPreferences("Color", Context.MODE_PRIVATE);
        backmain = shareColor.getInt("backmain", 0);
        if (backmain != 0) {
            ll.setBackgroundColor(backmain);
        } else {
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }
    }
}
