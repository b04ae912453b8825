/*
 * Shows and prints a water-bill receipt built from pasted receipt text. onCreate loads marker
 * strings, header and footer lines and payment figures from SharedPreferences. previewPdam cuts
 * each field out of the text between its markers and computes the bill, admin and total, and
 * setTextData copies the results into the views; the checkbox and spinner listeners rerun that
 * pair whenever the admin fee or month count changes. Tapping print goes through onClick,
 * printChoice and startPrint, which write the same fields to a Bluetooth printer or as ESC/POS
 * bytes over USB. The parsed values live in shared fields, so previewPdam must run before anything
 * displays or prints them.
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
 * Handles clicks only for the print button; onClick checks the view id and ignores other views.
 * Parsed values, formatted amounts and template flags are instance fields shared by the load,
 * parse, display and print methods. For that reason onCreate must load preferences and run
 * previewPdam before setTextData, setTextTemp or any print path reads them.
 */
public class PreviewPdam extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewPdam";
    /**
     * Click toggle for the print button's morph animation. It starts at 1. onMorphButton1Clicked
     * flips it from 1 to 0, or from 0 back to 1 with a morph, and both progress animations reset
     * it to 1 in their delayed reset.
     */
    private int mMorphCounter1 = 1;
    private static UsbDevice mUsbDevice;
    private LinearProgressButton mBtnPrint;
    /**
     * Preview views written by setTextData and setTextBayar. InitUIControl binds them, so they are
     * null until it runs.
     */
    private TextView tglValue, idValue, namaValue, bulanValue, smValue, refValue, tagValue, admValue, ttagValue, bulatValue, bayarValue, kembaliValue;
    private LinearLayout bayarLay, mAdmSpin, mBlnSpin;
    LinearLayout lAwal, lAkhir;
    private LinearLayout bulatLay;
    private CheckBox bayarCek, mAdmCek;
    private MaterialSpinner mSpinAdm;
    private MaterialSpinner mSpinBln;
    private RelativeLayout ll;
    /**
     * SimpleDateFormat uses the device's default locale and time zone. Because tanggal is computed
     * in a field initializer, the date shown and printed is the moment this activity instance was
     * created, not the moment of printing. A receipt printed ten minutes after the screen opened
     * still carries the opening time.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private final String tanggal = sdf.format(new Date());
    /**
     * Each load method reassigns its own handle and opens its own file (Bayar, PdamInput, GenInput
     * or Color), reading every value it needs in one pass.
     */
    public SharedPreferences shareBayar, sharePdam, shareGen, shareColor;
    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3;
    /**
     * The ...Get strings hold marker and template settings read from preferences. The result...
     * strings hold text that previewPdam cut out of the receipt, and the rp... strings hold
     * amounts already formatted for display and printing. Each stays null until its loader or
     * parser succeeds, and a failed parse keeps whatever value an earlier run left.
     */
    private String preview, resultId, resultNama, resultBl, resultSm, resultSn, resultRef,
            resultTag, resultAdm, rpadm, rptag, rpttag, rpbayar, rpbulat, rpkembali, awalIdGet,
            akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet, awalBlGet, akhirBlGet, awalSmGet, akhirSmGet,
            awalRefGet, akhirRefGet, awalTagGet, akhirTagGet, awalAdmGet, akhirAdmGet, mSpinAdmVal, mSpinBlnVal,
            awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get, inputStrukPrint, inputStrukPreview,
            inputStrukText, textAdm;
    /**
     * Grouping pattern for every amount. The separator comes from the default locale, so 52500
     * shows as 52,500 in an English locale and as 52.500 in a locale that groups with dots. No
     * decimals are printed, which matches the integer arithmetic in previewPdam.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    /**
     * ttagVal is the total sent to the payment screen and used for change. blnVal is the month
     * count that multiplies a chosen admin fee. The two Posget values are alignment codes for the
     * header and footer: 0 centre, 1 start, 2 end.
     */
    private int ttagVal, blnVal, spAwalPosget, spAkhirPosget;
    /**
     * Read from the tCheck preference. When false, the amount found after the tag markers is the
     * bill alone and the admin is added to it. When true, that amount already includes the
     * receipt's admin, and previewPdam works out the bill by subtraction.
     */
    private boolean tagCheck;
    /**
     * Set by setTextTemp from the header (awal) and footer (akhir) lines. Each numbered flag is
     * true when its line is non-empty, and bAwal or bAkhir is true when any of its three lines is.
     * printChoice uses the pair to pick which template dialog, if any, to show, and the Bluetooth
     * print path uses them to skip empty lines.
     */
    boolean bAwal, bAwal1, bAwal2, bAwal3, bAkhir, bAkhir1, bAkhir2, bAkhir3;
    /**
     * True when the last previewPdam run extracted and computed every field. Any failed step sets
     * it false, and onClick refuses to print while it is false. previewPdam assigns it first, and
     * onCreate always calls previewPdam, so it is non-null by the time the button can be clicked.
     */
    Boolean previewPrint;
    /**
     * admVal is the admin actually used: the chosen fee times the months, or else the receipt's
     * fee. tagVal is the bill without admin, and kembaliVal is the change computed in
     * getsaveBayar.
     */
    public int admVal, kembaliVal, backmain, bayarVal, tagVal;
    /**
     * admF is the formatted admin before the per-month note is appended. templateChoose holds the
     * dialog selection as text such as "0 , 1 , ". startPrint checks it with contains("0") for
     * header lines and contains("1") for footer lines.
     */
    public String admF, templateChoose;

    /**
     * Admin fee choices for mSpinAdm. Index 0 must stay "1000" because the admin checkbox listener
     * selects index 0 and sets textAdm to "1000" by hand to match it. Every entry is later read
     * with Integer.parseInt, so each must be a plain integer.
     */
    private static final String[] ADMIN_BANK = new String[]{
            "1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "6000", "6500", "7000", "7500", "8000", "9500", "10000"
    };

    /**
     * Month counts for mSpinBln; the chosen value multiplies the admin fee. Index 0 must stay "1"
     * for the same reason as in ADMIN_BANK.
     */
    private static final String[] JML_BLN = new String[]{
            "1", "2", "3", "4", "5"
    };

    /**
     * Builds the screen in a fixed order: read extras, bind views, set visibility by mode, load
     * preferences, parse with previewPdam, then display, attach listeners, fill template lines and
     * draw the button. Reordering breaks it; for example, setTextTemp reads strings that only
     * getsaveGen assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pdam);
        // Three optional extras. sendResult is receipt text that may be printed with payment
        // details, and inputPreview is receipt text shown without them. statPreview switches the
        // screen to preview-only mode whenever it is present, whatever its value.
        Bundle bunPre = getIntent().getExtras();

        if (bunPre != null) {
            inputStrukPrint = bunPre.getString("sendResult");
            inputStrukPreview = bunPre.getString("inputPreview");
            preview = bunPre.getString("statPreview");
        }
        // Views must be bound here, before the visibility calls below and before previewPdam or
        // setTextData touch them.
        InitUIControl();


        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);

        mBtnPrint = findViewById(R.id.button_print);

        // Every optional control starts hidden. The mode check below then reveals the print
        // button, the payment checkbox and the admin container only when statPreview is absent.
        // mSpinAdm itself stays hidden until the admin checkbox is ticked.
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        bayarLay.setVisibility(View.GONE);
        bayarCek.setVisibility(View.GONE);
        mSpinAdm.setVisibility(View.GONE);


        // Preview-only mode shows no print, payment or admin controls. Both checkboxes start
        // unchecked, so no payment or custom admin enters the figures.
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            bayarCek.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        } else {
            mBtnPrint.setVisibility(View.VISIBLE);
            bayarCek.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }

        // Print-mode text also loads the saved payment figures. If both extras are present, the
        // preview text is assigned second and becomes inputStrukText. One of the two must be
        // present, because previewPdam reads inputStrukText and the marker strings these loaders
        // set.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
            getsavePdam();
            getsaveGen();
            // At this point ttagVal is still 0, so change computed here without rounding equals
            // the full payment. onResume runs getsaveBayar again after previewPdam has set the
            // total, and that run overwrites this result.
            getsaveBayar();
        }
        if(inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
            getsavePdam();
            getsaveGen();

        }
        // validateText only checks that the marker settings are non-empty; whether parsing
        // succeeded is tracked separately in previewPrint.
        previewPdam();

        // With any marker unset, the views keep their layout contents and only a toast appears.
        if (validateText()) {
            setTextData();
        } else {
            Toast.makeText(this, "Setup is empty", Toast.LENGTH_SHORT).show();
        }

        // Ticking payment freezes the admin checkbox and both spinners, so the total sent to the
        // payment screen cannot change afterwards. It then starts BayarFragment with the current
        // total under TotalTag. The entered figures come back through the Bayar preferences, which
        // onResume reads.
        bayarCek.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                bayarLay.setVisibility(View.VISIBLE);
                mAdmCek.setEnabled(false);
                mSpinAdm.setEnabled(false);
                mSpinBln.setEnabled(false);
                Intent sendBayar = new Intent(PreviewPdam.this, BayarFragment.class);
                Bundle tagSend = new Bundle();
                tagSend.putInt("TotalTag", ttagVal);
                sendBayar.putExtras(tagSend);
                Log.e(TAG, "ttag send " + ttagVal);
                startActivity(sendBayar);
            } else {
                // Unticking only hides the payment block and unlocks the admin controls. The saved
                // payment preferences are left as they are, so onResume will read them again.
                bayarLay.setVisibility(View.GONE);
                mAdmCek.setEnabled(true);
                mSpinAdm.setEnabled(true);
                mSpinBln.setEnabled(true);
            }
        });
        // Ticking custom admin resets both spinners to their first entries and sets textAdm and
        // mSpinBlnVal to those entries' values by hand. previewPdam therefore sees exactly what
        // the spinners show: a fee of 1000 for one month. Unticking clears both values, so
        // previewPdam falls back to the admin printed on the receipt.
        mAdmCek.setOnClickListener(v -> {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                // Re-parse and redisplay so the admin, bill and total views follow the new setting
                // at once.
                previewPdam();
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                previewPdam();
                setTextData();
            }
        });

        // spinAdmListener sets textAdm to null after the first previewPdam, so the opening figures
        // use the receipt's own admin.
        spinAdmListener();
        spinBlnListener();
        // Needs the header and footer strings that getsaveGen loads, since it calls length() on
        // each of them.
        setTextTemp();
        // A zero duration draws the print button in its square state at once instead of animating.
        morphToSquare(mBtnPrint, 0);
    }
    
    /**
     * Fills the admin spinner. On each pick it shows a snackbar, stores the chosen fee as text in
     * textAdm, and reruns previewPdam and setTextData so the totals follow.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            previewPdam();
            setTextData();
        });
    }

    /**
     * Same pattern for the month spinner. previewPdam parses mSpinBlnVal into blnVal, and the
     * value only matters while textAdm is set.
     */
    private void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener) (view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinBlnVal = item.toString();
            previewPdam();
            setTextData();
        });
    }
    /**
     * Binds every view field the other methods use, so it has to run right after setContentView.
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
        ll = findViewById(R.id.previewPdam);
        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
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
        kembaliValue = findViewById(R.id.kembali);mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);

        mBlnSpin = findViewById(R.id.bulan_spin);
        mSpinBln = findViewById(R.id.spin_bln);
    }

    /**
     * Copies the parsed fields and formatted amounts into the preview. It reads only fields, so it
     * shows whatever the latest previewPdam run left there.
     */
    private void setTextData() {
        tglValue.setText(tanggal);
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        bulanValue.setText(resultBl);
        smValue.setText(resultSm);
        refValue.setText(resultRef);
        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);
    }
    /**
     * Called only from getsaveBayar, after the three rp strings are set for a non-zero payment.
     */
    private void setTextBayar() {
        bayarValue.setText(rpbayar);
        bulatValue.setText(rpbulat);
        kembaliValue.setText(rpkembali);
    }

    /**
     * Returns false when any of the fourteen start or end markers for Id, Nama, Bl, Sm, Ref, Tag
     * or Adm is empty. Every check runs even after one fails, with the same result. The section
     * marker awalSnGet is not part of the check.
     */
    private boolean validateText() {
        boolean valid = true;
        if (TextUtils.isEmpty(awalIdGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirIdGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalNamaGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirNamaGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalBlGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirBlGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalSmGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirSmGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalRefGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirRefGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalTagGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirTagGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalAdmGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirAdmGet)) {
            valid = false;
        }

        return valid;
    }

    /**
     * Shows up to three header lines (awal) and three footer lines (akhir) from the GenInput
     * preferences. It hides each empty line and hides a whole block when all three of its lines
     * are empty, then aligns each block from its position code. The flags it sets drive
     * printChoice and the Bluetooth print path.
     */
    private void setTextTemp() {
        bAwal1 = awal1get.length() > 0;
        bAwal2 = awal2get.length() > 0;
        bAwal3 = awal3get.length() > 0;
        // A non-short-circuit OR on booleans gives the same result as ||. For example, the lines
        // "", "A", "" make bAwal true, and only awal2 is shown.
        bAwal = bAwal1 | bAwal2 | bAwal3;
        if (bAwal) {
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

        bAkhir1 = akhir1get.length() > 0;
        bAkhir2 = akhir2get.length() > 0;
        bAkhir3 = akhir3get.length() > 0;
        bAkhir = bAkhir1 | bAkhir2 | bAkhir3;
        if (bAkhir) {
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

        // Position codes from the settings are 0 centre, 1 start and 2 end. Any other value leaves
        // the gravity set by the layout.
        switch (spAwalPosget){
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
        switch (spAkhirPosget){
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
     * Reads the payment figures saved by the payment screen. A payment of zero, which is also the
     * default when nothing is saved, unticks the payment checkbox. It then re-enables the admin
     * controls by hand, because setChecked does not fire the checkbox's click listener.
     */
    private void getsaveBayar(){
        shareBayar = getSharedPreferences("Bayar", MODE_PRIVATE);
        int bayar = shareBayar.getInt("bayarInt", 0);
        int kembali = shareBayar.getInt("kembaliInt", 0);
        int bulat = shareBayar.getInt("bulatInt", 0);
        if (bayar > 0){
            // With rounding saved, the saved change is used as it is and the rounding row is
            // shown.
            if (bulat > 0) {
                bulatLay.setVisibility(View.VISIBLE);
                rpbayar = formatter.format(bayar);
                rpbulat = formatter.format(bulat);
                rpkembali = formatter.format(kembali);
            } else {
                bulatLay.setVisibility(View.GONE);
                rpbayar = formatter.format(bayar);
                kembaliVal = (bayar - ttagVal);
                rpbulat = "";
                rpkembali = formatter.format(kembaliVal);
            }
            setTextBayar();
        } else {
            bayarCek.setChecked(false);
            bayarLay.setVisibility(View.GONE);
            mAdmCek.setEnabled(true);
            mSpinAdm.setEnabled(true);
            mSpinBln.setEnabled(true);
        }
    }
    /**
     * Loads the markers for each field. For every field, an awal key holds the text just before
     * the value and an akhir key the text just after it. awalSn has no partner; it marks where the
     * section that is searched for every field except the id begins. Missing keys read as empty
     * strings, which validateText rejects, and tCheck selects how previewPdam reads the tag
     * amount.
     */
    private void getsavePdam(){
        sharePdam = getSharedPreferences("PdamInput", MODE_PRIVATE);
        awalIdGet = sharePdam.getString("awalId", "");
        akhirIdGet = sharePdam.getString("akhirId", "");
        awalSnGet = sharePdam.getString("awalSn", "");
        awalNamaGet =  sharePdam.getString("awalNama", "");
        akhirNamaGet =  sharePdam.getString("akhirNama", "");
        awalBlGet =  sharePdam.getString("awalBl", "");
        akhirBlGet =  sharePdam.getString("akhirBl", "");
        awalSmGet =  sharePdam.getString("awalSm", "");
        akhirSmGet =  sharePdam.getString("akhirSm", "");
        awalRefGet =  sharePdam.getString("awalRef", "");
        akhirRefGet =  sharePdam.getString("akhirRef", "");
        awalTagGet =  sharePdam.getString("awalTag", "");
        akhirTagGet =  sharePdam.getString("akhirTag", "");
        awalAdmGet =  sharePdam.getString("awalAdm", "");
        akhirAdmGet =  sharePdam.getString("akhirAdm", "");
        tagCheck = sharePdam.getBoolean("tCheck", false);
    }
    /**
     * Loads the header and footer lines and their alignment codes. Missing keys give empty lines
     * and code 0, which means centre.
     */
    private void getsaveGen(){
        shareGen = getSharedPreferences("GenInput", MODE_PRIVATE);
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
     * Cuts each field out of the receipt text by splitting on its start marker and then on its end
     * marker, then derives the admin, bill and total. A plain start marker takes the text after
     * its first occurrence, while the form "text+N" takes piece N of the split. Every failure
     * shows a toast and clears previewPrint but does not stop the later fields, and any field that
     * fails keeps its previous value.
     */
    private void previewPdam() {

        previewPrint = true;
        // Newlines are removed so that markers and values spanning lines still match; a value
        // broken across two lines comes out joined.
        String strukText = inputStrukText.replaceAll("\n", "");

        try {
            // Only the id is searched in the whole text; every other field is searched after the
            // section marker.
            if (awalIdGet.contains("+")) {
                // Example: awalIdGet "IDPEL+2" gives awalText "IDPEL" and posStr "2". The text
                // between the second and third "IDPEL" is used.
                String str[] = awalIdGet.split(Pattern.quote("+"));
                String awalText = str[0];
                String posStr = str[1];
                try {
                    // Integer.parseInt rejects anything that is not a number after the plus. A
                    // marker ending in "+" leaves a one-element array, so str[1] throws. An index
                    // past the last piece, or a negative one, throws
                    // ArrayIndexOutOfBoundsException on the line below. Both of these reach the
                    // outer catch, not the inner one.
                    int posId = Integer.parseInt(posStr);
                    String result = strukText.split(Pattern.quote(awalText))[posId];
                    // The end-marker split throws only when the piece consists solely of
                    // end-marker text, because String.split drops trailing empty strings and
                    // leaves an empty array. A piece without the end marker comes back whole, so
                    // the value runs to the end of the text.
                    try {
                        resultId = result.split(Pattern.quote(akhirIdGet))[0];
                        // Only digits are kept. For example, ": 12-34 " found between "IDPEL" and
                        // "NAMA" becomes "1234", and leading zeros survive because the id stays a
                        // string.
                        resultId = resultId.replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewPdam.this, "Invalid result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException nfe) {
                    Toast.makeText(PreviewPdam.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                // In the plain form, piece 1 is the text after the first occurrence. A start
                // marker that never occurs leaves a one-element array, so the index throws and the
                // catch below handles it.
                String result = strukText.split(Pattern.quote(awalIdGet))[1];
                try {
                    resultId = result.split(Pattern.quote(akhirIdGet))[0];
                    resultId = resultId.replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(PreviewPdam.this, "Invalid result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Toast.makeText(PreviewPdam.this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }
        try {
            // Everything after the first occurrence of the section marker becomes resultSn, the
            // text that every remaining field is searched in, so those markers only match past
            // this point.
            resultSn = strukText.split(Pattern.quote(awalSnGet))[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            Toast.makeText(PreviewPdam.this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }

        // Null when the section marker is not in the text. All remaining fields and the totals
        // depend on resultSn, so they are skipped and the views keep their earlier contents.
        if (resultSn == null) {
            Toast.makeText(this, "Imput Text tdk sesuai dgn setup", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        } else {
            Log.e(TAG, "status SN" + resultSn);
            try {
                // Nama, and the Bl, Sm and Ref blocks below it, follow the same two marker forms
                // as the id but keep their text as found, spaces and punctuation included.
                if (awalNamaGet.contains("+")) {
                    String str[] = awalNamaGet.split(Pattern.quote("+"));
                    String awalText = str[0];
                    String posStr = str[1];
                    try {
                        int posId = Integer.parseInt(posStr);
                        String result = resultSn.split(Pattern.quote(awalText))[posId];
                        try {
                            resultNama = result.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(PreviewPdam.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String result = resultSn.split(Pattern.quote(awalNamaGet))[1];
                    try {
                        resultNama = result.split(Pattern.quote(akhirNamaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            try {
                if (awalBlGet.contains("+")) {
                    String str[] = awalBlGet.split(Pattern.quote("+"));
                    String awalText = str[0];
                    String posStr = str[1];
                    try {
                        int posId = Integer.parseInt(posStr);
                        String result = resultSn.split(Pattern.quote(awalText))[posId];
                        try {
                            resultBl = result.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(PreviewPdam.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String result = resultSn.split(Pattern.quote(awalBlGet))[1];
                    try {
                        resultBl = result.split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            try {
                if (awalSmGet.contains("+")) {
                    String str[] = awalSmGet.split(Pattern.quote("+"));
                    String awalText = str[0];
                    String posStr = str[1];
                    try {
                        int posId = Integer.parseInt(posStr);
                        String result = resultSn.split(Pattern.quote(awalText))[posId];
                        try {
                            resultSm = result.split(Pattern.quote(akhirSmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(PreviewPdam.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String result = resultSn.split(Pattern.quote(awalSmGet))[1];
                    try {
                        resultSm = result.split(Pattern.quote(akhirSmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            try {
                if (awalRefGet.contains("+")) {
                    String str[] = awalRefGet.split(Pattern.quote("+"));
                    String awalText = str[0];
                    String posStr = str[1];
                    try {
                        int posId = Integer.parseInt(posStr);
                        String result = resultSn.split(Pattern.quote(awalText))[posId];
                        try {
                            resultRef = result.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(PreviewPdam.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String result = resultSn.split(Pattern.quote(awalRefGet))[1];
                    try {
                        resultRef = result.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewPdam.this, "InvalRef result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            try {
                // The Tag amount uses the same marker forms, then is reduced to digits so it can
                // be parsed as an int below.
                if (awalTagGet.contains("+")) {
                    String str[] = awalTagGet.split(Pattern.quote("+"));
                    String awalText = str[0];
                    String posStr = str[1];
                    try {
                        int posId = Integer.parseInt(posStr);
                        String result = resultSn.split(Pattern.quote(awalText))[posId];

                        try {
                            resultTag = result.split(Pattern.quote(akhirTagGet))[0];
                            // Drops a two-digit decimal tail at the end, together with any
                            // non-digits after it, and every other run of non-digits. "Rp
                            // 52.500,00" loses "Rp ", the dot and ",00" and becomes "52500".
                            // "52.500" keeps all its digits because its dot is followed by three
                            // digits, while "1.25" becomes "1" because ".25" is read as the
                            // decimal tail.
                            resultTag = resultTag.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                            if (resultTag.contains(".")){
                                resultTag = (resultTag.split(Pattern.quote("."))[0]) + (resultTag.split(Pattern.quote("."))[1]);
                            } else if (resultTag.contains(",")){
                                resultTag = (resultTag.split(Pattern.quote(","))[0]) + (resultTag.split(Pattern.quote(","))[1]);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(PreviewPdam.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String result = resultSn.split(Pattern.quote(awalTagGet))[1];
                    try {
                        resultTag = result.split(Pattern.quote(akhirTagGet))[0];
                        resultTag = resultTag.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                        if (resultTag.contains(".")){
                            resultTag = (resultTag.split(Pattern.quote("."))[0]) + (resultTag.split(Pattern.quote("."))[1]);
                        } else if (resultTag.contains(",")){
                            resultTag = (resultTag.split(Pattern.quote(","))[0]) + (resultTag.split(Pattern.quote(","))[1]);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewPdam.this, "InvalTag result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            try {
                // The Adm amount is cleaned with the same pattern as the tag, so "2.500,00"
                // becomes "2500".
                if (awalAdmGet.contains("+")) {
                    String str[] = awalAdmGet.split(Pattern.quote("+"));
                    String awalText = str[0];
                    String posStr = str[1];
                    try {
                        int posId = Integer.parseInt(posStr);
                        String result = resultSn.split(Pattern.quote(awalText))[posId];
                        try {
                            resultAdm = result.split(Pattern.quote(akhirAdmGet))[0];
                            resultAdm = resultAdm.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                            if (resultAdm.contains(".")){
                                resultAdm = (resultAdm.split(Pattern.quote("."))[0]) + (resultAdm.split(Pattern.quote("."))[1]);
                            } else if (resultAdm.contains(",")){
                                resultAdm = (resultAdm.split(Pattern.quote(","))[0]) + (resultAdm.split(Pattern.quote(","))[1]);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(PreviewPdam.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String result = resultSn.split(Pattern.quote(awalAdmGet))[1];
                    try {
                        resultAdm = result.split(Pattern.quote(akhirAdmGet))[0];
                        resultAdm = resultAdm.replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                        if (resultAdm.contains(".")){
                            resultAdm = (resultAdm.split(Pattern.quote("."))[0]) + (resultAdm.split(Pattern.quote("."))[1]);
                        } else if (resultAdm.contains(",")){
                            resultAdm = (resultAdm.split(Pattern.quote(","))[0]) + (resultAdm.split(Pattern.quote(","))[1]);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewPdam.this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            // Works out the admin, bill and total in whole units. With a chosen fee, the admin is
            // the fee times the months; for example, "3000" with "2" gives 6000. Integer.parseInt
            // of an empty, null or too-long digit string throws NumberFormatException, which the
            // catch turns into a toast and a failed preview.
            try {
                if (textAdm != null) {
                    // mSpinBlnVal is null until a month is picked or the admin checkbox sets it;
                    // in that case the fee counts once.
                    if (mSpinBlnVal != null){
                        blnVal = Integer.parseInt(mSpinBlnVal);
                        admVal = Integer.parseInt(textAdm) * blnVal;
                    } else {
                        admVal = Integer.parseInt(textAdm);
                    }
                    // The receipt admin is parsed even when a chosen fee replaces it, so the
                    // receipt must still yield a numeric admin.
                    int tagAdm = Integer.parseInt(resultAdm);
                    // admDiff is the difference between the chosen admin and the admin printed on
                    // the source receipt.
                    int admDiff = admVal - tagAdm;
                    if (!tagCheck) {
                        // Here the bill is taken as it is: with a tag of 50000 and a chosen admin
                        // of 6000, the total is 56000.
                        tagVal = Integer.parseInt(resultTag);
                        ttagVal = tagVal + admVal;
                    } else {
                        // Example: receipt total 52500 with receipt admin 2500, chosen admin 3000
                        // x 2 = 6000. Then admDiff = 3500, ttagVal = 56000 and tagVal = 50000, so
                        // the bill stays unchanged and only the fee part is replaced.
                        ttagVal = Integer.parseInt(resultTag) + admDiff;
                        tagVal = ttagVal - admVal;
                    }
                } else {
                    // With no chosen fee, the receipt admin stands. For example, a tag of 52500
                    // with an admin of 2500 gives a total of 55000 when tCheck is off. When tCheck
                    // is on, it gives a bill of 50000 under a total of 52500.
                    admVal = Integer.parseInt(resultAdm);
                    if (!tagCheck) {
                        tagVal = Integer.parseInt(resultTag);
                        ttagVal = tagVal + admVal;
                    } else {
                        ttagVal = Integer.parseInt(resultTag);
                        tagVal = ttagVal - admVal;
                    }
                }
                // The per-month breakdown is appended only for more than one month. A fee of 3000
                // for 2 months shows "6,000 (3,000X2)" in an English locale, while a single month
                // shows just "3,000".
                if (textAdm != null && blnVal > 1){
                    String pecah = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" +  blnVal + ")";
                    admF = formatter.format(admVal);
                    rpadm = admF + pecah ;
                } else {
                    rpadm = formatter.format(admVal);
                }

                // These formatted strings are what setTextData shows and startPrint prints. On any
                // exception above, they keep their previous values.
                rptag = formatter.format(tagVal);
                rpttag = formatter.format(ttagVal);

            } catch (NumberFormatException ne) {
                Toast.makeText(PreviewPdam.this, "Admin is not a number", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            } catch (NullPointerException ne){
                Toast.makeText(PreviewPdam.this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
        }
    }

    /**
     * Sends the receipt to the printer chosen in ConnectFragment.currentMode. The layout runs:
     * header lines, title block, customer fields, amounts, optional payment block, closing text,
     * footer lines. Header and footer are printed only when templateChoose contains "0" or "1".
     * The success animation starts before any data is sent.
     */
    private void startPrint() {
        progressSuccess(mBtnPrint);
        switch (ConnectFragment.currentMode) {
            case ConnectFragment.BLUETOOTH_MODE: // Bluetooth printer
                // Puts the printer into a fixed starting state before any text, so a receipt does
                // not inherit modes left by an earlier job.
                ConnectFragment.BLUETOOTH_PRINTER.Begin();
                ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
                ConnectFragment.BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.SetUnderline((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.SelChineseCodepage();
                ConnectFragment.BLUETOOTH_PRINTER.SetChineseCharacterMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing((byte) 25);
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                // templateChoose is null only before any dialog has been confirmed. printChoice
                // skips the dialog only when there are no header or footer lines, so nothing is
                // lost by skipping here.
                if (templateChoose != null){
                    if (templateChoose.contains("0")){
                        // Maps the setting's position code to the printer's alignment byte: code 0
                        // (centre) sends 1, code 1 (start) sends 0, and code 2 (end) sends 2. The
                        // USB branch uses the same byte values.
                        switch (spAwalPosget){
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
                        // Uses the flags from setTextTemp, so only non-empty header lines are
                        // printed, each followed by a line feed and a carriage return.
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
                        // A centred separator closes the header, but only when at least one header
                        // line exists.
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

                // The title block is centred; alignment then switches to 0 (start) for the label
                // rows.
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.struk_bukti_pembayaran));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.tagihan_air_pam));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                // Each row is the label and colon laid out by the tapLong format this activity
                // inherits, followed by the value, with a carriage return ending the row.
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tanggal), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.idpel),":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.nama_pelanggan),":"));
                // A name longer than 20 characters goes on its own right-aligned line under the
                // label instead of after it, and alignment then returns to start. A null name
                // leaves the label without a value.
                if (resultNama != null) {
                    if(resultNama.length() > 20){
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultNama);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    }else {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
                    }

                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.bulan_th), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.stand_meter), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultSm);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                // The reference value is printed centred on its own line below its label, then a
                // separator. Alignment goes back to start for the amounts.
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

                // Amounts print as " Rp " followed by the formatted value right-aligned in 14
                // columns. "52,500" gets eight leading spaces, so amounts of different lengths end
                // in the same column.
                if (rptag != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.tagihan),":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rptag));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                if (rpadm != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.admin_bank),":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpadm));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                if (rpttag != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.total_tag),":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpttag));
                }
                // The payment block prints only when the payment checkbox is still ticked at print
                // time, and its figures are the ones getsaveBayar last loaded.
                if (bayarCek.isChecked()) {
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    if (bayarValue != null) {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.rp_bayar),":"));
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpbayar));
                    }
                    if (rpbulat != null) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.pembulatan),":"));
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpbulat));
                    }
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    // The short rule is right-aligned in 30 columns so it sits under the amounts.
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format("%30s", getResources().getString(R.string.print_line2)));
                    if (rpkembali != null) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.kembalian),":"));
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpkembali));
                    }
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.peryataan_pdam));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.sah));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.terima_kasih));

                // Footer lines print when the selection contains "1". A separator comes before
                // them only if at least one footer line exists, and SetDefaultSetting there clears
                // the modes set for the body.
                if (templateChoose != null){
                    if (templateChoose.contains("1")){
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
                        // The footer's own position code is mapped with the same values as the
                        // header's.
                        switch (spAkhirPosget){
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
                // Passes the inherited handler to a status inquiry before the cut-paper dialog.
                // printFinish acts only on the Bluetooth printer, which is why it is called from
                // this branch alone.
                ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(0x1C05, handler);
                printFinish();
                break;
            // The USB path sends strings and command bytes through ConnectFragment's static
            // senders. Alignment is changed by writing into the shared static Command.ESC_Align
            // array and sending it, so every send sets the third byte first; the array keeps
            // whatever value the last send wrote.
            case ConnectFragment.USB_MODE: // direct ESC/POS connection
                // Uses the same position-code mapping as the Bluetooth branch: 0 sends 1, 1 sends
                // 0 and 2 sends 2.
                switch (spAwalPosget){
                    case 0:
                        Command.ESC_Align[2] = 1;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 2;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                }
                // The length test comes first, so templateChoose.contains is reached only for a
                // non-empty line. A non-empty header line means printChoice showed its dialog, and
                // the dialog's confirm button sets templateChoose before it calls startPrint.
                if (awal1get.length() > 0 && templateChoose.contains("0")) {ConnectFragment.SendDataString(awal1get);}

                if (awal2get.length() > 0 && templateChoose.contains("0")) {ConnectFragment.SendDataString(awal2get);}

                if (awal3get.length() > 0 && templateChoose.contains("0")) {ConnectFragment.SendDataString(awal3get);}
                // The title block is always centred, whatever the header alignment was.
                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.struk_bukti_pembayaran));
                ConnectFragment.SendDataString(getResources().getString(R.string.tagihan_air_pam));
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                Command.ESC_Align[2] = 0;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                // Each label is followed by its own fixed run of spaces, so changing a label
                // string's length shifts its colon.
                ConnectFragment.SendDataString(getResources().getString(R.string.tanggal)+"     : " + tanggal);
                ConnectFragment.SendDataString(getResources().getString(R.string.no_sambungan)+": " + resultId);
                ConnectFragment.SendDataString(getResources().getString(R.string.nama_pelanggan)+"        : " + resultNama);
                ConnectFragment.SendDataString(getResources().getString(R.string.bulan_th)+"    : " + resultBl);
                ConnectFragment.SendDataString(getResources().getString(R.string.stand_meter)+" : " + resultSm);
                ConnectFragment.SendDataString(getResources().getString(R.string.ref)+"         :");

                // The reference value is printed centred on its own line, then alignment goes back
                // to start for the amounts.
                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(resultRef);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                Command.ESC_Align[2] = 0;
                ConnectFragment.SendDataByte(Command.ESC_Align);

                // Padding depends on the amount's length so the value ends in one column. "5,000"
                // (five characters) gets three spaces, "52,500" gets two and "1,250,000" gets one.
                // Lengths 5 to 7 therefore line up, and longer amounts end further right.
                if (rptag != null) {
                    if(rptag.length() > 6){
                                  ConnectFragment.SendDataString(getResources().getString(R.string.tagihan)+"     : " + rptag);}
                    if (rptag.length() == 6) {ConnectFragment.SendDataString(getResources().getString(R.string.tagihan)+"     :  " + rptag);}
                    if (rptag.length() < 6) {ConnectFragment.SendDataString(getResources().getString(R.string.tagihan)+"     :   " + rptag);}
                }
                // Admin gets two spaces when longer than five characters and three otherwise, so
                // "2,500" and "12,000" end in the same column. The per-month note, when present,
                // makes the string much longer.
                if(rpadm != null){
                    if(rpadm.length() > 5){
                                ConnectFragment.SendDataString(getResources().getString(R.string.admin_bank)+"  :  " + rpadm);}
                    else                {ConnectFragment.SendDataString(getResources().getString(R.string.admin_bank)+"  :   " + rpadm);}
                }
                // The leading spaces place the short rule under the amounts.
                ConnectFragment.SendDataString("              " + getResources().getString(R.string.print_line2));

                if (rpttag != null) {
                    if(rpttag.length() > 6){
                                ConnectFragment.SendDataString(getResources().getString(R.string.total_tag) + "   : " + rpttag);}
                    if (rpttag.length() == 6) {ConnectFragment.SendDataString(getResources().getString(R.string.total_tag)  + "   :  " + rpttag);}
                    if (rpttag.length() < 6) {ConnectFragment.SendDataString(getResources().getString(R.string.total_tag)  + "   :   " + rpttag);}
                }
                // Same checkbox condition as the Bluetooth payment block.
                if (bayarCek.isChecked()) {
                    ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                    if (rpbayar != null) {
                        if(rpbayar.length() > 6){
                                    ConnectFragment.SendDataString(getResources().getString(R.string.rp_bayar) + "    : " + rpbayar);}
                        if (rpbayar.length() == 6) {ConnectFragment.SendDataString(getResources().getString(R.string.rp_bayar) + "    :  " +rpbayar);}
                        if (rpbayar.length() < 6) {ConnectFragment.SendDataString(getResources().getString(R.string.rp_bayar) + "    :   " + rpbayar);}
                    }
                    // Rounding values of 1 to 4 characters get seven down to four spaces, so they
                    // all end in the same column. An empty rpbulat, set when no rounding was
                    // saved, prints no line at all.
                    if (rpbulat != null) {
                        if (rpbulat.length() > 3){
                                    ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :    " + rpbulat);}
                        else if (rpbulat.length() > 2){ ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :     " + rpbulat);}
                        else if (rpbulat.length() > 1){ ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :      " + rpbulat);}
                        else if (rpbulat.length() > 0){ConnectFragment.SendDataString(getResources().getString(R.string.pembulatan) + "  :       " + rpbulat);}
                    }
                    ConnectFragment.SendDataString("              " + getResources().getString(R.string.print_line2));
                    // Change uses the same length-based padding as the bill.
                    if(rpkembali.length() > 6){
                                ConnectFragment.SendDataString(getResources().getString(R.string.kembalian) + "   : " + rpkembali);}
                    if (rpkembali.length() == 6) {ConnectFragment.SendDataString(getResources().getString(R.string.kembalian) + "   :  " + rpkembali);}
                    if (rpkembali.length() < 6) {ConnectFragment.SendDataString(getResources().getString(R.string.kembalian) + "   :   " + rpkembali);}
                }
                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.peryataan_pdam));
                ConnectFragment.SendDataString(getResources().getString(R.string.sah));
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.terima_kasih));
                // The closing rule is the last centred line. The footer alignment that follows
                // uses spAkhirPosget with the same mapping as the header.
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));

                //Cetak Akhir
                switch (spAkhirPosget){
                    case 0:
                        Command.ESC_Align[2] = 1;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 1:
                        Command.ESC_Align[2] = 0;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                    case 2:
                        Command.ESC_Align[2] = 2;
                        ConnectFragment.SendDataByte(Command.ESC_Align);
                        break;
                }

                // Footer lines follow the same rule as the header lines: a non-empty line reaches
                // the contains check only after the dialog has set templateChoose.
                if (akhir1get.length() > 0 && templateChoose.contains("1")) {ConnectFragment.SendDataString(akhir1get);}

                if (akhir2get.length() > 0 && templateChoose.contains("1")) {ConnectFragment.SendDataString(akhir2get);}

                if (akhir3get.length() > 0 && templateChoose.contains("1")) {ConnectFragment.SendDataString(akhir3get);}

                // A final newline feeds out the last line; the USB branch has no cut-paper step.
                ConnectFragment.SendDataString("\n");
                break;
        }
    }

    /**
     * Toggles the morph counter, then prints only when the last parse succeeded and a printer is
     * connected for the current mode; otherwise it plays the failure animation. A mode other than
     * Bluetooth or USB matches neither case and does nothing further.
     */
    @Override
    public void onClick(View v) {
            if (v.getId() == R.id.button_print) {
                onMorphButton1Clicked(mBtnPrint);
                if(previewPrint) {
                    switch (ConnectFragment.currentMode) {
                        case ConnectFragment.BLUETOOTH_MODE: // Bluetooth printer
                            // The connection is checked on every click, so a printer that
                            // disconnected after the screen opened is caught here.
                            if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
                                Toast.makeText(PreviewPdam.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                                progressFail(mBtnPrint);
                            } else {
                                printChoice();
                            }
                            break;
                        case ConnectFragment.USB_MODE: // direct ESC/POS connection
                            // USB readiness is judged only by whether ConnectFragment holds a
                            // device object.
                            if (ConnectFragment.mUsbDevice == null) {
                                Toast.makeText(PreviewPdam.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                                progressFail(mBtnPrint);
                            } else {
                                printChoice();
                            }
                            break;
                    }
                } else {
                    progressFail(mBtnPrint);
                }
            }
    }

    /**
     * When header or footer lines exist, asks which template blocks to print and then calls
     * startPrint; with neither, it prints straight away. The dialog's list depends on which blocks
     * have lines, and the confirm handler turns the chosen indices into the 0 and 1 codes that
     * startPrint looks for.
     */
    public void printChoice(){
        MaterialDialog.Builder builder1 = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    // Clear only unticks the items. autoDismiss(false) keeps the dialog open, so
                    // confirming afterwards prints without any header or footer.
                    showToast("Tidak menggunakan template");
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // Indices are written as "i , " pairs: with both blocks selected,
                    // templateChoose becomes "0 , 1 , "; with only the footer list shown, item 0
                    // becomes "1 , ".
                    Integer[] selectedIndices = dialog.getSelectedIndices();
                    StringBuilder s = new StringBuilder();
                    for (Integer i : selectedIndices) {
                        // A footer-only list's item 0 is the footer, 1 to startPrint
                        s.append(bAwal ? i : i + 1).append(" , ");
                    }
                    Log.d(TAG, s.toString());
                    templateChoose = s.toString();
                    // startPrint runs before the dialog closes. Because autoDismiss is off,
                    // dismiss has to be called here.
                    startPrint();
                    dialog.dismiss();

                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");

        // A non-short-circuit & gives the same truth table as &&. With header lines only, the
        // header list is shown with item 0 pre-ticked.
        if (!bAkhir & bAwal){
            builder1.items(R.array.templateAwal);
            // The multi-choice callback only logs the current selection.
            // alwaysCallMultiChoiceCallback makes it run on every tick rather than only on
            // confirm.
            builder1.itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) sb.append('\n');
                    sb.append(which[i]);
                    sb.append(": ");
                    sb.append(text[i]);
                }
                Log.d(TAG,sb.toString());

                return true; // allow selection
            });
            builder1.show();
        } else if (!bAwal & bAkhir){
            builder1.items(R.array.templateAkhir);
            builder1.itemsCallbackMultiChoice(new Integer[]{ 0}, (dialog, which, text) -> {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) sb.append('\n');
                    sb.append(which[i]);
                    sb.append(": ");
                    sb.append(text[i]);
                }
                Log.d(TAG,sb.toString());

                return true; // allow selection
            });
            builder1.show();
        } else if (bAwal & bAkhir){
            builder1.items(R.array.templateAll);
            builder1.itemsCallbackMultiChoice(new Integer[]{0, 1}, (dialog, which, text) -> {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) sb.append('\n');
                    sb.append(which[i]);
                    sb.append(": ");
                    sb.append(text[i]);
                }
                Log.d(TAG,sb.toString());

                return true; // allow selection
            });
            builder1.show();
        } else {
            startPrint();
        }

    }

    /**
     * Runs after onCreate and again on returning from the payment screen, reloading the payment
     * figures. This later run sees the total set by previewPdam, so change without rounding is
     * computed against the parsed total.
     */
    @Override
    public void onResume() {
        super.onResume();
        getsaveBayar();
    }

    /**
     * On a click with the counter at 1, it only drops to 0. At 0 it rises to 1 and morphs back to
     * the square print button.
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
     * The square print-button look. A duration of 0 applies it instantly, as onCreate does; 300 is
     * used when returning from a progress animation.
     */
    private void morphToSquare(MorphingButton btnMorph, int duration) {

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
     * Green "done" state. The same dimension is used for corner radius, width and height, which
     * makes the button a circle.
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
     * Red failure state with the same circle geometry as the success state.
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
     * Blocks touches, morphs the button into a thin progress bar and starts ProgressGenerator on
     * it. The callback shows the success circle. After 1000 ms it unblocks touch, resets the
     * counter to 1 and morphs back to the square over 300 ms, so the button cannot be pressed
     * again mid-animation.
     */
    private void progressSuccess(LinearProgressButton btnProgress) {
        int finalCorner = dimen(R.dimen.mb_corner_radius_4);
        int finalWidth = dimen(R.dimen.mb_width_200);
        int finalHeight = dimen(R.dimen.mb_height_8);
        int duration = integer();
        int beginColor = color(R.color.mb_gray);
        int progressColor = color(R.color.mb_purple);

        ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToSuccess(btnProgress);
            // new Handler() binds to the Looper of the thread running this callback, and the reset
            // is posted there.
            new Handler().postDelayed(() -> {
                btnProgress.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnProgress, 300);
            }, 1000);
        });
        btnProgress.blockTouch();
        btnProgress.morphToProgress(beginColor, progressColor, finalCorner, finalWidth, finalHeight, duration);
        progressGenerator.start(btnProgress);
    }

    /**
     * The same sequence as progressSuccess, ending on the failure circle. It is used when the
     * parse failed or no printer is connected.
     */
    private void progressFail(LinearProgressButton btnProgress) {
        int finalCorner = dimen(R.dimen.mb_corner_radius_4);
        int finalWidth = dimen(R.dimen.mb_width_200);
        int finalHeight = dimen(R.dimen.mb_height_8);
        int duration = integer();
        int beginColor = color(R.color.mb_gray);
        int progressColor = color(R.color.mb_purple);

        ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToFailure(btnProgress);
            new Handler().postDelayed(() -> {
                btnProgress.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnProgress, 300);
            }, 1000);
        });
        btnProgress.blockTouch();
        btnProgress.morphToProgress(beginColor, progressColor, finalCorner, finalWidth, finalHeight, duration);
        progressGenerator.start(btnProgress);
    }

    /**
     * getDimension returns pixels as a float; the cast drops the fraction.
     */
    private int dimen(@DimenRes int resId) {
        return (int) getResources().getDimension(resId);
    }

    private int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Every morph animation shares the duration from the mb_animation integer resource.
     */
    private int integer() {
        return getResources().getInteger(R.integer.mb_animation);
    }

    /**
     * Applies the background colour saved under backmain each time the screen becomes visible, so
     * a colour changed elsewhere shows on return. A value of 0, the default, means no colour was
     * saved and selects the side_nav_bar drawable instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        shareColor = getSharedPreferences("Color", MODE_PRIVATE);
        backmain = shareColor.getInt("backmain", 0);
        if (backmain != 0){
            ll.setBackgroundColor(backmain);
        } else {
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }
    }

    /**
     * Offered only after a Bluetooth print. Ya sends two line feed and carriage return pairs and
     * then CutPaper to the Bluetooth printer; Tidak closes the dialog without sending anything.
     */
    private void printFinish() {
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
