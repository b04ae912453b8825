/*
 * Lets the user enter the amount paid against a total passed in the launching intent, optionally
 * rounds that total up to the next 100, 500 or 1000, and shows the rounding and the change. The
 * text watcher reformats the entry with thousands separators and keeps the comma-free digits in
 * originalString. The rounding checkbox and radio group set bulatInt. Each of these paths then
 * calls setText, which recomputes bayarInt, kembaliInt and bulatSave from that shared state. Save
 * writes those three values to the "Bayar" preferences, OK saves and closes, and Cancel clears
 * them and closes.
 */
package com.nordetia.printstruk.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetia.printstruk.BaseActivity;
import com.nordetia.printstruk.R;
import com.andexert.library.RippleView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Although named a fragment, it is an activity: it reads its input from getIntent() extras and
 * closes itself with finish().
 */
public class BayarFragment extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "BayarFragment";
    private static final String INVALID = "Invalid Value";
    /**
     * Total received as the "TotalTag" extra; it stays 0 when the extra or the whole bundle is
     * absent.
     */
    private int ttag;
    private String jenisStruk;
    /**
     * ttagInt is the total used in every sum, copied from ttag only when ttag is positive;
     * ttagLast holds the remainder that the rounding setters work from.
     */
    private int ttagInt,ttagLast;
    private LinearLayout ll,mRbulat,mBulatLay;
    private CheckBox mCekbulat;
    private EditText editText;
    private RippleView mSave,mExit;
    private TextView mkembali,mbulat,mttag;
    private RadioGroup mBulVal;
    private RadioButton m500;
    /**
     * Last text seen by the watcher with its commas removed, set even when that text then fails to
     * parse; setText parses it again.
     */
    private String originalString;
    private SharedPreferences.Editor editor;
    SharedPreferences shareColor,shareBayar;
    int backmain;
    /**
     * bayarInt is the amount paid, bulatInt the rounding added to the total and kembaliInt the
     * change; all three keep their values between calls to setText.
     */
    private int bayarInt,bulatInt,kembaliInt;
    // The rounding saved: bulatInt, or the amount paid over the total when that falls short of it.
    private int bulatSave;
    /**
     * Groups thousands using the default locale's symbols, for the total, rounding and change
     * labels.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bayar_fragment);

        // A missing "TotalTag" reads as 0, which leaves the total label unset in setText.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ttag = bundle.getInt("TotalTag");
            jenisStruk = bundle.getString("JenisStruk","");
            Log.e(TAG, "jenisStruk get" +jenisStruk);
        }

        // Views must be looked up before LayoutControl and the listeners use them; setText runs
        // last, with the field still empty, so it only fills the total label.
        InitUIControl();
        LayoutControl();

        // With no transformation method, the digits are shown exactly as the watcher writes them.
        editText.setTransformationMethod(null);
        editText.addTextChangedListener(onTextChangedListener());
        bulatListener();
        setText();
    }

    private void setText() {

        Log.e(TAG, "ttag " +ttag);

        // Only a positive total is copied into ttagInt; otherwise it stays 0 and the label keeps
        // its layout text.
        if (ttag > 0){
            ttagInt = ttag;
            String tag = formatter.format(ttag);
            mttag.setText(tag);
        }
        // The length counts the commas the watcher added, so a one-character entry such as "5"
        // skips the computation while "50" goes on.
        if (editText.length() > 1 ){

            // If originalString does not parse, bayarInt keeps its previous value.
            try {
                bayarInt = Integer.parseInt(originalString);
            } catch (NumberFormatException e){
                Log.d(TAG, e.toString());
            }

            // Example: paid 20,000 on a total of 12,345 with rounding 155 gives change 20,000 -
            // 12,345 - 155 = 7,500.
            kembaliInt = (bayarInt - ttagInt) -bulatInt;
            bulatSave = bulatInt;

            String bulat = formatter.format(bulatInt);
            String kembali = formatter.format(kembaliInt);
            String total = formatter.format(bayarInt - ttagInt);

            // When the payment exceeds the total but not the rounded total, the change is shown as
            // 0. Paid 12,400 on 12,345 with rounding 155 leaves 55 over, under 100, so the
            // rounding shown and saved is 55. Paid 12,450 leaves 105 over, so the full 155 is
            // shown and kept in bulatSave.
            if (bayarInt > ttagInt) {
                if (kembaliInt > 0) {
                    mbulat.setText(bulat);
                    mkembali.setText(kembali);
                } else if ((bayarInt - ttagInt) < 100){
                    mbulat.setText(total);
                    mkembali.setText("0");
                    // Saved as shown: what was paid over the total is the rounding, with no change.
                    bulatSave = bayarInt - ttagInt;
                    kembaliInt = 0;
                } else if (bulatInt > 0) {
                    mbulat.setText(bulat);
                    mkembali.setText("0");
                    kembaliInt = 0;
                }
            } else {
                // A payment equal to or below the total marks the field with an error; onClick
                // then refuses to save.
                editText.setError(INVALID);
                Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
            }
            Log.e(TAG, "bayarInt " +bayarInt);
            Log.e(TAG, "kembaliInt " +kembaliInt);
            Log.e(TAG, "bulatInt " +bulatInt);
        }
    }

    /**
     * The buttons and the rounding checkbox report to this activity's onClick and
     * onCheckedChanged. The 100 and 1000 buttons need no field because bulatListener handles them
     * by id.
     */
    private void InitUIControl() {

        ll = findViewById(R.id.bayar_activity);
        mttag = findViewById(R.id.tag);
        editText = findViewById(R.id.bayar_value);
        mbulat = findViewById(R.id.bulat);
        mkembali = findViewById(R.id.kembali);
        mCekbulat = findViewById(R.id.cek_bulat);
        mBulatLay = findViewById(R.id.bulat_lay);
        mRbulat = findViewById(R.id.radio_bulat);
        mBulVal = findViewById(R.id.bul_val);
        RadioButton m100 = findViewById(R.id.bul_100);
        m500 = findViewById(R.id.bul_500);
        RadioButton m1000 = findViewById(R.id.bul_1000);

        RippleView mBatal = findViewById(R.id.btn_batal);
        mSave = findViewById(R.id.btn_cek);
        mExit = findViewById(R.id.btn_ok);

        mBatal.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mExit.setOnClickListener(this);

        mCekbulat.setOnCheckedChangeListener(this);
    }

    /**
     * Save and OK start disabled until the watcher accepts an entry, and the rounding option is
     * hidden for the "PraBayar" receipt type.
     */
    private void LayoutControl() {

        mSave.setEnabled(false);
        mExit.setEnabled(false);
        mCekbulat.setChecked(false);

        if (isPra()){
            mCekbulat.setVisibility(View.GONE);
        } else{
            mCekbulat.setVisibility(View.VISIBLE);
        }

    }

    private TextWatcher onTextChangedListener() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the watcher first keeps the setText below from calling this method
                // again. It is added back at the end, also after a failed parse.
                editText.removeTextChangedListener(this);

                try {
                    originalString = s.toString();

                    // The only characters stripped are the commas this watcher inserted; any other
                    // non-digit makes parseLong throw.
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }

                    // Parsed as a long only for display; setText later parses the same digits as
                    // an int.
                    Long longval = Long.parseLong(originalString);
                    DecimalFormat formatter= (DecimalFormat)
                            NumberFormat.getInstance(Locale.US);
                    // Example: 1234567 is shown as 1,234,567, with US commas whatever the device
                    // locale, so the comma strip above always matches the separator.
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    editText.setText(formattedString);
                    // Replacing the text resets the cursor, so it is moved back to the end for
                    // further typing.
                    editText.setSelection(editText.getText().length());

                    Log.e(TAG, "editText " +editText);
                    Log.e(TAG, "editText formattedString " +formattedString);
                    Log.e(TAG, "editText originalString " +originalString);

                    // Save and OK are enabled only after a successful parse of at least two
                    // digits, which setText needs to compute. An empty or non-numeric entry jumps
                    // to the catch and disables them.
                    mSave.setEnabled(editText.length() > 1);
                    mExit.setEnabled(editText.length() > 1);

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    mSave.setEnabled(false);
                    mExit.setEnabled(false);
                }
                editText.addTextChangedListener(this);
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Cancel clears any saved payment from "Bayar" and closes the screen half a second later.
        if (id == R.id.btn_batal) {
            shareBayar = getSharedPreferences("Bayar", MODE_PRIVATE);
            editor = shareBayar.edit();
            editor.clear();
            editor.apply();
            shareBayar.edit().clear().apply();

            Handler handler = new Handler();
            handler.postDelayed(this::finish, 500);
        }

        if (id == R.id.btn_cek){

            if (!mSave.isEnabled()){
                Toast.makeText(this,
                        "Tidak ada yg disave\n" +
                                "Isi Rupiah bayar dahulu",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Recompute first so the saved values match what is on screen. An amount not above
                // the total is refused; setText shows the error.
                setText();
                if (bayarInt <= ttagInt) return;
                saveData();
            }
        }

        // OK does what Save does, then closes half a second later; a refused amount keeps the
        // screen open.
        if (id == R.id.btn_ok){

            if (!mExit.isEnabled()){
                Toast.makeText(this,
                        "Tidak ada yg disave\n" +
                                "Isi Rupiah bayar dahulu",
                        Toast.LENGTH_SHORT).show();
            } else {
                setText();
                if (bayarInt <= ttagInt) return;
                saveData();

                Handler handler = new Handler();
                handler.postDelayed(this::finish, 500);
            }
        }
    }

    /**
     * Clearing first leaves exactly these three keys, and apply writes them asynchronously. The
     * value stored as "bulatInt" is bulatSave, which can differ from the bulatInt field.
     */
    private void saveData() {
        shareBayar = getSharedPreferences("Bayar", MODE_PRIVATE);
        editor = shareBayar.edit();
        editor.clear();
        editor.putInt("bayarInt", bayarInt);
        editor.putInt("kembaliInt", kembaliInt);
        editor.putInt("bulatInt", bulatSave);

        editor.apply();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking shows the rounding options and selects 500. set500 is also called directly, so
        // bulatInt is set even if the group listener does not fire.
        if (buttonView.isChecked()){
            mRbulat.setVisibility(View.VISIBLE);
            mBulatLay.setVisibility(View.VISIBLE);
            m500.setChecked(true);
            set500();
            setText();

        } else {
            // Unchecking hides the options and removes the rounding by zeroing bulatInt before
            // recomputing.
            mRbulat.setVisibility(View.GONE);
            mBulatLay.setVisibility(View.GONE);
            m500.setChecked(false);
            bulatInt = 0;
            setText();
        }
    }

    private void bulatListener(){
        // Each choice recomputes bulatInt from ttagInt and refreshes the figures through setText.
        mBulVal.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){

                case R.id.bul_100:
                    set100();
                    break;
                case R.id.bul_500:
                    set500();
                    break;
                case R.id.bul_1000:
                    set1000();
                    break;
            }
        });
    }

    /**
     * Rounds up to the next 100: a total of 12,345 gives remainder 45 and rounding 55. A total
     * that is already a multiple of 100 gets a rounding of 100.
     */
    private void set100() {
        ttagLast = ttagInt % 100;
        bulatInt = 100 - ttagLast;
        setText();
    }

    /**
     * Rounds up to the next 500 or 1000 from the last three digits. 12,345 has 345 and gets 155,
     * reaching 12,500. 12,700 has 700 and gets 300, reaching 13,000. A remainder of exactly 500
     * gets 0.
     */
    private void set500() {
        ttagLast = ttagInt % 1000 ;
        if (ttagLast > 500) {
            bulatInt = 1000 - ttagLast;
        }else {
            bulatInt = 500 - ttagLast;
        }
        setText();
    }
    /**
     * Rounds up to the next 1000: 12,345 has remainder 345 and gets 655.
     */
    private void set1000() {
        ttagLast = ttagInt % 1000;
        bulatInt = 1000 - ttagLast;
        setText();
    }
    /**
     * True only for the exact, case-sensitive receipt type "PraBayar" from JenisStruk; a missing
     * type never matches.
     */
    private boolean isPra() {
        if ("PraBayar".equals(jenisStruk)) {
            Log.e(TAG, "User status Free");
            return true;
        }
        return false;
    }
    /**
     * Runs on each start, so a colour changed elsewhere shows on return. A stored 0 means no
     * colour is set, and the drawable is used instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        shareColor = getSharedPreferences("Color", MODE_PRIVATE);
        backmain = shareColor.getInt("backmain", 0);

        if (backmain != 0) {
            ll.setBackgroundColor(backmain);
        } else {
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }

    }
}
