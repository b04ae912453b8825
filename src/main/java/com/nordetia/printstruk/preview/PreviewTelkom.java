/*
 * Shows a receipt preview built from pasted transaction text and prints it to a Bluetooth or USB
 * receipt printer. onCreate takes the text from intent extras and loads three sets of values from
 * SharedPreferences: marker strings, header and footer lines, and stored payment amounts.
 * previewTelkom then slices each field out of the text and computes the bill, admin fee and total,
 * and setTextData copies the results to the labels. The admin checkbox and the two spinners
 * override the parsed fee and rerun that same parse-and-display pair, while the pay checkbox opens
 * BayarFragment and onResume reads back the amounts it stored. Printing runs from onClick through
 * printChoice, where the user picks header and footer, to startPrint, which writes the receipt in
 * the current ConnectFragment mode.
 */
package com.nordetia.printstruk.preview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nordetia.printstruk.BaseActivity;
import com.nordetia.printstruk.R;
import com.nordetia.printstruk.fragment.BayarFragment;
import com.nordetia.printstruk.fragment.ConnectFragment;
import com.nordetia.printstruk.ui.ProgressGenerator;
import com.dd.morphingbutton.MorphingButton;
import com.dd.morphingbutton.impl.LinearProgressButton;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import static com.nordetia.printstruk.command.Command.ESC_Align;
import static com.nordetia.printstruk.command.Command.ESC_E;
import static com.nordetia.printstruk.command.Command.GS_ExclamationMark;
import static com.nordetia.printstruk.fragment.ConnectFragment.BLUETOOTH_PRINTER;
import static com.nordetia.printstruk.fragment.ConnectFragment.SendDataByte;
import static com.nordetia.printstruk.fragment.ConnectFragment.SendDataString;

/**
 * Every parse result lives in instance fields. Each recompute overwrites them in place, and the
 * print path sends whatever the last previewTelkom call left behind.
 */
public class PreviewTelkom extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewTelkom";

    /**
     * The three awal lines are printed before the receipt body and the three akhir lines after it.
     * setTextTemp fills these views and shows or hides them.
     */
    LinearLayout lAwal, lAkhir;
    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3;
    /**
     * Value labels filled by setTextData, plus the three payment labels filled by setTextBayar.
     */
    private TextView tglValue, idValue, namaValue, bulanValue, refValue, tagValue, admValue, ttagValue, bayarValue, bulatValue, kembaliValue;
    private CheckBox bayarCek;
    private LinearLayout bayarLay, bulatLay;
    private RelativeLayout ll;
    /**
     * Containers and spinners for the fee override. mSpinAdmVal and mSpinBlnVal hold the last
     * picked item as a string and are null until a pick is made.
     */
    private LinearLayout mBlnSpin, mAdmSpin;
    private MaterialSpinner mSpinAdm, mSpinBln;
    private CheckBox mAdmCek;
    private String mSpinAdmVal, mSpinBlnVal;

    /**
     * Set by setTextTemp: each flag is true when its line is non-empty, and bAwal or bAkhir is
     * true when any of the three lines in its group is. printChoice and the Bluetooth branch of
     * startPrint read these flags.
     */
    boolean bAwal, bAwal1, bAwal2, bAwal3, bAkhir, bAkhir1, bAkhir2, bAkhir3;
    /**
     * inputStrukText is the text that is actually parsed. When both extras are present it ends up
     * as inputPreview, because that assignment runs second.
     */
    private String inputStrukText, inputStrukPrint, inputStrukPreview, preview;
    /**
     * Parsed fields are kept as strings, and the rp-prefixed fields are the grouped display forms
     * of the amounts. textAdm is the fee override: null means the fee parsed from the text is
     * used.
     */
    private String resultId, resultSn, resultNama, resultBl, resultRef, resultTag, resultAdm, rpadm, rptag, rpttag, textAdm, rpbayar, rpbulat, rpkembali;

    /**
     * Marker strings read from the TelkomInput preferences; each is "" when nothing is stored
     * under its key.
     */
    private String awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet, awalBlGet, akhirBlGet, awalRefGet, akhirRefGet, awalTagGet, akhirTagGet, awalAdmGet, akhirAdmGet;
    private String awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get;
    /**
     * The two position indexes select alignment: 0 is center, 1 is start and 2 is end. ttagVal is
     * the total, which is sent to BayarFragment and used for the change amount, and blnVal is the
     * month multiplier.
     */
    private int spAwalPosget, spAkhirPosget, ttagVal, blnVal;
    public int bayarVal, kembaliVal, tagVal, admVal;
    /**
     * When true, the amount parsed by the tag markers already includes the fee and is treated as
     * the total.
     */
    private boolean tagCheck;
    /**
     * Chosen template sections as a list such as "0 , 1 , ". startPrint prints the header only
     * when it contains "0" and the footer only when it contains "1".
     */
    public String admF,templateChoose;

    /**
     * Fee choices for the override spinner. The first entry equals the "1000" set when the admin
     * box is checked. Each entry goes through Integer.parseInt, so it must stay a plain integer
     * with no separators.
     */
    private static final String[] ADMIN_BANK = {"1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "6000", "6500", "7000", "7500", "8000", "9500", "10000"};
    /**
     * Month counts used to multiply the chosen fee.
     */
    private static final String[] JML_BLN = {"1", "2", "3", "4", "5"};

    /**
     * The timestamp is formatted once, when this activity instance is constructed. Every preview
     * refresh and every print of this instance shows that same time.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private final String tanggal = sdf.format(new Date());

    /**
     * Boxed flag set true by previewTelkom and cleared by any parse failure. onCreate always calls
     * previewTelkom before a click can happen, so onClick can unbox it.
     */
    Boolean previewPrint;

    /**
     * Preference handles, each assigned by the method that loads that store.
     */
    public SharedPreferences shareBayar;
    public SharedPreferences shareTelkom;
    public SharedPreferences shareGen;
    public SharedPreferences shareColor;

    private LinearProgressButton mBtnPrint;

    /**
     * Toggle state for the print button morph. It starts at 1, a click flips it to 0, and both
     * progress animations put it back to 1 when they finish.
     */
    private int mMorphCounter1 = 1;
    private static UsbDevice mUsbDevice;
    /**
     * Formats whole amounts with digit grouping in threes, using the default locale's separators.
     * For example, 127500 becomes "127,500" in a locale that groups with commas.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_telkom);

        // "statPreview" is only checked for presence; its value is never read.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            inputStrukPrint = bundle.getString("sendResult");
            inputStrukPreview = bundle.getString("inputPreview");
            preview = bundle.getString("statPreview");
        }

        // Every view field is bound here, so this call must come before any view is touched below.
        InitUIControl();
        SwipeBackLayout layout = findViewById(R.id.swipe_layout);
        layout.setEnableFlingBack(false);

        mBtnPrint = findViewById(R.id.button_print);
        // Kept hidden until the preview-mode check below decides whether it shows.
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        // These start hidden. The pay layout appears only when the pay box is checked.
        bayarLay.setVisibility(View.GONE);
        bayarCek.setVisibility(View.GONE);
        mSpinAdm.setVisibility(View.GONE);


        // Any non-null statPreview gives a read-only preview with no print button, no pay box and
        // no fee controls.
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            bayarCek.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);

            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }else {
            mBtnPrint.setVisibility(View.VISIBLE);
            bayarCek.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);

            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }

        // The sendResult path also loads the stored payment. ttagVal is still 0 at this point, so
        // getsaveBayar's unrounded change is computed against zero here and then recomputed in
        // onResume, after the parse.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
            getsaveTelkom();
            getsaveGen();
            getsaveBayar();
        }

        // The inputPreview path loads only the markers and the header and footer lines, not the
        // payment store.
        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
            getsaveTelkom();
            getsaveGen();
        }
        // Needs inputStrukText and the marker fields set by one of the two branches above.
        previewTelkom();

        // Only the markers are checked for being non-empty. If the parse itself failed, the labels
        // are still filled with whatever previewTelkom left.
        if (!validateText()) {
            Toast.makeText(this, "Setup is empty", Toast.LENGTH_SHORT).show();
        } else {
            setTextData();
        }

        // Checking the box locks the fee controls, so ttagVal cannot change after it has been sent
        // to BayarFragment as "TotalTag".
        bayarCek.setOnClickListener(v -> {
            if (((CheckBox) v).isChecked()) {
                bayarLay.setVisibility(View.VISIBLE);
                mAdmCek.setEnabled(false);
                mSpinAdm.setEnabled(false);
                mSpinBln.setEnabled(false);
                Intent sendBayar = new Intent(PreviewTelkom.this, BayarFragment.class);
                Bundle bb = new Bundle();
                bb.putInt("TotalTag", ttagVal);
                sendBayar.putExtras(bb);
                Log.e(TAG, "ttag send " + ttagVal);
                // BayarFragment is started as an activity. Its amounts come back through the
                // "Bayar" preferences, which onResume reads.
                startActivity(sendBayar);

            } else {
                // Unchecking hides the payment rows and unlocks the fee controls again.
                bayarLay.setVisibility(View.GONE);
                mAdmCek.setEnabled(true);
                mSpinAdm.setEnabled(true);
                mSpinBln.setEnabled(true);
            }
        });

        mAdmCek.setOnClickListener(v -> {
            // Sets the override to the index-0 items of both spinners, 1000 and 1 month, so the
            // totals change at once without waiting for a spinner pick.
            if (((CheckBox) v).isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                previewTelkom();
                setTextData();
            } else {
                // Clearing both values makes previewTelkom fall back to the fee parsed from the
                // text.
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                previewTelkom();
                setTextData();
            }
        });

        // Both methods reset textAdm and mSpinBlnVal to null. They run after the first parse and
        // before any user interaction, so the initial display uses the parsed fee.
        spinAdmListener();
        spinBlnListener();

        // Needs the strings from getsaveGen to be non-null. It also sets the bAwal and bAkhir
        // flags that printChoice reads.
        setTextTemp();
        // A duration of 0 snaps the button straight to its square print shape.
        morphToSquare(mBtnPrint, 0);
    }

    /**
     * Loads ADMIN_BANK into the fee spinner, and each pick triggers a recompute and redisplay.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        // No override until the admin box is checked or a fee is picked.
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();

            // Kept as text. previewTelkom parses it and multiplies it by the month count.
            textAdm =  mSpinAdmVal;

            previewTelkom();
            setTextData();

        });
    }
    /**
     * Loads JML_BLN into the month spinner, and each pick triggers a recompute of the fee and the
     * totals.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            // previewTelkom parses this string into blnVal.
            mSpinBlnVal = item.toString();

            previewTelkom();
            setTextData();

        });
    }

    /**
     * Binds all views from preview_telkom. Every id looked up here must exist in that layout, or
     * later calls on the field fail.
     */
    private void InitUIControl() {
        lAwal = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        awal3 = findViewById(R.id.awal3);

        lAkhir = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        akhir2 = findViewById(R.id.akhir2);
        akhir3 = findViewById(R.id.akhir3);

        ll = findViewById(R.id.previewTelkom);

        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        bulanValue = findViewById(R.id.bulan);
        refValue = findViewById(R.id.ref);
        tagValue = findViewById(R.id.tag);
        admValue = findViewById(R.id.adm);
        ttagValue = findViewById(R.id.ttag);


        bayarCek = findViewById(R.id.bayar_cek);
        bayarLay = findViewById(R.id.bayar_lay);
        bulatLay = findViewById(R.id.bulat_lay);

        bayarValue = findViewById(R.id.bayar_value);
        bulatValue = findViewById(R.id.bulat);
        kembaliValue = findViewById(R.id.kembali);


        mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);

        mBlnSpin = findViewById(R.id.bulan_spin);
        mSpinBln = findViewById(R.id.spin_bln);
    }

    /**
     * Copies the last computed results to the labels. It does no parsing itself, so it must follow
     * previewTelkom.
     */
    private void setTextData() {
        tglValue.setText(tanggal);
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        bulanValue.setText(resultBl);
        refValue.setText(resultRef);
        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);

    }

    /**
     * Called only from getsaveBayar, after the three payment strings are set.
     */
    private void setTextBayar() {
        bayarValue.setText(rpbayar);
        bulatValue.setText(rpbulat);
        kembaliValue.setText(rpkembali);
    }

    /**
     * True only when all twelve start and end markers are non-empty. The SN marker is not part of
     * this check.
     */
    private boolean validateText() {
        return !TextUtils.isEmpty(awalIdGet) && !TextUtils.isEmpty(akhirIdGet) &&
                !TextUtils.isEmpty(awalNamaGet) && !TextUtils.isEmpty(akhirNamaGet) &&
                !TextUtils.isEmpty(awalBlGet) && !TextUtils.isEmpty(akhirBlGet) &&
                !TextUtils.isEmpty(awalRefGet) && !TextUtils.isEmpty(akhirRefGet) &&
                !TextUtils.isEmpty(awalTagGet) && !TextUtils.isEmpty(akhirTagGet) &&
                !TextUtils.isEmpty(awalAdmGet) && !TextUtils.isEmpty(akhirAdmGet);
    }

    /**
     * Uses the non-short-circuit | operator, so all three lengths are always evaluated and none of
     * the strings may be null. getsaveGen must therefore have run first.
     */
    private void setTextTemp() {
        if (awal1get.length() > 0 | awal2get.length() > 0 | awal3get.length() > 0) {
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }
        if (awal1get.length() > 0) {
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }
        if (awal2get.length() > 0) {
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }
        if (awal3get.length() > 0) {
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3 = true;
        } else {
            awal3.setVisibility(View.GONE);
            bAwal3 = false;
        }
        if (akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0 ) {
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir = true;
        } else {
            lAkhir.setVisibility(View.GONE);
            bAkhir = false;
        }
        if (akhir1get.length() > 0) {
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1 = true;
        } else {
            akhir1.setVisibility(View.GONE);
            bAkhir1 = false;
        }
        if (akhir2get.length() > 0) {
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2 = true;
        } else {
            akhir2.setVisibility(View.GONE);
            bAkhir2 = false;
        }
        if (akhir3get.length() > 0) {
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3 = true;
        } else {
            akhir3.setVisibility(View.GONE);
            bAkhir3 = false;
        }
        // Index 0 centers, 1 aligns to start and 2 aligns to end. Any other value leaves the
        // gravity set in the layout unchanged.
        switch (spAwalPosget) {
            case 0:
                awal1.setGravity(Gravity.CENTER);
                awal2.setGravity(Gravity.CENTER);
                awal3.setGravity(Gravity.CENTER);
                break;
            case 1:
                awal1.setGravity(Gravity.START);
                awal2.setGravity(Gravity.START);
                awal3.setGravity(Gravity.START);
                break;
            case 2:
                awal1.setGravity(Gravity.END);
                awal2.setGravity(Gravity.END);
                awal3.setGravity(Gravity.END);
                break;
        }
        // The akhir lines follow the same index-to-gravity mapping.
        switch (spAkhirPosget) {
            case 0:
                akhir1.setGravity(Gravity.CENTER);
                akhir2.setGravity(Gravity.CENTER);
                akhir3.setGravity(Gravity.CENTER);
                break;
            case 1:
                akhir1.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir3.setGravity(Gravity.START);
                break;
            case 2:
                akhir1.setGravity(Gravity.END);
                akhir2.setGravity(Gravity.END);
                akhir3.setGravity(Gravity.END);
                break;
        }
    }

    /**
     * A stored payment of 0, the default, means no payment has been recorded.
     */
    private void getsaveBayar(){
        shareBayar = getSharedPreferences("Bayar", Context.MODE_PRIVATE);
        int bayar = shareBayar.getInt("bayarInt", 0);
        int kembali = shareBayar.getInt("kembaliInt", 0);
        int bulat = shareBayar.getInt("bulatInt", 0);

        if (bayar > 0){
            // With a rounding amount, the stored change is used as it is.
            if (bulat > 0){
                bulatLay.setVisibility(View.VISIBLE);

                rpbayar = formatter.format(bayar);
                rpbulat = formatter.format(bulat);
                rpkembali = formatter.format(kembali);

            }else {
                bulatLay.setVisibility(View.GONE);

                rpbayar = formatter.format(bayar);

                kembaliVal = bayar - ttagVal;

                // Empty rather than null. The Bluetooth print still writes a pembulatan row with a
                // blank amount, while the USB branch's length tests all fail and the row is
                // skipped.
                rpbulat = "";
                rpkembali = formatter.format(kembaliVal);
            }
            setTextBayar();
        }else {
            // No positive payment is stored, for example after BayarFragment returns without
            // saving. The pay UI goes back to unchecked and the fee controls are unlocked.
            bayarCek.setChecked(false);
            bayarLay.setVisibility(View.GONE);
            mAdmCek.setEnabled(true);
            mSpinAdm.setEnabled(true);
            mSpinBln.setEnabled(true);
        }
    }

    /**
     * Each start marker may use the form "text+N", which selects the Nth occurrence; previewTelkom
     * explains this. tagCheck decides whether the parsed tag amount is the bill or the total.
     */
    private void getsaveTelkom() {
        shareTelkom = getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        awalIdGet = shareTelkom.getString("awalId", "");
        akhirIdGet = shareTelkom.getString("akhirId", "");
        awalSnGet = shareTelkom.getString("awalSn", "");
        awalNamaGet = shareTelkom.getString("awalNama", "");
        akhirNamaGet = shareTelkom.getString("akhirNama", "");
        awalBlGet = shareTelkom.getString("awalBl", "");
        akhirBlGet = shareTelkom.getString("akhirBl", "");
        awalRefGet = shareTelkom.getString("awalRef", "");
        akhirRefGet = shareTelkom.getString("akhirRef", "");
        awalTagGet = shareTelkom.getString("awalTag", "");
        akhirTagGet = shareTelkom.getString("akhirTag", "");
        awalAdmGet = shareTelkom.getString("awalAdm", "");
        akhirAdmGet = shareTelkom.getString("akhirAdm", "");
        tagCheck = shareTelkom.getBoolean("tCheck",false);
    }

    /**
     * Loads the header and footer lines and their alignment indexes. Missing strings default to
     * "", which setTextTemp and startPrint rely on for their length tests.
     */
    private void getsaveGen() {
        shareGen = getSharedPreferences("GenInput", Context.MODE_PRIVATE);
        spAwalPosget = shareGen.getInt("spAwalPos", 0);
        awal1get = shareGen.getString("awal1", "");
        awal2get = shareGen.getString("awal2", "");
        awal3get = shareGen.getString("awal3", "");
        spAkhirPosget = shareGen.getInt("spAkhirPos", 0);
        akhir1get = shareGen.getString("akhir1", "");
        akhir2get = shareGen.getString("akhir2", "");
        akhir3get = shareGen.getString("akhir3", "");
    }

    /**
     * Starts by marking the result printable, and any failing field clears that mark. A failure
     * does not stop the later fields from being tried; only a missing SN slice returns early.
     */
    private void previewTelkom() {
        previewPrint = true;
        // Newlines are removed, not turned into spaces, so markers can match across line breaks.
        // For example, "A\nB" becomes "AB".
        String parsedString = inputStrukText.replaceAll("\n", "");
        try {
            // "+" form: for the text "ID:123 ID:456 X" with marker "ID:+2" and end marker " X",
            // the split gives ["", "123 ", "456 X"]. Index 2 is "456 X", which is cut at " X" to
            // give "456".
            if (awalIdGet.contains("+")) {
                //separate string with +
                String[] splitStr = awalIdGet.split(Pattern.quote("+"));
                //splitStr[0] = awaltext
                //splitSt[1] = value
                String awalText = splitStr[0];
                // A marker ending in "+" leaves no second element, and that
                // ArrayIndexOutOfBoundsException reaches the outer catch.
                String numStrID = splitStr[1];
                try {
                    int num = Integer.parseInt(numStrID);
                    // Index 0 is the text before the first occurrence. An index past the last
                    // piece throws, and the outer catch handles it.
                    String result = parsedString.split(Pattern.quote(awalText))[num];
                    try {
                        // Cuts at the end marker and keeps only digits. If the end marker does not
                        // occur, the whole slice is kept.
                        resultId = result.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+","");
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                // Plain marker: index 1 is the text between the first and second occurrence of the
                // marker, or the rest of the text if there is only one.
                String result = parsedString.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = result.split(Pattern.quote(akhirIdGet))[0].replaceAll("\\D+","");
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        try {
            // SN slice: the text after the first SN marker, up to any second one. Every later
            // field is searched inside this slice, not in the whole text.
            resultSn = parsedString.split(Pattern.quote(awalSnGet))[1];
        } catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }

        // resultSn stays null only if no SN slice has ever succeeded. Returning here skips the
        // remaining fields and the totals.
        if (resultSn == null) {
            Toast.makeText(this, "Imput Text tdk sesuai dgn setup", Toast.LENGTH_SHORT).show();
            previewPrint = false;
            return;
        }else {
            Log.e(TAG, "status SN" + resultSn);
        }

        // Name uses the same marker rules as the ID, but with no digit filter, so spaces and
        // letters are kept.
        try {
            if (awalNamaGet.contains("+")) {
                //separate string with +
                String[] splitStr = awalNamaGet.split(Pattern.quote("+"));
                //splitStr[0] = awaltext
                //splitSt[1] = value
                String awalText = splitStr[0];
                String numStrNa = splitStr[1];
                try {
                    int num = Integer.parseInt(numStrNa);
                    String result = resultSn.split(Pattern.quote(awalText))[num];
                    try {
                        resultNama = result.split(Pattern.quote(akhirNamaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                String result = resultSn.split(Pattern.quote(awalNamaGet))[1];
                try {
                    resultNama = result.split(Pattern.quote(akhirNamaGet))[0];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        // The bl field follows the same marker rules as the name, searched inside the SN slice.
        try {
            if (awalBlGet.contains("+")) {
                //separate string with +
                String[] splitStr = awalBlGet.split(Pattern.quote("+"));
                //splitStr[0] = awaltext
                //splitSt[1] = value
                String awalText = splitStr[0];
                String numStrbl = splitStr[1];
                try {
                    int num = Integer.parseInt(numStrbl);
                    String result = resultSn.split(Pattern.quote(awalText))[num];
                    try {
                        resultBl = result.split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                String result = resultSn.split(Pattern.quote(awalBlGet))[1];
                try {
                    resultBl = result.split(Pattern.quote(akhirBlGet))[0];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        // The ref field follows the same marker rules, searched inside the SN slice.
        try {
            if (awalRefGet.contains("+")) {
                //separate string with +
                String[] splitStr = awalRefGet.split(Pattern.quote("+"));
                //splitStr[0] = awaltext
                //splitSt[1] = value
                String awalText = splitStr[0];
                String numStrref = splitStr[1];
                try {
                    int num = Integer.parseInt(numStrref);
                    String result = resultSn.split(Pattern.quote(awalText))[num];
                    try {
                        resultRef = result.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                String result = resultSn.split(Pattern.quote(awalRefGet))[1];
                try {
                    resultRef = result.split(Pattern.quote(akhirRefGet))[0];
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(this, "InvalRef result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        // The tag amount uses the same marker rules, followed by a numeric cleanup.
        try {
            if (awalTagGet.contains("+")) {
                //separate string with +
                String[] splitStr = awalTagGet.split(Pattern.quote("+"));
                //splitStr[0] = awaltext
                //splitSt[1] = value
                String awalText = splitStr[0];
                String numStrtag = splitStr[1];
                try {
                    int num = Integer.parseInt(numStrtag);
                    String result = resultSn.split(Pattern.quote(awalText))[num];
                    try {
                        // The regex drops a trailing two-digit decimal part and every other run of
                        // non-digits. For example, "Rp 125.000,00 " loses "Rp ", the "." and ",00
                        // ", which leaves "125000".
                        result = result.split(Pattern.quote(akhirTagGet))[0].replaceAll("[.,]\\d{2}\\D*$|\\D+","");
                        //cek titik atau koma
                        if (result.contains(".")){
                            resultTag = result.split(Pattern.quote("."))[0] + result.split(Pattern.quote("."))[1];
                        }
                        else if (result.contains(",")){
                            resultTag = result.split(Pattern.quote(","))[0] + result.split(Pattern.quote(","))[1];
                        }
                        else {
                            resultTag = result;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                // Plain-marker tag slice. The same decimal-stripping regex follows.
                String result = resultSn.split(Pattern.quote(awalTagGet))[1];
                try {
                    // "Rp 50.000" becomes "50000": the "." is not followed by exactly two digits
                    // and then the end, so it is removed as a non-digit run.
                    result = result.split(Pattern.quote(akhirTagGet))[0].replaceAll("[.,]\\d{2}\\D*$|\\D+","");
                    //cek titik atau koma
                    if (result.contains(".")){
                        resultTag = result.split(Pattern.quote("."))[0] + result.split(Pattern.quote("."))[1];
                    }
                    else if (result.contains(",")){
                        resultTag = result.split(Pattern.quote(","))[0] + result.split(Pattern.quote(","))[1];
                    }
                    else {
                        resultTag = result;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(this, "InvalTag result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        // The admin fee uses the same marker rules and the same numeric cleanup as the tag amount.
        try {
            if (awalAdmGet.contains("+")) {
                //separate string with +
                String[] splitStr = awalAdmGet.split(Pattern.quote("+"));
                //splitStr[0] = awaltext
                //splitSt[1] = value
                String awalText = splitStr[0];
                String numStrAdm = splitStr[1];
                try {
                    int num = Integer.parseInt(numStrAdm);
                    String result = resultSn.split(Pattern.quote(awalText))[num];
                    try {
                        result = result.split(Pattern.quote(akhirAdmGet))[0].replaceAll("[.,]\\d{2}\\D*$|\\D+","");
                        //cek titik atau koma
                        if (result.contains(".")){
                            resultAdm = result.split(Pattern.quote("."))[0] + result.split(Pattern.quote("."))[1];
                        }
                        else if (result.contains(",")){
                            resultAdm = result.split(Pattern.quote(","))[0] + result.split(Pattern.quote(","))[1];
                        }
                        else {
                            resultAdm = result;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                String result = resultSn.split(Pattern.quote(awalAdmGet))[1];
                try {
                    // The same cleanup turns "2.500,00" into "2500".
                    result = result.split(Pattern.quote(akhirAdmGet))[0].replaceAll("[.,]\\d{2}\\D*$|\\D+","");
                    //cek titik atau koma
                    if (result.contains(".")){
                        resultAdm = result.split(Pattern.quote("."))[0] + result.split(Pattern.quote("."))[1];
                    }
                    else if (result.contains(",")){
                        resultAdm = result.split(Pattern.quote(","))[0] + result.split(Pattern.quote(","))[1];
                    }
                    else {
                        resultAdm = result;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        try {

            // No override: with tagCheck false, a tag of 125000 and a fee of 2500 give a total of
            // 127500. With tagCheck true, a parsed 127500 is the total, and the tag becomes
            // 125000.
            if (textAdm == null){
                admVal = Integer.parseInt(resultAdm);

                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }
                else {
                    ttagVal = Integer.parseInt(resultTag);
                    tagVal = ttagVal - admVal;
                }
            } else {
                // The override fee is multiplied by the month count: a chosen 2500 over 3 months
                // gives 7500.
                if (mSpinBlnVal != null){
                    blnVal = Integer.parseInt(mSpinBlnVal);
                    admVal = Integer.parseInt(textAdm) * blnVal;
                }else {
                    admVal = Integer.parseInt(textAdm);
                }

                int tagAdm = Integer.parseInt(resultAdm);
                // admDiff is the gap between the chosen fee and the fee in the text. For example
                // a chosen 7500 against a parsed 2500 gives 5000, which is added to a parsed total
                // when tagCheck is true.
                int admDiff = admVal - tagAdm;

                // Bill-only text: the total is the parsed tag plus the override fee, for example
                // 125000 + 7500 = 132500.
                if (!tagCheck){
                    tagVal = Integer.parseInt(resultTag);
                    ttagVal = tagVal + admVal;
                }
                else {
                    // Total-style text: the parsed fee is swapped for the chosen one. With a
                    // parsed total of 127500, a parsed fee of 2500 and a chosen 7500, the total is
                    // 132500 and the tag stays 125000.
                    ttagVal = Integer.parseInt(resultTag) + admDiff;
                    tagVal = ttagVal - admVal;
                }
            }

            // The breakdown appears only with an override and more than one month. For example,
            // 7500 over 3 months shows as "7,500 (2,500X3)".
            if (textAdm != null && blnVal > 1) {
                String pecah = " (" + formatter.format(Integer.parseInt(textAdm)) +
                        "X" + blnVal + ")";
                admF = formatter.format(admVal);
                rpadm = admF + pecah;
            }else {
                rpadm = formatter.format(admVal);
            }

            // Display strings for the preview labels and the printed amount rows.
            rptag = formatter.format(tagVal);
            rpttag = formatter.format(ttagVal);

        }catch (NumberFormatException ex){
            Toast.makeText(this, "Admin is not a number", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }catch (NullPointerException ignore){
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }

    }

    /**
     * Mode 1 prints through BLUETOOTH_PRINTER and mode 2 sends raw ESC/POS bytes. The header and
     * footer are printed only when their index is in templateChoose.
     */
    private void startPrint() {
        // The success animation starts before any data is sent, and it runs on its own timer.
        progressSuccess(mBtnPrint);

        if (ConnectFragment.currentMode == ConnectFragment.BLUETOOTH_MODE) {
            // Bluetooth setup: default settings, font A, underline off, centered and no
            // enlargement before anything is written.
            BLUETOOTH_PRINTER.Begin();
            BLUETOOTH_PRINTER.SetDefaultSetting();
            BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x00);//Mode Font A
            BLUETOOTH_PRINTER.SetUnderline((byte) 0);//Off
            BLUETOOTH_PRINTER.SelChineseCodepage();
            BLUETOOTH_PRINTER.SetChineseCharacterMode((byte) 0x00);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);//ALIGN_CENTER
            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetLineSpacing((byte) 25);
            BLUETOOTH_PRINTER.LF();

            // Header printing: the stored position is turned into the printer's align code.
            // Position 0 gives 1 (center), 2 gives 2 (right) and 1 gives 0 (left).
            if ((templateChoose != null) && templateChoose.contains("0")) {
                switch (spAwalPosget) {
                    case 0:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                        BLUETOOTH_PRINTER.LF();
                        break;
                    case 2:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                        BLUETOOTH_PRINTER.LF();
                        break;
                    case 1:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                        BLUETOOTH_PRINTER.LF();
                        break;
                }

                // Each present line is followed by LF and CR. The LF between lines is sent even
                // when a line is absent.
                if (bAwal1) {
                    BLUETOOTH_PRINTER.BT_Write(awal1get);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                }
                BLUETOOTH_PRINTER.LF();
                if (bAwal2) {
                    BLUETOOTH_PRINTER.BT_Write(awal2get);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                }
                BLUETOOTH_PRINTER.LF();
                if (bAwal3) {
                    BLUETOOTH_PRINTER.BT_Write(awal3get);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                }

                // A rule line closes the header only when at least one header line exists.
                if (bAwal){
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                }
            }
            // Fixed title lines, followed by left-aligned label rows.
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.struk_bukti_pembayaran));
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.telkom_flexy_speedy));
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);//ALIGN_LEFT
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();
            // Each label is padded by the tapLong format, and the value is written after it on the
            // same line.
            BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tanggal), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.no_jastel), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultId);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // A name longer than 20 characters moves to its own right-aligned line, and left
            // alignment is restored afterwards.
            if (resultNama != null) {
                if (resultNama.length() > 20){
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 2);//ALIGN_RIGHT
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.BT_Write(resultNama);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                }else {
                    BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
                }
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.bulan_th), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
            BLUETOOTH_PRINTER.CR();
            // The ref value is printed centered on a line of its own below its label.
            BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.ref), ":"));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);//ALIGN_CENTER
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.BT_Write(resultRef);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);//ALIGN_LEFT
            BLUETOOTH_PRINTER.LF();
            // "%14s" right-aligns each amount in 14 columns. For example, "127,500" gets 7 leading
            // spaces, so the amounts line up on their right edges.
            if (rptag != null) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tagihan), ":"));
                BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp", rptag));
            }
            BLUETOOTH_PRINTER.CR();
            if (rpadm != null) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.admin_bank), ":"));
                BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp", rpadm));
            }
            BLUETOOTH_PRINTER.CR();
            if (rpttag != null) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.total_tag), ":"));
                BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp", rpttag));
            }

            // Payment rows are printed only while the pay box is checked.
            if (bayarCek.isChecked()){
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                BLUETOOTH_PRINTER.CR();
                if (bayarValue != null){
                    BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.rp_bayar), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpbayar));
                }
                if (rpbulat != null){
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.pembulatan), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpbulat));
                }
                BLUETOOTH_PRINTER.CR();
                // The short rule is right-aligned in 30 columns so it sits under the amount
                // column.
                BLUETOOTH_PRINTER.BT_Write(String.format("%30s",getResources().getString(R.string.print_line2)));
                if (rpkembali != null){
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.kembalian), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpkembali));
                }

            }

            // Closing block: centered statements, then a bold information line, then bold off.
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);//ALIGN_CENTER
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.peryataan_telkom));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.sah));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.terima_kasih));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetBold((byte) 1);//Set bold
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.informasi_telkom));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetBold((byte) 0);//Set default
            BLUETOOTH_PRINTER.LF();

            // The footer prints only if it was chosen in printChoice.
            if ((templateChoose != null) && templateChoose.contains("1")) {
                if (bAkhir){
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                    BLUETOOTH_PRINTER.LF();
                    // Resetting to default settings also clears the alignment, which is why the
                    // switch below applies the footer alignment again.
                    BLUETOOTH_PRINTER.SetDefaultSetting();
                    BLUETOOTH_PRINTER.LF();
                }
                switch (spAkhirPosget) {
                    case 0:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                        BLUETOOTH_PRINTER.LF();
                        break;
                    case 2:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                        BLUETOOTH_PRINTER.LF();
                        break;
                    case 1:
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                        BLUETOOTH_PRINTER.LF();
                        break;
                }
                // The footer lines use the same position-to-align-code mapping as the header.
                if (bAkhir1) {
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(akhir1get);
                }
                BLUETOOTH_PRINTER.LF();
                if (bAkhir2) {
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(akhir2get);
                }
                BLUETOOTH_PRINTER.LF();
                if (bAkhir3) {
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(akhir3get);
                }
            }

            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();

            // Passes the activity's handler to the printer status query before asking about the
            // paper cut.
            BLUETOOTH_PRINTER.StatusInquiryFinish(7173, handler);
            // The paper-cut prompt exists only in Bluetooth mode.
            printFinish();

        } else if (ConnectFragment.currentMode == ConnectFragment.USB_MODE) {

            // USB mode sends ESC/POS byte commands. ESC_Align is a shared static array whose third
            // byte holds the alignment parameter, so every block sets that byte before sending.
            switch (spAwalPosget) {
                case 0:
                    ESC_Align[2] = 0x01;
                    SendDataByte(ESC_Align);
                    break;
                case 2:
                    ESC_Align[2] = 0x02;
                    SendDataByte(ESC_Align);
                    break;
                case 1:
                    ESC_Align[2] = 0x00;
                    SendDataByte(ESC_Align);
                    break;
            }
            // The length test runs first, so templateChoose is read only when a header line
            // exists. When printChoice skipped its dialog because no header or footer exists,
            // these tests stop before templateChoose is read.
            if (awal1get.length() > 0 && templateChoose.contains("0")) {
                SendDataString(awal1get);
            }
            if (awal2get.length() > 0 && templateChoose.contains("0")) {
                SendDataString(awal2get);
            }
            if (awal3get.length() > 0 && templateChoose.contains("0")) {
                SendDataString(awal3get);
            }

            // Title block, centered between two rule lines.
            ESC_Align[2] = 0x01;
            SendDataByte(ESC_Align);
            SendDataString(getResources().getString(R.string.print_line));
            SendDataString(getResources().getString(R.string.struk_bukti_pembayaran));
            SendDataString(getResources().getString(R.string.telkom_flexy_speedy));
            SendDataString(getResources().getString(R.string.print_line));

            ESC_Align[2] = 0x00;
            SendDataByte(ESC_Align);
            // Fixed runs of spaces after each label line up the colons. The value follows on the
            // same line.
            SendDataString(getResources().getString(R.string.tanggal) + "     : " + tanggal);
            SendDataString(getResources().getString(R.string.idpel) + "       : " + resultId);
            SendDataString(getResources().getString(R.string.nama_pelanggan) + "        : " + resultNama);
            SendDataString(getResources().getString(R.string.bulan_th) + "    : " + resultBl);
            SendDataString(getResources().getString(R.string.ref) + "         :");

            // The ref value is centered on its own line, as in the Bluetooth branch.
            ESC_Align[2] = 0x01;
            SendDataByte(ESC_Align);
            SendDataString(resultRef);
            SendDataString(getResources().getString(R.string.print_line));

            ESC_Align[2] = 0x00;
            SendDataByte(ESC_Align);
            // The spacing depends on the amount's length so the right edges line up. For example,
            // "127,500" gets one space, "25,000" two and "2,500" three.
            if (rptag != null) {
                if (rptag.length() > 6){
                    SendDataString(getResources().getString(R.string.tagihan) + "     : " + rptag);
                }
                if (rptag.length() == 6){
                    SendDataString(getResources().getString(R.string.tagihan) + "     :  " + rptag);
                }
                if (rptag.length() < 6){
                    SendDataString(getResources().getString(R.string.tagihan) + "     :   " + rptag);
                }
            }

            // Fee: more than five characters gets two spaces, otherwise three. For example, "7,500
            // (2,500X3)" gets two.
            if (rpadm != null) {
                if (rpadm.length() > 5){
                    SendDataString(getResources().getString(R.string.admin_bank) + "  :  " + rpadm);
                } else{
                    SendDataString(getResources().getString(R.string.admin_bank) + "  :   " + rpadm);
                }

            }

            // The short rule is indented 14 spaces to sit under the amounts.
            SendDataString("              " + getResources().getString(R.string.print_line2));

            if (rpttag != null) {
                if (rpttag.length() > 6){
                    SendDataString(getResources().getString(R.string.total_tag) + "   : " + rpttag);
                }
                if (rpttag.length() == 6){
                    SendDataString(getResources().getString(R.string.total_tag) + "   :  " + rpttag);
                }
                if (rpttag.length() < 6){
                    SendDataString(getResources().getString(R.string.total_tag) + "   :   " + rpttag);
                }
            }

            if (bayarCek.isChecked()){
                SendDataString(getResources().getString(R.string.print_line));
                if (rpbayar != null){
                    if (rpbayar.length() > 6){
                        SendDataString(getResources().getString(R.string.rp_bayar) + "    : " + rpbayar);
                    }
                    if (rpbayar.length() == 6){
                        SendDataString(getResources().getString(R.string.rp_bayar) + "    :  " + rpbayar);
                    }
                    if (rpbayar.length() < 6){
                        SendDataString(getResources().getString(R.string.rp_bayar) + "    :   " + rpbayar);
                    }
                }
                // Rounding amounts get more padding the shorter they are, from 4 to 7 spaces. An
                // empty string matches no branch, so no row is printed.
                if (rpbulat != null){
                    if (rpbulat.length() > 3){
                        SendDataString(getResources().getString(R.string.pembulatan) + "  :    " + rpbulat);
                    }else if (rpbulat.length() > 2){
                        SendDataString(getResources().getString(R.string.pembulatan) + "  :     " + rpbulat);
                    }else if (rpbulat.length() > 1){
                        SendDataString(getResources().getString(R.string.pembulatan) + "  :      " + rpbulat);
                    }else if (rpbulat.length() > 0){
                        SendDataString(getResources().getString(R.string.pembulatan) + "  :       " + rpbulat);
                    }

                }

                SendDataString("              " + getResources().getString(R.string.print_line2));

                // rpkembali is read directly. getsaveBayar sets it whenever a positive payment is
                // stored, and the same length-based padding applies.
                if (rpkembali.length() > 6){
                    SendDataString(getResources().getString(R.string.kembalian) + "   : " + rpkembali);
                }
                if (rpkembali.length() == 6){
                    SendDataString(getResources().getString(R.string.kembalian) + "   :  " + rpkembali);
                }
                if (rpkembali.length() < 6){
                    SendDataString(getResources().getString(R.string.kembalian) + "   :   " + rpkembali);
                }

            }

            ESC_Align[2] = 0x01;
            SendDataByte(ESC_Align);

            SendDataString(getResources().getString(R.string.print_line));
            SendDataString(getResources().getString(R.string.peryataan_telkom));
            SendDataString(getResources().getString(R.string.sah));
            SendDataString(getResources().getString(R.string.print_line));
            SendDataString(getResources().getString(R.string.terima_kasih));

            // ESC E with parameter 1 turns bold on for the information line.
            ESC_E[2] = 0x01;
            SendDataByte(ESC_E);
            SendDataString(getResources().getString(R.string.informasi_telkom));

            //DEFAULT
            GS_ExclamationMark[2] = 0x00;
            SendDataByte(GS_ExclamationMark);

            ESC_E[2] = 0x00;
            SendDataByte(ESC_E);

            SendDataString(getResources().getString(R.string.print_line));
            // The footer alignment uses the same mapping as the header switch.
            switch (spAkhirPosget) {
                case 0:
                    ESC_Align[2] = 0x01;
                    SendDataByte(ESC_Align);
                    break;
                case 2:
                    ESC_Align[2] = 0x02;
                    SendDataByte(ESC_Align);
                    break;
                case 1:
                    ESC_Align[2] = 0x00;
                    SendDataByte(ESC_Align);
                    break;
            }
            // Footer lines are sent only when present and chosen, with the length test coming
            // first as in the header.
            if (akhir1get.length() > 0 && templateChoose.contains("1")) {
                SendDataString(akhir1get);
            }
            if (akhir2get.length() > 0 && templateChoose.contains("1")) {
                SendDataString(akhir2get);
            }
            if (akhir3get.length() > 0 && templateChoose.contains("1")) {
                SendDataString(akhir3get);
            }
            // A final newline feeds the last line out of the printer.
            SendDataString("\n");
        }
    }

    @Override
    public void onClick(View v) {
        // The morph counter is toggled before any check, so a rejected click still changes it.
        if (v.getId() == R.id.button_print) {
            onMorphButton1Clicked(mBtnPrint);
            // A failed parse goes straight to the failure animation without touching the printer.
            if (previewPrint) {
                // Each mode checks its own connection and shows the failure animation if none
                // exists. If the current mode is neither, nothing else happens.
                if (ConnectFragment.currentMode == ConnectFragment.BLUETOOTH_MODE) {
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        Toast.makeText(this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();

                        progressFail(mBtnPrint);
                        return;
                    }
                    printChoice();
                }
                else if (ConnectFragment.currentMode == ConnectFragment.USB_MODE) {
                    // Refused unless a USB printer was chosen on the Connect tab
                    if (ConnectFragment.mUsbDevice == null) {
                        Toast.makeText(this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();

                        progressFail(mBtnPrint);
                        return;
                    }
                    printChoice();
                }
            } else {
                progressFail(mBtnPrint);
            }
        }
    }

    /**
     * Offers a multi-choice list that matches which sections exist and records the picks in
     * templateChoose for startPrint. If neither a header nor a footer exists, it prints at once.
     */
    public void printChoice() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(PreviewTelkom.this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToast("Tidak menggunakan template");
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    Integer[] selectedIndices = dialog.getSelectedIndices();
                    StringBuilder strBuilder = new StringBuilder();
                    for (Integer i : selectedIndices)
                        // A footer-only list's item 0 is the footer, 1 to startPrint
                        strBuilder.append(bAwal ? i : i + 1).append(" , ");
                    Log.d(TAG, strBuilder.toString());
                    // The result has the form "0 , 1 , ", with a trailing separator. startPrint
                    // only tests it with contains.
                    templateChoose = strBuilder.toString();

                    // startPrint runs before the dialog is dismissed.
                    startPrint();

                    dialog.dismiss();

                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");


        // Which list is shown depends on whether header lines and footer lines are present.
        boolean bAw = bAwal;
        boolean bAk = bAkhir;
        // Header only: one item, preticked.
        if ((bAw & !bAk)) {
            builder
                    .items(R.array.templateAwal)
                    .itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                        StringBuilder strBuilder = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) strBuilder.append('\n');
                            strBuilder.append(which[i]).append(": ").append(text[i]);
                        }
                        Log.d(TAG, strBuilder.toString());
                        return true;
                    })
                    .show();

        } else if ((!bAw & bAk)) {
            builder
                    .items(R.array.templateAkhir)
                    .itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                        StringBuilder strBuilder = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) strBuilder.append('\n');
                            strBuilder.append(which[i]).append(": ").append(text[i]);
                        }
                        Log.d(TAG, strBuilder.toString());
                        return true;
                    })
                    .show();
        } else if ((bAw & bAk)) {
            builder
                    .items(R.array.templateAll)
                    .itemsCallbackMultiChoice(new Integer[]{0, 1}, (dialog, which, text) -> {
                        StringBuilder strBuilder = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) strBuilder.append('\n');
                            strBuilder.append(which[i]).append(": ").append(text[i]);
                        }
                        Log.d(TAG, strBuilder.toString());
                        return true;
                    })
                    .show();
        }else {
            // No template sections: templateChoose keeps its earlier value or stays null.
            startPrint();
        }
    }

    /**
     * Runs after onCreate and after returning from BayarFragment, so the change is recomputed
     * against the ttagVal from the parse.
     */
    @Override
    public void onResume() {
        super.onResume();
        getsaveBayar();
    }

    /**
     * Counter 1 becomes 0 with no animation. Counter 0 goes back to 1 and the button morphs to its
     * square.
     */
    private void onMorphButton1Clicked(LinearProgressButton btnMorph) {
        if (mMorphCounter1 == 0) {
            mMorphCounter1++;
            morphToSquare(btnMorph, integer());
        } else if (mMorphCounter1 == 1) {
            mMorphCounter1 = 0;
        }
    }

    /**
     * Restores the rectangular print button. A duration of 0 snaps it without animation.
     */
    private void morphToSquare(final MorphingButton btnMorph, int duration) {
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(duration)
                .cornerRadius(dimen(R.dimen.mb_corner_radius_2))
                .width(dimen(R.dimen.mb_width_200))
                .height(dimen(R.dimen.mb_height_56))
                .color(color(R.color.colorBlue))
                .colorPressed(color(R.color.colorAccent))
                .text(getString(R.string.print));
        btnMorph.morph(square);
    }

    /**
     * A corner radius equal to the width and height makes a green circle with a tick.
     */
    private void morphToSuccess(final LinearProgressButton btnMorph) {
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(integer())
                .cornerRadius(dimen(R.dimen.mb_height_56))
                .width(dimen(R.dimen.mb_height_56))
                .height(dimen(R.dimen.mb_height_56))
                .color(color(R.color.mb_green))
                .colorPressed(color(R.color.mb_green_dark))
                .icon(R.drawable.ic_done);
        btnMorph.morph(circle);
    }

    /**
     * The same circle shape in red, with a clear icon.
     */
    private void morphToFailure(final MorphingButton btnMorph) {
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(integer())
                .cornerRadius(dimen(R.dimen.mb_height_56))
                .width(dimen(R.dimen.mb_height_56))
                .height(dimen(R.dimen.mb_height_56))
                .color(color(R.color.colorRed))
                .colorPressed(color(R.color.colorRed))
                .icon(R.drawable.ic_clear_btn);
        btnMorph.morph(circle);

    }

    /**
     * Blocks touches and morphs into a progress bar driven by ProgressGenerator. On completion it
     * shows the success circle, and 1000 ms later it unlocks the button, resets the counter and
     * morphs back over 300 ms.
     */
    private void progressSuccess(final LinearProgressButton btnMorph) {

        int fromColor = color(R.color.mb_purple);
        int toColor = color(R.color.mb_gray);
        int radius = dimen(R.dimen.mb_corner_radius_4);
        // The bar takes the button's width dimension, so it spans the same 200 width.
        int strokeWidth = dimen(R.dimen.mb_width_200);
        int strokeHeight = dimen(R.dimen.mb_height_8);
        int duration = integer();

        ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToSuccess(btnMorph);
            new Handler().postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        });
        btnMorph.blockTouch();
        btnMorph.morphToProgress(toColor, fromColor, radius, strokeWidth, strokeHeight, duration);
        progressGenerator.start(btnMorph);
    }

    /**
     * The same progress sequence as progressSuccess, but it ends on the failure circle.
     */
    private void progressFail(final LinearProgressButton btnMorph) {

        int fromColor = color(R.color.mb_purple);
        int toColor = color(R.color.mb_gray);
        int radius = dimen(R.dimen.mb_corner_radius_4);
        int strokeWidth = dimen(R.dimen.mb_width_200);
        int strokeHeight = dimen(R.dimen.mb_height_8);
        int duration = integer();

        ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToFailure(btnMorph);
            new Handler().postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        });
        btnMorph.blockTouch();
        btnMorph.morphToProgress(toColor, fromColor, radius, strokeWidth, strokeHeight, duration);
        progressGenerator.start(btnMorph);
    }

    private int dimen(@DimenRes int resId) {
        // getDimension returns pixels as a float, and the cast drops any fraction.
        return (int) getResources().getDimension(resId);
    }

    private int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    private int integer() {
        // The shared animation duration, read from resources on each call.
        return getResources().getInteger(R.integer.mb_animation);
    }

    /**
     * The background is applied on every start, so a colour changed elsewhere shows when the user
     * returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        shareColor = getSharedPreferences("Color", Context.MODE_PRIVATE);
        int backColor = shareColor.getInt("backmain", 0);
        // A stored 0, the default, counts as unset and selects the drawable background instead.
        if (backColor != 0){
            ll.setBackgroundColor(backColor);
        }else {
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }


    }

    /**
     * Asks whether to feed extra lines and cut the paper. "Ya" sends two LF and CR pairs and then
     * the cut command over Bluetooth, and "Tidak" just closes the dialog.
     */
    private void printFinish(){
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Tambah baris untuk potong kertas")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.CutPaper();
                    dialog.dismiss();
                }).show();
    }
}
