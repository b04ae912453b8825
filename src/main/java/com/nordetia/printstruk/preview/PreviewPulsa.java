/*
 * Shows and prints a receipt for a prepaid phone-credit purchase, built from a pasted transaction
 * text. onCreate takes the text from the intent and loads delimiters, header and footer lines and
 * payment amounts from SharedPreferences. previewPulsa then cuts the nominal, phone number and
 * reference out of one line of that text, names the operator from the number's prefix, and totals
 * the nominal and admin fee into fields. setTextData and setTextTemp copy those fields into the
 * views, and the admin checkbox and spinner rerun previewPulsa and setTextData on each change. The
 * print button checks previewPrint and the connection held by ConnectFragment, printChoice asks
 * which template blocks to include, and startPrint writes the same fields to a Bluetooth or USB
 * printer.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in fields filled in a fixed order: the getsave loaders first, then previewPulsa,
 * then the view setters. The printing code reads the same fields, so a change to extraction shows
 * up both on screen and on paper.
 */
public class PreviewPulsa extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PreviewPulsa";

    /**
     * Known four-digit number prefixes per operator, compared with the first four characters of
     * the extracted number. No prefix appears in two lists, so the order of the if chain in
     * previewPulsa does not change the result. A number whose prefix is in none of them gets an
     * empty operator name.
     */
    ArrayList<String> axis = new ArrayList<>(Arrays.asList("0838", "0831", "0832"));
    ArrayList<String> indosat = new ArrayList<>(Arrays.asList("0814", "0815", "0816", "0855", "0856", "0857", "0858"));
    ArrayList<String> telkomsel = new ArrayList<>(Arrays.asList("0811", "0812", "0813", "0821", "0822", "0823", "0851", "0852", "0853", "0825"));
    ArrayList<String> three = new ArrayList<>(Arrays.asList("0899", "0898", "0897", "0896", "0895"));
    ArrayList<String> xl = new ArrayList<>(Arrays.asList("0817", "0818", "0819", "0859", "0878", "0877"));
    ArrayList<String> smart = new ArrayList<>(Arrays.asList("0881", "0882", "0883", "0884", "0885", "0886", "0887", "0888", "0889"));

    private static UsbDevice mUsbDevice;
    private LinearProgressButton mBtnPrint;
    /**
     * onMorphButton1Clicked toggles this between 1 and 0 on each press. progressSuccess and
     * progressFail put it back to 1 once their animation ends.
     */
    private int mMorphCounter1 = 1;

    private RelativeLayout ll;
    /**
     * awalIdGet and akhirIdGet surround the phone number, and awalRefGet and akhirRefGet surround
     * the reference. awal1get to awal3get are header lines and akhir1get to akhir3get are footer
     * lines. inputStrukText is whichever intent text is being parsed.
     */
    private String preview, inputStrukPrint, inputStrukText,
            awalIdGet, awalRefGet, akhirIdGet, akhirRefGet,
            awal1get, awal2get, awal3get, akhir1get, akhir2get, akhir3get;

    /**
     * In spAwalPosget and spAkhirPosget, 0 centres, 1 aligns to the start and 2 aligns to the end;
     * any other value leaves alignment as it was. ttagVal is the total (nominal times 1000 plus
     * the admin fee) and is passed to the payment screen.
     */
    private int spAwalPosget, spAkhirPosget, ttagVal;
    public SharedPreferences shareColor, sharePulsa, shareGen, shareBayar;
    /**
     * The date is formatted once, when the activity instance is built, so the screen and the
     * receipt show the time the activity was created, not the time of printing.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private final String tanggal = sdf.format(new Date());

    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3;
    LinearLayout lAwal, lAkhir;
    String inputText;
    /**
     * These hold the results of previewPulsa. Because they are fields, a later run that finds no
     * match keeps the previous values. rptag and rpttag are the nominal and the total formatted
     * for display.
     */
    private String resultId, resultRef, resultTag, rptag, rpttag, textAdm;
    /**
     * setTextTemp writes these flags. bAwal and bAkhir tell whether any header or footer line
     * exists, and the numbered flags tell whether each single line does. printChoice and the
     * Bluetooth print path read them.
     */
    boolean tagCheck, bAwal, bAwal1, bAwal2, bAwal3,
            bAkhir, bAkhir1, bAkhir2, bAkhir3;

    private TextView tglValue, idValue, ttagValue, refValue, namaValue, tagValue,
            bayarValue, kembaliValue;
    private CheckBox bayarCek, mAdmCek;
    private LinearLayout bayarLay, pernyataanLay, mAdmSpin;
    /**
     * Groups digits in threes with no decimals, using the default locale's grouping separator; for
     * example 11000 becomes 11,000.
     */
    private NumberFormat formatter = new DecimalFormat("#,###,###");
    /**
     * Admin fee choices, parsed with Integer.parseInt in previewPulsa; negative entries lower the
     * total. Index 5 is 1000, the value the admin checkbox selects by default.
     */
    private static final String[] ADMIN_BANK = {"-2000", "-1500", "-1000", "-500", "500", "1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000"};
    private MaterialSpinner mSpinAdm;
    private String rpbayar, rpkembali, mSpinAdmVal;
    /**
     * Holds the indices chosen in the template dialog as text such as "0 , 1 , ". startPrint
     * prints the header when this contains 0 and the footer when it contains 1. It stays null
     * until the dialog's print button has been pressed once.
     */
    public String templateChoose;
    /**
     * Any extraction failure in previewPulsa clears this, and onClick checks it before printing.
     * It is boxed, but onCreate always runs previewPulsa before a click on the print button can
     * arrive.
     */
    Boolean previewPrint;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pulsa);

        // sendResult marks a print run and inputPreview a preview-only run. statPreview being
        // present hides the print controls.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            inputStrukPrint = extras.getString("sendResult");
            inputStrukPreview = extras.getString("inputPreview");
            preview = extras.getString("statPreview");
        }

        // The views must be looked up before any call below touches them.
        InitUIControl();

        SwipeBackLayout layout = findViewById(R.id.swipe_layout);
        layout.setEnableFlingBack(false);

        mBtnPrint = findViewById(R.id.button_print);
        // The print controls start hidden; the branch below shows them again unless statPreview
        // was sent.
        mBtnPrint.setVisibility(View.GONE);
        mBtnPrint.setOnClickListener(this);
        bayarLay.setVisibility(View.GONE);
        bayarCek.setVisibility(View.GONE);
        mSpinAdm.setVisibility(View.GONE);

        if (preview != null) {
            mBtnPrint.setVisibility(View.GONE);
            bayarCek.setVisibility(View.GONE);
            mAdmSpin.setVisibility(View.GONE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        } else {
            mBtnPrint.setVisibility(View.VISIBLE);
            bayarCek.setVisibility(View.VISIBLE);
            mAdmSpin.setVisibility(View.VISIBLE);
            bayarCek.setChecked(false);
            mAdmCek.setChecked(false);
        }

        // A print run also restores the saved payment amounts. If both texts arrive, the
        // inputPreview block runs second and its text is the one parsed.
        if (inputStrukPrint != null) {
            inputStrukText = inputStrukPrint;
            getsavePulsa();
            getsaveGen();
            getsaveBayar();
        }

        if (inputStrukPreview != null) {
            inputStrukText = inputStrukPreview;
            getsavePulsa();
            getsaveGen();
        }

        // This runs even when the delimiters are empty, so its error toasts can appear before the
        // setup check below. It needs inputStrukText to have been set by one of the two blocks
        // above.
        previewPulsa();

        // All four delimiters must be non-empty for the values to be shown; otherwise setTextData
        // is skipped and only the toast appears.
        if (validateText()) {
            setTextData();
        } else {
            showToast("Setup is empty");
        }

        // Checking the payment box disables the admin controls, so the total sent as TotalTag
        // cannot be changed here while the box stays checked. It then opens BayarFragment through
        // an Intent. The amounts that screen stores are read back by getsaveBayar in onResume.
        bayarCek.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                bayarLay.setVisibility(View.VISIBLE);
                mAdmCek.setEnabled(false);
                mSpinAdm.setEnabled(false);
                pernyataanLay.setVisibility(View.GONE);
                Intent pindah = new Intent(PreviewPulsa.this, BayarFragment.class);
                Bundle keluar = new Bundle();
                keluar.putInt("TotalTag", ttagVal);
                keluar.putString("JenisStruk", "PraBayar");
                pindah.putExtras(keluar);
                Log.e(TAG, "ttag send " + ttagVal);
                startActivity(pindah);
            } else {
                bayarLay.setVisibility(View.GONE);
                mAdmCek.setEnabled(true);
                mSpinAdm.setEnabled(true);
                pernyataanLay.setVisibility(View.VISIBLE);
            }

        });

        // Turning the fee on selects index 5 and sets textAdm directly to the matching 1000, then
        // recomputes and redisplays. Turning it off sets textAdm back to null, which previewPulsa
        // counts as a zero fee.
        mAdmCek.setOnClickListener(view -> {
            if (((CheckBox) view).isChecked()) {
                mSpinAdm.setVisibility(View.VISIBLE);
                mSpinAdm.setSelectedIndex(5);
                textAdm = "1000";
                previewPulsa();
                setTextData();
            } else {
                mSpinAdm.setVisibility(View.GONE);
                textAdm = null;
                previewPulsa();
                setTextData();
            }
        });

        // setTextTemp needs the header and footer strings from getsaveGen. morphToSquare with
        // duration 0 sets the button's resting shape without any animation.
        spinAdmListener();
        setTextTemp();
        morphToSquare(mBtnPrint, 0);
    }

    /**
     * Fills the spinner and resets the fee to none. Each selection stores the chosen string as the
     * fee and reruns extraction and display; for example, picking -500 with a nominal of 10 gives
     * a total of 9,500.
     */
    private void spinAdmListener() {
        mSpinAdm.setItems(ADMIN_BANK);
        textAdm = null;
        mSpinAdm.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            mSpinAdmVal = item.toString();
            textAdm = mSpinAdmVal;
            previewPulsa();
            setTextData();
        });
    }

    /**
     * Returns true only when all four phone and reference delimiters are non-empty; the empty
     * default from getsavePulsa counts as missing. The tCheck flag and the template lines are not
     * checked.
     */
    private boolean validateText() {
        boolean cek = true;
        cek &= !TextUtils.isEmpty(awalIdGet);
        cek &= !TextUtils.isEmpty(akhirIdGet);
        cek &= !TextUtils.isEmpty(awalRefGet);
        cek &= !TextUtils.isEmpty(akhirRefGet);
        return cek;
    }

    /**
     * Binds every view field used later. ll is the root view whose background onStart sets.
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

        ll = findViewById(R.id.previewPulsa);
        tglValue = findViewById(R.id.tanggal);
        idValue = findViewById(R.id.idpel);
        namaValue = findViewById(R.id.idOp);
        tagValue = findViewById(R.id.tag);
        refValue = findViewById(R.id.ref);
        ttagValue = findViewById(R.id.ttag);
        bayarCek = findViewById(R.id.bayar_cek);
        bayarLay = findViewById(R.id.bayar_lay);
        bayarValue = findViewById(R.id.bayar_value);
        kembaliValue = findViewById(R.id.kembali);
        pernyataanLay = findViewById(R.id.pernyataanLay);
        mAdmCek = findViewById(R.id.admin_cek);
        mAdmSpin = findViewById(R.id.admin_spin);
        mSpinAdm = findViewById(R.id.spin_adm);

    }

    /**
     * Copies the current previewPulsa results into the receipt rows. Call it after previewPulsa so
     * the screen matches what startPrint will send.
     */
    private void setTextData() {

        tglValue.setText(tanggal);
        idValue.setText(resultId);
        namaValue.setText(resultNama);
        tagValue.setText(rptag);
        refValue.setText(resultRef);
        ttagValue.setText(rpttag);

    }

    /**
     * Shows the paid and change amounts that getsaveBayar has already formatted.
     */
    private void setTextBayar() {
        bayarValue.setText(rpbayar);
        kembaliValue.setText(rpkembali);
    }

    /**
     * Shows each non-empty header and footer line and hides the empty ones, recording the same
     * decisions in the b flags for printing and for the template dialog. The strings must already
     * be loaded by getsaveGen, because their length is read directly.
     */
    private void setTextTemp() {
        // A block is visible if at least one of its three lines has text.
        if (((awal1get.length() > 0) | (awal2get.length() > 0) | (awal3get.length() > 0)) != false) {
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }

        // Each line's flag mirrors its visibility, so the Bluetooth print skips exactly the lines
        // hidden here.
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

        if (((akhir1get.length() > 0) | (akhir2get.length() > 0) | (akhir3get.length() > 0)) != false) {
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

        // These are the same alignment codes the printer paths use: 0 centre, 1 start, 2 end.
        switch (spAwalPosget) {
            case 0: {
                awal1.setGravity(Gravity.CENTER);
                awal2.setGravity(Gravity.CENTER);
                awal3.setGravity(Gravity.CENTER);
                break;
            }
            case 1: {
                awal1.setGravity(Gravity.START);
                awal2.setGravity(Gravity.START);
                awal3.setGravity(Gravity.START);
                break;
            }
            case 2: {
                awal1.setGravity(Gravity.END);
                awal2.setGravity(Gravity.END);
                awal3.setGravity(Gravity.END);
                break;
            }
            default:
                break;
        }

        switch (spAkhirPosget) {
            case 0: {
                akhir1.setGravity(Gravity.CENTER);
                akhir2.setGravity(Gravity.CENTER);
                akhir3.setGravity(Gravity.CENTER);
                break;
            }
            case 1: {
                akhir1.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir3.setGravity(Gravity.START);
                break;
            }
            case 2: {
                akhir1.setGravity(Gravity.END);
                akhir2.setGravity(Gravity.END);
                akhir3.setGravity(Gravity.END);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Reads the amounts saved by the payment screen. A positive paid amount is formatted and
     * shown. Zero, which is also the default when the key is missing, unchecks the payment box and
     * restores the admin controls. It is called from onCreate for print runs and from every
     * onResume.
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
            pernyataanLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the delimiters; each missing key becomes an empty string, which validateText rejects.
     * tCheck selects the three-number pattern in previewPulsa.
     */
    private void getsavePulsa() {
        sharePulsa = getSharedPreferences("PulsaInput", MODE_PRIVATE);
        awalIdGet = sharePulsa.getString("awalId", "");
        akhirIdGet = sharePulsa.getString("akhirId", "");
        awalRefGet = sharePulsa.getString("awalRef", "");
        akhirRefGet = sharePulsa.getString("akhirRef", "");
        tagCheck = sharePulsa.getBoolean("tCheck", false);
    }

    /**
     * Loads the header and footer lines and their alignment codes; missing keys give empty strings
     * and alignment 0.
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
     * inputStrukPreview holds the inputPreview extra. resultNama is the operator name found from
     * the number prefix, or empty when the prefix is unknown.
     */
    private String inputStrukPreview, resultNama;

    /**
     * Extracts the nominal, phone number and reference from one line of inputStrukText, names the
     * operator and computes the total. previewPrint starts true, and each failing stage shows a
     * toast and clears it, but the later stages still run with whatever values are left. It is
     * called from onCreate and after every admin fee change.
     */
    private void previewPulsa() {

        previewPrint = true;

        if (inputStrukText.trim().contains("\n")) {
            // Takes the second line of the text, i.e. index 1 after splitting on line breaks,
            // where runs of blank lines count as a single break. A break only at either end
            // leaves a single line.
            inputText = inputStrukText.split("\\r?\\n+")[1];
        } else {
            inputText = inputStrukText;
            // For single-line text, any line breaks left at its ends are removed.
            inputText = inputText.replaceAll("\n", "");
        }

        try {
            String startId = awalIdGet;
            String endID = akhirIdGet;

            // The delimiters are inserted as regex text, not quoted, so characters such as . or +
            // in them act as pattern syntax. Example: the text 'Isi 10 ke 08123456789 berhasil'
            // with delimiters ' ke ' and ' berhasil' gives group 1 = 10 (the nominal) and group 2
            // = 08123456789 (the number).
            String regex = "\\w*?\\D*(\\d+)" + startId + "(\\d+)" + endID;
            // With tCheck on, the start delimiter appears twice. Group 1 is still the nominal and
            // group 3 is the number; group 2, between them, is not used.
            String regexTag = "\\w*?\\D*(\\d+)" + startId + "(\\d+)" + startId + "(\\d+)" + endID;

            try {
                if (tagCheck) {
                    Pattern pTag = Pattern.compile(regexTag);
                    Matcher mTag = pTag.matcher(inputText);

                    // No match leaves resultTag and resultId as they were. On the first run they
                    // stay null, and the nominal step below then fails.
                    if (mTag.find()) {
                        resultTag = mTag.group(1);
                        // A number without a leading 0 gets one, so 8123456789 becomes 08123456789
                        // and the prefix lookup below can take four characters.
                        if (mTag.group(3).substring(0, 1).equals("0")) {
                            resultId = mTag.group(3);
                        } else {
                            resultId = "0" + mTag.group(3);
                        }
                    }

                } else {
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(inputText);

                    if (m.find()) {
                        resultTag = m.group(1);
                        if (m.group(2).substring(0, 1).equals("0")) {
                            resultId = m.group(2);
                        } else {
                            resultId = "0" + m.group(2);
                        }
                    }

                }

            } catch (NullPointerException ex) {
                Toast.makeText(PreviewPulsa.this, "Imput Text tdk sesuai dgn setup", Toast.LENGTH_SHORT).show();
                previewPrint = false;

            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(PreviewPulsa.this, "Invalid result", Toast.LENGTH_SHORT).show();
            previewPrint = false;

        }

        try {
            // This is skipped while no number has ever been found, which leaves resultNama as it
            // was.
            if (resultId != null) {

                String mrID;

                // operator prefix: first four digits, with a leading 0
                if (resultId.substring(0, 1).equals("0")) {
                    // For example, 08123456789 gives 0812, a Telkomsel prefix. A number shorter
                    // than four characters throws StringIndexOutOfBoundsException, which is caught
                    // below as a wrong destination number.
                    mrID = resultId.substring(0, 4);
                } else {
                    mrID = "0" + resultId.substring(0, 3);
                }

                if (xl.contains(mrID)) {
                    resultNama = "XL";
                } else if (axis.contains(mrID)) {
                    resultNama = "AXIS";
                } else if (telkomsel.contains(mrID)) {
                    resultNama = "TELKOMSEL";
                } else if (three.contains(mrID)) {
                    resultNama = "THREE";
                } else if (smart.contains(mrID)) {
                    resultNama = "SMART";
                } else if (indosat.contains(mrID)) {
                    resultNama = "INDOSAT";
                } else {
                    resultNama = "";
                }
            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(PreviewPulsa.this, "INVALID result", Toast.LENGTH_SHORT).show();
            previewPrint = false;

        } catch (StringIndexOutOfBoundsException stx) {
            Toast.makeText(PreviewPulsa.this, "Nomor tujuan salah", Toast.LENGTH_SHORT).show();
            previewPrint = false;
            
        } catch (NullPointerException nx) {
            Toast.makeText(PreviewPulsa.this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
            previewPrint = false;

        }

        try {

            // A start delimiter of the form X+N means: split the line on the literal X and take
            // piece N. Example: 'A SN: B SN: 1234/OK' with 'SN:+2' and end '/' gives the pieces 'A
            // ', ' B ' and ' 1234/OK', and then ' 1234'. An N past the last piece is caught by the
            // outer handler as InvalRef.
            if (awalRefGet.contains("+")) {
                String[] calcSplit = awalRefGet.split(Pattern.quote("+"));
                String calcAwaltext = calcSplit[0];
                String calcText = calcSplit[1];
                try {
                    int calcNum = Integer.parseInt(calcText);
                    String invoice = inputText.split(Pattern.quote(calcAwaltext))[calcNum];
                    try {
                        String[] refCode = invoice.split(Pattern.quote(akhirRefGet));
                        // Piece 0 is everything before the end delimiter, or the whole piece if
                        // that delimiter is absent. It fails only when the piece consists of end
                        // delimiters alone, because split then returns an empty array.
                        resultRef = refCode[0];

                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(PreviewPulsa.this, "INVALID result", Toast.LENGTH_SHORT).show();
                        previewPrint = false;

                    }

                } catch (NumberFormatException nfx) {
                    Toast.makeText(PreviewPulsa.this, "After plus is not a number", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }

            } else {
                // String.split drops trailing empty pieces, so a start delimiter found only at the
                // very end of the line leaves one piece. Index 1 then throws, and the outer
                // handler reports InvalRef.
                String[] calcRef = inputText.split(Pattern.quote(awalRefGet));

                String invoice = calcRef[1];
                try {
                    String[] refCode = invoice.split(Pattern.quote(akhirRefGet));
                    resultRef = refCode[0];

                } catch (ArrayIndexOutOfBoundsException ex) {
                    Toast.makeText(PreviewPulsa.this, "INVALID result", Toast.LENGTH_SHORT).show();
                    previewPrint = false;
                }

            }

        } catch (ArrayIndexOutOfBoundsException ex) {
            Toast.makeText(PreviewPulsa.this, "InvalRef result", Toast.LENGTH_SHORT).show();
            previewPrint = false;

        } catch (NullPointerException nx) {
            Toast.makeText(PreviewPulsa.this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
            previewPrint = false;

        }

        try {
            // The nominal is in thousands, so 10 becomes 10000. If resultTag is still null,
            // Integer.parseInt throws NumberFormatException, so that case also shows the
            // not-a-number toast. Nominals above 2,147,483 wrap around in int arithmetic.
            int ntagInt = Integer.parseInt(resultTag) * 1000;
            String admin;

            // textAdm is null while the admin box is off, so the fee counts as 0.
            if (textAdm != null) {
                admin = textAdm;
            } else {
                admin = "0";
            }

            int admInt = Integer.parseInt(admin);

            // Example: a nominal of 10 with a fee of 1000 gives ttagVal 11000, rptag 10,000 and
            // rpttag 11,000.
            ttagVal = ntagInt + admInt;
            rptag = formatter.format(ntagInt);
            rpttag = formatter.format(ttagVal);

        } catch (NumberFormatException nfx) {
            Toast.makeText(PreviewPulsa.this, "Nominal is not a number", Toast.LENGTH_SHORT).show();
            previewPrint = false;

        } catch (NullPointerException nx) {
            Toast.makeText(PreviewPulsa.this, "INVALID Sn result", Toast.LENGTH_SHORT).show();
            previewPrint = false;

        }
    }

    /**
     * Writes the receipt in this order: header, title, detail rows, total, optional payment rows,
     * closing text, footer. It reads the fields that previewPulsa and the getsave loaders filled.
     * The button animation starts first and runs regardless of what the printer does. Modes other
     * than Bluetooth and USB send nothing.
     */
    private void startPrint() {
        progressSuccess(mBtnPrint);

        // On the Bluetooth path, alignment and line feeds go through
        // ConnectFragment.BLUETOOTH_PRINTER calls. The header is printed only when the dialog
        // choice contains 0, and only the lines whose b flag is set.
        if (ConnectFragment.currentMode == ConnectFragment.BLUETOOTH_MODE) {
            ConnectFragment.BLUETOOTH_PRINTER.Begin();

            ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
            ConnectFragment.BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0x00);
            ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing((byte) 25);

            ConnectFragment.BLUETOOTH_PRINTER.LF();

            String getChoice = templateChoose;
            // A null choice, which lasts until the dialog has been confirmed once, prints neither
            // block.
            if (getChoice != null) {
                if (getChoice.contains("0")) {
                    //Lakukan to Bluetooth
                    switch (spAwalPosget) {
                        // The alignment bytes map the screen codes as 0 to 0x01, 1 to 0x00 and 2
                        // to 0x02, the same mapping the USB path uses.
                        case 0: {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x01);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();

                            break;
                        }
                        case 1: {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x00);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();

                            break;
                        }
                        case 2: {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x02);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            break;
                        }
                        default:
                            break;
                    }

                    if (bAwal1) {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal1get);
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                    }
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    if (bAwal2) {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal2get);
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                    }
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    if (bAwal3) {
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal3get);
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                    }
                    // The separator after the header prints whenever at least one header line
                    // exists.
                    if (bAwal) {
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x01);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                    }
                }
            }

            // The title block is centred, and the detail rows below switch to 0x00.
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x01);
            ConnectFragment.BLUETOOTH_PRINTER.LF();

            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.struk_bukti_pembelian));
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            ConnectFragment.BLUETOOTH_PRINTER.CR();

            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.pulsa_prepaid));
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            ConnectFragment.BLUETOOTH_PRINTER.CR();

            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
            ConnectFragment.BLUETOOTH_PRINTER.LF();

            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x00);

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            // Each row writes its label through the tapLong2 format with a colon, then the value
            // after a space.
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.tanggal), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + tanggal);

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.nomor_hp), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultId);

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.operator), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultNama);

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.nilai_pulsa), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + rptag);

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.ref), ":"));
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(" " + resultRef);


            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x00);

            // The total row is left out when rpttag was never computed, for example when the
            // nominal could not be parsed.
            if (rpttag != null) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.harga_pulsa), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %10s", "Rp", rpttag));
            }

            // The payment rows follow the checkbox state at print time. rpkembali is filled
            // together with rpbayar by getsaveBayar.
            if (bayarCek.isChecked()) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                if (rpbayar != null) {
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.rp_bayar), ":"));
                    ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %10s", "Rp", rpbayar));
                }
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format("%30s", getResources().getString(R.string.print_line2)));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(tapLong2, getResources().getString(R.string.kembalian), ":"));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(String.format(" %s %10s", "Rp", rpkembali));
            }
            ConnectFragment.BLUETOOTH_PRINTER.CR();

            // The closing text is centred after the payment rows.
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x01);
            ConnectFragment.BLUETOOTH_PRINTER.LF();

            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));

            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.simpan_struk_ini));
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.sebagai_bukti_pembelian_yang_sah));
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.terima_kasih));


            // The footer follows the same rules as the header but is keyed on 1 in the choice, and
            // its separator prints before the lines rather than after them.
            String postChoice = templateChoose;
            if (postChoice != null) {
                if (postChoice.contains("1")) {
                    if (bAkhir) {
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x01);
                        ConnectFragment.BLUETOOTH_PRINTER.LF();
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(getResources().getString(R.string.print_line));
                    }

                    switch (spAkhirPosget) {
                        case 0: {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x01);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            break;
                        }
                        case 1: {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x00);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            break;
                        }
                        case 2: {
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0x02);
                            ConnectFragment.BLUETOOTH_PRINTER.LF();
                            break;
                        }
                        default:
                            break;
                    }

                    if (bAkhir1) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir1get);
                    }
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    if (bAkhir2) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir2get);
                    }
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    if (bAkhir3) {
                        ConnectFragment.BLUETOOTH_PRINTER.CR();
                        ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir3get);
                    }
                }
            }

            ConnectFragment.BLUETOOTH_PRINTER.LF();
            ConnectFragment.BLUETOOTH_PRINTER.CR();

            // The job ends with StatusInquiryFinish using handler, and then printFinish offers an
            // extra feed and a cut.
            ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(0x1C05, handler);
            printFinish();


        } else if (ConnectFragment.currentMode == ConnectFragment.USB_MODE) {
            // On the USB path, Command.ESC_Align is a shared array whose byte at index 2 is
            // overwritten and then sent. Each write must be followed by SendDataByte before the
            // next change, or the earlier alignment is lost.
            switch (spAwalPosget) {
                case 0: {
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                }
                case 1: {
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                }
                case 2: {
                    Command.ESC_Align[2] = 0x02;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                }
                default:
                    break;
            }

            // This path prints the chosen non-empty header lines, without the b* flags.
            if (awal1get.length() > 0 && templateChoose.contains("0")) {
                ConnectFragment.SendDataString(awal1get);
            }
            if (awal2get.length() > 0 && templateChoose.contains("0")) {
                ConnectFragment.SendDataString(awal2get);
            }
            if (awal3get.length() > 0 && templateChoose.contains("0")) {
                ConnectFragment.SendDataString(awal3get);
            }

            // The title block is centred with 0x01, and the detail rows are switched back to 0x00.
            Command.ESC_Align[2] = 0x01;
            ConnectFragment.SendDataByte(Command.ESC_Align);
            ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
            ConnectFragment.SendDataString(getResources().getString(R.string.struk_bukti_pembelian));
            ConnectFragment.SendDataString(getResources().getString(R.string.pulsa_prepaid));

            ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);

            // Rows are plain strings of label, padded colon and value; the spaces after each label
            // are fixed.
            ConnectFragment.SendDataString(getResources().getString(R.string.tanggal) + "     : " + tanggal);
            ConnectFragment.SendDataString(getResources().getString(R.string.nomor_hp) + "    : " + resultId);
            ConnectFragment.SendDataString(getResources().getString(R.string.operator) + "    : " + resultNama);
            ConnectFragment.SendDataString(getResources().getString(R.string.nilai_pulsa) + "     : " + rptag);
            ConnectFragment.SendDataString(getResources().getString(R.string.ref) + "         : " + resultRef);

            Command.ESC_Align[2] = 0x01;
            ConnectFragment.SendDataByte(Command.ESC_Align);
            ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);

            // The spaces after the colon depend on the formatted length: 110,000 (7 characters)
            // gets ' : ', 11,000 (6) gets ':  ' and 5,000 (5) gets ':   '.
            if (rpttag != null) {
                if (rpttag.length() > 6) {
                    ConnectFragment.SendDataString(getResources().getString(R.string.harga_pulsa) + " : " + rpttag);
                }
                if (rpttag.length() == 6) {
                    ConnectFragment.SendDataString(getResources().getString(R.string.harga_pulsa) + ":  " + rpttag);
                }
                if (rpttag.length() < 6) {
                    ConnectFragment.SendDataString(getResources().getString(R.string.harga_pulsa) + ":   " + rpttag);
                }
            }
            // The paid and change amounts use the same length-based padding. A zero payment
            // unchecks the box in getsaveBayar, so a checked box means both strings were formatted
            // there.
            if (bayarCek.isChecked()) {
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

            Command.ESC_Align[2] = 0x01;
            ConnectFragment.SendDataByte(Command.ESC_Align);
            ConnectFragment.SendDataString(getResources().getString(R.string.print_line));
            ConnectFragment.SendDataString(getResources().getString(R.string.simpan_struk_ini));
            ConnectFragment.SendDataString(getResources().getString(R.string.sebagai_bukti_pembelian_yang_sah));
            ConnectFragment.SendDataString(getResources().getString(R.string.terima_kasih));

            // Byte index 2 of Command.ESC_E is set to 0x00 before it is sent, the same in-place
            // pattern used for ESC_Align.
            Command.ESC_E[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_E);
            ConnectFragment.SendDataString(getResources().getString(R.string.print_line));

            // The footer alignment uses the same code-to-byte mapping as the header.
            switch (spAkhirPosget) {
                case 0: {
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                }
                case 1: {
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                }
                case 2: {
                    Command.ESC_Align[2] = 0x02;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                }
                default:
                    break;
            }

            // A footer line needs a non-empty string and 1 in the choice.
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
        }
    }

    /**
     * A press first toggles the morph counter. It then prints only if the last previewPulsa run
     * succeeded and the current mode has a connection; otherwise the button shows the failure
     * animation. With neither mode active, nothing else happens.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_print:
                onMorphButton1Clicked(mBtnPrint);

                if (previewPrint) {
                    if (ConnectFragment.currentMode == ConnectFragment.BLUETOOTH_MODE) {
                        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
                            Toast.makeText(PreviewPulsa.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                            progressFail(mBtnPrint);
                        } else {
                            printChoice();
                        }
                    } else if (ConnectFragment.currentMode == ConnectFragment.USB_MODE) {
                        if (ConnectFragment.mUsbDevice == null) {
                            Toast.makeText(PreviewPulsa.this, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
                            progressFail(mBtnPrint);
                        } else {
                            printChoice();
                        }
                    }
                } else {
                    progressFail(mBtnPrint);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Offers only the template blocks that exist (header only, footer only or both), each
     * preselected. The print button turns the selected indices into templateChoose and starts
     * printing.
     */
    public void printChoice() {

        MaterialDialog.Builder chooseBuilder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    // Clear only empties the selection. autoDismiss(false) keeps the dialog open,
                    // so the positive handler dismisses it itself.
                    showToast("Tidak menggunakan template");
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // Example: in the both-blocks list with both items kept, indices 0 and 1 give
                    // '0 , 1 , '. With none kept, the choice is empty and neither block prints.
                    Integer[] selectIndices = dialog.getSelectedIndices();
                    StringBuilder result = new StringBuilder();
                    for (Integer selectIndice : selectIndices) {
                        // A footer-only list's item 0 is the footer, 1 to startPrint
                        result.append(bAwal ? selectIndice : selectIndice + 1).append(" , ");
                    }
                    Log.d("PreviewPulsa", result.toString());
                    templateChoose = result.toString();
                    startPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");


        // This only logs the current selection as index: text lines, and returning true accepts
        // every change.
        MaterialDialog.ListCallbackMultiChoice multiChoice = (dialog, which, text) -> {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < which.length; i++) {
                if (i > 0) {
                    result.append('\n');
                }
                result.append(which[i]);
                result.append(": ");
                result.append(text[i]);
            }

            Log.d("PreviewPulsa", result.toString());

            return true;
        };

        //jika awal nyala semua default 0
        if (bAwal && !bAkhir) {
            // Item 0 is treated as the header in templateAwal and templateAll and as the footer in
            // templateAkhir.
            chooseBuilder.items(R.array.templateAwal);
            chooseBuilder.itemsCallbackMultiChoice(new Integer[]{0}, multiChoice);
            chooseBuilder.show();

        } else if (!bAwal && bAkhir) {
            chooseBuilder.items(R.array.templateAkhir);
            chooseBuilder.itemsCallbackMultiChoice(new Integer[]{0}, multiChoice);
            chooseBuilder.show();

            //jika keduanya nyala default 0 dan 1
        } else if (bAwal && bAkhir) {
            // Indices 0 and 1 are both preselected, so confirming without changes prints both
            // blocks.
            chooseBuilder.items(R.array.templateAll);
            chooseBuilder.itemsCallbackMultiChoice(new Integer[]{0, 1}, multiChoice);
            chooseBuilder.show();
        } else {
            // With no header or footer lines the dialog is skipped and templateChoose keeps its
            // previous value. That value has no effect, because every header and footer flag and
            // string is empty.
            startPrint();
        }
    }

    /**
     * This runs after onCreate and each time the payment screen returns, so the paid and change
     * rows reflect what that screen saved.
     */
    @Override
    public void onResume() {
        super.onResume();
        getsaveBayar();
    }

    /**
     * Counter 0 morphs the button back to its square print shape and becomes 1; counter 1 just
     * becomes 0. Any other value is ignored.
     */
    private void onMorphButton1Clicked(final LinearProgressButton btnMorph) {
        switch (mMorphCounter1) {
            case 0:
                mMorphCounter1++;
                morphToSquare(btnMorph, integer());
                break;
            case 1:
                mMorphCounter1 = 0;
                break;
        }
    }

    /**
     * Square print button; a duration of 0 applies the shape at once.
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
     * The round end states take their duration from the mb_animation integer resource.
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
     * Blocks touches and turns the button into a progress bar that ProgressGenerator fills. Its
     * completion callback shows success, then after 1000 ms unblocks the button, resets the
     * counter to 1 and morphs back to the square over 300 ms.
     */
    private void progressSuccess(final LinearProgressButton btnMorph) {

        final int progressColor = color(R.color.mb_purple);
        final int color = color(R.color.mb_gray);
        final int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        final int width = dimen(R.dimen.mb_width_200);
        final int height = dimen(R.dimen.mb_height_8);
        final int duration = integer();

        final ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToSuccess(btnMorph);
            new Handler().postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        });
        btnMorph.blockTouch();
        btnMorph.morphToProgress(color, progressColor, cornerRadius, width, height, duration);
        progressGenerator.start(btnMorph);
    }

    /**
     * Same sequence as progressSuccess, but it ends in the failure shape.
     */
    private void progressFail(final LinearProgressButton btnMorph) {

        final int progressColor = color(R.color.mb_purple);
        final int color = color(R.color.mb_gray);
        final int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        final int width = dimen(R.dimen.mb_width_200);
        final int height = dimen(R.dimen.mb_height_8);
        final int duration = integer();

        final ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToFailure(btnMorph);
            new Handler().postDelayed(() -> {
                btnMorph.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(btnMorph, 300);
            }, 1000);
        });
        btnMorph.blockTouch();
        btnMorph.morphToProgress(color, progressColor, cornerRadius, width, height, duration);
        progressGenerator.start(btnMorph);
    }

    /**
     * Returns the pixel dimension truncated to an int.
     */
    private int dimen(int resId) {
        return (int) getResources().getDimension(resId);
    }

    private int color(int resId) {
        return getResources().getColor(resId);
    }

    private int integer() {
        return getResources().getInteger(R.integer.mb_animation);
    }

    /**
     * The background comes from the saved Color value. A value of 0, which is also the default
     * when none is saved, falls back to the drawable, so a stored 0 cannot select a colour.
     */
    @Override
    public void onStart() {
        super.onStart();
        shareColor = getSharedPreferences("Color", MODE_PRIVATE);
        int backmain = shareColor.getInt("backmain", 0);
        if (backmain != 0) {
            ll.setBackgroundColor(backmain);
        } else {
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }
    }

    /**
     * Asked after a Bluetooth print: Ya sends two more line feed and carriage return pairs and a
     * paper cut, while Tidak only closes the dialog. Only the Bluetooth path calls this.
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
