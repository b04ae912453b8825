/*
 * Shows a preview of a prepaid electricity receipt and prints it to a USB or Bluetooth printer.
 * onCreate takes raw receipt text from the launching intent and loads three sets of preferences:
 * field markers, header and footer lines, and any saved payment. previewPra cuts each field out of
 * the text by splitting on those markers and works out the token price, admin fee and total.
 * setTextData and setTextTemp then copy the results onto the screen, and the admin checkbox and
 * spinner re-run previewPra and setTextData whenever the fee changes. Pressing print checks the
 * parse flag and the printer connection, printChoice asks which header and footer templates to
 * include, and startPrint sends the same fields as printer data.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.nordetia.printstruk.BaseActivity;
import com.nordetia.printstruk.R;
import com.nordetia.printstruk.command.Command;
import com.nordetia.printstruk.command.PrinterCommand;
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
 * Activity whose fields carry every intermediate result between the loading, parsing, display and
 * printing steps. It is registered in onCreate as the print button's click listener.
 */
public class PreviewPrabayar extends BaseActivity implements View.OnClickListener {

    /**
     * Admin fee choices shown in the spinner. The selected string becomes textAdm and is read with
     * Integer.parseInt in previewPra, so each entry must stay a plain integer with no grouping
     * separators.
     */
    private static final String[] ADMIN_BANK = new String[]{
            "1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "6000", "6500", "7000", "7500", "8000", "9500", "10000"
    };
    /**
     * nomVal is the nominal parsed from the receipt, counted in thousands, so 20 means 20000.
     * admVal is the admin fee, which is added unchanged to the total.
     */
    public int nomVal, admVal;
    /**
     * Checked template indices joined as text, for example "0 , 1 , ". startPrint prints header
     * lines only when the text contains "0" and footer lines only when it contains "1". It is null
     * until the print dialog's positive button has been pressed once.
     */
    public String templateChoose;
    /**
     * Preview views. setTextData fills the parsed fields, and setTextBayar fills the paid and
     * change amounts.
     */
    private TextView tglValue, meterValue, namaValue, tarifValue,
            kwhValue, tagValue, adminValue, ttagValue, kembaliValue, tokenValue, bayarValue;
    /**
     * Header (awal) and footer (akhir) line views and their containers. setTextTemp hides each one
     * whose saved text is empty.
     */
    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3;
    LinearLayout lAwal, lAkhir;
    private String rptag;
    private String rpttag;
    private String rpbayar;
    private String rpkembali;
    /**
     * Header and footer line texts from the GenInput preferences. A missing key gives an empty
     * string, so after getsaveGen these are never null.
     */
    private String awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get;
    /**
     * mSpinAdmVal is the last spinner item and admin is the formatted fee. tarif is built once in
     * onCreate as resultTrf, a slash and resultDaya; for example "R1" and "900" give "R1/900".
     */
    private String mSpinAdmVal, admin, tarif;
    /**
     * Alignment codes for header and footer: 0 centre, 1 start, 2 end. Both setTextTemp and the
     * printer branches of startPrint apply them, and any other value leaves the current alignment
     * unchanged.
     */
    private int spAwalPosget, spAkhirPosget;
    /**
     * Start and end markers from the PraInput preferences, one pair per field. A start marker
     * written as text+n means "the n-th piece after splitting on text" rather than "the piece
     * after the first occurrence". End markers are always taken literally. awalSnGet has no end
     * marker; it selects the section in which name, token, tariff, power and kWh are searched.
     */
    private String awalNomGet, akhirNomGet, awalIdGet, akhirIdGet,
            awalSnGet, awalNamaGet, akhirNamaGet,
            awalTokenGet, akhirTokenGet, awalTrfGet, akhirTrfGet,
            awalDayaGet, akhirDayaGet, awalkwhGet, akhirkwhGet;
    /**
     * Values cut out of the receipt by previewPra. resultNom and resultId keep only digits, while
     * the rest keep the raw substring, spaces included. None of them is cleared between runs, so a
     * failed extraction leaves the value from an earlier successful run.
     */
    private String resultNom, resultId, resultSn, resultNama, resultToken, resultTrf, resultDaya, resultkwh;
    /**
     * Non-null when the statPreview extra is sent. In that case the print button and the payment
     * checkbox stay hidden.
     */
    private String preview;
    /**
     * inputStrukText holds whichever text extra was loaded, sendResult or inputPreview, and it is
     * the text previewPra parses.
     */
    private String inputStrukText, inputStrukPrint, inputStrukPreview;
    /**
     * tagVal is nomVal times 1000. ttagVal is tagVal plus admVal, and it is also the TotalTag
     * value sent to the payment screen.
     */
    private int tagVal, ttagVal;
    /**
     * Admin fee text. When it is null, previewPra uses the default fee of 2500.
     */
    private String textAdm;
    private CheckBox mAdmCek, bayarCek;
    private LinearLayout bayarLay, mAdmSpin;
    private RelativeLayout ll;
    private MaterialSpinner mSpinAdm;
    public SharedPreferences shareBayar, shareGen, sharePra, shareColor;
    /**
     * Set to true at the start of every previewPra run and to false by any extraction or parse
     * error in that run. onClick refuses to print while it is false.
     */
    Boolean previewPrint;
    private LinearProgressButton mBtnPrint;

    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Formatted once, when the activity instance is created. The shown and printed time is
     * therefore the moment the screen opened, not the moment of printing.
     */
    private final String tanggal = sdf.format(new Date());

    /**
     * Groups digits in threes with the default locale's separator and prints no decimals. Where
     * the separator is a comma, 22500 becomes "22,500". The lengths of these strings drive the
     * space padding in the USB branch of startPrint.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    public int backmain;
    private static UsbDevice mUsbDevice;
    private static final String TAG = "PreviewPrabayar";

    /**
     * Set by setTextTemp. bAwal is true when any header line has text, and bAwal1 to bAwal3 track
     * each line. printChoice uses them to pick the template list, and the Bluetooth branch uses
     * them to decide which lines to write.
     */
    boolean bAwal, bAwal1, bAwal2, bAwal3;
    /**
     * Footer counterparts of the header flags: bAkhir is true when any footer line has text, and
     * bAkhir1 to bAkhir3 track each line.
     */
    boolean bAkhir, bAkhir1, bAkhir2, bAkhir3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_prabayar);
        // The extras decide the mode. sendResult is text to print and also loads the saved
        // payment, inputPreview is text to preview only, and statPreview switches off the print
        // controls.
        final Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            inputStrukPrint = bundle.getString("sendResult");
            inputStrukPreview = bundle.getString("inputPreview");
            preview = bundle.getString("statPreview");
        }

        // Views must be bound before the setVisibility calls that follow.
        InitUIControl();

        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipe_layout);
        swipeBackLayout.setEnableFlingBack(false);

        mBtnPrint = findViewById(R.id.button_print);

        // Hidden first, then made visible below only when no statPreview extra was sent.
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        // The payment box and the fee spinner start hidden; ticking their checkboxes reveals them.
        bayarLay.setVisibility(View.GONE);
        bayarCek.setVisibility(View.GONE);
        mSpinAdm.setVisibility(View.GONE);

        // Preview-only mode hides the print button and the payment checkbox. mAdmSpin is the
        // container of the admin controls, so hiding it also hides the admin checkbox. Both
        // checkboxes start unticked, so the default fee applies.
        if (preview!=null){
            mBtnPrint.setVisibility(View.GONE);
            bayarCek.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }else {
            mBtnPrint.setVisibility(View.VISIBLE);
            bayarCek.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }
        // When both text extras arrive, inputPreview is applied second and becomes the text that
        // is parsed.
        if (inputStrukPrint!=null){
            inputStrukText = inputStrukPrint;
            // getsavePra and getsaveGen must run before previewPra and setTextTemp, which read the
            // markers and the header and footer lines these two methods load.
            getsavePra();
            getsaveGen();
            getsaveBayar();
        }
        if (inputStrukPreview!=null){
            inputStrukText = inputStrukPreview;
            getsavePra();
            getsaveGen();
        }
        // previewPra needs inputStrukText, which is set only when one of the two text extras was
        // present.
        previewPra();
        // Built only here. Later fee changes re-run previewPra, but the fee does not affect tariff
        // or power, so this string stays current.
        tarif = resultTrf + "/" + resultDaya;
        // validateText only checks that the markers are configured, not what previewPra found. The
        // parse has already run either way; only filling the views depends on this check.
        if (validateText()) {
            setTextData();
        } else {
            Toast.makeText(this, "Setup is empty", Toast.LENGTH_SHORT)
                    .show();
        }
        // Ticking opens the payment screen with the current total and locks the admin controls, so
        // the total the payment screen received cannot change while it is open. The amounts
        // entered there come back through the Bayar preferences, which onResume reads.
        bayarCek.setOnClickListener(view -> {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                bayarLay.setVisibility(View.VISIBLE);
                mAdmCek.setEnabled(false);
                mSpinAdm.setEnabled(false);
                Intent intent = new Intent(this, BayarFragment.class);
                Bundle b = new Bundle();
                // For example, a nominal of 20 with the default fee sends 22500.
                b.putInt("TotalTag", ttagVal);
                b.putString("JenisStruk", "PraBayar");
                intent.putExtras(b);
                Log.e("PreviewPrabayar", "ttag send " + ttagVal);
                Log.e("PreviewPrabayar", "jenisStruk sendPraBayar");
                startActivity(intent);
            } else {
                // Unticking hides the payment box and unlocks the fee controls. Amounts already
                // loaded stay in their fields but are printed only while the box is ticked.
                bayarLay.setVisibility(View.GONE);
                mAdmCek.setEnabled(true);
                mSpinAdm.setEnabled(true);
            }
        });
        // Ticking shows the spinner on its first entry and sets textAdm to "1000", the same value
        // as ADMIN_BANK[0]. Unticking hides the spinner and returns to the 2500 default. In both
        // cases previewPra and setTextData run again so the fee and total on screen follow.
        mAdmCek.setOnClickListener(view -> {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                previewPra();
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                previewPra();
                setTextData();
            }
        });
        // Also resets textAdm to null, so the fee stays 2500 until the checkbox or the spinner
        // changes it.
        spinAdmListener();
        // Must run before any print, because it sets the bAwal and bAkhir flags that printChoice
        // and startPrint read.
        setTextTemp();
        // A duration of 0 applies the idle square look at once, without animation.
        morphToSquare(mBtnPrint, 0);
    }
    /**
     * Loads ADMIN_BANK into the spinner and makes each selection the admin fee. The item text is
     * stored in textAdm, then the parse and the preview are redone so the admin and total views
     * update. It clears textAdm first, so it must run before the user can make a choice.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            previewPra();
            setTextData();
        });
    }

    /**
     * Returns false when any of the twelve start and end markers for nominal, ID, name, tariff,
     * token and kWh is null or empty. The Sn marker and both Daya markers are not part of this
     * check.
     */
    private boolean validateText() {
        boolean valid = true;
        if (TextUtils.isEmpty(awalNomGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirNomGet)) {
            valid = false;
        }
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
        if (TextUtils.isEmpty(awalTrfGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirTrfGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalTokenGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirTokenGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(awalkwhGet)) {
            valid = false;
        }
        if (TextUtils.isEmpty(akhirkwhGet)) {
            valid = false;
        }
        return valid;
    }

    /**
     * Binds every view field from the preview_prabayar layout. It runs right after setContentView
     * because every later method uses these fields.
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

        ll = findViewById(R.id.previewPrabayar);
        tglValue = findViewById(R.id.tanggal);
        meterValue = findViewById(R.id.meter);
        namaValue = findViewById(R.id.nama);
        tarifValue = findViewById(R.id.tarif);
        kwhValue = findViewById(R.id.kwh);
        tagValue = findViewById(R.id.tag);
        adminValue = findViewById(R.id.admin);
        ttagValue = findViewById(R.id.ttag);
        bayarCek = findViewById(R.id.bayar_cek);
        bayarLay = findViewById(R.id.bayar_lay);
        bayarValue = findViewById(R.id.bayar_value);
        kembaliValue = findViewById(R.id.kembali);
        tokenValue = findViewById(R.id.tokenvalue);
        mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);
    }

    /**
     * Copies the latest results of previewPra into the preview. Call it after each previewPra run
     * so the fee and total shown match what startPrint will print.
     */
    private void setTextData() {
        tglValue.setText(tanggal);
        meterValue.setText(resultId);
        namaValue.setText(resultNama);
        tarifValue.setText(tarif);
        tagValue.setText(rptag);
        adminValue.setText(admin);
        ttagValue.setText(rpttag);
        kwhValue.setText(resultkwh);
        tokenValue.setText(resultToken);
    }

    /**
     * Shows the paid and change strings that getsaveBayar formatted.
     */
    private void setTextBayar() {
        bayarValue.setText(rpbayar);
        kembaliValue.setText(rpkembali);
    }

    /**
     * Shows or hides each header and footer line depending on whether its saved text is empty, and
     * records the same result in the bAwal and bAkhir flags. This keeps the screen and the printer
     * output in agreement about which lines exist. A group is shown when at least one of its three
     * lines has text; for example, only awal2 set gives bAwal and bAwal2 true and leaves bAwal1
     * and bAwal3 false. It relies on getsaveGen having set the strings.
     */
    private void setTextTemp() {
        // The single | evaluates all three lengths, which gives the same result as || here,
        // because all three strings are non-null.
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
        // The USB branch of startPrint maps the same codes 0, 1 and 2 to printer alignment bytes
        // 1, 0 and 2.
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
            default:
                break;
        }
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
            default:
                break;
        }

    }

    /**
     * Reads the paid and change amounts saved by the payment screen. A positive paid amount is
     * formatted and shown; for example, 50000 and 27500 give "50,000" and "27,500". A zero or
     * missing amount unticks the payment box, hides it and unlocks the fee controls. After this
     * runs, a ticked box therefore means rpbayar and rpkembali have been set.
     */
    private void getsaveBayar() {
        shareBayar = getSharedPreferences("Bayar", MODE_PRIVATE);
        int bayarInt = shareBayar.getInt("bayarInt", 0);
        int kembaliInt = shareBayar.getInt("kembaliInt", 0);
        if (bayarInt > 0) {
            rpbayar = formatter.format(bayarInt);
            rpkembali = formatter.format(kembaliInt);
            setTextBayar();
        } else {
            bayarCek.setChecked(false);
            bayarLay.setVisibility(View.GONE);
            mAdmCek.setEnabled(true);
            mSpinAdm.setEnabled(true);
        }
    }

    /**
     * Loads the fifteen field markers from the PraInput preferences, using an empty string for any
     * missing key. previewPra splits on these values.
     */
    private void getsavePra(){
        sharePra = getSharedPreferences("PraInput", MODE_PRIVATE);
        awalNomGet = sharePra.getString("awalNom", "");
        akhirNomGet = sharePra.getString("akhirNom", "");
        awalIdGet = sharePra.getString("awalId", "");
        akhirIdGet = sharePra.getString("akhirId", "");
        awalSnGet = sharePra.getString("awalSn", "");
        awalNamaGet = sharePra.getString("awalNama", "");
        akhirNamaGet = sharePra.getString("akhirNama", "");
        awalTokenGet = sharePra.getString("awalToken", "");
        akhirTokenGet = sharePra.getString("akhirToken", "");
        awalTrfGet = sharePra.getString("awalTrf", "");
        akhirTrfGet = sharePra.getString("akhirTrf", "");
        awalDayaGet = sharePra.getString("awalDaya", "");
        akhirDayaGet = sharePra.getString("akhirDaya", "");
        awalkwhGet = sharePra.getString("awalkwh", "");
        akhirkwhGet = sharePra.getString("akhirkwh", "");
    }

    /**
     * Loads the header and footer alignment codes and their three lines each from GenInput.
     * Missing keys give code 0, which means centre, and empty lines, which setTextTemp hides.
     */
    private void getsaveGen() {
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
     * Cuts each receipt field out of inputStrukText and derives the amounts. Nominal and ID are
     * searched in the whole text; name, token, tariff, power and kWh are searched inside resultSn.
     * Each field takes the piece after its start marker and before its end marker. Every failure
     * shows a toast and sets previewPrint to false but does not stop the following fields. The one
     * exception is a null resultSn, which returns before the amounts are computed.
     */
    private void previewPra() {
        previewPrint = true;
        // Line breaks are removed before any search, so "ID PEL\n12345" becomes "ID PEL12345". A
        // marker that spans a break must be saved without the break.
        String strukText = inputStrukText.replaceAll("\n", "");
        try {
            // Indexed form, for example "Rp+2", means marker "Rp" and index 2. Splitting "A Rp 10
            // B Rp 20 C" on "Rp" gives "A ", " 10 B " and " 20 C", so index 2 picks " 20 C", the
            // text after the second occurrence.
            if (awalNomGet.contains("+")) {
                String[] parts = awalNomGet.split(Pattern.quote("+"));
                String intStrNom = parts[0];
                String StrIntNom = parts[1];
                try {
                    // A non-numeric index such as "Rp+x" fails here with NumberFormatException. An
                    // index past the last piece throws ArrayIndexOutOfBoundsException on the next
                    // lines, and the outer handler catches it.
                    int intNom = Integer.parseInt(StrIntNom);
                    String[] preNom = strukText.split(Pattern.quote(intStrNom));
                    String partNom = preNom[intNom];
                    try {
                        // Keeps what comes before the first end marker. If the end marker is
                        // absent, split returns the whole piece, so for example " 20 C" still
                        // gives "20" once the non-digits are removed.
                        String[] resNom = partNom.split(Pattern.quote(akhirNomGet));
                        // \D+ removes every non-digit, so " Rp 20.000 " becomes "20000".
                        // Separators in the source text merge into the number.
                        resultNom = resNom[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            } else {
                // Plain form: index 1 is the text between the first and second occurrence of the
                // marker, or up to the end of the text. If the marker is not found, split returns
                // a single piece, index 1 throws, and the outer handler catches it.
                String[] splitNom = strukText.split(Pattern.quote(awalNomGet));
                String partNom = splitNom[1];
                try {
                    String[] resNom = partNom.split(Pattern.quote(akhirNomGet));
                    resultNom = resNom[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException ae) {
                    Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            }
            try {
                // A resultNom that has never been set also lands in this catch, because
                // Integer.parseInt(null) throws NumberFormatException; the toast then begins with
                // "null". A digit string too long for an int fails here too.
                nomVal = Integer.parseInt(resultNom);
                // The nominal is read in thousands: "20" gives 20000. A nominal above 2147483
                // overflows int arithmetic and wraps around.
                tagVal = nomVal * 1000;
            } catch (NumberFormatException nfe) {
                Toast.makeText(this, resultNom + "= Nominal is not a number", Toast.LENGTH_LONG)
                        .show();
                previewPrint = false;
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }

        try {
            // ID uses the same two marker forms as the nominal and likewise keeps digits only.
            if (awalIdGet.contains("+")) {
                String[] parts = awalIdGet.split(Pattern.quote("+"));
                String intStrId = parts[0];
                String StrIntId = parts[1];
                try {
                    int intId = Integer.parseInt(StrIntId);
                    String[] splitId = strukText.split(Pattern.quote(intStrId));
                    String partId = splitId[intId];
                    try {
                        String[] resId = partId.split(Pattern.quote(akhirIdGet));
                        resultId = resId[0].replaceAll("\\D+", "");
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            } else {
                String[] splitId = strukText.split(Pattern.quote(awalIdGet));
                String partId = splitId[1];
                try {
                    String[] resId = partId.split(Pattern.quote(akhirIdGet));
                    resultId = resId[0].replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException ae) {
                    Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
        try {
            // resultSn is the section after the first occurrence of awalSnGet, up to the next
            // occurrence or the end. Every later field is searched only inside it, so their
            // markers must fall within that section.
            String[] splitSn = strukText.split(Pattern.quote(awalSnGet));
            resultSn = splitSn[1];
        } catch (ArrayIndexOutOfBoundsException ae) {
            Toast.makeText(this, "Invalid result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
        // resultSn is assigned but never cleared, so it is null only when no run has found the
        // section yet. Returning here also skips the fee calculation, which leaves rptag, admin
        // and rpttag unset.
        if (resultSn==null){
            Toast.makeText(this, "Imput Text tdk sesuai dgn setup", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
            return;
        }
        try {
            try {
                // Name keeps its spaces: with start "NAMA:" and end "TARIF", the text "NAMA: X Y
                // TARIF" yields " X Y ".
                if (awalNamaGet.contains("+")) {
                    String[] parts = awalNamaGet.split(Pattern.quote("+"));
                    String intStrNama = parts[0];
                    String StrIntnama = parts[1];
                    try {
                        int intNama = Integer.parseInt(StrIntnama);
                        // In the indexed form the occurrences are counted inside resultSn, not in
                        // the whole receipt.
                        String[] splitNama = resultSn.split(Pattern.quote(intStrNama));
                        String partNama = splitNama[intNama];
                        try {
                            String[] resNama = partNama.split(Pattern.quote(akhirNamaGet));
                            resultNama = resNama[0];
                        } catch (ArrayIndexOutOfBoundsException ae) {
                            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                                    .show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException ne) {
                        Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                } else {
                    String[] splitNama = resultSn.split(Pattern.quote(awalNamaGet));
                    String partNama = splitNama[1];
                    try {
                        String[] resNama = partNama.split(Pattern.quote(akhirNamaGet));
                        resultNama = resNama[0];
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ae) {
                Toast.makeText(this, "InvalNama result", Toast.LENGTH_SHORT)
                        .show();
                previewPrint = false;
            }
        }catch (NullPointerException npe){
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
        try {
            // Token uses the same extraction. Its value is printed exactly as cut, including any
            // spaces around it.
            if (awalTokenGet.contains("+")) {
                String[] parts = awalTokenGet.split(Pattern.quote("+"));
                String inStrToken = parts[0];
                String StrIntToken = parts[1];
                try {
                    int intToken = Integer.parseInt(StrIntToken);
                    String[] splitToken = resultSn.split(Pattern.quote(inStrToken));
                    String partToken = splitToken[intToken];
                    try {
                        String[] resToken = partToken.split(Pattern.quote(akhirTokenGet));
                        resultToken = resToken[0];
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            } else {
                // Plain form: takes the piece of resultSn after the first token start marker.
                String[] splitToken = resultSn.split(Pattern.quote(awalTokenGet));
                String partToken = splitToken[1];
                try {
                    String[] resToken = partToken.split(Pattern.quote(akhirTokenGet));
                    resultToken = resToken[0];
                } catch (ArrayIndexOutOfBoundsException ae) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        } catch (NullPointerException npe){
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
        try {
            // Tariff text, which onCreate joins with power to build tarif.
            if (awalTrfGet.contains("+")) {
                String[] parts = awalTrfGet.split(Pattern.quote("+"));
                String intStrTrf = parts[0];
                String StrIntTrf = parts[1];
                try {
                    int intTrf = Integer.parseInt(StrIntTrf);
                    String[] splitTrf = resultSn.split(Pattern.quote(intStrTrf));
                    String partTrf = splitTrf[intTrf];
                    try {
                        String[] resTrf = partTrf.split(Pattern.quote(akhirTrfGet));
                        resultTrf = resTrf[0];
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            } else {
                String[] splitTrf = resultSn.split(Pattern.quote(awalTrfGet));
                String partTrf = splitTrf[1];
                try {
                    String[] resTrf = partTrf.split(Pattern.quote(akhirTrfGet));
                    resultTrf = resTrf[0];
                } catch (ArrayIndexOutOfBoundsException ae) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        } catch (NullPointerException npe){
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
        try {
            // Power text, the second half of tarif.
            if (awalDayaGet.contains("+")) {
                String[] parts = awalDayaGet.split(Pattern.quote("+"));
                String intStrDaya = parts[0];
                String StrIntDaya = parts[1];
                try {
                    int intDaya = Integer.parseInt(StrIntDaya);
                    String[] splitDaya = resultSn.split(Pattern.quote(intStrDaya));
                    String partDaya = splitDaya[intDaya];
                    try {
                        String[] resDaya = partDaya.split(Pattern.quote(akhirDayaGet));
                        resultDaya = resDaya[0];
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            } else {
                String[] splitDaya = resultSn.split(Pattern.quote(awalDayaGet));
                String partDaya = splitDaya[1];
                try {
                    String[] resDaya = partDaya.split(Pattern.quote(akhirDayaGet));
                    resultDaya = resDaya[0];
                } catch (ArrayIndexOutOfBoundsException ae) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        } catch (NullPointerException npe){
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
        try {
            // kWh text, shown and printed as cut, without any number check.
            if (awalkwhGet.contains("+")) {
                String[] parts = awalkwhGet.split(Pattern.quote("+"));
                String intStrkwh = parts[0];
                String StrIntkwh = parts[1];
                try {
                    int intkwh = Integer.parseInt(StrIntkwh);
                    String[] splitkwh = resultSn.split(Pattern.quote(intStrkwh));
                    String partkwh = splitkwh[intkwh];
                    try {
                        String[] reskwh = partkwh.split(Pattern.quote(akhirkwhGet));
                        resultkwh = reskwh[0];
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                                .show();
                        previewPrint = false;
                    }
                } catch (NumberFormatException ne) {
                    Toast.makeText(this, "After plus is not a number", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            } else {
                String[] splitkwh = resultSn.split(Pattern.quote(awalkwhGet));
                String partkwh = splitkwh[1];
                try {
                    String[] reskwh = partkwh.split(Pattern.quote(akhirkwhGet));
                    resultkwh = reskwh[0];
                } catch (ArrayIndexOutOfBoundsException ae) {
                    Toast.makeText(this, "INVALID result", Toast.LENGTH_SHORT)
                            .show();
                    previewPrint = false;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ae) {
            Toast.makeText(this, "Invalkwh result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        } catch (NullPointerException npe){
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
        try {
            // The fee comes from textAdm, set by the checkbox or the spinner, and is otherwise
            // 2500. For example, tagVal 20000 with no choice gives admVal 2500 and ttagVal 22500.
            // Where the grouping separator is a comma, the strings are then "20,000", "2,500" and
            // "22,500".
            if (textAdm != null) {
                admVal = Integer.parseInt(textAdm);
            } else {
                admVal = Integer.parseInt("2500");
            }
            // tagVal is a field, so when the nominal failed in this run the value from the
            // previous successful run is still added.
            ttagVal = admVal + tagVal;
            rptag = formatter.format(tagVal);
            admin = formatter.format(admVal);
            rpttag = formatter.format(ttagVal);
        } catch (NumberFormatException nfe) {
            Toast.makeText(this, "Admin is not a number", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        } catch (NullPointerException npe){
            Toast.makeText(this, "INVALID Sn result", Toast.LENGTH_SHORT)
                    .show();
            previewPrint = false;
        }
    }

    /**
     * Sends the receipt to the printer in the mode held by ConnectFragment.currentMode. The USB
     * branch writes strings and command byte arrays; the Bluetooth branch goes through
     * BLUETOOTH_PRINTER's mode and line calls. Both print the header lines, title, customer
     * fields, amounts, optional payment block, token, closing text and footer lines, choosing
     * header and footer through templateChoose. The success animation starts before any data is
     * sent and does not depend on how the printing goes.
     */
    private void startPrint() {
        progressSuccess(mBtnPrint);
        switch (ConnectFragment.currentMode) {
            // USB printer
            case ConnectFragment.USB_MODE:
                // Command.ESC_Align is a shared array whose byte 2 is the ESC/POS alignment
                // parameter: 0 left, 1 centre, 2 right. Each block sets that byte again right
                // before sending, because earlier writes change it. The setup codes 0, 1 and 2
                // become bytes 1, 0 and 2.
                switch (spAwalPosget) {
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
                    default:
                        break;
                }
                // templateChoose is read only when the line has text. Any non-empty header line
                // makes bAwal true, so printChoice showed its dialog, and only that dialog's
                // positive button calls startPrint, after assigning templateChoose.
                if (awal1get.length() > 0 && templateChoose.contains("0")) {
                    ConnectFragment.SendDataString(awal1get);
                }
                if (awal2get.length() > 0 && templateChoose.contains("0")) {
                    ConnectFragment.SendDataString(awal2get);
                }
                if (awal3get.length() > 0 && templateChoose.contains("0")) {
                    ConnectFragment.SendDataString(awal3get);
                }
                // Set center
                Command.ESC_Align[2] = 1;
                // Centred title block between separator lines.
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.struk_bukti_pembayaran));
                ConnectFragment.SendDataString(getResources().getString(R.string.pln_prabayar));
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                // Field rows are left-aligned. Each label is followed by a fixed run of spaces so
                // that the colons line up.
                Command.ESC_Align[2] = 0;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.tanggal) + "     : " + tanggal);
                ConnectFragment.SendDataString(getResources().getString(R.string.idpel) + "       : " + resultId);
                ConnectFragment.SendDataString(getResources().getString(R.string.nama_pelanggan) + "        : " + resultNama);
                ConnectFragment.SendDataString(getResources().getString(R.string.tarif_daya) + "  : " + tarif);
                ConnectFragment.SendDataString(getResources().getString(R.string.jml_kwh) + "     : " + resultkwh);

                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                Command.ESC_Align[2] = 0;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                // Pads after the colon so amounts end in the same column. Seven characters or more
                // get one space, exactly six get two and fewer get three: "100,000" prints ":
                // 100,000", "20,000" prints ":  20,000" and "5,000" prints ":   5,000".
                if (rptag != null) {
                    if (rptag.length() > 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.rp_token) + "    : " + rptag);
                    }
                    if (rptag.length() == 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.rp_token) + "    :  " + rptag);
                    }
                    if (rptag.length() < 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.rp_token) + "    :   " + rptag);
                    }
                }
                if (admin != null) {
                    // An amount longer than five characters gets two spaces and a shorter one gets
                    // three: "10,000" prints ":  10,000" and "2,500" prints ":   2,500".
                    if (admin.length() > 5) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.admin_bank) + "  :  " + admin);
                    } else {
                        ConnectFragment.SendDataString(getResources().getString(R.string.admin_bank) + "  :   " + admin);
                    }
                }
                if (rpttag != null) {
                    if (rpttag.length() > 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.total_harga) + " : " + rpttag);
                    }
                    if (rpttag.length() == 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.total_harga) + " :  " + rpttag);
                    }
                    if (rpttag.length() < 6) {
                        ConnectFragment.SendDataString(getResources().getString(R.string.total_harga) + " :   " + rpttag);
                    }
                }
                // The payment block prints only while the box is ticked. getsaveBayar unticks the
                // box whenever no positive amount is saved, so rpbayar and rpkembali are set
                // whenever this block runs.
                if (bayarCek.isChecked()) {
                    Command.ESC_Align[2] = 1;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                    Command.ESC_Align[2] = 0;
                    ConnectFragment.SendDataByte(Command.ESC_Align);

                    if (rpbayar != null) {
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

                    // A short indented rule between the paid amount and the change.
                    ConnectFragment.SendDataString("              " + getResources().getString(R.string.print_line2));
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

                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                Command.ESC_Align[2] = 0;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                // The token follows its label: centred, bold, and at the size set by
                // POS_Set_FontSize(0, 1). Both settings are reset right after it so the closing
                // text prints normally.
                ConnectFragment.SendDataString(getResources().getString(R.string.token));
                ConnectFragment.SendDataByte(PrinterCommand.POS_Set_FontSize(0, 1));
                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                // Byte 2 of ESC_E is the ESC/POS emphasis flag: 0x01 turns bold on and 0x00 turns
                // it off.
                Command.ESC_E[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_E);
                ConnectFragment.SendDataString(resultToken);
                ConnectFragment.SendDataByte(PrinterCommand.POS_Set_FontSize(0, 0));
                Command.ESC_E[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_E);
                /*RECEIPT TERIMA KASIH*/
                Command.ESC_Align[2] = 1;
                // GS ! with parameter 0x00 selects normal character size before the closing lines.
                ConnectFragment.SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                ConnectFragment.SendDataByte(Command.GS_ExclamationMark);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(getResources().getString(R.string.terima_kasih));
                ConnectFragment.SendDataString(getResources().getString(R.string.rincian));
                ConnectFragment.SendDataString(getResources().getString(R.string.www_pln_co_id));

                Command.ESC_E[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_E);
                // Only this line is bold; emphasis is switched off again before the final
                // separator.
                ConnectFragment.SendDataString(getResources().getString(R.string.informasi));
                Command.GS_ExclamationMark[2] = 0x00;
                ConnectFragment.SendDataByte(Command.GS_ExclamationMark);
                Command.ESC_E[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_E);
                ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
                // Footer alignment uses the same code-to-byte mapping as the header.
                switch (spAkhirPosget) {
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
                    default:
                        break;
                }
                if (akhir1get.length() > 0 && templateChoose.contains("1")) {
                    ConnectFragment.SendDataString(akhir1get);
                }
                if (akhir2get.length() > 0 && templateChoose.contains("1")) {
                    ConnectFragment.SendDataString(akhir2get);
                }
                if (akhir3get.length() > 0 && templateChoose.contains("1")) {
                    ConnectFragment.SendDataString(akhir3get);
                }

                ConnectFragment.SendDataString("\n");


                break;

            // Bluetooth printer
            case ConnectFragment.BLUETOOTH_MODE:


                // Before any text, the job starts and print mode, underline, code page, alignment,
                // font size and line spacing are all set, so settings left from an earlier job are
                // replaced.
                ConnectFragment.BLUETOOTH_PRINTER.Begin();
                ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
                ConnectFragment.BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.SetUnderline((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.SelChineseCodepage();
                ConnectFragment.BLUETOOTH_PRINTER.SetChineseCharacterMode((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing((byte) 25);

                ConnectFragment.BLUETOOTH_PRINTER.LF();

                // This test needs its own null check because, unlike the USB branch, it does not
                // first require a non-empty line. templateChoose is null if no print has gone
                // through the template dialog yet.
                if (templateChoose != null && templateChoose.contains("0")) {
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
                        default:
                            break;
                    }

                    // Per-line flags from setTextTemp decide which header lines are written. The
                    // LF between lines runs even when a line is absent, so missing lines still
                    // leave blank feeds.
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

                    // The separator under the header prints only when at least one header line
                    // exists.
                    if (bAwal) {
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                    }
                }

                // Centred title block, followed by a separator.
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.struk_bukti_pembelian));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.pln_prabayar));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                // Each row writes the label and the colon through the tapLong format string, then
                // a space and the value, then a carriage return.
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tanggal), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.no_meter), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.nama_pelanggan), ":"));
                // A name longer than 20 characters moves to its own right-aligned line after the
                // label; a shorter one stays on the label's line. A null name prints only the
                // label.
                if (resultNama != null) {
                    if (resultNama.length() > 20) {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" ");
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultNama);
                    } else {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
                    }
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                // Returns to left alignment for the remaining field rows.
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                if (tarif != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tarif_daya), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tarif);
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                if (resultkwh != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.jml_kwh), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultkwh);
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                // Centred separator between the customer fields and the amounts.
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                if (rptag != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.rp_token), ":"));
                    // " %s %14s" right-justifies the amount in 14 columns after "Rp": "20,000"
                    // becomes " Rp", a space, eight padding spaces and "20,000". A longer amount
                    // is not cut; it only shifts to the right.
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rptag));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                if (admin != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.admin_bank), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", admin));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                if (rpttag != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.total_harga), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpttag));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                // Same payment condition as the USB branch, and for the same reason rpkembali is
                // set whenever this block runs.
                if (bayarCek.isChecked()) {
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    if (rpbayar != null) {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.rp_bayar), ":"));
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpbayar));
                    }
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.kembalian), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpkembali));

                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                // Left-aligned token label, with the token itself on the next line.
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.token));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                // The token prints centred, enlarged and bold. Both settings are switched off
                // right after it.
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x01);
                ConnectFragment.BLUETOOTH_PRINTER.SetBold((byte) 0x01);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(resultToken);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.SetBold((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                /*RECEIPT TERIMA KASIH*/
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                // Centred closing lines, each ended with CR.
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.terima_kasih));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.rincian));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.www_pln_co_id));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                // Only the information line is bold.
                ConnectFragment.BLUETOOTH_PRINTER.SetBold((byte) 0x01);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.informasi));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetBold((byte) 0x00);
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                // Footer lines print only when the chosen templates include "1".
                if (templateChoose != null && templateChoose.contains("1")) {
                    if (bAkhir) {
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        // SetDefaultSetting after the separator means the alignment switch that
                        // follows starts from defaults.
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
                        default:
                            break;
                    }

                    // Each footer line is preceded by LF and CR, unlike header lines, which are
                    // written first and then followed by the feed.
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
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(7173, handler);
                // printFinish is shown only after Bluetooth printing and asks whether to feed and
                // cut the paper.
                printFinish();

        }

    }

    /**
     * The print button first toggles the morph counter. It then prints only when the last
     * previewPra run succeeded and a printer is connected for the current mode; any refusal plays
     * the failure animation. A mode that matches neither case does nothing more. The case then
     * falls through to default, which returns.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_print:
                onMorphButton1Clicked(mBtnPrint);
                // previewPrint is a Boolean set at the start of every previewPra run, and onCreate
                // always runs previewPra, so this unboxing always finds a value.
                if (previewPrint) {
                switch (ConnectFragment.currentMode) {
                    // Bluetooth printer
                    case ConnectFragment.BLUETOOTH_MODE:
                        // Without a Bluetooth connection the user gets a toast and the red failure
                        // state, and nothing is sent.
                        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
                            Toast.makeText(this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                            progressFail(mBtnPrint);
                            break;
                        }
                        printChoice();
                        break;
                    // USB printer
                    case ConnectFragment.USB_MODE:
                        // USB mode counts as connected only when ConnectFragment holds a device.
                        if (ConnectFragment.mUsbDevice == null) {
                            Toast.makeText(this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                            progressFail(mBtnPrint);
                            break;
                        }
                        printChoice();
                        break;
                }} else {progressFail(mBtnPrint);}
            default:
                return;
        }
    }

    /**
     * Asks which templates to print when header or footer lines exist, and starts printing from
     * the dialog's Cetak button. With neither header nor footer it prints at once and leaves
     * templateChoose as it was. The list depends on bAwal and bAkhir (header only, footer only, or
     * both) and starts with every item checked. autoDismiss(false) keeps the dialog open after
     * Clear, so the positive handler dismisses it itself.
     */
    public void printChoice() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template");
        builder.onNeutral((dialog, which) -> {
                    showToast("Tidak menggunakan template");
                    // Clear only unchecks the items; nothing is printed.
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // Builds templateChoose from the checked indices as "i , " pieces. With both
                    // lists checked this gives "0 , 1 , ". With nothing checked it is empty, and
                    // startPrint then skips both header and footer.
                    StringBuilder sb = new StringBuilder();
                    Integer[] integers = dialog.getSelectedIndices();
                    for (Integer i : integers) {
                        // A footer-only list's item 0 is the footer, 1 to startPrint
                        sb.append(bAwal ? i : i + 1);
                        sb.append(" , ");
                    }
                    Log.d(TAG, sb.toString());
                    templateChoose = sb.toString();
                    startPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        // Header only: its single item has index 0, which matches the "0" test in startPrint.
        if (bAwal & !bAkhir) {
            builder.items(R.array.templateAwal)
                    .itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) sb.append('\n');
                            sb.append(which[i]);
                            sb.append(": ");
                            sb.append(text[i]);
                        }
                        Log.d(TAG, sb.toString());
                        // The multi-choice callback only logs the selection. Returning true
                        // accepts each change, and alwaysCallMultiChoiceCallback makes it run on
                        // every tap.
                        return true;
                    });
            builder.show();
        } else if (!bAwal & bAkhir) {
            // Footer only: its single item has index 0, which the positive handler shifts to 1
            // because bAwal is false.
            builder.items(R.array.templateAkhir)
                    .itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) sb.append('\n');
                            sb.append(which[i]);
                            sb.append(": ");
                            sb.append(text[i]);
                        }
                        Log.d(TAG, sb.toString());
                        return true;
                    });
            builder.show();
        } else if (bAwal & bAkhir) {
            // Header and footer both exist: items 0 and 1 map directly onto the "0" and "1" tests.
            builder.items(R.array.templateAll)
                    .itemsCallbackMultiChoice(new Integer[]{0, 1}, (dialog, which, text) -> {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            if (i > 0) sb.append('\n');
                            sb.append(which[i]);
                            sb.append(": ");
                            sb.append(text[i]);
                        }
                        Log.d(TAG, sb.toString());
                        return true;
                    });
            builder.show();
        }else {
            // No template question here. The USB branch reads templateChoose only behind non-empty
            // lines, and the Bluetooth branch reads it only after a null check.
            startPrint();
        }
    }

    /**
     * Re-reads the saved payment every time the screen comes back, including on return from the
     * payment screen opened by bayarCek, so the paid and change views and the checkbox reflect
     * what was saved there. It also runs right after onCreate on first start.
     */
    @Override
    public void onResume() {
        super.onResume();
        getsaveBayar();
    }

    /**
     * 1 means the button is idle. onMorphButton1Clicked sets it to 0 on a press, and the delayed
     * step of either progress animation restores 1.
     */
    private int mMorphCounter1 = 1;

    /**
     * From 1 it only records the press by setting 0. From 0, meaning another press arrived before
     * the reset, it returns to 1 and morphs the button back to the square over the standard
     * duration.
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
     * Restores the idle print button: blue rounded rectangle labelled with the print string. The
     * duration is in milliseconds, and 0 applies the look instantly.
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
     * Green circle with a tick. Using the height for both width and corner radius is what makes
     * the button round.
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
     * Red circle with a clear icon, shown after a refused print.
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
     * Blocks touches, turns the button into a progress bar and lets ProgressGenerator fill it.
     * When the generator completes, the button shows success, and one second later touches are
     * unblocked, the counter goes back to 1 and the square returns over 300 ms. The animation is
     * visual only and runs alongside the printing.
     */
    private void progressSuccess(final LinearProgressButton btnMorph) {
        final int brandColor = color(R.color.mb_purple);
        final int idleStateColor = color(R.color.mb_gray);
        final int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        final int width = dimen(R.dimen.mb_width_200);
        final int height = dimen(R.dimen.mb_height_8);
        final int morphingDuration = integer();

        ProgressGenerator generator = new ProgressGenerator(() -> {
            morphToSuccess(btnMorph);
            /*Morphing button will wait 1 second and will be back to square*/
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        });
        btnMorph.blockTouch();  // Prevent user from clicking while button is in progress
        btnMorph.morphToProgress(idleStateColor, brandColor, cornerRadius,
                width, height, morphingDuration);

        generator.start(btnMorph);
    }

    /**
     * Same sequence as progressSuccess but ends in the failure circle. It is used when the parse
     * failed or no printer is connected.
     */
    private void progressFail(final LinearProgressButton btnMorph) {
        final int brandColor = color(R.color.mb_purple);
        final int idleStateColor = color(R.color.mb_gray);
        final int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        final int width = dimen(R.dimen.mb_width_200);
        final int height = dimen(R.dimen.mb_height_8);
        final int morphingDuration = integer();

        ProgressGenerator generator = new ProgressGenerator(() -> {
            morphToFailure(btnMorph);
            /*Morphing button will wait 1 second and will be back to square*/
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        });
        btnMorph.blockTouch();  // Prevent user from clicking while button is in progress
        btnMorph.morphToProgress(idleStateColor, brandColor, cornerRadius,
                width, height, morphingDuration);

        generator.start(btnMorph);
    }

    /**
     * Converts the resource to pixels and drops the fraction with the int cast.
     */
    private int dimen(int resId) {
        return (int) getResources().getDimension(resId);
    }

    /**
     * Resolves a colour resource to its packed int value.
     */
    private int color(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Shared animation duration for every morph, read from the mb_animation resource.
     */
    private int integer() {
        return getResources().getInteger(R.integer.mb_animation);
    }

    /**
     * Applies the saved background colour from the Color preferences to the root layout, falling
     * back to the side_nav_bar drawable. 0 serves as the "not set" value, so a saved colour that
     * is exactly 0 also falls back. Because this runs in onStart, a colour changed on another
     * screen applies when this one comes back.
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

    /**
     * Offered after Bluetooth printing. Ya sends two line feeds with carriage returns and then
     * cuts the paper; Tidak closes the dialog without sending anything.
     */
    private void printFinish() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Tambah baris untuk potong kertas")
                .positiveText("Ya")
                .neutralText("Tidak")
                .onNeutral((dialog, which) -> {
                    dialog.dismiss();
                })
                .onPositive((dialog, which) -> {
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CutPaper();
                    dialog.dismiss();
                })
                .show();
    }

}
