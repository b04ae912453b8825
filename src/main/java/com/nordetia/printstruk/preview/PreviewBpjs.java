/*
 * Builds and prints a payment receipt from a pasted transaction text. onCreate reads the text from
 * the intent, loads the cutting markers, the header and footer lines and the payment figures from
 * shared preferences, then previewBpjs cuts each field out of the text and derives the bill, admin
 * and total amounts, which setTextData and setTextBayar put on screen. The admin checkbox and the
 * two spinners change textAdm or mSpinBlnVal and rerun that same parse-and-show pair, so the
 * amounts follow the controls. The print button goes through onClick, which stops when
 * previewPrint is false, then printChoice for the header and footer selection, and finally
 * startPrint, which writes to the Bluetooth or USB printer named by ConnectFragment.currentMode.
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

import static com.nordetia.printstruk.fragment.ConnectFragment.BLUETOOTH_PRINTER;
import static com.nordetia.printstruk.fragment.ConnectFragment.SendDataByte;
import static com.nordetia.printstruk.fragment.ConnectFragment.SendDataString;

/**
 * Acts as its own click listener; onClick only reacts to the print button, which onCreate
 * registers.
 */
public class PreviewBpjs extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewBpjs";
    /**
     * Admin fee choices for mSpinAdm. Each entry is parsed with Integer.parseInt in previewBpjs,
     * so every entry must stay a plain digit string, and index 0 must equal the "1000" that the
     * admin checkbox writes into textAdm when it selects index 0.
     */
    public static final String[] ADMIN_BANK = {"1000","1500","2000","2500","3000","3500","4000","4500"
            ,"5000","5500","6000","6500","7000","7500","8000","9500","10000"};
    /**
     * Month counts for mSpinBln; previewBpjs multiplies the chosen admin fee by the selected
     * count, and index 0 matches the "1" the admin checkbox assigns.
     */
    public static final String[] JML_BLN = {"1","2","3","4","5"};
    public SharedPreferences shareColor, shareBpjs, shareGen, shareBayar;
    public int backmain;
    /**
     * Each awal/akhir pair delimits one field of the pasted text: the field is what lies after the
     * start marker and before the end marker. The rp* strings hold amounts already run through
     * formatter, and both the screen and the printers read them as they are.
     */
    private String awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet, awalTokenGet,
            akhirTokenGet, awalBlGet, akhirBlGet, awalTrfGet,
            akhirTrfGet, awalDayaGet, akhirDayaGet, awalRefGet,
            akhirRefGet, awalAdmGet, akhirAdmGet, awalTagGet, akhirTagGet,
            rpadm,rptag, rpttag, rpbulat, rpbayar, rpkembali;
    /**
     * mSpinBlnVal null means no month multiplier, so previewBpjs applies the admin fee once;
     * mSpinAdmVal only relays a spinner pick into textAdm.
     */
    private String mSpinAdmVal, mSpinBlnVal;
    /**
     * Toggle read by onMorphButton1Clicked; it starts at 1, and both progress animations set it
     * back to 1 when they finish.
     */
    private int mMorphCounter1 = 1;
    /**
     * Whole-unit amounts as ints: tagVal is the bill without admin and admVal the admin fee
     * already multiplied by the month count, both recomputed on each successful previewBpjs run;
     * kembaliVal is the change computed in getsaveBayar.
     */
    public int tagVal, admVal, bayarVal, kembaliVal;
    /**
     * ttagVal is bill plus admin and is what the payment checkbox sends as TotalTag. blnVal keeps
     * the last parsed month count even after mSpinBlnVal returns to null.
     */
    private int ttagVal, blnVal;
    /**
     * Formatted admin amount, used as the first half of rpadm when a month breakdown is shown.
     */
    public  String admF;
    int pstVal;
    /**
     * Fields cut out of the text by previewBpjs. resultPst, resultKode and resultCab start null
     * and stay null while their start marker is empty, which hides their rows on screen and on the
     * Bluetooth receipt. textAdm holds the fee picked in the admin spinner, or null when the admin
     * checkbox is off.
     */
    private String resultId, resultSn, resultNama, resultPst = null, resultKode = null,
            resultCab = null, resultRef, resultBl, resultAdm, resultTag, inputStrukText, textAdm;
    private TextView idValue, namaValue, pstValue, ttagValue, kodeValue, cabValue,
            tagValue, refValue, tglValue, admValue, bulanValue;
    private CheckBox mAdmCek, bayarCek;
    private LinearLayout mAdmSpin, mBlnSpin, bayarLay, bulatLay;
    LinearLayout pstLay, kodeLay, cabLay;
    private MaterialSpinner mSpinAdm, mSpinBln;
    private LinearProgressButton mBtnPrint;
    /**
     * inputStrukPrint and inputStrukPreview come from the extras sendResult and inputPreview;
     * whichever is present becomes inputStrukText, the preview text winning when both are. A
     * non-null preview (statPreview) turns the screen into a view-only one.
     */
    private String inputStrukPrint, inputStrukPreview, preview;
    /**
     * Loaded from tCheck. When true, the bill amount found in the text is treated as a total that
     * already includes the admin fee, and previewBpjs subtracts the admin to get the bill.
     */
    private boolean tagCheck;
    /**
     * Set to true at the start of each previewBpjs run and to false by any failed step; onClick
     * prints only while it is true. It is a boxed Boolean, but onCreate always runs previewBpjs,
     * so it is set before the button can be pressed.
     */
    Boolean previewPrint;
    /**
     * Formatted once, when this activity instance is created, so the receipt shows that moment
     * rather than the moment of printing; the pattern gives day/month/year and 24-hour time.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private final String tanggal = sdf.format(new Date());
    private static UsbDevice mUsbDevice;
    private TextView bayarValue, bulatValue, kembaliValue;
    private RelativeLayout ll;
    /**
     * Groups digits by threes with no decimals, using the default locale's grouping symbol; for
     * example 1234567 becomes 1,234,567 where that symbol is a comma.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Selected template indices joined by printChoice, for example "0 , 1 , "; startPrint prints
     * the header when it contains "0" and the footer when it contains "1". Stays null until the
     * template dialog is confirmed once.
     */
    public String templateChoose;
    /**
     * Views and texts of the up to three header (awal) and three footer (akhir) lines that
     * getsaveGen loads.
     */
    LinearLayout lAwal,lAkhir;
    TextView awal1, awal2, awal3;
    private String awal1get, awal2get, awal3get;
    TextView akhir1, akhir2, akhir3;
    private String akhir1get,akhir2get,akhir3get;
    /**
     * Alignment codes of the header and footer lines: 0 centre, 1 start, 2 end; any other value
     * leaves the alignment unchanged on screen and on the printer.
     */
    private int spAwalPosget;
    private int spAkhirPosget;
    /**
     * Set by setTextTemp: one flag per non-empty header or footer line, plus bAwal and bAkhir when
     * any line of the group has text. printChoice uses bAwal and bAkhir to pick the template list,
     * and the Bluetooth branch of startPrint uses all of them.
     */
    boolean bAwal1, bAwal2, bAwal3;
    boolean bAkhir1, bAkhir2, bAkhir3;
    boolean bAkhir, bAwal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_bpjs);
        // The extras decide the mode: sendResult is a text meant for printing, inputPreview a text
        // only to look at, and statPreview, when present, makes the screen view-only.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            inputStrukPrint = extras.getString("sendResult");
            inputStrukPreview = extras.getString("inputPreview");
            preview = extras.getString("statPreview");
        }

        // Views must be bound before anything below touches them, including the visibility changes
        // that follow.
        InitUIControl();
        SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
        mSwipeBackLayout.setEnableFlingBack(false);

        mBtnPrint = findViewById(R.id.button_print);
        // Hidden first and shown again below only when the screen is not view-only.
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);

        // The payment block and the admin spinner start hidden; the payment and admin checkbox
        // listeners reveal them.
        bayarLay.setVisibility(View.GONE);
        bayarCek.setVisibility(View.GONE);
        mSpinAdm.setVisibility(View.GONE);

        // With both checkboxes cleared, previewBpjs keeps the admin fee parsed from the text and
        // the payment rows stay hidden.
        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            bayarCek.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            mBlnSpin.setVisibility(View.GONE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        } else {
            // In print mode the month row stays hidden until the admin checkbox is ticked.
            mBtnPrint.setVisibility(View.VISIBLE);
            bayarCek.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }

        // Only the print text loads the stored payment. When both extras are present the preview
        // text set next replaces inputStrukText, but the payment loaded here remains. getsaveGen
        // must run before setTextTemp, which reads the header and footer strings it fills.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
            getsaveBpjs();
            getsaveGen();
            // Runs before previewBpjs has set ttagVal, so on first creation a change computed here
            // uses a total of 0; onResume calls getsaveBayar again after onCreate and recomputes
            // the change with the parsed total.
            getsaveBayar();
        }
        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
            getsaveBpjs();
            getsaveGen();
        }

        // Needs inputStrukText and the markers loaded above, so at least one of the two text
        // extras must be present for this call to work.
        previewBpjs();

        // The check comes after the parse, so previewBpjs has already run and shown its own toasts
        // even when required markers are missing; the screen fields are filled only when all
        // twelve required markers are set.
        if (validateText()) {
            setTextData();
        } else {
            Toast.makeText(PreviewBpjs.this, "Setup is empty", Toast.LENGTH_SHORT).show();
        }

        // Ticking opens BayarFragment with the current total as TotalTag and disables the admin
        // checkbox and both spinners, the only controls that change that total; unticking enables
        // them again. onResume then reads the payment figures stored under Bayar.
        bayarCek.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                bayarLay.setVisibility(View.VISIBLE);
                mAdmCek.setEnabled(false);
                mSpinAdm.setEnabled(false);
                mSpinBln.setEnabled(false);

                Intent myintent = new Intent(PreviewBpjs.this, BayarFragment.class);
                Bundle bundle = new Bundle();
                bundle.putInt("TotalTag", ttagVal);
                myintent.putExtras(bundle);
                Log.e(TAG,"ttag send "+ ttagVal);
                startActivity(myintent);
            } else {
                bayarLay.setVisibility(View.GONE);
                mAdmCek.setEnabled(true);
                mSpinAdm.setEnabled(true);
                mSpinBln.setEnabled(true);
            }

        });

        // Ticking moves both spinners to their first entries and copies the matching values by
        // hand, so the fee starts at 1000 for one month whether or not setSelectedIndex notifies
        // the listener. Unticking nulls both values, and previewBpjs falls back to the admin
        // parsed from the text. Either way the amounts are recomputed and redrawn.
        mAdmCek.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(0);
                textAdm = "1000";
                mBlnSpin.setVisibility(View.VISIBLE);
                mSpinBln.setSelectedIndex(0);
                mSpinBlnVal = "1";
                previewBpjs();
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                mBlnSpin.setVisibility(View.GONE);
                mSpinBlnVal = null;
                previewBpjs();
                setTextData();
            }
        });

        // Both listener setups reset textAdm and mSpinBlnVal to null. They run after the first
        // previewBpjs, so the first screen shows the parsed admin fee.
        spinAdmListener();
        spinBlnListener();
        // Reads the header and footer strings from getsaveGen and sets the bAwal and bAkhir flags
        // that printChoice later reads.
        setTextTemp();

        // A duration of zero shows the button in its square print form at once, without animation.
        morphToSquare(mBtnPrint, 0);

    }

    /**
     * Fills the admin spinner from ADMIN_BANK and, on each pick, stores the picked value in
     * textAdm and reparses, so the admin amount, the total and the admin breakdown follow the
     * spinner. Clearing textAdm here means no chosen fee applies until a pick or the admin
     * checkbox sets one.
     */
    public void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((view, position, id, item) -> {
                    Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
                    mSpinAdmVal = item.toString();
                    textAdm = mSpinAdmVal;
                    previewBpjs();
                    setTextData();
                }
        );
    }

    /**
     * Same pattern for the month count: a pick stores the count in mSpinBlnVal, which previewBpjs
     * multiplies into the chosen admin fee.
     */
    public void spinBlnListener() {
        mSpinBln.setItems(JML_BLN);
        mSpinBlnVal = null;
        mSpinBln.setOnItemSelectedListener((view, position, id, item) -> {
                    Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
                    mSpinBlnVal = item.toString();
                    previewBpjs();
                    setTextData();
                }
        );
    }

    /**
     * Binds every view field used in this class; later methods read these fields directly, so the
     * layout must contain each of these ids.
     */
    public void InitUIControl() {
        lAwal = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        awal3 = findViewById(R.id.awal3);
        lAkhir = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        akhir2 = findViewById(R.id.akhir2);
        akhir3 = findViewById(R.id.akhir3);
        ll = findViewById(R.id.previewBpjs);
        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.nama);
        pstValue = findViewById(R.id.pst);
        kodeValue = findViewById(R.id.kode);
        cabValue = findViewById(R.id.cab);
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
        pstLay = findViewById(R.id.pstll);
        kodeLay = findViewById(R.id.kodell);
        cabLay = findViewById(R.id.cabll);
    }


    /**
     * Copies the parsed strings to the screen. The rows for resultPst, resultKode and resultCab
     * show only when previewBpjs found a value; the amount rows show the rp* strings, which stay
     * null until the amount step of previewBpjs succeeds once.
     */
    public void setTextData() {
        tglValue.setText(tanggal);
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        if (resultPst != null) {
            pstValue.setText(resultPst);
            pstLay.setVisibility(View.VISIBLE);
        } else {
            pstLay.setVisibility(View.GONE);
        }
        if (resultKode != null) {
            kodeValue.setText(resultKode);
            kodeLay.setVisibility(View.VISIBLE);
        } else {
            kodeLay.setVisibility(View.GONE);
        }
        if (resultCab != null) {
            cabValue.setText(resultCab);
            cabLay.setVisibility(View.VISIBLE);
        } else {
            cabLay.setVisibility(View.GONE);
        }
        bulanValue.setText(resultBl);
        refValue.setText(resultRef);
        tagValue.setText(rptag);
        admValue.setText(rpadm);
        ttagValue.setText(rpttag);
    }

    /**
     * Shows the payment figures built by getsaveBayar; rpbulat is an empty string when no rounding
     * was stored.
     */
    public void setTextBayar() {
        bayarValue.setText(rpbayar);
        bulatValue.setText(rpbulat);
        kembaliValue.setText(rpkembali);
    }

    /**
     * Returns false when any of the twelve markers for ID, name, month, reference, bill and admin
     * is null or empty. awalSnGet, awalTokenGet, awalTrfGet and awalDayaGet are not part of this
     * check; the last three fields are optional in previewBpjs.
     */
    public boolean validateText() {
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
     * Shows each header and footer line that has text and records the outcome in flags reused for
     * printing: bAwal and bAkhir tell whether a group has any line, bAwal1 to bAkhir3 which ones.
     * The three lines of a group share one alignment. The strings are dereferenced directly, so
     * getsaveGen must have run first.
     */
    private void setTextTemp() {
        // The single | evaluates all three tests; none has side effects, so the result is the same
        // as with ||.
        bAwal = awal1get.length() > 0 | awal2get.length() > 0 | awal3get.length() > 0;
        if (bAwal) {
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }
        if (awal1get.length()>0){
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1 = true;
        }else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }
        if (awal2get.length()>0){
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2 = true;
        }else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }
        if (awal3get.length()>0){
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3 = true;
        }else {
            awal3.setVisibility(View.GONE);
            bAwal3 = false;
        }

        bAkhir = akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0;
        if (bAkhir) {
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir = true;
        } else {
            lAkhir.setVisibility(View.GONE);
            bAkhir = false;
        }
        if (akhir1get.length()>0){
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1 = true;
        }else {
            akhir1.setVisibility(View.GONE);
            bAkhir1 = false;
        }
        if (akhir2get.length()>0){
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2 = true;
        }else {
            akhir2.setVisibility(View.GONE);
            bAkhir2 = false;
        }
        if (akhir3get.length()>0){
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3 = true;
        }else {
            akhir3.setVisibility(View.GONE);
            bAkhir3 = false;
        }

        // 0 centres, 1 aligns to start and 2 to end; any other stored code keeps the gravity set
        // in the layout.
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
        // Same mapping for the footer lines, driven by spAkhirPosget.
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
     * Reads the paid amount, change and rounding stored under Bayar, each defaulting to 0. A paid
     * amount of 0 means nothing was entered: the payment box is unticked and the admin controls
     * are enabled again. Otherwise the strings for the payment rows are built and shown.
     */
    public void getsaveBayar() {
        shareBayar = getSharedPreferences("Bayar", MODE_PRIVATE);
        int bayarInt = shareBayar.getInt("bayarInt",0);
        int kembaliInt = shareBayar.getInt("kembaliInt",0);
        int bulatInt = shareBayar.getInt("bulatInt",0);
        if (bayarInt > 0){
            // With a rounding stored, the stored change is used as it is; without one, the change
            // is computed here from the current total.
            if (bulatInt >0){
                bulatLay.setVisibility(View.VISIBLE);
                rpbayar = formatter.format(bayarInt);
                rpbulat = formatter.format(bulatInt);
                rpkembali = formatter.format(kembaliInt);

            } else {
                bulatLay.setVisibility(View.GONE);
                rpbayar = formatter.format(bayarInt);
                // Example: paid 100000 and total 52500 give a change of 47500, shown as 47,500
                // where the grouping symbol is a comma. A total larger than the payment gives a
                // negative change.
                kembaliVal = bayarInt - ttagVal;
                // An empty rounding string makes the USB receipt skip its rounding row.
                rpbulat = "";
                rpkembali = formatter.format(kembaliVal);

            }
            setTextBayar();

        }else {
            bayarCek.setChecked(false);
            bayarLay.setVisibility(View.GONE);
            mAdmCek.setEnabled(true);
            mSpinAdm.setEnabled(true);
            mSpinBln.setEnabled(true);
        }
    }

    /**
     * Loads the start and end marker of each field and the tCheck flag from BpjsInput; missing
     * keys come back as empty strings and a false flag.
     */
    public void getsaveBpjs() {
        shareBpjs = getSharedPreferences("BpjsInput", MODE_PRIVATE);
        awalIdGet = shareBpjs.getString("awalId", "");
        akhirIdGet = shareBpjs.getString("akhirId", "");
        awalSnGet = shareBpjs.getString("awalSn", "");
        awalNamaGet = shareBpjs.getString("awalNama", "");
        akhirNamaGet = shareBpjs.getString("akhirNama", "");
        awalTokenGet = shareBpjs.getString("awalToken", "");
        akhirTokenGet = shareBpjs.getString("akhirToken", "");
        awalBlGet = shareBpjs.getString("awalBl", "");
        akhirBlGet = shareBpjs.getString("akhirBl", "");
        awalTrfGet = shareBpjs.getString("awalTrf", "");
        akhirTrfGet = shareBpjs.getString("akhirTrf", "");
        awalDayaGet = shareBpjs.getString("awalDaya", "");
        akhirDayaGet = shareBpjs.getString("akhirDaya", "");
        awalRefGet = shareBpjs.getString("awalRef", "");
        akhirRefGet = shareBpjs.getString("akhirRef", "");
        awalTagGet = shareBpjs.getString("awalTag", "");
        akhirTagGet = shareBpjs.getString("akhirTag", "");
        awalAdmGet = shareBpjs.getString("awalAdm", "");
        akhirAdmGet = shareBpjs.getString("akhirAdm", "");
        tagCheck = shareBpjs.getBoolean("tCheck", false);
    }

    /**
     * Loads the three header and three footer lines and their alignment codes from GenInput,
     * defaulting to empty lines and code 0.
     */
    public void getsaveGen() {
        shareGen = getSharedPreferences("GenInput", MODE_PRIVATE);
        spAwalPosget = shareGen.getInt("spAwalPos",0);
        awal1get = shareGen.getString("awal1", "");
        awal2get = shareGen.getString("awal2", "");
        awal3get = shareGen.getString("awal3", "");
        spAkhirPosget = shareGen.getInt("spAkhirPos",0);
        akhir1get= shareGen.getString("akhir1", "");
        akhir2get= shareGen.getString("akhir2", "");
        akhir3get = shareGen.getString("akhir3", "");
    }

    /**
     * Cuts each field out of inputStrukText and derives the amounts. Each step catches its own
     * failure, shows a toast and clears previewPrint, then moves on, so one bad marker does not
     * stop the others; a field whose step fails keeps its previous value. The ID is searched in
     * the whole text, every later field only inside resultSn, the piece after the SN marker.
     */
    public void previewBpjs() {
        previewPrint = true;
        // Newlines are removed before any split, so a field that spans several lines in the pasted
        // text is read as one line, and a marker that itself contains a newline can never match.
        String MstrukText = inputStrukText.replaceAll("\n", "");

        // A start marker of the form "text+n" takes the n-th part after splitting on "text"
        try {
            if (awalIdGet.contains("+")) {
                // Example: with marker "NO:+2", end marker " NAMA" and text "NO:11 NO:0001234
                // NAMA:..", the split on "NO:" gives "", "11 " and "0001234 NAMA:.."; piece 2 is
                // cut at " NAMA" and its digits kept, giving 0001234. A marker ending in "+"
                // splits into one piece only, so Splitter[1] throws into the outer catch.
                String[] Splitter = awalIdGet.split(Pattern.quote("+"));
                String firstTemp = Splitter[0];
                String lastTemp = Splitter[1];
                try {

                    int idx = Integer.parseInt(lastTemp);
                    String[] split = MstrukText.split(Pattern.quote(firstTemp));
                    String idTemp = split[idx];
                    try {
                        String[] splitid = idTemp.split(Pattern.quote(akhirIdGet));
                        String idText = splitid[0];
                        // Only digits survive, so spaces, dots or letters inside the cut piece are
                        // dropped from the ID.
                        resultId = idText.replaceAll("\\D+", "");

                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewBpjs.this, "Invalid result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }

                } catch (NumberFormatException e) {
                    Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            } else {
                // Without "+", the ID is taken from the text between the first occurrence of the
                // marker and the next one, then cut at the end marker; a marker missing from the
                // text yields a one-element array, and split[1] throws into the outer catch.
                String[] split = MstrukText.split(Pattern.quote(awalIdGet));
                String idTemp = split[1];
                try {
                    String[] splitid = idTemp.split(Pattern.quote(akhirIdGet));
                    String idText = splitid[0];
                    resultId = idText.replaceAll("\\D+", "");
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(PreviewBpjs.this, "Invalid result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
        } catch (
                ArrayIndexOutOfBoundsException e) {
            Toast.makeText(PreviewBpjs.this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }


        try {
            // resultSn is everything after the first SN marker up to its next occurrence. All
            // remaining fields are searched only inside it, so their markers must appear after the
            // SN marker in the text.
            String[] split2 = MstrukText.split(Pattern.quote(awalSnGet));
            resultSn = split2[1];

        } catch (ArrayIndexOutOfBoundsException e) {
            Toast.makeText(PreviewBpjs.this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        }

        // resultSn is a field, so this test only catches the case where no run has cut it yet; a
        // later failed cut leaves the earlier value and the parse continues with it.
        if (resultSn == null) {
            Toast.makeText(this, "Imput Text tdk sesuai dgn setup", Toast.LENGTH_SHORT).show();
            previewPrint = false;
        } else {
            Log.e(TAG, "status SN"+resultSn);
            try {
                // The name follows the same marker scheme as the ID but is kept verbatim,
                // including leading or trailing spaces, with no digit filter.
                if (awalNamaGet.contains("+")) {
                    String[] Splitter = awalNamaGet.split(Pattern.quote("+"));
                    String firstTemp = Splitter[0];
                    String lastTemp = Splitter[1];
                    try {

                        int idx = Integer.parseInt(lastTemp);
                        String[] split = resultSn.split(Pattern.quote(firstTemp));
                        String namaTemp = split[idx];
                        try {
                            String[] splitAkhir = namaTemp.split(Pattern.quote(akhirNamaGet));
                            resultNama = splitAkhir[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }


                    } catch (NumberFormatException e) {
                        Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String[] split1 = resultSn.split(Pattern.quote(awalNamaGet));
                    String namaTemp = split1[1];
                    try {
                        String[] splitAkhir = namaTemp.split(Pattern.quote(akhirNamaGet));
                        resultNama = splitAkhir[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }


            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }catch (NullPointerException e ){
                Toast.makeText(PreviewBpjs.this,"INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            // Optional field: with an empty start marker the block is skipped and resultPst keeps
            // its value, null unless an earlier run set it, which hides its row.
            if (!awalTokenGet.isEmpty()) {
                try {
                    if (awalTokenGet.contains("+")) {

                        String[] Splitter = awalTokenGet.split(Pattern.quote("+"));
                        String firstTemp = Splitter[0];
                        String lastTemp = Splitter[1];
                        try {
                            int idx = Integer.parseInt(lastTemp);
                            String[] split = resultSn.split(Pattern.quote(firstTemp));
                            String pstTemp = split[idx];
                            try {
                                String[] splitAkhir = pstTemp.split(Pattern.quote(akhirTokenGet));
                                resultPst = splitAkhir[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                                previewPrint = false;
                            }


                        } catch (NumberFormatException e) {
                            Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } else {
                        String[] split1 = resultSn.split(Pattern.quote(awalTokenGet));
                        String pstTemp = split1[1];
                        try {
                            String[] splitAkhir = pstTemp.split(Pattern.quote(akhirTokenGet));
                            resultPst = splitAkhir[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }catch (NullPointerException e ){
                    Toast.makeText(PreviewBpjs.this,"Invalid SN result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
            // Optional like the block above; it fills resultKode from the awalTrfGet and
            // akhirTrfGet markers.
            if (!awalTrfGet.isEmpty()) {
                try {
                    if (awalTrfGet.contains("+")) {
                        String[] Splitter = awalTrfGet.split(Pattern.quote("+"));
                        String firstTemp = Splitter[0];
                        String lastTemp = Splitter[1];
                        try {
                            int idx = Integer.parseInt(lastTemp);
                            String[] split = resultSn.split(Pattern.quote(firstTemp));
                            String kodeTemp = split[idx];
                            try {
                                String[] splitAkhir = kodeTemp.split(Pattern.quote(akhirTrfGet));
                                resultKode = splitAkhir[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                                previewPrint = false;
                            }


                        } catch (NumberFormatException e) {
                            Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } else {
                        String[] split1 = resultSn.split(Pattern.quote(awalTrfGet));
                        String kodeTemp = split1[1];
                        try {
                            String[] splitAkhir = kodeTemp.split(Pattern.quote(akhirTrfGet));
                            resultKode = splitAkhir[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }catch (NullPointerException e ){
                    Toast.makeText(PreviewBpjs.this,"Invalid SN result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
            // Optional as well; it fills resultCab from the awalDayaGet and akhirDayaGet markers.
            if (!awalDayaGet.isEmpty()) {
                try {
                    if (awalDayaGet.contains("+")) {
                        String[] Splitter = awalDayaGet.split(Pattern.quote("+"));
                        String firstTemp = Splitter[0];
                        String lastTemp = Splitter[1];
                        try {
                            int idx = Integer.parseInt(lastTemp);
                            String[] split = resultSn.split(Pattern.quote(firstTemp));
                            String cabTemp = split[idx];
                            try {
                                String[] splitAkhir = cabTemp.split(Pattern.quote(akhirDayaGet));
                                resultCab = splitAkhir[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                                previewPrint = false;
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } else {
                        String[] split1 = resultSn.split(Pattern.quote(awalDayaGet));
                        String cabTemp = split1[1];
                        try {
                            String[] splitAkhir = cabTemp.split(Pattern.quote(akhirDayaGet));
                            resultCab = splitAkhir[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }catch (NullPointerException e ){
                    Toast.makeText(PreviewBpjs.this,"Invalid SN result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }
            }
            // The month field is required and kept verbatim, like the name.
            try {
                if (awalBlGet.contains("+")) {
                    String[] Splitter = awalBlGet.split(Pattern.quote("+"));
                    String firstTemp = Splitter[0];
                    String lastTemp = Splitter[1];
                    try {
                        int idx = Integer.parseInt(lastTemp);
                        String[] split = resultSn.split(Pattern.quote(firstTemp));
                        String blTemp = split[idx];
                        try {
                            String[] splitAkhir = blTemp.split(Pattern.quote(akhirBlGet));
                            resultBl = splitAkhir[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String[] split1 = resultSn.split(Pattern.quote(awalBlGet));
                    String blTemp = split1[1];
                    try {
                        String[] splitAkhir = blTemp.split(Pattern.quote(akhirBlGet));
                        resultBl = splitAkhir[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }catch (NullPointerException e ){
                Toast.makeText(PreviewBpjs.this,"INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            // The reference is kept verbatim; both printers put it centred on its own line.
            try {
                if (awalRefGet.contains("+")) {
                    String[] Splitter = awalRefGet.split(Pattern.quote("+"));
                    String firstTemp = Splitter[0];
                    String lastTemp = Splitter[1];
                    try {
                        int idx = Integer.parseInt(lastTemp);
                        String[] split = resultSn.split(Pattern.quote(firstTemp));
                        String refTemp = split[idx];
                        try {
                            String[] splitAkhir = refTemp.split(Pattern.quote(akhirRefGet));
                            resultRef = splitAkhir[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String[] split1 = resultSn.split(Pattern.quote(awalRefGet));
                    String refTemp = split1[1];
                    try {
                        String[] splitAkhir = refTemp.split(Pattern.quote(akhirRefGet));
                        resultRef = splitAkhir[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewBpjs.this, "InvalRef result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }catch (NullPointerException e ){
                Toast.makeText(PreviewBpjs.this,"INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            try {
                if (awalTagGet.contains("+")) {
                    String[] Splitter = awalTagGet.split(Pattern.quote("+"));
                    String firstTemp = Splitter[0];
                    String lastTemp = Splitter[1];
                    try {
                        int idx = Integer.parseInt(lastTemp);
                        String[] split = resultSn.split(Pattern.quote(firstTemp));
                        String tagTemp = split[idx];
                        try {
                            String[] splitAkhir = tagTemp.split(Pattern.quote(akhirTagGet));
                            // The regex removes a trailing separator followed by exactly two
                            // digits, treated as cents, and every other run of non-digits.
                            // Example: " Rp 52.500,00 " becomes 52500. A value written as "7.50"
                            // loses its last two digits as well and becomes 7.
                            resultTag = splitAkhir[0].replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                            if (resultTag.contains(".")) {
                                String[] TagFormat = resultTag.split(Pattern.quote("."));
                                String Firstformat = TagFormat[0];
                                String Lastformat = TagFormat[1];
                                resultTag = Firstformat + Lastformat;
                            } else if (resultTag.contains(",")) {
                                String[] TagFormat = resultTag.split(Pattern.quote(","));
                                String Firstformat = TagFormat[0];
                                String Lastformat = TagFormat[1];
                                resultTag = Firstformat + Lastformat;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String[] split1 = resultSn.split(Pattern.quote(awalTagGet));
                    String tagTemp = split1[1];
                    try {
                        String[] splitAkhir = tagTemp.split(Pattern.quote(akhirTagGet));
                        // Same cleanup as in the "+" branch, applied to the first-occurrence cut.
                        resultTag = splitAkhir[0].replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                        if (resultTag.contains(".")) {
                            String[] TagFormat = resultTag.split(Pattern.quote("."));
                            String Firstformat = TagFormat[0];
                            String Lastformat = TagFormat[1];
                            resultTag = Firstformat + Lastformat;
                        } else if (resultTag.contains(",")) {
                            String[] TagFormat = resultTag.split(Pattern.quote(","));
                            String Firstformat = TagFormat[0];
                            String Lastformat = TagFormat[1];
                            resultTag = Firstformat + Lastformat;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (
                    ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewBpjs.this, "InvalTag result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }catch (NullPointerException e ){
                Toast.makeText(PreviewBpjs.this,"INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }
            try {
                if (awalAdmGet.contains("+")) {
                    String[] Splitter = awalAdmGet.split(Pattern.quote("+"));
                    String firstTemp = Splitter[0];
                    String lastTemp = Splitter[1];
                    try {
                        int idx = Integer.parseInt(lastTemp);
                        String[] split = resultSn.split(Pattern.quote(firstTemp));
                        String admTemp = split[idx];
                        try {
                            String[] splitAkhir = admTemp.split(Pattern.quote(akhirAdmGet));
                            // The admin amount gets the same cleanup as the bill, so " 2.500,00"
                            // becomes 2500.
                            resultAdm = splitAkhir[0].replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                            if (resultAdm.contains(".")) {
                                String[] AdmFormat = resultAdm.split(Pattern.quote("."));
                                String Firstformat = AdmFormat[0];
                                String Lastformat = AdmFormat[1];
                                resultAdm = Firstformat + Lastformat;
                            } else if (resultAdm.contains(",")) {
                                String[] AdmFormat = resultAdm.split(Pattern.quote(","));
                                String Firstformat = AdmFormat[0];
                                String Lastformat = AdmFormat[1];
                                resultAdm = Firstformat + Lastformat;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                            previewPrint = false;
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(PreviewBpjs.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                } else {
                    String[] split1 = resultSn.split(Pattern.quote(awalAdmGet));
                    String admTemp = split1[1];
                    try {
                        String[] splitAkhir = admTemp.split(Pattern.quote(akhirAdmGet));
                        resultAdm = splitAkhir[0].replaceAll("[.,]\\d{2}\\D*$|\\D+", "");
                        if (resultAdm.contains(".")) {
                            String[] AdmFormat = resultAdm.split(Pattern.quote("."));
                            String Firstformat = AdmFormat[0];
                            String Lastformat = AdmFormat[1];
                            resultAdm = Firstformat + Lastformat;
                        } else if (resultAdm.contains(",")) {
                            String[] AdmFormat = resultAdm.split(Pattern.quote(","));
                            String Firstformat = AdmFormat[0];
                            String Lastformat = AdmFormat[1];
                            resultAdm = Firstformat + Lastformat;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Toast.makeText(PreviewBpjs.this, "INVALID result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }catch (NullPointerException e ){
                Toast.makeText(PreviewBpjs.this,"INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

            // Works only on the cleaned strings; an empty or missing resultTag or resultAdm ends
            // in one of the catches below and leaves rpadm, rptag and rpttag from the previous
            // successful run.
            try {
                // A chosen fee replaces the parsed one; with a month count set, admVal is fee
                // times months.
                if (textAdm != null) {
                    if (mSpinBlnVal != null) {
                        blnVal = Integer.parseInt(mSpinBlnVal);
                        admVal = Integer.parseInt(textAdm) * blnVal;
                    } else {
                        admVal = Integer.parseInt(textAdm);
                    }

                    // The parsed admin is still read so that dkBayar, the chosen admin minus the
                    // parsed admin, can adjust a total that already contains the parsed admin.
                    int resultAdmVal = Integer.parseInt(resultAdm);
                    int dkBayar = admVal - resultAdmVal;
                    // Example without tagCheck: bill 50000 with a fee of 3000 for 2 months gives
                    // admVal 6000 and ttagVal 56000.
                    if (!tagCheck) {
                        tagVal = Integer.parseInt(resultTag);
                        ttagVal = tagVal + admVal;

                    } else {
                        // With tagCheck the parsed bill is a total: parsed 52500 with parsed admin
                        // 2500 and a fee of 3000 for 2 months gives dkBayar 3500, ttagVal 56000
                        // and tagVal 50000.
                        ttagVal = Integer.parseInt(resultTag) + dkBayar;
                        tagVal = ttagVal - admVal;
                    }
                } else {
                    // No chosen fee: the parsed admin is used as it is. Bill 50000 and admin 2500
                    // give ttagVal 52500; with tagCheck a parsed 52500 gives tagVal 50000.
                    admVal = Integer.parseInt(resultAdm);
                    if (!tagCheck){
                        tagVal = Integer.parseInt(resultTag);
                        ttagVal = tagVal + admVal;
                    }else {
                        ttagVal = Integer.parseInt(resultTag);
                        tagVal = ttagVal - admVal;
                    }
                }

                // The breakdown shows only for more than one month; blnVal can hold an old count,
                // which is why mSpinBlnVal is tested too. Example: 3000 for 2 months gives "6,000
                // (3,000X2)" with a comma as grouping symbol.
                if (textAdm != null && mSpinBlnVal != null && blnVal > 1) {
                    String bln = " (" + formatter.format(Integer.parseInt(textAdm)) + "X" + blnVal + ")";
                    admF = formatter.format(admVal);
                    rpadm = admF + bln;
                } else {
                    rpadm = formatter.format(admVal);
                }
                // pstVal keeps its last value when resultPst is null. The next check therefore
                // also tests resultPst. Only its digits are read, so " 2 ORANG" counts 2.
                if (resultPst != null) {
                    // A resultPst with no digits at all becomes an empty string here, parseInt
                    // throws, and the catch below skips rptag and rpttag.
                    pstVal = Integer.parseInt(resultPst.replaceAll("\\D+", ""));
                }
                if (pstVal > 1 && resultPst != null) {
                    // Integer division: a bill of 50000 for 3 members gives "50,000 (16,666X3)",
                    // the per-member figure rounded down.
                    int pst = tagVal / pstVal;
                    String psttag = " (" + formatter.format(pst) + "X" + pstVal + ")";
                    String tagF = formatter.format(tagVal);
                    rptag = tagF + psttag;
                } else {
                    rptag = formatter.format(tagVal);
                }
                rpttag = formatter.format(ttagVal);

            } catch (NumberFormatException e) {
                Toast.makeText(PreviewBpjs.this, "Admin is not a number", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }catch (NullPointerException e ){
                Toast.makeText(PreviewBpjs.this,"INVALID Sn result", Toast.LENGTH_SHORT).show();
                previewPrint = false;
            }

        }

    }

    /**
     * Writes the receipt to the printer of the current ConnectFragment mode, using the strings
     * prepared by previewBpjs and getsaveBayar and the template choice stored by printChoice. The
     * button's success animation starts before any data is sent. A mode other than Bluetooth or
     * USB writes nothing.
     */
    private void startPrint(){
        progressSuccess(mBtnPrint);

        int currentMode = ConnectFragment.currentMode;

        if (currentMode == ConnectFragment.BLUETOOTH_MODE) {
            BLUETOOTH_PRINTER.Begin();                // printer initialization
            BLUETOOTH_PRINTER.SetDefaultSetting();
            BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x00);
            BLUETOOTH_PRINTER.SetUnderline((byte) 0x00);
            BLUETOOTH_PRINTER.SelChineseCodepage();
            BLUETOOTH_PRINTER.SetChineseCharacterMode((byte) 0x00);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0x01);
            BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0x00);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetLineSpacing((byte) 0x19);
            BLUETOOTH_PRINTER.LF();

            // Header lines print only when the selection contains "0". A null templateChoose, left
            // when printChoice printed without a dialog, skips them; the header is empty in that
            // case anyway.
            if (templateChoose != null) {
                if (templateChoose.contains("0")) {
                    // Same code mapping as setTextTemp: code 0 sends printer alignment 1 (centre),
                    // code 1 sends 0 (left), code 2 sends 2 (right).
                    switch (spAwalPosget) {
                        case 0:
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.LF();
                            break;
                        case 1:
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BLUETOOTH_PRINTER.LF();
                            break;
                        case 2:
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            BLUETOOTH_PRINTER.LF();
                            break;
                    }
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
                    // A separator line follows the header only when at least one header line has
                    // text.
                    if (bAwal) {
                        BLUETOOTH_PRINTER.LF();
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                        BLUETOOTH_PRINTER.LF();
                        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                        BLUETOOTH_PRINTER.LF();
                        BLUETOOTH_PRINTER.CR();
                    }
                }
            }
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.struk_bukti_pembayaran));
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.iuran_bpjs_kesehatan));
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();
            // Each labelled row prints the label and colon through the tapLong format, then the
            // value after a space on the same line, and ends with CR.
            BLUETOOTH_PRINTER.BT_Write(
                    String.format(tapLong, getResources().getString(R.string.tanggal), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + tanggal);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(
                    String.format(tapLong, getResources().getString(R.string.idpel), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultId);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(
                    String.format(tapLong, getResources().getString(R.string.nama_pelanggan), ":"));
            // Names longer than 20 characters move to their own right-aligned line after the
            // label, and the alignment returns to left afterwards; a null name leaves the label
            // alone.
            if (resultNama != null) {
                if (resultNama.length() > 20) {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.BT_Write(resultNama);
                    BLUETOOTH_PRINTER.LF();
                    BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                } else {
                    BLUETOOTH_PRINTER.BT_Write(" " + resultNama);
                }
            }
            BLUETOOTH_PRINTER.CR();
            // The three optional rows print only when previewBpjs found their value.
            if (resultPst != null) {
                BLUETOOTH_PRINTER.BT_Write(
                        String.format(tapLong, getResources().getString(R.string.peserta), ":"));
                BLUETOOTH_PRINTER.BT_Write(" " + resultPst);
                BLUETOOTH_PRINTER.CR();
            }
            if (resultKode != null) {
                BLUETOOTH_PRINTER.BT_Write(
                        String.format(tapLong, getResources().getString(R.string.kode), ":"));
                BLUETOOTH_PRINTER.BT_Write(" " + resultKode);
                BLUETOOTH_PRINTER.CR();
            }
            if (resultCab != null) {
                BLUETOOTH_PRINTER.BT_Write(
                        String.format(tapLong, getResources().getString(R.string.cabang), ":"));
                BLUETOOTH_PRINTER.BT_Write(" " + resultCab);
                BLUETOOTH_PRINTER.CR();
            }
            BLUETOOTH_PRINTER.BT_Write(
                    String.format(tapLong, getResources().getString(R.string.bulan_th), ":"));
            BLUETOOTH_PRINTER.BT_Write(" " + resultBl);
            BLUETOOTH_PRINTER.CR();
            // The reference goes centred on the line below its label rather than beside it.
            BLUETOOTH_PRINTER.BT_Write(
                    String.format(tapLong, getResources().getString(R.string.ref), ":"));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.BT_Write(resultRef);
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            BLUETOOTH_PRINTER.LF();
            // Amounts print as "Rp" followed by the value right-aligned in a 14-column field, so
            // "52,500" gets eight padding spaces and every amount ends in the same column.
            if (rptag != null) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.tagihan), ":"));
                BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp", rptag));
            }
            BLUETOOTH_PRINTER.CR();
            if (rpadm != null) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tapLong, getResources().getString(R.string.admin_bank), ":"));
                BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s","Rp",rpadm));
            }
            BLUETOOTH_PRINTER.CR();
            if (rpttag != null) {
                BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.total_tag), ":"));
                BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpttag));
            }
            // Payment rows print only while the payment box is ticked. rpbulat is an empty string
            // rather than null when no rounding was stored, so its row prints here with a blank
            // amount.
            if (bayarCek.isChecked()) {
                BLUETOOTH_PRINTER.CR();
                BLUETOOTH_PRINTER.BT_Write(
                        getResources().getString(R.string.print_line));
                BLUETOOTH_PRINTER.CR();
                if (rpbayar != null) {
                    BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.rp_bayar), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpbayar));
                }
                if (rpbulat != null) {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.pembulatan), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpbulat));
                }
                BLUETOOTH_PRINTER.CR();
                // %30s right-aligns the short rule in a 30-column field.
                BLUETOOTH_PRINTER.BT_Write(String.format("%30s", getResources().getString(R.string.print_line2)));
                if (rpkembali != null) {
                    BLUETOOTH_PRINTER.CR();
                    BLUETOOTH_PRINTER.BT_Write(String.format(tapLong,getResources().getString(R.string.kembalian), ":"));
                    BLUETOOTH_PRINTER.BT_Write(String.format(" %s %14s", "Rp", rpkembali));
                }
            }
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.BT_Write(
                    getResources().getString(R.string.print_line));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(
                    getResources().getString(R.string.peryataan_bpjs));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.sah));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(
                    getResources().getString(R.string.print_line));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(
                    getResources().getString(R.string.terima_kasih));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(
                    getResources().getString(R.string.rincian));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.BT_Write(
                    getResources().getString(R.string.www_bpjs_kesehatan_go_id));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            // Character mode 0x08 applies only to the information text; the mode returns to 0x00
            // right after it.
            BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x08);
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER
                    .BT_Write(getResources().getString(R.string.informasi_bpjs));
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x00);
            BLUETOOTH_PRINTER.LF();
            // Footer lines print only when the selection contains "1". When a footer exists, a
            // separator is printed first and SetDefaultSetting resets the printer before the
            // footer's own alignment is applied.
            if (templateChoose != null) {
                if (templateChoose.contains("1")){
                    if (bAkhir) {
                        BLUETOOTH_PRINTER.LF();
                        BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                        BLUETOOTH_PRINTER.LF();
                        BLUETOOTH_PRINTER.CR();
                        BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                        BLUETOOTH_PRINTER.LF();
                        BLUETOOTH_PRINTER.SetDefaultSetting();
                        BLUETOOTH_PRINTER.LF();
                    }
                    switch (spAkhirPosget) {
                        case 0:
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                            BLUETOOTH_PRINTER.LF();
                            break;
                        case 1:
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                            BLUETOOTH_PRINTER.LF();
                            break;
                        case 2:
                            BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                            BLUETOOTH_PRINTER.LF();
                            break;
                    }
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
            }
            BLUETOOTH_PRINTER.LF();
            BLUETOOTH_PRINTER.CR();
            BLUETOOTH_PRINTER.StatusInquiryFinish(7173, handler);

            // Only the Bluetooth branch offers the extra feed and paper cut.
            printFinish();

        } else if (currentMode == ConnectFragment.USB_MODE) {
            // USB alignment works by overwriting the third byte of the shared static
            // Command.ESC_Align array and sending the whole array; the array keeps the last value
            // written, so each section sets it again before use. Codes map as in the Bluetooth
            // branch.
            switch (spAwalPosget) {
                case 0:
                    Command.ESC_Align[2] = 1;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 1:
                    Command.ESC_Align[2] = 0;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 2:
                    Command.ESC_Align[2] = 2;
                    SendDataByte(Command.ESC_Align);
                    break;
            }
            // The length test runs first, so contains is never evaluated for an empty line; when
            // printChoice printed without a dialog, all header lines are empty and the null
            // templateChoose is never touched.
            if (awal1get.length()>0 && templateChoose.contains("0")){
                SendDataString(awal1get);
            }
            if (awal2get.length()>0 && templateChoose.contains("0")){
                SendDataString(awal2get);
            }
            if (awal3get.length()>0 && templateChoose.contains("0")){
                SendDataString(awal3get);
            }
            Command.ESC_Align[2] = 1;
            SendDataByte(Command.ESC_Align);
            SendDataString(getResources().getString(R.string.print_line));
            SendDataString(getResources().getString(R.string.struk_bukti_pembayaran));
            SendDataString(getResources().getString(R.string.iuran_bpjs_kesehatan));
            SendDataString(getResources().getString(R.string.print_line));
            Command.ESC_Align[2] = 0;
            SendDataByte(Command.ESC_Align);
            // The fixed runs of spaces after each label differ per label to bring the colons into
            // one column.
            SendDataString(getResources().getString(R.string.tanggal)+"     : "+tanggal);
            SendDataString(getResources().getString(R.string.idpel)+"       : "+resultId);
            SendDataString(getResources().getString(R.string.nama_pelanggan)+"        : "+resultNama);
            SendDataString(getResources().getString(R.string.bulan_th)+"    : "+resultBl);
            SendDataString(getResources().getString(R.string.ref)+"         :");
            Command.ESC_Align[2] = 1;
            SendDataByte(Command.ESC_Align);
            SendDataString(resultRef);
            SendDataString(getResources().getString(R.string.print_line));
            Command.ESC_Align[2] = 0;
            SendDataByte(Command.ESC_Align);
            // Values are padded by length so their right edges line up: seven or more characters
            // get one space after the colon, exactly six get two, fewer get three. Example:
            // "152,500", "52,500" and "2,500" end in the same column.
            if (rptag != null){
                if (rptag.length()>6){
                    SendDataString(getResources().getString(R.string.tagihan)+"     : "+rptag);
                }
                if (rptag.length()==6){
                    SendDataString(getResources().getString(R.string.tagihan)+"     :  "+rptag);
                }
                if (rptag.length()<6){
                    SendDataString(getResources().getString(R.string.tagihan)+"     :   "+rptag);
                }
            }

            // The admin row uses a cutoff of five instead: longer values get two spaces, others
            // three, so "2,500" prints as ":   2,500".
            if (rpadm != null){
                if (rpadm.length()>5){
                    SendDataString(getResources().getString(R.string.admin_bank)+"  :  "+rpadm);
                } else {
                    SendDataString(getResources().getString(R.string.admin_bank)+"  :   "+rpadm);
                }
            }
            SendDataString("              "+getResources().getString(R.string.print_line2));

            if (rpttag != null){
                if (rpttag.length()>6){
                    SendDataString(getResources().getString(R.string.total_tag)+"   : "+rpttag);
                }
                if (rpttag.length()==6){
                    SendDataString(getResources().getString(R.string.total_tag)+"   :  "+rpttag);
                }
                if (rpttag.length()<6){
                    SendDataString(getResources().getString(R.string.total_tag)+"   :   "+rpttag);
                }
            }

            if (bayarCek.isChecked()){
                SendDataString(getResources().getString(R.string.print_line));
                if (rpbayar != null){
                    if (rpbayar.length()>6){
                        SendDataString(getResources().getString(R.string.rp_bayar)+"    : "+rpbayar);
                    }
                    if (rpbayar.length()==6){
                        SendDataString(getResources().getString(R.string.rp_bayar)+"    :  "+rpbayar);
                    }
                    if (rpbayar.length()<6){
                        SendDataString(getResources().getString(R.string.rp_bayar)+"    :   "+rpbayar);
                    }
                }
                // Rounding values get four to seven spaces as their length falls from four
                // characters to one; an empty rpbulat matches no branch and prints no row.
                if (rpbulat != null){
                    if (rpbulat.length()>3){
                        SendDataString(getResources().getString(R.string.pembulatan)+"  :    "+rpbulat);
                    }else if (rpbulat.length()>2){
                        SendDataString(getResources().getString(R.string.pembulatan)+"  :     "+rpbulat);
                    }else if (rpbulat.length()>1){
                        SendDataString(getResources().getString(R.string.pembulatan)+"  :      "+rpbulat);
                    }else if (rpbulat.length()>0){
                        SendDataString(getResources().getString(R.string.pembulatan)+"  :       "+rpbulat);
                    }
                }
                SendDataString("              "+getResources().getString(R.string.print_line2));
                if (rpkembali.length()>6){
                    SendDataString(getResources().getString(R.string.kembalian)+"   : "+rpkembali);
                }
                if (rpkembali.length()==6){
                    SendDataString(getResources().getString(R.string.kembalian)+"   :  "+rpkembali);
                }
                if (rpkembali.length()<6){
                    SendDataString(getResources().getString(R.string.kembalian)+"   :   "+rpkembali);
                }
            }
            Command.ESC_Align[2] = 1;
            SendDataByte(Command.ESC_Align);
            SendDataString(getResources().getString(R.string.print_line));
            SendDataString(getResources().getString(R.string.peryataan_bpjs));
            SendDataString(getResources().getString(R.string.sah));
            SendDataString(getResources().getString(R.string.print_line));
            SendDataString(getResources().getString(R.string.terima_kasih));
            SendDataString(getResources().getString(R.string.rincian));
            SendDataString(getResources().getString(R.string.www_bpjs_kesehatan_go_id));
            // ESC_E and GS_ExclamationMark are shared static arrays as well; their third byte is
            // written before each send, and ESC_E goes back to 0 once the information text is out.
            Command.ESC_E[2] = 1;
            SendDataByte(Command.ESC_E);
            SendDataString(getResources().getString(R.string.informasi_bpjs));
            Command.GS_ExclamationMark[2]=0;
            SendDataByte(Command.GS_ExclamationMark);
            Command.ESC_E[2] = 0;
            SendDataByte(Command.ESC_E);
            SendDataString(getResources().getString(R.string.print_line));
            switch (spAkhirPosget){
                case 0:
                    Command.ESC_Align[2] = 1;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 1:
                    Command.ESC_Align[2] = 0;
                    SendDataByte(Command.ESC_Align);
                    break;
                case 2:
                    Command.ESC_Align[2] = 2;
                    SendDataByte(Command.ESC_Align);
                    break;
            }
            // Footer lines mirror the header: the length test comes first and guards the contains
            // call on templateChoose.
            if (akhir1get.length() > 0 && templateChoose.contains("1")){
                SendDataString(akhir1get);
            }
            if (akhir2get.length() >0 && templateChoose.contains("1")){
                SendDataString(akhir2get);
            }
            if (akhir3get.length()> 0 && templateChoose.contains("1")){
                SendDataString(akhir3get);
            }
            // A final newline ends the USB job with one more line fed.
            SendDataString("\n");
        }
    }

    /**
     * Handles the print button: a failed parse or a missing printer shows the failure animation;
     * otherwise the template dialog opens. A current mode that is neither Bluetooth nor USB does
     * nothing beyond the counter toggle.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_print) {
            // Flips mMorphCounter1 first; the progress animations started later by startPrint or
            // progressFail set it back to 1 when they end.
            onMorphButton1Clicked(mBtnPrint);
            if (previewPrint) {

                int currentMode = ConnectFragment.currentMode;

                if (currentMode == ConnectFragment.BLUETOOTH_MODE){
                    // The connection is checked before the dialog, so a missing printer is
                    // reported without asking for a template.
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        Toast.makeText(PreviewBpjs.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                        progressFail(mBtnPrint);
                        return;
                    }
                    printChoice();

                } else if (currentMode == ConnectFragment.USB_MODE){
                    // For USB, a set ConnectFragment.mUsbDevice is the only test of readiness.
                    if (ConnectFragment.mUsbDevice == null) {
                        Toast.makeText(PreviewBpjs.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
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
     * Asks which stored header and footer blocks to print, then calls startPrint. The list depends
     * on which blocks exist: header only, footer only or both, each fully preselected; with
     * neither, printing starts at once and templateChoose keeps its previous value.
     */
    public void printChoice(){
        // autoDismiss(false) keeps the dialog open on Clear, which only empties the selection;
        // only Print closes it, after startPrint has run.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToast("Tidak menggunakan template");
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // Confirming with nothing selected stores an empty string, so startPrint skips
                    // both blocks.
                    Integer[] selected = dialog.getSelectedIndices();
                    StringBuilder result = new StringBuilder();

                    for (Integer integer : selected) {
                        // A footer-only list's item 0 is the footer, 1 to startPrint
                        result.append(bAwal ? integer : integer + 1).append(" , ");
                    }

                    Log.d(TAG, result.toString());
                    // Example: with both blocks listed and both ticked, templateChoose becomes "0
                    // , 1 , "; with a footer-only list and its item ticked it becomes "1 , ".
                    templateChoose = result.toString();
                    startPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        if (bAwal & !bAkhir){
            builder.items(R.array.templateAwal);
            // The multi-choice callback only logs the current selection and returns true to accept
            // each change; alwaysCallMultiChoiceCallback makes it run on every tick.
            builder.itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) str.append('\n');
                    str.append(which[i]);
                    str.append(": ");
                    str.append(text[i]);
                }
                Log.d(TAG, str.toString());
                return true;
            });
            builder.show();
        } else if (!bAwal & bAkhir){
            builder.items(R.array.templateAkhir);
            builder.itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> {
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) str.append('\n');
                    str.append(which[i]);
                    str.append(": ");
                    str.append(text[i]);
                }
                Log.d(TAG, str.toString());
                return true;
            });
            builder.show();
        } else if (bAwal & bAkhir){
            builder.items(R.array.templateAll);
            builder.itemsCallbackMultiChoice(new Integer[]{0, 1}, (dialog, which, text) -> {
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) str.append('\n');
                    str.append(which[i]);
                    str.append(": ");
                    str.append(text[i]);
                }
                Log.d(TAG, str.toString());
                return true;
            });
            builder.show();
        } else {
            // No header or footer text exists, so there is nothing to choose and printing starts
            // directly.
            startPrint();
        }


    }

    /**
     * Runs after onCreate and on every return from BayarFragment, so the payment rows pick up what
     * is stored under Bayar, with the change computed from the total of the latest parse.
     */
    @Override
    public void onResume() {
        super.onResume();
        getsaveBayar();
    }

    /**
     * Starting from 1, a click only sets the counter to 0; the progress animations put it back to
     * 1, and only a click that finds it at 0 increments it and morphs the button back to its
     * square form.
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
     * Square print-button shape; onCreate passes 0 for an instant change, the progress callbacks
     * 300 ms.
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
     * Round green tick, shown when a print has been started.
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
     * Round red cross, shown for a failed parse or a missing printer.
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
     * Touch is blocked while the bar runs. When the generator calls back, the button shows the
     * tick, and one second later touch is unblocked, the counter reset to 1 and the square form
     * restored over 300 ms.
     */
    private void progressSuccess(final LinearProgressButton btnMorphSingle) {
        int fromColor = color(R.color.mb_purple);
        int toColor = color(R.color.mb_gray);
        int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        int width = dimen(R.dimen.mb_width_200);
        int height = dimen(R.dimen.mb_height_8);
        int duration = integer();
        final ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToSuccess(btnMorphSingle);
            new Handler().postDelayed(() -> {
                btnMorphSingle.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorphSingle, 300);
            }, 1000);
        });
        btnMorphSingle.blockTouch();
        btnMorphSingle.morphToProgress(toColor, fromColor, cornerRadius, width, height, duration);
        progressGenerator.start(btnMorphSingle);
    }

    /**
     * Same sequence as progressSuccess, ending in the red cross instead of the tick.
     */
    private void progressFail(final LinearProgressButton btnMorphSingle) {
        int fromColor = color(R.color.mb_purple);
        int toColor = color(R.color.mb_gray);
        int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        int width = dimen(R.dimen.mb_width_200);
        int height = dimen(R.dimen.mb_height_8);
        int duration = integer();
        final ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToFailure(btnMorphSingle);
            new Handler().postDelayed(() -> {
                btnMorphSingle.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorphSingle, 300);
            }, 1000);
        });
        btnMorphSingle.blockTouch();
        btnMorphSingle.morphToProgress(toColor, fromColor, cornerRadius, width, height, duration);
        progressGenerator.start(btnMorphSingle);
    }

    /**
     * Converts a dimension resource to pixels; the int cast drops any fractional part.
     */
    public int dimen(int resId) {
        return (int) getResources().getDimension(resId);
    }

    public int color(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Duration of the morph animations, read from the mb_animation integer resource.
     */
    public int integer() {
        return getResources().getInteger(R.integer.mb_animation);
    }

    /**
     * Applies the background colour stored under Color/backmain each time the screen starts; 0
     * counts as unset and selects the drawable, so a stored colour value of 0 is never applied.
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
     * Shown after a Bluetooth print: Yes feeds two more line pairs and sends a cut command, No
     * just closes the dialog.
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
                })
                .show();
    }

}
