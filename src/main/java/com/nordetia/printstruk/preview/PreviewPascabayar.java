/*
 * Cuts identifying fields and money amounts out of raw text passed in the launching intent, shows
 * them as an on-screen preview and sends them to a USB or Bluetooth printer. onCreate loads marker
 * strings and header/footer settings from shared preferences. previewPasca then slices each field
 * out of the text between a start marker and an end marker and derives the tag, admin and total
 * amounts, which setTextData copies into the views. The admin checkbox and the two spinners rerun
 * that parse and refresh. The payment checkbox opens a separate screen whose stored amounts
 * getsaveBayar reads back in onResume. Tapping print checks previewPrint and the printer
 * connection, may ask which header/footer parts to include, and startPrint then streams the
 * receipt line by line.
 */
package com.nordetia.printstruk.preview;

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
import com.nordetia.printstruk.command.Command;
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

/**
 * Activity that also serves as the print button's click listener. Nearly all state lives in fields
 * shared by the parse, display and print methods, so they depend on the order onCreate sets up:
 * load preferences, parse, display, then allow printing.
 */
public class PreviewPascabayar extends BaseActivity implements View.OnClickListener {

    /**
     * inputStrukText is the text actually parsed: it comes from the print extra, or from the
     * preview extra when that one is present. textAdm and mSpinBlnVal are null whenever no custom
     * admin fee or month count is in effect, and previewPasca branches on that.
     */
    private String inputStrukPrint, inputStrukPreview, inputStrukText, mSpinBlnVal, textAdm, mSpinAdmVal, preview;
    private MaterialSpinner mSpinAdm, mSpinBln;
    private LinearLayout mAdmSpin, mBlnSpin, bayarLay, bulatLay;
    LinearLayout lAwal, lAkhir;
    private LinearProgressButton mBtnPrint;
    private TextView tglValue, idValue, namaValue, tarifValue, bulanValue, smValue, refValue, tagValue, ttagValue, admValue,
            bayarValue, bulatValue, kembaliValue;
    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3;
    private CheckBox bayarCek, mAdmCek;
    private String rpadm, rptag, rpttag, rpbayar, rpbulat, rpkembali, tarif;
    public String admF;
    /**
     * Amounts from the last calculation in previewPasca. admVal already includes the month
     * multiplier. Every branch there keeps ttagVal equal to tagVal plus admVal. kembaliVal is the
     * payment minus ttagVal, and getsaveBayar computes it only when no rounding amount is stored.
     */
    public int tagVal, kembaliVal, admVal;
    private int ttagVal, blnVal, spAwalPosget, spAkhirPosget;
    /**
     * result* fields hold text cut from inputStrukText. The *Get fields hold the start (awal) and
     * end (akhir) markers read from the PascaInput preferences. awal1get to akhir3get are the
     * header and footer lines from GenInput. All of these stay null until the matching getsave
     * method runs.
     */
    private String resultId, resultNama, resultTrf, resultBl, resultSn, resultSm, resultTag, resultRef,
            resultDaya, resultAdm, awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet, awalBlGet, akhirBlGet,
            awalTrfGet, akhirTrfGet, awalDayaGet , akhirDayaGet , awalSmGet , akhirSmGet , awalRefGet , akhirRefGet ,
            awalTagGet , akhirTagGet , awalAdmGet , akhirAdmGet, awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get;
    /**
     * Read from the "tCheck" preference. When true, previewPasca treats the parsed tag amount as a
     * total that already contains the admin fee and subtracts admVal to get tagVal.
     */
    private boolean tagCheck;
    /**
     * Set by setTextTemp from the header/footer strings. bAwal and bAkhir are true when any line
     * in the group is non-empty. printChoice and the Bluetooth print path both read these flags,
     * so setTextTemp must have run before a print.
     */
    boolean bAwal1, bAwal2, bAwal3, bAkhir, bAwal, bAkhir1, bAkhir2, bAkhir3;
    private  RelativeLayout ll;
    public int backmain;
    public String templateChoose;
    public SharedPreferences shareColor, shareBayar, shareGen, sharePasca;

    /**
     * Boxed flag that stays null until previewPasca first runs. It is set true at the start of
     * each parse and false on any failed field, and onClick unboxes it, which onCreate makes
     * possible by calling previewPasca before any click can happen.
     */
    Boolean previewPrint;
    /**
     * Admin fee choices shown in mSpinAdm. The selected text is parsed with Integer.parseInt. Its
     * first entry matches the literal "1000" that the admin checkbox handler assigns, so the two
     * must change together.
     */
    private static final String[] ADMIN_BANK = {"1000", "1500", "2000","2500", "3000", "3500", "4000","4500", "5000", "5500", "6000","6500", "7000", "7500", "8000","9500",
            "10000"};
    /**
     * Month multipliers for the admin fee. The first entry matches the literal "1" the admin
     * checkbox handler assigns when it resets the spinner.
     */
    private static final String[] JML_BLN = {"1", "2", "3", "4","5"};

    private static final String TAG = "PreviewPascabayar";
    private static  UsbDevice mUsbDevice;
    /**
     * Starts at 1. onMorphButton1Clicked flips it to 0 on a click, and the success or failure
     * animation puts it back to 1 once the button has returned to its square shape.
     */
    private int mMorphCounter1 = 1;
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Formatted once when the activity instance is constructed, so the preview and every print
     * from this screen show that moment, not the time the print button was pressed.
     */
    private final String tanggal = sdf.format(new Date());
    /**
     * Integer pattern with repeating groups of three and no fraction digits, using the default
     * locale's grouping symbol. In a comma-grouping locale 152500 becomes "152,500" and 1234567890
     * becomes "1,234,567,890".
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pascabayar);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // All three extras are optional. statPreview is only tested for null, and whichever of
            // sendResult or inputPreview is non-null decides which preferences get loaded.
            inputStrukPrint = extras.getString("sendResult");
            inputStrukPreview = extras.getString("inputPreview");
            preview = extras.getString("statPreview");

        }

        InitUIControl();
        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);
        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);
        bayarLay.setVisibility(View.GONE);
        bayarCek.setVisibility(View.GONE);
        mSpinAdm.setVisibility(View.GONE);

        // A non-null statPreview makes the screen read-only: the print button, the payment
        // checkbox and both admin rows are hidden. Both checkboxes start unchecked in either mode.
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            bayarCek.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);

        } else {
            // In print mode the month row keeps whatever visibility the layout gives it until the
            // admin checkbox shows it.
            mBtnPrint.setVisibility(View.VISIBLE);
            bayarCek.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }
        // This getsaveBayar call runs before previewPasca has set ttagVal, so ttagVal is still 0
        // here. onResume, which follows onCreate, runs getsaveBayar again with the computed total.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
            getsavePasca();
            getsaveGen();
            getsaveBayar();
        }
        // Runs after the print branch, so when both extras are present the preview text overwrites
        // inputStrukText and is the one parsed. Payment values are not loaded on this path.
        if (inputStrukPreview != null){
            inputStrukText = inputStrukPreview;
            getsavePasca();
            getsaveGen();
        }
        // Expects inputStrukText to have been set by one of the two branches above, because
        // previewPasca calls replaceAll on it immediately.
        previewPasca();
        // Built once from the first parse. Later reparses triggered by the checkbox or spinners
        // update resultTrf and resultDaya but not this string, and the string prints as "null/..."
        // if a part was never found.
        tarif = resultTrf + "/" + resultDaya;
        // Only the display depends on this check; previewPasca has already run and set
        // previewPrint, so a click on print is judged by that flag, not by this one.
        if (validateText()) {
            setTextData();
        } else {
            Toast.makeText(this, "Setup is empty", Toast.LENGTH_SHORT).show();
        }
        // Checking shows the payment rows and locks the admin checkbox and both spinners. This
        // keeps the ttagVal handed to the payment screen fixed while the payment figures built on
        // it are in use.
        bayarCek.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()){
                bayarLay.setVisibility(View.VISIBLE);
                mAdmCek.setEnabled(false);
                mSpinAdm.setEnabled(false);
                mSpinBln.setEnabled(false);
                // Passes the current total as "TotalTag". The payment results come back through
                // the "Bayar" preferences, which onResume reads when this activity returns to the
                // foreground.
                Intent intentPrev = new Intent(PreviewPascabayar.this, BayarFragment.class);
                final Bundle statusBundle = new Bundle();
                statusBundle.putInt("TotalTag", ttagVal);
                intentPrev.putExtras(statusBundle);
                Log.e(TAG, "ttag send " + ttagVal);
                startActivity(intentPrev);
            }else {
                // Unchecking only hides the rows and unlocks the admin controls. Payment values
                // already stored in preferences and the rp* strings stay as they are.
                bayarLay.setVisibility(View.GONE);
                mAdmCek.setEnabled(true);
                mSpinAdm.setEnabled(true);
                mSpinBln.setEnabled(true);

            }
        });
        // Toggling the admin checkbox switches between a custom fee taken from the spinners and
        // the fee parsed from the text, then reparses and refreshes the preview so the amounts
        // follow.
        mAdmCek.setOnClickListener(v -> {
            if (((CheckBox)v).isChecked()){
                mSpinAdm.setVisibility(View.VISIBLE);
                // textAdm and mSpinBlnVal are assigned directly so they match index 0 of
                // ADMIN_BANK and JML_BLN without depending on whether setSelectedIndex fires the
                // item listener.
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                previewPasca();
                setTextData();
            }else {
                mSpinAdm.setVisibility(View.GONE);
                // With both values null, previewPasca takes admVal from resultAdm and skips the
                // month multiplier.
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                previewPasca();
                setTextData();
            }
        });
        // Both setup methods reset textAdm and mSpinBlnVal to null, so whatever the earlier parse
        // used, the custom fee starts off until the admin checkbox is checked.
        spinAdmListener();
        spinBlnListener();
        // Reads the header/footer strings that getsaveGen loads in either extra branch; they are
        // still null if neither extra was present.
        setTextTemp();
        // A duration of 0 applies the square look immediately, without an animation.
        morphToSquare(mBtnPrint, 0);
    }

    /**
     * Fills the admin spinner from ADMIN_BANK. Each selection becomes textAdm and triggers a full
     * reparse and refresh, so the displayed fee and total follow the spinner.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((spinnerAdm, position, id, item) -> {
            Snackbar.make(spinnerAdm, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            previewPasca();
            setTextData();
        });
    }

    /**
     * Fills the month spinner from JML_BLN. A selection sets mSpinBlnVal, which previewPasca
     * multiplies into the admin fee only while textAdm is non-null.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((spinnerBln, position, id, item) -> {
            Snackbar.make(spinnerBln, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            previewPasca();
            setTextData();
        });
    }

    /**
     * True only when all sixteen start and end markers for id, nama, tarif, bulan, stand meter,
     * ref, tag and admin are non-empty. The Sn and Daya markers are not among the checked pairs.
     * The non-short-circuit & still yields a plain AND, since isEmpty has no side effects.
     */
    private boolean validateText() {
        boolean r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15, r16;
        r1 = !TextUtils.isEmpty(awalIdGet);
        r2 = !(TextUtils.isEmpty(akhirIdGet)) & r1;
        r3 = !(TextUtils.isEmpty(awalNamaGet)) & r2;
        r4 = !(TextUtils.isEmpty(akhirNamaGet)) & r3;
        r5 = !(TextUtils.isEmpty(awalTrfGet)) & r4;
        r6 = !(TextUtils.isEmpty(akhirTrfGet)) & r5;
        r7 = !(TextUtils.isEmpty(awalBlGet)) & r6;
        r8 = !(TextUtils.isEmpty(akhirBlGet)) & r7;
        r9 = !(TextUtils.isEmpty(awalSmGet)) & r8;
        r10 = !(TextUtils.isEmpty(akhirSmGet)) & r9;
        r11 = !(TextUtils.isEmpty(awalRefGet)) & r10;
        r12 = !(TextUtils.isEmpty(akhirRefGet)) & r11;
        r13 = !(TextUtils.isEmpty(awalTagGet)) & r12;
        r14 = !(TextUtils.isEmpty(akhirTagGet)) & r13;
        r15 = !(TextUtils.isEmpty(awalAdmGet)) & r14;
        r16 = !(TextUtils.isEmpty(akhirAdmGet)) & r15;

        return r16;
    }


    /**
     * Binds every view field by id. It must run before any other method touches a view, which is
     * why onCreate calls it right after setContentView.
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

        ll = findViewById(R.id.previewPascabayar);

        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        tarifValue = findViewById(R.id.tarif);
        bulanValue = findViewById(R.id.bulan);
        smValue = findViewById(R.id.stand_meter);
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
     * Copies the parsed strings and the formatted amounts into the preview views. Fields that a
     * failed parse did not set keep their earlier values, or null on the first run.
     */
    private void setTextData() {
        tglValue.setText(tanggal);
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        tarifValue.setText(tarif);
        bulanValue.setText(resultBl);
        smValue.setText(resultSm);
        refValue.setText(resultRef);
        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);
    }


    /**
     * Shows the payment, rounding and change strings. getsaveBayar sets all three before it calls
     * this method.
     */
    private void setTextBayar() {
        bayarValue.setText(rpbayar);
        bulatValue.setText(rpbulat);
        kembaliValue.setText(rpkembali);
    }

    /**
     * Shows each non-empty header (awal) and footer (akhir) line and records which ones exist in
     * the b* flags. It needs getsaveGen to have run, since it calls length() on those strings.
     */
    private void setTextTemp() {
        // A group container stays visible if at least one of its three lines has text. The flag
        // set here later decides which template list printChoice offers.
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

        if (akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0) {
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
        // Position index 0 centres, 1 aligns to start and 2 to end. Any other stored value leaves
        // the gravity unchanged. startPrint maps the same index to its printer alignment values.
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
        // Same index mapping as above, applied to the footer lines using the position stored under
        // "spAkhirPos".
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
     * Reads payment, change and rounding amounts from the "Bayar" preferences; missing keys
     * default to 0. A payment of 0 or less is treated as no payment and puts the payment UI back
     * into its unchecked state.
     */
    private void getsaveBayar() {
        shareBayar = getSharedPreferences("Bayar", MODE_PRIVATE);
        int bayar = shareBayar.getInt("bayarInt", 0);
        int kembali = shareBayar.getInt("kembaliInt", 0);
        int bulat = shareBayar.getInt("bulatInt", 0);

        if (bayar > 0){
            // A positive rounding amount uses the stored change as is and shows the rounding row.
            if (bulat > 0){
                bulatLay.setVisibility(View.VISIBLE);
                rpbayar = formatter.format(bayar);
                rpbulat = formatter.format(bulat);
                rpkembali = formatter.format(kembali);

            }else {
                bulatLay.setVisibility(View.GONE);
                rpbayar = formatter.format(bayar);
                // Without rounding, the change is recomputed from the current total: a payment of
                // 200000 against ttagVal 152500 gives 47500, shown as "47,500". An empty rpbulat
                // makes the USB print skip the rounding line.
                kembaliVal = bayar - ttagVal;
                rpbulat = "";
                rpkembali = formatter.format(kembaliVal);
            }
            setTextBayar();
        }else {
            // setChecked does not fire the checkbox's click listener, so the hiding and
            // re-enabling that the listener would do are repeated here by hand.
            bayarCek.setChecked(false);
            bayarLay.setVisibility(View.GONE);
            mAdmCek.setEnabled(true);
            mSpinAdm.setEnabled(true);
            mSpinBln.setEnabled(true);
        }
    }
    /**
     * Loads each field's start and end marker from the "PascaInput" preferences; missing keys
     * become empty strings, so later contains and split calls don't meet null. Only the start
     * marker is read for Sn.
     */
    private void getsavePasca(){
        sharePasca = getSharedPreferences("PascaInput", MODE_PRIVATE);
        awalIdGet = sharePasca.getString("awalId", "");
        akhirIdGet = sharePasca.getString("akhirId", "");
        awalSnGet = sharePasca.getString("awalSn", "");
        awalNamaGet = sharePasca.getString("awalNama", "");
        akhirNamaGet = sharePasca.getString("akhirNama", "");
        awalBlGet = sharePasca.getString("awalBl", "");
        akhirBlGet = sharePasca.getString("akhirBl", "");
        awalTrfGet = sharePasca.getString("awalTrf", "");
        akhirTrfGet = sharePasca.getString("akhirTrf", "");
        awalDayaGet = sharePasca.getString("awalDaya", "");
        akhirDayaGet = sharePasca.getString("akhirDaya", "");
        awalSmGet = sharePasca.getString("awalSm", "");
        akhirSmGet = sharePasca.getString("akhirSm", "");
        awalRefGet = sharePasca.getString("awalRef", "");
        akhirRefGet = sharePasca.getString("akhirRef", "");
        awalTagGet = sharePasca.getString("awalTag", "");
        akhirTagGet = sharePasca.getString("akhirTag", "");
        awalAdmGet = sharePasca.getString("awalAdm", "");
        akhirAdmGet = sharePasca.getString("akhirAdm", "");
        tagCheck = sharePasca.getBoolean("tCheck", false);

    }
    /**
     * Loads header and footer lines and their alignment indexes from the "GenInput" preferences.
     * Missing lines become empty strings and missing positions become 0, the centred case.
     */
    private void getsaveGen(){
        shareGen = getSharedPreferences("GenInput", MODE_PRIVATE);
        spAwalPosget = shareGen.getInt("spAwalPos", 0);
        awal1get = shareGen.getString("awal1","");
        awal2get = shareGen.getString("awal2","");
        awal3get = shareGen.getString("awal3","");
        spAkhirPosget = shareGen.getInt("spAkhirPos", 0);
        akhir1get = shareGen.getString("akhir1","");
        akhir2get = shareGen.getString("akhir2","");
        akhir3get = shareGen.getString("akhir3","");
    }
    /**
     * Parses every field and recomputes the amounts. Each failure shows a toast and sets
     * previewPrint to false, but parsing goes on, so one bad marker still lets the other fields
     * fill in.
     */
    private void previewPasca(){
        previewPrint = true;
        // Newlines are removed first so a marker can match text that was split across lines;
        // "ID\n: 5" becomes "ID: 5" before any marker is searched for.
        String strukText = inputStrukText.replaceAll("\n", "");
        //setId
        try {
            // A start marker of the form "text+n" selects the piece after the n-th occurrence of
            // text instead of the first. A trailing "+" with nothing after it leaves parts with
            // one element, and the outer catch reports it.
            if (awalIdGet.contains("+")) {
                String[] parts = awalIdGet.split(Pattern.quote("+"));
                String beforeSign = parts[0];
                String afterSign = parts[1];
                try {
                    int n = Integer.parseInt(afterSign);
                    // Example: with text "A:1|A:2|", start marker "A:+2" and end marker "|",
                    // splitting on "A:" gives "", "1|", "2|". Piece 2 is "2|", and cutting at "|"
                    // leaves "2". An n larger than the number of occurrences throws and is caught
                    // below.
                    String split1 = strukText.split(Pattern.quote(beforeSign))[n];
                    try {
                        // Pattern.quote makes split match the markers literally, so characters
                        // such as "." or "+" in a marker are not read as regex syntax. If the end
                        // marker is absent, element 0 is the whole remainder.
                        resultId = split1.split(Pattern.quote(akhirIdGet))[0];
                        // Every non-digit is removed, so the id keeps only its digits; "ID 12-34"
                        // becomes "1234".
                        resultId = resultId.replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                // Element 1 is only the text between the first and second occurrence of the start
                // marker, not everything after the first one. A start marker that is missing, or
                // that sits at the very end, leaves no element 1 and throws.
                String split1 = strukText.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = split1.split(Pattern.quote(akhirIdGet))[0];
                    resultId = resultId.replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        }catch (ArrayIndexOutOfBoundsException e) {
            Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        //setSerialNumber
        try {
            // The text between the first and second occurrence of the Sn start marker becomes
            // resultSn. Every later field is searched inside it rather than in the full text, so
            // their markers must fall within that stretch.
            resultSn = strukText.split(Pattern.quote(awalSnGet))[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }

        // resultSn stays null only if no parse has ever found the Sn marker. In that case all
        // remaining fields and the amount calculation are skipped.
        if (resultSn == null) {
            Toast.makeText(this, "Imput Text tdk sesuai dgn setup", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        } else {
            Log.e(TAG, "status SN" + resultSn);

            //setNamapelanggan
            try {
                // Same start-marker rules as the id, applied inside resultSn. The name keeps its
                // spaces and punctuation, since no filter runs on it.
                if (awalNamaGet.contains("+")) {
                    String[] parts = awalNamaGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultNama = split1.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String split1 = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        resultNama = split1.split(Pattern.quote(akhirNamaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;

            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            //setBulan

            try {
                // Month/year text, sliced with the same "+n" rule and end marker. It is shown and
                // printed as is.
                if (awalBlGet.contains("+")){
                    String[] parts = awalBlGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultBl = split1.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }

                }else {
                    String split1 = resultSn.split(Pattern.quote(awalBlGet))[1];
                    try {
                        resultBl = split1.split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            //setTarif
            try {
                // Tarif and Daya are sliced separately; onCreate joins them as "tarif/daya" for
                // display and printing.
                if (awalTrfGet.contains("+")){
                    String[] parts = awalTrfGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultTrf = split1.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    }catch (NumberFormatException e){
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }else {
                    String split1 = resultSn.split(Pattern.quote(awalTrfGet))[1];
                    try {
                        resultTrf = split1.split(Pattern.quote(akhirTrfGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            //setDaya
            try {
                // The Daya markers are not checked by validateText, so an empty Daya setup still
                // lets the preview display.
                if (awalDayaGet.contains("+")){
                    String[] parts = awalDayaGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultDaya = split1.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e){
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }else {
                    String split1 = resultSn.split(Pattern.quote(awalDayaGet))[1];
                    try {
                        resultDaya = split1.split(Pattern.quote(akhirDayaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            //setStandMeter
            try {
                // Stand meter text, taken from resultSn with the same rules and kept unfiltered.
                if (awalSmGet.contains("+")){
                    String[] parts = awalSmGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultSm = split1.split(Pattern.quote(akhirSmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e){
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }else {
                    String split1 = resultSn.split(Pattern.quote(awalSmGet))[1];
                    try{
                        resultSm = split1.split(Pattern.quote(akhirSmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e){
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            //setNoRef
            try {
                // The reference text is printed on its own centred line in both printer modes, so
                // it is kept whole without filtering.
                if (awalRefGet.contains("+")){
                    String[] parts = awalRefGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultRef = split1.split(Pattern.quote(akhirRefGet))[0];

                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e){
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }else {
                    String split1 = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try{
                        resultRef = split1.split(Pattern.quote(akhirRefGet))[0];

                    } catch (ArrayIndexOutOfBoundsException e){
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(this, "InvalRef result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            //setTagihan
            try {
                // The tag amount must reduce to digits only, because the calculation below passes
                // it to Integer.parseInt; anything that leaves an empty string ends in the "Admin
                // is not a number" toast.
                if (awalTagGet.contains("+")){
                    String[] parts = awalTagGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultTag = split1.split(Pattern.quote(akhirTagGet))[0];
                            // The digit filter strips thousands separators and a two-digit decimal
                            // part. Example: "Rp 150.000,00" becomes "150000", which
                            // Integer.parseInt below accepts.
                            resultTag = resultTag.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                            if (resultTag.contains("."))
                                resultTag = resultTag.split(Pattern.quote("."))[0] + resultTag.split(Pattern.quote("."))[1];
                           else if (resultTag.contains(","))
                                resultTag = resultTag.split(Pattern.quote(","))[0] + resultTag.split(Pattern.quote(","))[1];

                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e){
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }else {
                    String split1 = resultSn.split(Pattern.quote(awalTagGet))[1];
                    try{
                        resultTag = split1.split(Pattern.quote(akhirTagGet))[0];
                        // Same filter as the "+n" branch: "Rp 1.500,00" becomes "1500". The filter
                        // removes every "." and ",", so the contains checks that follow find
                        // neither.
                        resultTag = resultTag.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                        if (resultTag.contains("."))
                            resultTag = resultTag.split(Pattern.quote("."))[0] + resultTag.split(Pattern.quote("."))[1];
                        else if (resultTag.contains(","))
                            resultTag = resultTag.split(Pattern.quote(","))[0] + resultTag.split(Pattern.quote(","))[1];

                    } catch (ArrayIndexOutOfBoundsException e){
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(this, "InvalTag result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            //setAdmin
            try {
                // The admin amount goes through the same digit filter as the tag amount. When no
                // custom fee is chosen it supplies admVal directly; otherwise it is used only to
                // compute the difference from the chosen fee.
                if (awalAdmGet.contains("+")){
                    String[] parts = awalAdmGet.split(Pattern.quote("+"));
                    String beforeSign = parts[0];
                    String afterSign = parts[1];
                    try {
                        int n = Integer.parseInt(afterSign);
                        String split1 = resultSn.split(Pattern.quote(beforeSign))[n];
                        try {
                            resultAdm = split1.split(Pattern.quote(akhirAdmGet))[0];
                            resultAdm = resultAdm.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                            if (resultAdm.contains("."))
                                resultAdm = resultAdm.split(Pattern.quote("."))[0] + resultAdm.split(Pattern.quote("."))[1];
                            else if (resultAdm.contains(","))
                                resultAdm = resultAdm.split(Pattern.quote(","))[0] + resultAdm.split(Pattern.quote(","))[1];

                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e){
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }else {
                    String split1 = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try{
                        resultAdm = split1.split(Pattern.quote(akhirAdmGet))[0];
                        resultAdm = resultAdm.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                        if (resultAdm.contains("."))
                            resultAdm = resultAdm.split(Pattern.quote("."))[0] + resultAdm.split(Pattern.quote("."))[1];
                        else if (resultAdm.contains(","))
                            resultAdm = resultAdm.split(Pattern.quote(","))[0] + resultAdm.split(Pattern.quote(","))[1];

                    } catch (ArrayIndexOutOfBoundsException e){
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
               Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            try {
                // Every branch below keeps ttagVal equal to tagVal plus admVal. Any parse failure
                // here, including an empty filtered amount or a number too large for int, lands in
                // the NumberFormatException catch.
                if (textAdm != null) {
                    if (mSpinBlnVal != null){
                        // Example: fee "3000" and months "2" give admVal 6000. With a null month
                        // value the fee is used once.
                        blnVal = Integer.parseInt(mSpinBlnVal);
                        admVal = Integer.parseInt(textAdm)*blnVal;
                    }else{
                        admVal = Integer.parseInt(textAdm);
                    }
                    // The gap between the chosen fee and the fee printed in the text. With a
                    // parsed admin of 2500 and admVal 6000 the gap is 3500. It is used only when
                    // tagCheck treats the parsed tag amount as a total.
                    int selisih = admVal - Integer.parseInt(resultAdm);
                    // With tagCheck false, the parsed tag is the base amount and the fee is added
                    // to it: 152500 + 6000 gives a total of 158500.
                    if (!tagCheck) {
                        tagVal = Integer.parseInt(resultTag);
                        ttagVal = tagVal + admVal;
                    } else {
                        // With tagCheck true, the parsed total swaps its old fee for the new one:
                        // 152500 + 3500 = 156000, and tagVal becomes 156000 - 6000 = 150000.
                        ttagVal = Integer.parseInt(resultTag) + selisih;
                        tagVal = ttagVal - admVal;
                    }
                } else {
                    // Without a custom fee the parsed admin amount is used as is. With tagCheck
                    // true, a parsed total of 152500 and an admin amount of 2500 give tagVal
                    // 150000.
                    admVal = Integer.parseInt(resultAdm);
                    if (!tagCheck) {
                        tagVal = Integer.parseInt(resultTag);
                        ttagVal = tagVal + admVal;
                    } else {
                        ttagVal = Integer.parseInt(resultTag);
                        tagVal = ttagVal - admVal;
                    }
                }


                // the month multiplier only applies while a custom admin fee is selected
                if (textAdm != null && blnVal > 1){
                    // For fee 3000 and 2 months this builds rpadm as "6,000 (3,000X2)". A single
                    // month shows only the formatted amount.
                    String bln = " (" +formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                    admF = formatter.format(admVal);
                    rpadm = admF + bln ;
                }else {
                    rpadm = formatter.format(admVal);
                }
                // These formatted strings are what both the preview and the print paths show, so
                // they only change when this block completes.
                rptag = formatter.format(tagVal);
                rpttag = formatter.format(ttagVal);

            } catch (NumberFormatException e) {
                Toast.makeText(this, "Admin is not a number", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException e) {
                Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }


        }


    }
    /**
     * Writes the receipt to whichever printer mode ConnectFragment reports and starts the success
     * animation first. The header and footer lines are included only when templateChoose contains
     * "0" or "1" respectively.
     */
    private void startPrint(){
        progressSuccess(mBtnPrint);
        switch (ConnectFragment.currentMode) {
            case ConnectFragment.USB_MODE:
                // Header alignment: index 0 writes 0x01, 1 writes 0x00 and 2 writes 0x02, the same
                // order setTextTemp uses for centre, start and end gravity.
                switch (spAwalPosget) {
                    case 0:
                        // ESC_Align is a static array that is changed in place, so the byte stored
                        // at index 2 applies to every later send until it is overwritten.
                        Command.ESC_Align[2] = 0x01;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0x00;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 0x02;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                }
                // The length test comes first, so templateChoose is never read when a line is
                // empty. That matters when printChoice skipped the dialog and left templateChoose
                // null.
                if (awal1get.length() > 0 && templateChoose.contains("0")) {
                    ConnectFragment.SendDataString(awal1get);
                }
                if (awal2get.length() > 0 && templateChoose.contains("0")) {
                    ConnectFragment.SendDataString(awal2get);
                }
                if (awal3get.length() > 0 && templateChoose.contains("0")) {
                    ConnectFragment.SendDataString(awal3get);
                }
                // The title block uses the byte that index 0 maps to above. It is followed by 0x00
                // for the label-and-value lines.
                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.struk_bukti_pembayaran));
                ConnectFragment.SendDataString(getResources().getString(R.string.tagihan_listrk));
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);

                // The label lines use fixed runs of spaces before the colon to line up after each
                // label resource; values are appended as they are, including null fields.
                ConnectFragment.SendDataString(getResources().getString(R.string.tanggal) + "     : " + tanggal);
                ConnectFragment.SendDataString(getResources().getString(R.string.idpel) + "       : " + resultId);
                ConnectFragment.SendDataString(getResources().getString(R.string.nama_pelanggan) + "        : " + resultNama);
                ConnectFragment.SendDataString(getResources().getString(R.string.tarif_daya) + "  : " + tarif);
                ConnectFragment.SendDataString(getResources().getString(R.string.bulan_th) + "    : " + resultBl);
                ConnectFragment.SendDataString(getResources().getString(R.string.stand_meter) + " : " + resultSm);
                ConnectFragment.SendDataString(getResources().getString(R.string.ref) + "         :");
                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(resultRef);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);

                // The spaces after the colon depend on the value's length so that colon, padding
                // and amount always take 8 characters: "150,000" gets one space, "52,500" two and
                // "2,500" three.
                if (rptag != null) {
                    if (rptag.length() > 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.tagihan) + "     : " + rptag);
                    }
                    if (rptag.length() == 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.tagihan) + "     :  " + rptag);
                    }
                    if (rptag.length() < 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.tagihan) + "     :   " + rptag);
                    }
                }
                // The admin line pads to the same 8 characters: "10,000" gets two spaces and
                // "2,500" three. A long multi-month string such as "6,000 (3,000X2)" just runs
                // past the column.
                if (rpadm != null) {
                    if (rpadm.length() > 5) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.admin_bank) + "  :  " + rpadm);
                    } else {
                        ConnectFragment.SendDataString(getResources().getString(R.string.admin_bank) + "  :   " + rpadm);
                    }
                }
                // The line under the amounts is indented by fourteen spaces so it sits under the
                // amount column rather than the labels.
                ConnectFragment.SendDataString("              " + getResources().getString(R.string.print_line2));

                if (rpttag != null)
                {
                    if (rpttag.length() > 6 ) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.total_tag) + "   : " + rpttag);
                    }if (rpttag.length() == 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.total_tag) + "   :  " + rpttag);
                    }
                    if (rpttag.length() < 6){
                        ConnectFragment.SendDataString(getResources().getString(R.string.total_tag) + "   :   " + rpttag);
                    }
                }
                // The payment block prints only while the payment checkbox is checked; rpbulat and
                // rpkembali are then expected to have been set by getsaveBayar.
                if (bayarCek.isChecked()) {
                    ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                    if (rpbayar != null)
                    {
                        if (rpbayar.length() > 6) {
                            ConnectFragment.SendDataString(getResources().getString(R.string.rp_bayar) + "    : " + rpbayar);
                        }
                        if (rpbayar.length() == 6) {
                            ConnectFragment.SendDataString(getResources().getString(R.string.rp_bayar) + "    :  " + rpbayar);
                        }
                        if (rpbayar.length() < 6) {
                            ConnectFragment.SendDataString(getResources().getString(R.string.rp_bayar) + "    :   " + rpbayar);
                        }
                    }
                    // Rounding pads to 8 characters as well: "500" gets five spaces and "5" gets
                    // seven. The empty string set when there is no rounding prints no line.
                    if (rpbulat.length() > 3) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :    " + rpbulat);
                    }else if (rpbulat.length() > 2) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :     " + rpbulat);
                    }else if (rpbulat.length() > 1) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :      " + rpbulat);
                    }else if (rpbulat.length() > 0) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :       " + rpbulat);
                    }

                    ConnectFragment.SendDataString("              " + getResources().getString(R.string.print_line2));
                    // Change uses the same one, two or three space padding as the tag amount.
                    if (rpkembali.length() > 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.kembalian) + "   : " + rpkembali);
                    }
                    if (rpkembali.length() == 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.kembalian) + "   :  " + rpkembali);
                    }
                    if (rpkembali.length() < 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.kembalian) + "   :   " + rpkembali);
                    }
                }
                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.pernyataan));
                ConnectFragment.SendDataString(getResources().getString(R.string.sah));
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.terima_kasih));
                ConnectFragment.SendDataString(getResources().getString(R.string.rincian));
                ConnectFragment.SendDataString(getResources().getString(R.string.www_pln_co_id));
                // ESC_E[2] is set to 0x01 only around the informasi line and put back to 0x00
                // afterwards, so the static array is left in its reset state for the next print.
                Command.ESC_E[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_E);
                ConnectFragment.SendDataString(getResources().getString(R.string.informasi));
                Command.GS_ExclamationMark[2] = 0x00;
                ConnectFragment.SendDataByte(Command.GS_ExclamationMark);
                Command.ESC_E[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_E);

                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));

                // Footer alignment uses the same index-to-byte mapping as the header, read from
                // spAkhirPosget.
                switch (spAkhirPosget) {
                    case 0:
                        Command.ESC_Align[2] = 0x01;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0x00;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 0x02;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;

                }

                // Footer lines print only when the dialog selection includes "1". The length test
                // guards against reading a null templateChoose, as in the header.
                if (akhir1get.length() > 0 && templateChoose.contains("1")) {
                    ConnectFragment.SendDataString(akhir1get);
                }
                if (akhir2get.length() > 0 && templateChoose.contains("1")) {
                    ConnectFragment.SendDataString(akhir2get);
                }
                if (akhir3get.length() > 0 && templateChoose.contains("1")) {
                    ConnectFragment.SendDataString(akhir3get);
                }
                // The USB path ends with a bare newline and does not offer printFinish.
                ConnectFragment.SendDataString("\n");
                break;
            // The Bluetooth path first resets the printer's modes, alignment, enlargement and line
            // spacing, so settings left by an earlier print do not carry over.
            case ConnectFragment.BLUETOOTH_MODE:
                ConnectFragment.BLUETOOTH_PRINTER.Begin();
                ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
                ConnectFragment.BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.SetUnderline((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.SelChineseCodepage();
                ConnectFragment.BLUETOOTH_PRINTER.SetChineseCharacterMode((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing((byte) 25);
                ConnectFragment.BLUETOOTH_PRINTER.LF();


                // Unlike the USB path, this one checks templateChoose for null explicitly and uses
                // the b* flags from setTextTemp instead of the string lengths.
                if (templateChoose != null) {
                    if (templateChoose.contains("0")) {
                        // The header alignment mapping matches the USB one: index 0 → mode 1, 1 →
                        // 0 and 2 → 2.
                        switch (spAwalPosget) {
                            case 0:
                                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                                ConnectFragment.BLUETOOTH_PRINTER.LF();
                                break;
                            case 1:
                                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                                ConnectFragment.BLUETOOTH_PRINTER.LF();
                                break;
                            case 2:
                                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                                ConnectFragment.BLUETOOTH_PRINTER.LF();
                                break;
                        }

                        if (bAwal1) {
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal1get);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                        }
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        if (bAwal2) {
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal2get);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                        }
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        if (bAwal3) {
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal3get);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                        }
                        // The separator line below the header is printed only when at least one
                        // header line exists.
                        if (bAwal) {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                        }
                    }
                }
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.struk_bukti_pembayaran));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.tagihan_listrk));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                ConnectFragment.BLUETOOTH_PRINTER.CR();
                // Each label goes through the tapLong format together with ":", and its value is
                // written after a space on the same line.
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tanggal), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.idpel), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.nama_pelanggan), ":"));
                // A name longer than 20 characters moves to its own line with align mode 2, the
                // mode used for index 2, and then returns to mode 0. A null name prints nothing
                // after the label.
                if (resultNama != null) {
                    if (resultNama.length() > 20) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultNama);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    } else {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
                    }
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tarif_daya), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tarif);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.bulan_th), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.stand_meter), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultSm);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.ref), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultRef);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();



                if (rptag != null) {

                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tagihan), ":"));
                    // " %s %14s" right-aligns the amount in 14 columns after "Rp", so "152,500"
                    // gets seven leading spaces and amounts of different lengths end in the same
                    // column.
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rptag));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                if (rpadm != null) {

                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.admin_bank), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpadm));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                if (rpttag != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.total_tag), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpttag));
                }

                // Payment, rounding and change lines print only while the payment checkbox is
                // checked. Here null checks guard each line, and the rounding line prints even
                // when rpbulat is the empty string.
                if (bayarCek.isChecked()) {
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    if (rpbayar != null) {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.rp_bayar), ":"));
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpbayar));
                    }
                    if (rpbulat != null) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.pembulatan), ":"));
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpbulat));
                    }
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    // The line under the amounts is right-aligned into 30 columns so it sits under
                    // the right-aligned amounts.
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format("%30s", getResources().getString(R.string.print_line2)));
                    if (rpkembali != null) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.kembalian), ":"));
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpkembali));
                    }
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.pernyataan));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.sah));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.terima_kasih));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.rincian));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.www_pln_co_id));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                // Character print mode 8 applies only to the informasi line; mode 0x00 is restored
                // right after it.
                ConnectFragment.BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 8);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.informasi));

                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                // The footer block runs only when the selection contains "1". The separator is
                // printed only if some footer line exists, and then SetDefaultSetting is called
                // before the footer's own alignment is applied.
                if (templateChoose != null) {
                    if (templateChoose.contains("1")) {
                        if (bAkhir) {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                        }
                        switch (spAkhirPosget) {
                            case 0:
                                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                                ConnectFragment.BLUETOOTH_PRINTER.LF();
                                break;
                            case 1:
                                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                                ConnectFragment.BLUETOOTH_PRINTER.LF();
                                break;
                            case 2:
                                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                                ConnectFragment.BLUETOOTH_PRINTER.LF();
                                break;
                        }
                        if (bAkhir1) {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir1get);
                        }
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        if (bAkhir2) {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir2get);
                        }
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        if (bAkhir3) {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.CR();
                            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir3get);

                        }
                    }
                }
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(0x1C05, handler);
                // The cutting prompt is shown only after a Bluetooth print.
                printFinish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_print) {
            onMorphButton1Clicked(mBtnPrint);
            // previewPrint is false when any field or amount failed in the last previewPasca, and
            // the button then plays the failure animation without printing.
            if (previewPrint) {
                switch (ConnectFragment.currentMode) {
                    case ConnectFragment.BLUETOOTH_MODE:
                        // A missing connection shows a toast and the failure animation; otherwise
                        // printChoice decides whether a dialog comes first.
                        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
                            Toast.makeText(PreviewPascabayar.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                            progressFail(mBtnPrint);
                        }else
                            printChoice();
                        break;
                    case ConnectFragment.USB_MODE:
                        // USB readiness is judged by ConnectFragment.mUsbDevice being non-null.
                        if (ConnectFragment.mUsbDevice == null) {
                            Toast.makeText(PreviewPascabayar.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                            progressFail(mBtnPrint);
                        } else
                            printChoice();
                        break;
                }
            } else {
                progressFail(mBtnPrint);
            }

        }
    }

    /**
     * Offers the template parts that exist (header, footer or both) as a multi-choice list with
     * every entry preselected. Confirming turns the selection into templateChoose and prints.
     */
    public void printChoice(){
        MaterialDialog.Builder mb = new MaterialDialog.Builder(PreviewPascabayar.this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    // Clear only empties the selection. autoDismiss(false) keeps the dialog open
                    // so the user can still print without a template.
                    showToast("Tidak menggunakan template");
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // The selection becomes a string such as "0 , 1 , ", which startPrint tests
                    // with contains("0") for the header and contains("1") for the footer. An empty
                    // selection gives "", so neither part prints.
                    Integer[] indicesArray = dialog.getSelectedIndices();
                    StringBuilder indices = new StringBuilder();
                    for (Integer selectedIndex : indicesArray) {
                        // A footer-only list's item 0 is the footer, 1 to startPrint
                        indices.append(bAwal ? selectedIndex : selectedIndex + 1).append(" , ");
                    }
                    Log.d(TAG, indices.toString());
                    templateChoose = indices.toString();
                    startPrint();
                    // The dialog is dismissed by hand because autoDismiss is off.
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        // Both parts exist: the combined list is shown with items 0 and 1 preselected. With
        // neither part the dialog is skipped and startPrint runs with templateChoose unchanged,
        // which is null on the first print.
        if (bAwal && bAkhir) {
            mb.items(R.array.templateAll);
            // alwaysCallMultiChoiceCallback makes this run on every toggle. It only logs the
            // choice, and returning true accepts it.
            mb.itemsCallbackMultiChoice(new Integer[]{0, 1}, (dialog, which, text) -> {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) {
                        builder.append('\n');
                    }
                    builder.append(which[i])
                            .append(": ")
                            .append(text[i]);
                }
                Log.d(TAG, builder.toString());
                return true;
            });
            mb.show();

        } else if (bAwal && !bAkhir) {
            // Header only: item 0 is the header and maps directly to "0".
            mb.items(R.array.templateAwal);
            mb.itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) {
                        builder.append('\n');
                    }
                    builder.append(which[i])
                            .append(": ")
                            .append(text[i]);
                }
                Log.d(TAG, builder.toString());
                return true;
            });
            mb.show();

        } else if (!bAwal && bAkhir) {
            // Footer only: item 0 is the footer; the positive handler shifts it to "1" because
            // bAwal is false.
            mb.items(R.array.templateAkhir);
            mb.itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) {
                        builder.append('\n');
                    }
                    builder.append(which[i])
                            .append(": ")
                            .append(text[i]);
                }
                Log.d(TAG, builder.toString());
                return true;
            });
            mb.show();
        } else startPrint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and each time the payment screen returns, so the payment and change
        // values are recalculated against the ttagVal that previewPasca has set by then.
        getsaveBayar();
    }

    /**
     * From 1 the counter only drops to 0. From 0 it returns to 1 and morphs back to the square
     * shape with the standard duration.
     */
    private void onMorphButton1Clicked(final LinearProgressButton btnMorph) {
                if (mMorphCounter1 == 0) {
                    mMorphCounter1++;
                    morphToSquare(btnMorph, integer());
                } else if (mMorphCounter1 == 1) {
                    mMorphCounter1 = 0;
                }
    }

    /**
     * The shared square print-button look. The duration is passed in so onCreate can apply it
     * instantly and the reset after an animation can take 300 ms.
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
     * Round green button with a check icon, shown when the progress animation of a print
     * completes.
     */
    private void morphToSuccess(final MorphingButton btnMorph) {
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
     * Round red button with a clear icon, used when the print is refused because of a failed parse
     * or a missing printer.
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
     * Blocks touches, morphs the button into a progress bar and runs ProgressGenerator. When it
     * completes, the button shows success, and one second later touches are unblocked, the counter
     * goes back to 1 and the square returns over 300 ms.
     */
    private void progressSuccess(final LinearProgressButton btnMorph) {

        final int colorPressed = color(R.color.mb_purple);
        final int colorGray = color(R.color.mb_gray);
        final int progressDuration = integer();

        final int progressCornerRadius = dimen(R.dimen.mb_corner_radius_4);
        final int progressWidth = dimen(R.dimen.mb_width_200);
        final int progressHeight = dimen(R.dimen.mb_height_8);

        ProgressGenerator.OnCompleteListener onCompleteListener = () -> {
            morphToSuccess(btnMorph);
            new Handler().postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        };
        ProgressGenerator progressGenerator = new ProgressGenerator(onCompleteListener);

        // Touches stay blocked until the delayed reset, so the print button cannot be pressed
        // again while the animation runs.
        btnMorph.blockTouch();
        btnMorph.morphToProgress(colorGray, colorPressed,
                progressCornerRadius,
                progressWidth,
                progressHeight,
                progressDuration);
        progressGenerator.start(btnMorph);
    }

    /**
     * Same sequence as progressSuccess, but it ends in the red failure look before returning to
     * the square button.
     */
    private void progressFail(final LinearProgressButton btnMorph) {

        final int colorPressed = color(R.color.mb_purple);
        final int colorGray = color(R.color.mb_gray);
        final int progressDuration = integer();

        final int progressCornerRadius = dimen(R.dimen.mb_corner_radius_4);
        final int progressWidth = dimen(R.dimen.mb_width_200);
        final int progressHeight = dimen(R.dimen.mb_height_8);

        ProgressGenerator.OnCompleteListener onCompleteListener = () -> {

            morphToFailure(btnMorph);
            new Handler().postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        };

        ProgressGenerator progressGenerator = new ProgressGenerator(onCompleteListener);

        btnMorph.blockTouch();
        btnMorph.morphToProgress(colorGray, colorPressed,
                progressCornerRadius,
                progressWidth,
                progressHeight,
                progressDuration);

        progressGenerator.start(btnMorph);
    }



    /**
     * Converts a dimension resource to pixels and truncates the fraction, since the morph
     * parameters take ints.
     */
    private int dimen(@DimenRes int resId) {
        return (int) getResources().getDimension(resId);
    }

    private int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Every animation here shares one duration, read from the mb_animation integer resource.
     */
    private int integer() {
        return getResources().getInteger(R.integer.mb_animation);
    }

    @Override
    public void onStart() {
        super.onStart();
        shareColor = getSharedPreferences("Color", MODE_PRIVATE);
        backmain = shareColor.getInt("backmain", 0);
        if (backmain != 0) {
            ll.setBackgroundColor(backmain);
        } else ll.setBackgroundResource(R.drawable.side_nav_bar);
    }

    /**
     * Asks whether to add lines before the paper is cut. "Ya" sends LF and CR twice, then
     * CutPaper, to the Bluetooth printer; "Tidak" just closes the dialog.
     */
    private void printFinish(){
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Tambah baris untuk potong kertas")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CutPaper();
                    dialog.dismiss();
                }).show();
    }
}
