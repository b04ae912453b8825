/*
 * Lets the user store, for each of six receipt types, the text markers that locate values in a
 * pasted receipt, and try those markers on a receipt before a preview screen opens. The spinner
 * position picks the type throughout. It decides which rows a layout method shows: "Master" sees
 * every type, "DemoUser" positions 0 and 5, and any other status none. It also decides which
 * preferences file a getsave method loads into the form, and which save and preview methods
 * onClick runs. getData has to run before validate, the save methods and the preview methods,
 * because all of them read the uppercased marker fields it fills. The preview methods split the
 * receipt on literal markers and write into result fields that every type shares.
 */
package com.nordetia.printstruk.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nordetia.printstruk.R;
import com.nordetia.printstruk.preview.PreviewBpjs;
import com.nordetia.printstruk.preview.PreviewPascabayar;
import com.nordetia.printstruk.preview.PreviewPdam;
import com.nordetia.printstruk.preview.PreviewPrabayar;
import com.nordetia.printstruk.preview.PreviewPulsa;
import com.nordetia.printstruk.preview.PreviewTelkom;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Serves as the click listener of both buttons itself; onClick tells the save and preview buttons
 * apart by view id. All form state lives in fields, so the methods below pass data to each other
 * through those fields rather than through parameters or return values.
 */
public class SetupFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SetupFragment";
    /**
     * inputGet holds the receipt as getData leaves it, uppercased and with every newline removed,
     * so "NO:\n123" becomes "NO:123" and a marker can match across the former line break.
     * resultNav is the "status" extra of the hosting activity's intent; it stays null when there
     * are no extras or no such key, and the two status checks then match neither value.
     */
    String inputGet, resultNav;
    /**
     * The spinner position, set on each selection and on resume, so save and preview use the type
     * the spinner shows (the prepaid type until another is chosen).
     */
    int spinStrukValue;

    /**
     * Error texts for the input fields: REQUIRED for an empty receipt or marker, INVALID when a
     * marker could not be applied to the receipt text.
     */
    private static final String REQUIRED = "Text is empty";
    private static final String INVALID = "Invalid Text";
    /**
     * Labels in spinner order. Each index is the position that every switch in this class reads,
     * so moving a label changes which layout, preferences file, validation list, preview method
     * and preview activity it gets.
     */
    private static final String[] JENIS_STRUK = new String[]{"PLN PraBayar", "PLN PascaBayar", "BPJS", "Telkom", "PDAM", "Pulsa"};



    /**
     * Four-character number prefixes for previewPulsa, which tries these lists one after another
     * and sets resultNama from the first list containing the prefix. No prefix occurs in two
     * lists, so the order of the tries does not change the result.
     */
    ArrayList<String> axis = new ArrayList<>(Arrays.asList("0838", "0831", "0832"));
    ArrayList<String> indosat = new ArrayList<>(Arrays.asList("0814", "0815", "0816", "0855", "0856", "0857", "0858"));
    ArrayList<String> telkomsel = new ArrayList<>(Arrays.asList("0811", "0812", "0813", "0821", "0822", "0823", "0851", "0852", "0853", "0825"));
    ArrayList<String> three = new ArrayList<>(Arrays.asList("0899", "0898", "0897", "0896", "0895"));
    ArrayList<String> xl = new ArrayList<>(Arrays.asList("0817", "0818", "0819", "0859", "0878", "0877"));
    ArrayList<String> smart = new ArrayList<>(Arrays.asList("0881", "0882", "0883", "0884", "0885", "0886", "0887", "0888", "0889"));

    /**
     * Marker values that getData reads from the inputs, each uppercased. validate, the saveShared
     * methods and the preview methods all read these fields, so they see only what the most recent
     * getData call took from the form.
     */
    String kunciGet, awalNomGet, akhirNomGet, awalIdGet, akhirIdGet, awalSnGet, awalNamaGet, akhirNamaGet, awalTokenGet,
            akhirTokenGet, awalBlGet, akhirBlGet, awalTrfGet, akhirTrfGet, awalDayaGet, akhirDayaGet, awalRefGet, akhirRefGet,
            awalkwhGet, akhirkwhGet, awalSmGet, akhirSmGet, awalTagGet, akhirTagGet, awalAdmGet, akhirAdmGet;

    /**
     * Values a getsave method loads from one type's preferences file; setTextData pushes them into
     * the inputs, and nothing else in this class reads them.
     */
    String kunciSaveGet, awalNomSaveGet, akhirNomSaveGet, awalIdSaveGet, akhirIdSaveGet, awalSnSaveGet, awalNamaSaveGet, akhirNamaSaveGet, awalTokenSaveGet,
            akhirTokenSaveGet, awalBlSaveGet, akhirBlSaveGet, awalTrfSaveGet, akhirTrfSaveGet, awalDayaSaveGet, akhirDayaSaveGet, awalRefSaveGet, akhirRefSaveGet,
            awalkwhSaveGet, akhirkwhSaveGet, awalSmSaveGet, akhirSmSaveGet, awalTagSaveGet, akhirTagSaveGet, awalAdmSaveGet, akhirAdmSaveGet;

    /**
     * Values the preview methods cut from the receipt. One set serves every type, and a field is
     * assigned only when its own extraction succeeds; resultSn also decides where several later
     * values are searched.
     */
    String resultNom, resultId, resultSn, resultNama, resultToken, resultBl, resultTrf, resultDaya, resultkwh, resultSm, resultRef, resultTag, resultAdm, resultKunci;
    /**
     * Root layout of the form; onStart sets its background.
     */
    LinearLayout ll;
    /**
     * Editor of the preferences file written last; each save method and onResume take a fresh
     * editor before writing.
     */
    SharedPreferences.Editor editor;
    Button mBtnSavesetup, mBtnPreviewsetup;
    /**
     * Rows that the layout methods show or hide per receipt type; LayUIControl finds them in the
     * inflated view.
     */
    LinearLayout mLaySn, laySn, layKunci, layNominal, layPel, layNama, layToken, layTarif, layDaya, layKwh, layBln, laySm, layRef,
            layTag, layAdmT, layCtag;
    /**
     * Preferences handles, each fetched again by file name right before use, so none of them has
     * to stay valid between calls.
     */
    SharedPreferences shareColor, sharePra, shareBayar, sharePasca, shareBpjs, shareTelkom, sharePdam, sharePulsa;
    /**
     * Inflated root from onCreateView; InitUIControl and LayUIControl search it, so they can only
     * run after inflation.
     */
    View view;
    /**
     * Receipt input and the marker inputs. The preview methods use each awal value as the marker
     * in front of a value and the matching akhir value as the marker after it; kunci and awalSn
     * have no partner input.
     */
    MaterialEditText inputStrukText, kunciInput, awalNomInput, akhirNomInput, awalIdInput, akhirIdInput, awalSnInput, awalNamaInput,
            akhirNamaInput, awalTokenInput, akhirTokenInput, awalBlInput, akhirBlInput, awalTrfInput, akhirTrfInput, awalDayaInput,
            akhirDayaInput, awalkwhInput, akhirkwhInput, awalSmInput, akhirSmInput, awalRefInput, akhirRefInput, awalTagInput,
            akhirTagInput, awalAdmInput, akhirAdmInput;
    /**
     * Clear and paste icons on the receipt input, switched by the watcher that inputTextListener
     * attaches.
     */
    ImageView clearStrukInput, pasteStrukInput;
    MaterialSpinner spinStruk;
    /**
     * Labels the layout methods rename, because layoutBpjs reuses the token, tarif and daya rows
     * under other texts and layoutPulsa gives the ctag row a counter text.
     */
    TextView textCtag, tvToken, tvTarif, tvDaya;
    /**
     * Background color read in onStart; 0 means no color was stored.
     */
    int backmain;

    /**
     * Extras of the hosting activity's intent; null when getActivity returned null in onCreateView
     * or the intent carried no extras.
     */
    Bundle bundle;
    /**
     * Checkbox state loaded by each getsave method. It is a boxed Boolean that setTextData
     * unboxes, so setTextData must not run before some getsave call has assigned it.
     */
    Boolean tagCheck;
    CheckBox ttagCheck;
    /**
     * Hosting activity taken in onCreateView; onStart, onResume, the preferences methods, the
     * clipboard handler and the preview intents all go through it.
     */
    Context CONTEXT;

    /**
     * Inflates the form, reads the user status, finds the views and attaches the listeners. The
     * view lookups must come before the listener setup, and before onStart and onResume, which use
     * the views they assign.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setup_fragment, container, false);
        // getActivity can return null here; the bundle then stays null and so does resultNav, and
        // every spinner position shows layoutEmpty.
        CONTEXT = getActivity();
        if (CONTEXT != null) {
            bundle = getActivity().getIntent().getExtras();
        }

        if (bundle != null) {
            resultNav = bundle.getString("status");
        }

        // InitUIControl finds the inputs and spinner that the listeners below use; LayUIControl
        // finds the rows and labels that the layout methods switch.
        InitUIControl();
        LayUIControl();
        // The buttons are looked up here and share onClick as their handler, which branches on
        // their ids.
        mBtnSavesetup = view.findViewById(R.id.savesetup);
        mBtnPreviewsetup = view.findViewById(R.id.previewsetup);
        mBtnSavesetup.setOnClickListener(this);
        mBtnPreviewsetup.setOnClickListener(this);
        // Both setup calls need inputStrukText, the two icons and spinStruk, which InitUIControl
        // assigned above.
        inputTextListener();
        spinStrukListener();
        return view;
    }

    /**
     * Runs on every start, so a color stored while the fragment was not visible shows when it
     * comes back.
     */
    @Override
    public void onStart() {
        super.onStart();
        shareColor = CONTEXT.getSharedPreferences("Color", Context.MODE_PRIVATE);
        backmain = shareColor.getInt("backmain", 0);

        // getInt returns 0 when the key is absent, so a stored value of 0 and no stored value look
        // the same here; both fall back to the side_nav_bar drawable.
        if (backmain != 0) {
            ll.setBackgroundColor(backmain);
        } else {
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * True only for the exact status "Master"; calling equals on the literal means a null status
     * returns false instead of throwing. Every spinner position shows its rows for this status.
     */
    private boolean isMaster() {
        if ("Master".equals(resultNav)) {
            Log.e(TAG, "User status Master");
            return true;
        }
        return false;
    }

    /**
     * True only for the exact status "DemoUser"; the spinner handler and onResume use it to show
     * rows at positions 0 and 5 only.
     */
    private boolean isFree() {
        if ("DemoUser".equals(resultNav)) {
            Log.e(TAG, "User status Free");
            return true;
        }
        return false;
    }

    /**
     * Finds the fifteen rows the layout methods switch, the four labels they rename and the root
     * layout that onStart colors.
     */
    private void LayUIControl() {
        layKunci = view.findViewById(R.id.kata_kunci);
        layNominal = view.findViewById(R.id.nominal);
        layPel = view.findViewById(R.id.pel);
        laySn = view.findViewById(R.id.sn);
        layNama = view.findViewById(R.id.nama);
        layToken = view.findViewById(R.id.tokenPLN);
        layTarif = view.findViewById(R.id.tarif);
        layDaya = view.findViewById(R.id.daya);
        layKwh = view.findViewById(R.id.kwh);
        layBln = view.findViewById(R.id.bln);
        laySm = view.findViewById(R.id.sm);
        layRef = view.findViewById(R.id.ref);
        layTag = view.findViewById(R.id.tag);
        layAdmT = view.findViewById(R.id.admT);
        layCtag = view.findViewById(R.id.ctag);
        textCtag = view.findViewById(R.id.ttag_text);
        ll = view.findViewById(R.id.setup_fragment);
        tvToken = view.findViewById(R.id.tv_token);
        tvTarif = view.findViewById(R.id.tv_tarif);
        tvDaya = view.findViewById(R.id.tv_daya);
    }

    /**
     * Fills the spinner from JENIS_STRUK and reacts to each selection by showing that type's rows,
     * loading that type's saved markers and writing them into the inputs.
     */
    private void spinStrukListener() {
        spinStruk.setItems(JENIS_STRUK);
        spinStruk.setOnItemSelectedListener((view, position, id, item) -> {
            Snackbar.make(view, "Clicked " + item, Snackbar.LENGTH_SHORT).show();
            // Stored first, so a later save, validate or preview works on the new type. The form
            // is then overwritten with the new type's saved values, so unsaved edits made under
            // the previous type are lost.
            spinStrukValue = position;
            // Positions 0 and 5 show rows for "Master" and "DemoUser", positions 1 to 4 only for
            // "Master", and any other status gets layoutEmpty. In every case the saved values are
            // still loaded into the inputs, whether hidden or not.
            switch (position) {
                case 0:
                    if (isMaster()) {
                        layoutPraBayar();
                    } else if (isFree()){
                        layoutPraBayar();
                    } else {
                        layoutEmpty();
                    }
                    // The getsave call has to come first: setTextData only copies the fields it
                    // fills, and it unboxes the tagCheck that it sets.
                    getsavePra();
                    setTextData();
                    break;
                case 1:
                    if (isMaster()) {
                        layoutPascaBayar();
                    } else {
                        layoutEmpty();
                    }
                    getsavePasca();
                    setTextData();
                    break;
                case 2:
                    if (isMaster()) {
                        layoutBpjs();
                    } else {
                        layoutEmpty();
                    }
                    getsaveBpjs();
                    setTextData();
                    break;
                case 3:
                    if (isMaster()) {
                        layoutTelkom();
                    } else {
                        layoutEmpty();
                    }
                    getsaveTelkom();
                    setTextData();
                    break;
                case 4:
                    if (isMaster()) {
                        layoutPdam();
                    } else {
                        layoutEmpty();
                    }
                    getsavePdam();
                    setTextData();
                    break;
                case 5:
                    if (isMaster()) {
                        layoutPulsa();
                    }else if (isFree()){
                        layoutPulsa();
                    } else {
                        layoutEmpty();
                    }
                    getsavePulsa();
                    setTextData();
                    break;
            }
        });

        // Only shows a snackbar; spinStrukValue and the form keep their state.
        spinStruk.setOnNothingSelectedListener(spinner -> Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_SHORT).show());
    }

    /**
     * Hides all fifteen rows; chosen when the status matches neither "Master" nor, at positions 0
     * and 5, "DemoUser".
     */
    private void layoutEmpty() {
        layKunci.setVisibility(View.GONE);
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.GONE);
        laySn.setVisibility(View.GONE);
        layNama.setVisibility(View.GONE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.GONE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.GONE);
        layTag.setVisibility(View.GONE);
        layAdmT.setVisibility(View.GONE);
        layCtag.setVisibility(View.GONE);
    }

    /**
     * Sets every one of the fifteen rows, as each layout method does, so switching types never
     * leaves a row of the previous type showing.
     */
    private void layoutPraBayar() {
        layKunci.setVisibility(View.GONE);
        layNominal.setVisibility(View.VISIBLE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.VISIBLE);
        layTarif.setVisibility(View.VISIBLE);
        layDaya.setVisibility(View.VISIBLE);
        layKwh.setVisibility(View.VISIBLE);
        layBln.setVisibility(View.GONE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.GONE);
        layTag.setVisibility(View.GONE);
        layAdmT.setVisibility(View.GONE);
        layCtag.setVisibility(View.GONE);

        // Restores the default texts, since layoutBpjs renames these three labels and a TextView
        // keeps the text it was last given.
        tvToken.setText(R.string.token);
        tvTarif.setText(R.string.tarif);
        tvDaya.setText(R.string.daya);

    }

    /**
     * Hides nominal, token and kwh. The token label is not reset because its row stays hidden; the
     * ctag label is set again because layoutPulsa may have changed it to the counter text.
     */
    private void layoutPascaBayar() {
        layKunci.setVisibility(View.VISIBLE);
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.VISIBLE);
        layDaya.setVisibility(View.VISIBLE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.VISIBLE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);

        tvTarif.setText(R.string.tarif);
        tvDaya.setText(R.string.daya);
        textCtag.setText(R.string.total_tag);
    }

    /**
     * Shows the token, tarif and daya rows under other labels. previewBpjs skips those three
     * extractions when their start marker is empty, and validate does not require them at position
     * 2.
     */
    private void layoutBpjs() {
        layKunci.setVisibility(View.VISIBLE);
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.VISIBLE);
        layTarif.setVisibility(View.VISIBLE);
        layDaya.setVisibility(View.VISIBLE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);

        tvToken.setText(R.string.peserta);
        tvTarif.setText(R.string.kode);
        tvDaya.setText(R.string.cabang);
        textCtag.setText(R.string.total_tag);
    }

    /**
     * Like layoutBpjs, with the token, tarif, daya and sm rows hidden. Their labels are not
     * touched, because none of those rows is visible.
     */
    private void layoutTelkom() {
        layKunci.setVisibility(View.VISIBLE);
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);
        textCtag.setText(R.string.total_tag);
    }

    /**
     * Same rows as layoutTelkom plus the sm row.
     */
    private void layoutPdam() {
        layKunci.setVisibility(View.VISIBLE);
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.VISIBLE);
        layNama.setVisibility(View.VISIBLE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.VISIBLE);
        laySm.setVisibility(View.VISIBLE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.VISIBLE);
        layAdmT.setVisibility(View.VISIBLE);
        layCtag.setVisibility(View.VISIBLE);
        textCtag.setText(R.string.total_tag);
    }

    /**
     * Shows only the pel, ref and ctag rows, the last one labeled as a counter. previewPulsa reads
     * only the id and ref markers, and validate requires only those at position 5.
     */
    private void layoutPulsa() {
        layKunci.setVisibility(View.GONE);
        layNominal.setVisibility(View.GONE);
        layPel.setVisibility(View.VISIBLE);
        laySn.setVisibility(View.GONE);
        layNama.setVisibility(View.GONE);
        layToken.setVisibility(View.GONE);
        layTarif.setVisibility(View.GONE);
        layDaya.setVisibility(View.GONE);
        layKwh.setVisibility(View.GONE);
        layBln.setVisibility(View.GONE);
        laySm.setVisibility(View.GONE);
        layRef.setVisibility(View.VISIBLE);
        layTag.setVisibility(View.GONE);
        layAdmT.setVisibility(View.GONE);
        layCtag.setVisibility(View.VISIBLE);

        textCtag.setText(R.string.counter);
    }

    /**
     * Keeps exactly one of the clear and paste icons visible after each edit of the receipt, and
     * attaches the click handlers of both icons.
     */
    private void inputTextListener() {
        inputStrukText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hidden before each edit; onTextChanged then sets both icons from the new length,
                // so this state never outlasts the change.
                clearStrukInput.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: clearing a 5-character receipt calls this with length 0, which brings
                // back the paste icon; typing the first character shows the clear icon instead.
                if (s.length() > 0) {
                    clearStrukInput.setVisibility(View.VISIBLE);
                    pasteStrukInput.setVisibility(View.GONE);
                } else {
                    clearStrukInput.setVisibility(View.GONE);
                    pasteStrukInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setting an empty text fires the watcher, which hides this icon and shows the paste icon
        // again.
        clearStrukInput.setOnClickListener(view -> inputStrukText.setText(""));
        pasteStrukInput.setOnClickListener(view -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
                // getPrimaryClip returns null when nothing was copied, and getText returns null
                // for a clip item that holds no text. Either case makes this chain throw
                // NullPointerException, which is handled below with a toast.
                String paste = clipboard.getPrimaryClip().getItemAt(0).getText().toString();

                // Each setText fires the watcher: the empty text shows the paste icon, and pasted
                // text that is not empty then shows the clear icon.
                inputStrukText.setText("");
                inputStrukText.setText(paste);
            } catch (NullPointerException e) {
                Toast.makeText(getActivity(), "Tidak ada Text yang telah di Copy", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Finds the receipt input, its two icons, the spinner, the twenty-six marker inputs and the
     * checkbox. These must exist before setTextData, getData, the listeners or any preview method
     * runs.
     */
    private void InitUIControl() {
        inputStrukText = view.findViewById(R.id.input_struk);
        clearStrukInput = view.findViewById(R.id.ivClearstruk);
        pasteStrukInput = view.findViewById(R.id.ivPastestruk);

        spinStruk = view.findViewById(R.id.jenis_struk);
        kunciInput = view.findViewById(R.id.text_kunci);
        awalNomInput = view.findViewById(R.id.awal_nominal);
        akhirNomInput = view.findViewById(R.id.akhir_nominal);
        awalIdInput = view.findViewById(R.id.awal_id);
        akhirIdInput = view.findViewById(R.id.akhir_id);
        awalSnInput = view.findViewById(R.id.awal_sn);
        mLaySn = view.findViewById(R.id.laySn);
        awalNamaInput = view.findViewById(R.id.awal_nama);
        akhirNamaInput = view.findViewById(R.id.akhir_nama);
        awalTokenInput = view.findViewById(R.id.awal_token);
        akhirTokenInput = view.findViewById(R.id.akhir_token);
        awalBlInput = view.findViewById(R.id.awal_bl);
        akhirBlInput = view.findViewById(R.id.akhir_bl);
        awalTrfInput = view.findViewById(R.id.awal_tarif);
        akhirTrfInput = view.findViewById(R.id.akhir_tarif);
        awalDayaInput = view.findViewById(R.id.awal_daya);
        akhirDayaInput = view.findViewById(R.id.akhir_daya);
        awalkwhInput = view.findViewById(R.id.awal_kwh);
        akhirkwhInput = view.findViewById(R.id.akhir_kwh);
        awalSmInput = view.findViewById(R.id.awal_sm);
        akhirSmInput = view.findViewById(R.id.akhir_sm);
        awalRefInput = view.findViewById(R.id.awal_ref);
        akhirRefInput = view.findViewById(R.id.akhir_ref);
        awalTagInput = view.findViewById(R.id.awal_tag);
        akhirTagInput = view.findViewById(R.id.akhir_tag);
        awalAdmInput = view.findViewById(R.id.awal_adm);
        akhirAdmInput = view.findViewById(R.id.akhir_adm);
        ttagCheck = view.findViewById(R.id.ttag_check);
    }

    /**
     * Runs after onStart on every return to the fragment, including coming back from a preview
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        //ResetBayar
        shareBayar = CONTEXT.getSharedPreferences("Bayar", Context.MODE_PRIVATE);
        // Every entry of the Bayar preferences file is removed on each resume, before the form is
        // refilled.
        editor = shareBayar.edit();
        editor.clear();
        editor.apply();
        shareBayar.edit().clear().apply();

        // The spinner keeps its position when the activity is built again; this field does not.
        spinStrukValue = spinStruk.getSelectedIndex();
        // Same per-position steps as the spinner handler. Because each preview saves the form
        // before starting its activity, coming back reloads exactly what was saved; edits that
        // were never saved are replaced by the stored values.
        switch (spinStrukValue) {
            case 0:
                if (isMaster()) {
                    layoutPraBayar();
                } else if (isFree()){
                    layoutPraBayar();
                } else {
                    layoutEmpty();
                }
                getsavePra();
                setTextData();
                break;
            case 1:
                if (isMaster()) {
                    layoutPascaBayar();
                } else {
                    layoutEmpty();
                }
                getsavePasca();
                setTextData();
                break;
            case 2:
                if (isMaster()) {
                    layoutBpjs();
                } else {
                    layoutEmpty();
                }
                getsaveBpjs();
                setTextData();
                break;
            case 3:
                if (isMaster()) {
                    layoutTelkom();
                } else {
                    layoutEmpty();
                }
                getsaveTelkom();
                setTextData();
                break;
            case 4:
                if (isMaster()) {
                    layoutPdam();
                } else {
                    layoutEmpty();
                }
                getsavePdam();
                setTextData();
                break;
            case 5:
                if (isMaster()) {
                    layoutPulsa();
                } else if (isFree()) {
                    layoutPulsa();
                } else {
                    layoutEmpty();
                }
                getsavePulsa();
                setTextData();
                break;
        }
    }

    /**
     * Copies the loaded values into the marker inputs; EDITABLE keeps each text editable. The
     * receipt input is not touched, so a pasted receipt survives a change of type.
     */
    private void setTextData() {
        kunciInput.setText(kunciSaveGet, TextView.BufferType.EDITABLE);
        awalNomInput.setText(awalNomSaveGet, TextView.BufferType.EDITABLE);
        akhirNomInput.setText(akhirNomSaveGet, TextView.BufferType.EDITABLE);
        awalIdInput.setText(awalIdSaveGet, TextView.BufferType.EDITABLE);
        akhirIdInput.setText(akhirIdSaveGet, TextView.BufferType.EDITABLE);
        awalSnInput.setText(awalSnSaveGet, TextView.BufferType.EDITABLE);
        awalNamaInput.setText(awalNamaSaveGet, TextView.BufferType.EDITABLE);
        akhirNamaInput.setText(akhirNamaSaveGet, TextView.BufferType.EDITABLE);
        awalTokenInput.setText(awalTokenSaveGet, TextView.BufferType.EDITABLE);
        akhirTokenInput.setText(akhirTokenSaveGet, TextView.BufferType.EDITABLE);
        awalBlInput.setText(awalBlSaveGet, TextView.BufferType.EDITABLE);
        akhirBlInput.setText(akhirBlSaveGet, TextView.BufferType.EDITABLE);
        awalTrfInput.setText(awalTrfSaveGet, TextView.BufferType.EDITABLE);
        akhirTrfInput.setText(akhirTrfSaveGet, TextView.BufferType.EDITABLE);
        awalDayaInput.setText(awalDayaSaveGet, TextView.BufferType.EDITABLE);
        akhirDayaInput.setText(akhirDayaSaveGet, TextView.BufferType.EDITABLE);
        awalkwhInput.setText(awalkwhSaveGet, TextView.BufferType.EDITABLE);
        akhirkwhInput.setText(akhirkwhSaveGet, TextView.BufferType.EDITABLE);
        awalSmInput.setText(awalSmSaveGet, TextView.BufferType.EDITABLE);
        akhirSmInput.setText(akhirSmSaveGet, TextView.BufferType.EDITABLE);
        awalRefInput.setText(awalRefSaveGet, TextView.BufferType.EDITABLE);
        akhirRefInput.setText(akhirRefSaveGet, TextView.BufferType.EDITABLE);
        awalTagInput.setText(awalTagSaveGet, TextView.BufferType.EDITABLE);
        akhirTagInput.setText(akhirTagSaveGet, TextView.BufferType.EDITABLE);
        awalAdmInput.setText(awalAdmSaveGet, TextView.BufferType.EDITABLE);
        akhirAdmInput.setText(akhirAdmSaveGet, TextView.BufferType.EDITABLE);

        //TTag checkbox
        if (!tagCheck) {
            ttagCheck.setChecked(false);
        } else {
            ttagCheck.setChecked(true);
        }
    }

    /**
     * Checks that the markers required at spinStrukValue are filled, marking each empty input with
     * REQUIRED and clearing the error of each filled one. Every check runs, so all empty inputs
     * get an error, and the focus ends on the last empty input in check order. It reads the fields
     * getData fills and returns true for a position outside 0 to 5.
     */
    private boolean validate() {
        boolean valid = true;
        switch (spinStrukValue) {
            // Position 0 requires both markers for nominal, token, kwh, tarif, daya, id and name,
            // plus the sn start marker; kunci, bl, sm, ref, tag and adm are not checked.
            case 0:
                if (TextUtils.isEmpty(awalNomGet)) {
                    awalNomInput.setError(REQUIRED);
                    awalNomInput.requestFocus();
                    valid = false;
                } else {
                    awalNomInput.setError(null);
                }

                if (TextUtils.isEmpty(akhirNomGet)) {
                    akhirNomInput.setError(REQUIRED);
                    akhirNomInput.requestFocus();
                    valid = false;
                } else {
                    akhirNomInput.setError(null);
                }

                // Example: with awalNomGet and awalTokenGet both empty and every other marker
                // filled, both inputs show REQUIRED and the focus ends on the token input, the
                // later of the two.
                if (TextUtils.isEmpty(awalTokenGet)) {
                    awalTokenInput.setError(REQUIRED);
                    awalTokenInput.requestFocus();
                    valid = false;
                } else {
                    awalTokenInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirTokenGet)) {
                    akhirTokenInput.setError(REQUIRED);
                    akhirTokenInput.requestFocus();
                    valid = false;
                } else {
                    akhirTokenInput.setError(null);
                }

                if (TextUtils.isEmpty(awalkwhGet)) {
                    awalkwhInput.setError(REQUIRED);
                    awalkwhInput.requestFocus();
                    valid = false;
                } else {
                    awalkwhInput.setError(null);
                }

                if (TextUtils.isEmpty(akhirkwhGet)) {
                    akhirkwhInput.setError(REQUIRED);
                    akhirkwhInput.requestFocus();
                    valid = false;
                } else {
                    akhirkwhInput.setError(null);
                }

                if (TextUtils.isEmpty(awalTrfGet)) {
                    awalTrfInput.setError(REQUIRED);
                    awalTrfInput.requestFocus();
                    valid = false;
                } else {
                    awalTrfInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirTrfGet)) {
                    akhirTrfInput.setError(REQUIRED);
                    akhirTrfInput.requestFocus();
                    valid = false;
                } else {
                    akhirTrfInput.setError(null);
                }

                if (TextUtils.isEmpty(awalDayaGet)) {
                    awalDayaInput.setError(REQUIRED);
                    awalDayaInput.requestFocus();
                    valid = false;
                } else {
                    awalDayaInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirDayaGet)) {
                    akhirDayaInput.setError(REQUIRED);
                    akhirDayaInput.requestFocus();
                    valid = false;
                } else {
                    akhirDayaInput.setError(null);
                }

                if (TextUtils.isEmpty(awalIdGet)) {
                    awalIdInput.setError(REQUIRED);
                    awalIdInput.requestFocus();
                    valid = false;
                } else {
                    awalIdInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirIdGet)) {
                    akhirIdInput.setError(REQUIRED);
                    akhirIdInput.requestFocus();
                    valid = false;
                } else {
                    akhirIdInput.setError(null);
                }

                // Only a start marker exists for sn, so this one input is all that is checked for
                // it, here and at the other positions that check sn.
                if (TextUtils.isEmpty(awalSnGet)) {
                    awalSnInput.setError(REQUIRED);
                    awalSnInput.requestFocus();
                    valid = false;
                } else {
                    awalSnInput.setError(null);
                }

                if (TextUtils.isEmpty(awalNamaGet)) {
                    awalNamaInput.setError(REQUIRED);
                    awalNamaInput.requestFocus();
                    valid = false;
                } else {
                    awalNamaInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirNamaGet)) {
                    akhirNamaInput.setError(REQUIRED);
                    akhirNamaInput.requestFocus();
                    valid = false;
                } else {
                    akhirNamaInput.setError(null);
                }
                break;

            // Position 1 requires kunci, the sn start marker and every pair except nominal, token
            // and kwh.
            case 1:
                if (TextUtils.isEmpty(kunciGet)) {
                    kunciInput.setError(REQUIRED);
                    kunciInput.requestFocus();
                    valid = false;
                } else {
                    kunciInput.setError(null);
                }

                if (TextUtils.isEmpty(awalBlGet)) {
                    awalBlInput.setError(REQUIRED);
                    awalBlInput.requestFocus();
                    valid = false;
                } else {
                    awalBlInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirBlGet)) {
                    akhirBlInput.setError(REQUIRED);
                    akhirBlInput.requestFocus();
                    valid = false;
                } else {
                    akhirBlInput.setError(null);
                }

                if (TextUtils.isEmpty(awalSmGet)) {
                    awalSmInput.setError(REQUIRED);
                    awalSmInput.requestFocus();
                    valid = false;
                } else {
                    awalSmInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirSmGet)) {
                    akhirSmInput.setError(REQUIRED);
                    akhirSmInput.requestFocus();
                    valid = false;
                } else {
                    akhirSmInput.setError(null);
                }

                if (TextUtils.isEmpty(awalRefGet)) {
                    awalRefInput.setError(REQUIRED);
                    awalRefInput.requestFocus();
                    valid = false;
                } else {
                    awalRefInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirRefGet)) {
                    akhirRefInput.setError(REQUIRED);
                    akhirRefInput.requestFocus();
                    valid = false;
                } else {
                    akhirRefInput.setError(null);
                }

                if (TextUtils.isEmpty(awalTagGet)) {
                    awalTagInput.setError(REQUIRED);
                    awalTagInput.requestFocus();
                    valid = false;
                } else {
                    awalTagInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirTagGet)) {
                    akhirTagInput.setError(REQUIRED);
                    akhirTagInput.requestFocus();
                    valid = false;
                } else {
                    akhirTagInput.setError(null);
                }

                if (TextUtils.isEmpty(awalAdmGet)) {
                    awalAdmInput.setError(REQUIRED);
                    awalAdmInput.requestFocus();
                    valid = false;
                } else {
                    awalAdmInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirAdmGet)) {
                    akhirAdmInput.setError(REQUIRED);
                    akhirAdmInput.requestFocus();
                    valid = false;
                } else {
                    akhirAdmInput.setError(null);
                }

                if (TextUtils.isEmpty(awalTrfGet)) {
                    awalTrfInput.setError(REQUIRED);
                    awalTrfInput.requestFocus();
                    valid = false;
                } else {
                    awalTrfInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirTrfGet)) {
                    akhirTrfInput.setError(REQUIRED);
                    akhirTrfInput.requestFocus();
                    valid = false;
                } else {
                    akhirTrfInput.setError(null);
                }

                if (TextUtils.isEmpty(awalDayaGet)) {
                    awalDayaInput.setError(REQUIRED);
                    awalDayaInput.requestFocus();
                    valid = false;
                } else {
                    awalDayaInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirDayaGet)) {
                    akhirDayaInput.setError(REQUIRED);
                    akhirDayaInput.requestFocus();
                    valid = false;
                } else {
                    akhirDayaInput.setError(null);
                }

                if (TextUtils.isEmpty(awalIdGet)) {
                    awalIdInput.setError(REQUIRED);
                    awalIdInput.requestFocus();
                    valid = false;
                } else {
                    awalIdInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirIdGet)) {
                    akhirIdInput.setError(REQUIRED);
                    akhirIdInput.requestFocus();
                    valid = false;
                } else {
                    akhirIdInput.setError(null);
                }

                if (TextUtils.isEmpty(awalSnGet)) {
                    awalSnInput.setError(REQUIRED);
                    awalSnInput.requestFocus();
                    valid = false;
                } else {
                    awalSnInput.setError(null);
                }
                if (TextUtils.isEmpty(awalNamaGet)) {
                    awalNamaInput.setError(REQUIRED);
                    awalNamaInput.requestFocus();
                    valid = false;
                } else {
                    awalNamaInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirNamaGet)) {
                    akhirNamaInput.setError(REQUIRED);
                    akhirNamaInput.requestFocus();
                    valid = false;
                } else {
                    akhirNamaInput.setError(null);
                }

                break;

            // Positions 2, 3 and 4 check the same list: kunci, the sn start marker and the bl,
            // ref, tag, adm, id and name pairs. Token, tarif and daya stay optional, matching the
            // empty-marker skips in previewBpjs, which onClick runs for all three positions.
            case 2:
                if (TextUtils.isEmpty(kunciGet)) {
                    kunciInput.setError(REQUIRED);
                    kunciInput.requestFocus();
                    valid = false;
                } else {
                    kunciInput.setError(null);
                }

                if (TextUtils.isEmpty(awalBlGet)) {
                    awalBlInput.setError(REQUIRED);
                    awalBlInput.requestFocus();
                    valid = false;
                } else {
                    awalBlInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirBlGet)) {
                    akhirBlInput.setError(REQUIRED);
                    akhirBlInput.requestFocus();
                    valid = false;
                } else {
                    akhirBlInput.setError(null);
                }

                if (TextUtils.isEmpty(awalRefGet)) {
                    awalRefInput.setError(REQUIRED);
                    awalRefInput.requestFocus();
                    valid = false;
                } else {
                    awalRefInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirRefGet)) {
                    akhirRefInput.setError(REQUIRED);
                    akhirRefInput.requestFocus();
                    valid = false;
                } else {
                    akhirRefInput.setError(null);
                }

                if (TextUtils.isEmpty(awalTagGet)) {
                    awalTagInput.setError(REQUIRED);
                    awalTagInput.requestFocus();
                    valid = false;
                } else {
                    awalTagInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirTagGet)) {
                    akhirTagInput.setError(REQUIRED);
                    akhirTagInput.requestFocus();
                    valid = false;
                } else {
                    akhirTagInput.setError(null);
                }

                if (TextUtils.isEmpty(awalAdmGet)) {
                    awalAdmInput.setError(REQUIRED);
                    awalAdmInput.requestFocus();
                    valid = false;
                } else {
                    awalAdmInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirAdmGet)) {
                    akhirAdmInput.setError(REQUIRED);
                    akhirAdmInput.requestFocus();
                    valid = false;
                } else {
                    akhirAdmInput.setError(null);
                }

                if (TextUtils.isEmpty(awalIdGet)) {
                    awalIdInput.setError(REQUIRED);
                    awalIdInput.requestFocus();
                    valid = false;
                } else {
                    awalIdInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirIdGet)) {
                    akhirIdInput.setError(REQUIRED);
                    akhirIdInput.requestFocus();
                    valid = false;
                } else {
                    akhirIdInput.setError(null);
                }

                if (TextUtils.isEmpty(awalSnGet)) {
                    awalSnInput.setError(REQUIRED);
                    awalSnInput.requestFocus();
                    valid = false;
                } else {
                    awalSnInput.setError(null);
                }
                if (TextUtils.isEmpty(awalNamaGet)) {
                    awalNamaInput.setError(REQUIRED);
                    awalNamaInput.requestFocus();
                    valid = false;
                } else {
                    awalNamaInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirNamaGet)) {
                    akhirNamaInput.setError(REQUIRED);
                    akhirNamaInput.requestFocus();
                    valid = false;
                } else {
                    akhirNamaInput.setError(null);
                }
                break;

            // Same list and order as position 2, so the same empty inputs leave the focus on the
            // same input.
            case 3:
                if (TextUtils.isEmpty(kunciGet)) {
                    kunciInput.setError(REQUIRED);
                    kunciInput.requestFocus();
                    valid = false;
                } else {
                    kunciInput.setError(null);
                }

                if (TextUtils.isEmpty(awalBlGet)) {
                    awalBlInput.setError(REQUIRED);
                    awalBlInput.requestFocus();
                    valid = false;
                } else {
                    awalBlInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirBlGet)) {
                    akhirBlInput.setError(REQUIRED);
                    akhirBlInput.requestFocus();
                    valid = false;
                } else {
                    akhirBlInput.setError(null);
                }

                if (TextUtils.isEmpty(awalRefGet)) {
                    awalRefInput.setError(REQUIRED);
                    awalRefInput.requestFocus();
                    valid = false;
                } else {
                    awalRefInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirRefGet)) {
                    akhirRefInput.setError(REQUIRED);
                    akhirRefInput.requestFocus();
                    valid = false;
                } else {
                    akhirRefInput.setError(null);
                }

                if (TextUtils.isEmpty(awalTagGet)) {
                    awalTagInput.setError(REQUIRED);
                    awalTagInput.requestFocus();
                    valid = false;
                } else {
                    awalTagInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirTagGet)) {
                    akhirTagInput.setError(REQUIRED);
                    akhirTagInput.requestFocus();
                    valid = false;
                } else {
                    akhirTagInput.setError(null);
                }

                if (TextUtils.isEmpty(awalAdmGet)) {
                    awalAdmInput.setError(REQUIRED);
                    awalAdmInput.requestFocus();
                    valid = false;
                } else {
                    awalAdmInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirAdmGet)) {
                    akhirAdmInput.setError(REQUIRED);
                    akhirAdmInput.requestFocus();
                    valid = false;
                } else {
                    akhirAdmInput.setError(null);
                }

                if (TextUtils.isEmpty(awalIdGet)) {
                    awalIdInput.setError(REQUIRED);
                    awalIdInput.requestFocus();
                    valid = false;
                } else {
                    awalIdInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirIdGet)) {
                    akhirIdInput.setError(REQUIRED);
                    akhirIdInput.requestFocus();
                    valid = false;
                } else {
                    akhirIdInput.setError(null);
                }

                if (TextUtils.isEmpty(awalSnGet)) {
                    awalSnInput.setError(REQUIRED);
                    awalSnInput.requestFocus();
                    valid = false;
                } else {
                    awalSnInput.setError(null);
                }
                if (TextUtils.isEmpty(awalNamaGet)) {
                    awalNamaInput.setError(REQUIRED);
                    awalNamaInput.requestFocus();
                    valid = false;
                } else {
                    awalNamaInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirNamaGet)) {
                    akhirNamaInput.setError(REQUIRED);
                    akhirNamaInput.requestFocus();
                    valid = false;
                } else {
                    akhirNamaInput.setError(null);
                }

                break;

            case 4:
                if (TextUtils.isEmpty(kunciGet)) {
                    kunciInput.setError(REQUIRED);
                    kunciInput.requestFocus();
                    valid = false;
                } else {
                    kunciInput.setError(null);
                }

                if (TextUtils.isEmpty(awalBlGet)) {
                    awalBlInput.setError(REQUIRED);
                    awalBlInput.requestFocus();
                    valid = false;
                } else {
                    awalBlInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirBlGet)) {
                    akhirBlInput.setError(REQUIRED);
                    akhirBlInput.requestFocus();
                    valid = false;
                } else {
                    akhirBlInput.setError(null);
                }

                if (TextUtils.isEmpty(awalRefGet)) {
                    awalRefInput.setError(REQUIRED);
                    awalRefInput.requestFocus();
                    valid = false;
                } else {
                    awalRefInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirRefGet)) {
                    akhirRefInput.setError(REQUIRED);
                    akhirRefInput.requestFocus();
                    valid = false;
                } else {
                    akhirRefInput.setError(null);
                }

                if (TextUtils.isEmpty(awalTagGet)) {
                    awalTagInput.setError(REQUIRED);
                    awalTagInput.requestFocus();
                    valid = false;
                } else {
                    awalTagInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirTagGet)) {
                    akhirTagInput.setError(REQUIRED);
                    akhirTagInput.requestFocus();
                    valid = false;
                } else {
                    akhirTagInput.setError(null);
                }

                if (TextUtils.isEmpty(awalAdmGet)) {
                    awalAdmInput.setError(REQUIRED);
                    awalAdmInput.requestFocus();
                    valid = false;
                } else {
                    awalAdmInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirAdmGet)) {
                    akhirAdmInput.setError(REQUIRED);
                    akhirAdmInput.requestFocus();
                    valid = false;
                } else {
                    akhirAdmInput.setError(null);
                }

                if (TextUtils.isEmpty(awalIdGet)) {
                    awalIdInput.setError(REQUIRED);
                    awalIdInput.requestFocus();
                    valid = false;
                } else {
                    awalIdInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirIdGet)) {
                    akhirIdInput.setError(REQUIRED);
                    akhirIdInput.requestFocus();
                    valid = false;
                } else {
                    akhirIdInput.setError(null);
                }

                if (TextUtils.isEmpty(awalSnGet)) {
                    awalSnInput.setError(REQUIRED);
                    awalSnInput.requestFocus();
                    valid = false;
                } else {
                    awalSnInput.setError(null);
                }
                if (TextUtils.isEmpty(awalNamaGet)) {
                    awalNamaInput.setError(REQUIRED);
                    awalNamaInput.requestFocus();
                    valid = false;
                } else {
                    awalNamaInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirNamaGet)) {
                    akhirNamaInput.setError(REQUIRED);
                    akhirNamaInput.requestFocus();
                    valid = false;
                } else {
                    akhirNamaInput.setError(null);
                }

                break;

            // Position 5 needs only the ref and id pairs, the two that previewPulsa reads; the id
            // pair ends up inside a regular expression there.
            case 5:
                if (TextUtils.isEmpty(awalRefGet)) {
                    awalRefInput.setError(REQUIRED);
                    awalRefInput.requestFocus();
                    valid = false;
                } else {
                    awalRefInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirRefGet)) {
                    akhirRefInput.setError(REQUIRED);
                    akhirRefInput.requestFocus();
                    valid = false;
                } else {
                    akhirRefInput.setError(null);
                }

                if (TextUtils.isEmpty(awalIdGet)) {
                    awalIdInput.setError(REQUIRED);
                    awalIdInput.requestFocus();
                    valid = false;
                } else {
                    awalIdInput.setError(null);
                }
                if (TextUtils.isEmpty(akhirIdGet)) {
                    akhirIdInput.setError(REQUIRED);
                    akhirIdInput.requestFocus();
                    valid = false;
                } else {
                    akhirIdInput.setError(null);
                }

                break;
        }
        return valid;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Save writes the form to the selected type's preferences file with no checks at all. Preview
     * requires a non-empty receipt and a passing validate, then saves, runs the type's extraction
     * and opens the type's preview activity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.savesetup) {
            // Each save method writes the marker fields, so they are read fresh from the form
            // first.
            getData();
            // A position outside 0 to 5 saves nothing and shows no toast.
            switch (spinStrukValue) {
                case 0:
                    saveSharedPra();
                    Toast.makeText(CONTEXT, "Menyimpan data berhasil", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    saveSharedPasca();
                    Toast.makeText(CONTEXT, "Menyimpan data berhasil", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    saveSharedBpjs();
                    Toast.makeText(CONTEXT, "Menyimpan data berhasil", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    saveSharedTelkom();
                    Toast.makeText(CONTEXT, "Mennyimpan data berhasil", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    saveSharedPdam();
                    Toast.makeText(CONTEXT, "Menyimpan data berhasil", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    saveSharedPulsa();
                    Toast.makeText(CONTEXT, "Menyimpan data berhasil", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.previewsetup) {
            getData();
            switch (spinStrukValue) {
                case 0:
                    // An empty receipt is reported before validate runs, so marker errors appear
                    // only once some receipt text is present. Returning here skips both the saving
                    // and the preview.
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                        return;
                    } else if (!validate()) {
                        return;
                    } else {
                        // Reached only after validate passed, so a receipt error left from an
                        // earlier attempt is removed.
                        inputStrukText.setError(null);
                    }

                    // Saving comes before the extraction and the activity start, so the stored
                    // markers are the ones that just passed validate, and onResume reloads them on
                    // return.
                    saveSharedPra();
                    // Problems found here show only as input errors and toasts; the activity below
                    // is started in any case.
                    previewPra();

                    Intent intent1 = new Intent(CONTEXT, PreviewPrabayar.class);
                    // inputGet is the text as getData produced it, uppercased and without
                    // newlines, not the raw text of the input.
                    intent1.putExtra("inputPreview", inputGet);
                    intent1.putExtra("statPreview", "Preview");
                    Log.e("SetupFragment", "Send status " + inputGet);
                    startActivity(intent1);
                    break;

                case 1:
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                        return;
                    } else if (!validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                    }

                    saveSharedPasca();
                    // Besides the checks above, previewPasca also needs the kunci marker to occur
                    // in the receipt; when it does not, kunciInput is marked, but the preview
                    // still opens.
                    previewPasca();

                    Intent intent2 = new Intent(CONTEXT, PreviewPascabayar.class);
                    intent2.putExtra("inputPreview", inputGet);
                    intent2.putExtra("statPreview", "Preview");
                    Log.e("SetupFragment", "Send status " + inputGet);
                    startActivity(intent2);
                    break;

                case 2:
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                        return;
                    } else if (!validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                    }

                    saveSharedBpjs();
                    // previewBpjs skips the token, tarif and daya steps when their start marker is
                    // empty, which validate allows at this position.
                    previewBpjs();

                    Intent intent3 = new Intent(CONTEXT, PreviewBpjs.class);
                    intent3.putExtra("inputPreview", inputGet);
                    intent3.putExtra("statPreview", "Preview");
                    Log.e("SetupFragment", "Send status " + inputGet);
                    startActivity(intent3);
                    break;

                case 3:
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                        return;
                    } else if (!validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                    }

                    saveSharedTelkom();
                    // Position 3 uses the same extraction as position 2; only the activity that
                    // opens afterwards differs.
                    previewBpjs();

                    Intent intent4 = new Intent(CONTEXT, PreviewTelkom.class);
                    intent4.putExtra("inputPreview", inputGet);
                    intent4.putExtra("statPreview", "Preview");
                    Log.e("SetupFragment", "Send status " + inputGet);
                    startActivity(intent4);
                    break;

                case 4:
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                        return;
                    } else if (!validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                    }

                    saveSharedPdam();
                    // As at position 3, the extraction is the one used for position 2, followed by
                    // this position's own activity.
                    previewBpjs();
                    Intent intent5 = new Intent(CONTEXT, PreviewPdam.class);
                    intent5.putExtra("inputPreview", inputGet);
                    intent5.putExtra("statPreview", "Preview");
                    Log.e("SetupFragment", "Send status " + inputGet);
                    startActivity(intent5);
                    break;

                case 5:
                    if (TextUtils.isEmpty(inputGet)) {
                        inputStrukText.setError(REQUIRED);
                        return;
                    } else if (!validate()) {
                        return;
                    } else {
                        inputStrukText.setError(null);
                    }

                    saveSharedPulsa();
                    // previewPulsa fills resultId, resultNama and resultRef; the id markers are
                    // placed inside a regular expression there.
                    previewPulsa();

                    Intent intent = new Intent(CONTEXT, PreviewPulsa.class);
                    intent.putExtra("inputPreview", inputGet);
                    intent.putExtra("statPreview", "Preview");
                    Log.e("SetupFragment", "Send status " + inputGet);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Takes a snapshot of every input, uppercased in the device's default locale, so markers and
     * receipt are compared in one case: a marker typed as "ref:" matches "REF:" in the receipt.
     */
    public void getData() {
        inputGet = inputStrukText.getText().toString().toUpperCase();
        // The pattern is a single newline character; a carriage return in front of it stays in the
        // text.
        inputGet = inputGet.replaceAll("\n", "");
        kunciGet = kunciInput.getText().toString().toUpperCase();
        awalNomGet = awalNomInput.getText().toString().toUpperCase();
        akhirNomGet = akhirNomInput.getText().toString().toUpperCase();
        awalIdGet = awalIdInput.getText().toString().toUpperCase();
        akhirIdGet = akhirIdInput.getText().toString().toUpperCase();
        awalSnGet = awalSnInput.getText().toString().toUpperCase();

        awalNamaGet = awalNamaInput.getText().toString().toUpperCase();
        akhirNamaGet = akhirNamaInput.getText().toString().toUpperCase();

        awalTokenGet = awalTokenInput.getText().toString().toUpperCase();
        akhirTokenGet = akhirTokenInput.getText().toString().toUpperCase();
        awalBlGet = awalBlInput.getText().toString().toUpperCase();
        akhirBlGet = akhirBlInput.getText().toString().toUpperCase();
        awalTrfGet = awalTrfInput.getText().toString().toUpperCase();
        akhirTrfGet = akhirTrfInput.getText().toString().toUpperCase();
        awalDayaGet = awalDayaInput.getText().toString().toUpperCase();
        akhirDayaGet = akhirDayaInput.getText().toString().toUpperCase();
        awalkwhGet = awalkwhInput.getText().toString().toUpperCase();
        akhirkwhGet = akhirkwhInput.getText().toString().toUpperCase();
        awalSmGet = awalSmInput.getText().toString().toUpperCase();
        akhirSmGet = akhirSmInput.getText().toString().toUpperCase();
        awalRefGet = awalRefInput.getText().toString().toUpperCase();
        akhirRefGet = akhirRefInput.getText().toString().toUpperCase();
        awalTagGet = awalTagInput.getText().toString().toUpperCase();
        akhirTagGet = akhirTagInput.getText().toString().toUpperCase();
        awalAdmGet = awalAdmInput.getText().toString().toUpperCase();
        akhirAdmGet = akhirAdmInput.getText().toString().toUpperCase();
    }

    /**
     * Loads the PraInput file into the loaded-value fields and tagCheck. Every getsave method
     * reads the same 26 string keys and tCheck, each from its own file, so one type never shows
     * another type's markers; a key that was never saved reads as an empty string or false.
     */
    public void getsavePra() {
        sharePra = CONTEXT.getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        kunciSaveGet = sharePra.getString("kunci", "");
        awalNomSaveGet = sharePra.getString("awalNom", "");
        akhirNomSaveGet = sharePra.getString("akhirNom", "");
        awalIdSaveGet = sharePra.getString("awalId", "");
        akhirIdSaveGet = sharePra.getString("akhirId", "");
        awalSnSaveGet = sharePra.getString("awalSn", "");
        awalNamaSaveGet = sharePra.getString("awalNama", "");
        akhirNamaSaveGet = sharePra.getString("akhirNama", "");
        awalTokenSaveGet = sharePra.getString("awalToken", "");
        akhirTokenSaveGet = sharePra.getString("akhirToken", "");
        awalBlSaveGet = sharePra.getString("awalBl", "");
        akhirBlSaveGet = sharePra.getString("akhirBl", "");
        awalTrfSaveGet = sharePra.getString("awalTrf", "");
        akhirTrfSaveGet = sharePra.getString("akhirTrf", "");
        awalDayaSaveGet = sharePra.getString("awalDaya", "");
        akhirDayaSaveGet = sharePra.getString("akhirDaya", "");
        awalkwhSaveGet = sharePra.getString("awalkwh", "");
        akhirkwhSaveGet = sharePra.getString("akhirkwh", "");
        awalSmSaveGet = sharePra.getString("awalSm", "");
        akhirSmSaveGet = sharePra.getString("akhirSm", "");
        awalRefSaveGet = sharePra.getString("awalRef", "");
        akhirRefSaveGet = sharePra.getString("akhirRef", "");
        awalTagSaveGet = sharePra.getString("awalTag", "");
        akhirTagSaveGet = sharePra.getString("akhirTag", "");
        awalAdmSaveGet = sharePra.getString("awalAdm", "");
        akhirAdmSaveGet = sharePra.getString("akhirAdm", "");
        tagCheck = sharePra.getBoolean("tCheck", false);
    }

    /**
     * Reads the file that saveSharedPasca writes; used at position 1.
     */
    public void getsavePasca() {
        sharePasca = CONTEXT.getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        kunciSaveGet = sharePasca.getString("kunci", "");
        awalNomSaveGet = sharePasca.getString("awalNom", "");
        akhirNomSaveGet = sharePasca.getString("akhirNom", "");
        awalIdSaveGet = sharePasca.getString("awalId", "");
        akhirIdSaveGet = sharePasca.getString("akhirId", "");
        awalSnSaveGet = sharePasca.getString("awalSn", "");
        awalNamaSaveGet = sharePasca.getString("awalNama", "");
        akhirNamaSaveGet = sharePasca.getString("akhirNama", "");
        awalTokenSaveGet = sharePasca.getString("awalToken", "");
        akhirTokenSaveGet = sharePasca.getString("akhirToken", "");
        awalBlSaveGet = sharePasca.getString("awalBl", "");
        akhirBlSaveGet = sharePasca.getString("akhirBl", "");
        awalTrfSaveGet = sharePasca.getString("awalTrf", "");
        akhirTrfSaveGet = sharePasca.getString("akhirTrf", "");
        awalDayaSaveGet = sharePasca.getString("awalDaya", "");
        akhirDayaSaveGet = sharePasca.getString("akhirDaya", "");
        awalkwhSaveGet = sharePasca.getString("awalkwh", "");
        akhirkwhSaveGet = sharePasca.getString("akhirkwh", "");
        awalSmSaveGet = sharePasca.getString("awalSm", "");
        akhirSmSaveGet = sharePasca.getString("akhirSm", "");
        awalRefSaveGet = sharePasca.getString("awalRef", "");
        akhirRefSaveGet = sharePasca.getString("akhirRef", "");
        awalTagSaveGet = sharePasca.getString("awalTag", "");
        akhirTagSaveGet = sharePasca.getString("akhirTag", "");
        awalAdmSaveGet = sharePasca.getString("awalAdm", "");
        akhirAdmSaveGet = sharePasca.getString("akhirAdm", "");
        tagCheck = sharePasca.getBoolean("tCheck", false);
    }

    /**
     * Reads the file that saveSharedBpjs writes; used at position 2.
     */
    private void getsaveBpjs() {
        shareBpjs = CONTEXT.getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        kunciSaveGet = shareBpjs.getString("kunci", "");
        awalNomSaveGet = shareBpjs.getString("awalNom", "");
        akhirNomSaveGet = shareBpjs.getString("akhirNom", "");
        awalIdSaveGet = shareBpjs.getString("awalId", "");
        akhirIdSaveGet = shareBpjs.getString("akhirId", "");
        awalSnSaveGet = shareBpjs.getString("awalSn", "");
        awalNamaSaveGet = shareBpjs.getString("awalNama", "");
        akhirNamaSaveGet = shareBpjs.getString("akhirNama", "");
        awalTokenSaveGet = shareBpjs.getString("awalToken", "");
        akhirTokenSaveGet = shareBpjs.getString("akhirToken", "");
        awalBlSaveGet = shareBpjs.getString("awalBl", "");
        akhirBlSaveGet = shareBpjs.getString("akhirBl", "");
        awalTrfSaveGet = shareBpjs.getString("awalTrf", "");
        akhirTrfSaveGet = shareBpjs.getString("akhirTrf", "");
        awalDayaSaveGet = shareBpjs.getString("awalDaya", "");
        akhirDayaSaveGet = shareBpjs.getString("akhirDaya", "");
        awalkwhSaveGet = shareBpjs.getString("awalkwh", "");
        akhirkwhSaveGet = shareBpjs.getString("akhirkwh", "");
        awalSmSaveGet = shareBpjs.getString("awalSm", "");
        akhirSmSaveGet = shareBpjs.getString("akhirSm", "");
        awalRefSaveGet = shareBpjs.getString("awalRef", "");
        akhirRefSaveGet = shareBpjs.getString("akhirRef", "");
        awalTagSaveGet = shareBpjs.getString("awalTag", "");
        akhirTagSaveGet = shareBpjs.getString("akhirTag", "");
        awalAdmSaveGet = shareBpjs.getString("awalAdm", "");
        akhirAdmSaveGet = shareBpjs.getString("akhirAdm", "");
        tagCheck = shareBpjs.getBoolean("tCheck", false);
    }

    /**
     * Reads the file that saveSharedTelkom writes; used at position 3.
     */
    private void getsaveTelkom() {
        shareTelkom = CONTEXT.getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        kunciSaveGet = shareTelkom.getString("kunci", "");
        awalNomSaveGet = shareTelkom.getString("awalNom", "");
        akhirNomSaveGet = shareTelkom.getString("akhirNom", "");
        awalIdSaveGet = shareTelkom.getString("awalId", "");
        akhirIdSaveGet = shareTelkom.getString("akhirId", "");
        awalSnSaveGet = shareTelkom.getString("awalSn", "");
        awalNamaSaveGet = shareTelkom.getString("awalNama", "");
        akhirNamaSaveGet = shareTelkom.getString("akhirNama", "");
        awalTokenSaveGet = shareTelkom.getString("awalToken", "");
        akhirTokenSaveGet = shareTelkom.getString("akhirToken", "");
        awalBlSaveGet = shareTelkom.getString("awalBl", "");
        akhirBlSaveGet = shareTelkom.getString("akhirBl", "");
        awalTrfSaveGet = shareTelkom.getString("awalTrf", "");
        akhirTrfSaveGet = shareTelkom.getString("akhirTrf", "");
        awalDayaSaveGet = shareTelkom.getString("awalDaya", "");
        akhirDayaSaveGet = shareTelkom.getString("akhirDaya", "");
        awalkwhSaveGet = shareTelkom.getString("awalkwh", "");
        akhirkwhSaveGet = shareTelkom.getString("akhirkwh", "");
        awalSmSaveGet = shareTelkom.getString("awalSm", "");
        akhirSmSaveGet = shareTelkom.getString("akhirSm", "");
        awalRefSaveGet = shareTelkom.getString("awalRef", "");
        akhirRefSaveGet = shareTelkom.getString("akhirRef", "");
        awalTagSaveGet = shareTelkom.getString("awalTag", "");
        akhirTagSaveGet = shareTelkom.getString("akhirTag", "");
        awalAdmSaveGet = shareTelkom.getString("awalAdm", "");
        akhirAdmSaveGet = shareTelkom.getString("akhirAdm", "");
        tagCheck = shareTelkom.getBoolean("tCheck", false);
    }

    /**
     * Reads the file that saveSharedPdam writes; used at position 4.
     */
    private void getsavePdam() {
        sharePdam = CONTEXT.getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        kunciSaveGet = sharePdam.getString("kunci", "");
        awalNomSaveGet = sharePdam.getString("awalNom", "");
        akhirNomSaveGet = sharePdam.getString("akhirNom", "");
        awalIdSaveGet = sharePdam.getString("awalId", "");
        akhirIdSaveGet = sharePdam.getString("akhirId", "");
        awalSnSaveGet = sharePdam.getString("awalSn", "");
        awalNamaSaveGet = sharePdam.getString("awalNama", "");
        akhirNamaSaveGet = sharePdam.getString("akhirNama", "");
        awalTokenSaveGet = sharePdam.getString("awalToken", "");
        akhirTokenSaveGet = sharePdam.getString("akhirToken", "");
        awalBlSaveGet = sharePdam.getString("awalBl", "");
        akhirBlSaveGet = sharePdam.getString("akhirBl", "");
        awalTrfSaveGet = sharePdam.getString("awalTrf", "");
        akhirTrfSaveGet = sharePdam.getString("akhirTrf", "");
        awalDayaSaveGet = sharePdam.getString("awalDaya", "");
        akhirDayaSaveGet = sharePdam.getString("akhirDaya", "");
        awalkwhSaveGet = sharePdam.getString("awalkwh", "");
        akhirkwhSaveGet = sharePdam.getString("akhirkwh", "");
        awalSmSaveGet = sharePdam.getString("awalSm", "");
        akhirSmSaveGet = sharePdam.getString("akhirSm", "");
        awalRefSaveGet = sharePdam.getString("awalRef", "");
        akhirRefSaveGet = sharePdam.getString("akhirRef", "");
        awalTagSaveGet = sharePdam.getString("awalTag", "");
        akhirTagSaveGet = sharePdam.getString("akhirTag", "");
        awalAdmSaveGet = sharePdam.getString("awalAdm", "");
        akhirAdmSaveGet = sharePdam.getString("akhirAdm", "");
        tagCheck = sharePdam.getBoolean("tCheck", false);
    }

    /**
     * Reads the file that saveSharedPulsa writes; used at position 5, where previewPulsa needs
     * only the id and ref values.
     */
    private void getsavePulsa() {
        sharePulsa = CONTEXT.getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
        kunciSaveGet = sharePulsa.getString("kunci", "");
        awalNomSaveGet = sharePulsa.getString("awalNom", "");
        akhirNomSaveGet = sharePulsa.getString("akhirNom", "");
        awalIdSaveGet = sharePulsa.getString("awalId", "");
        akhirIdSaveGet = sharePulsa.getString("akhirId", "");
        awalSnSaveGet = sharePulsa.getString("awalSn", "");
        awalNamaSaveGet = sharePulsa.getString("awalNama", "");
        akhirNamaSaveGet = sharePulsa.getString("akhirNama", "");
        awalTokenSaveGet = sharePulsa.getString("awalToken", "");
        akhirTokenSaveGet = sharePulsa.getString("akhirToken", "");
        awalBlSaveGet = sharePulsa.getString("awalBl", "");
        akhirBlSaveGet = sharePulsa.getString("akhirBl", "");
        awalTrfSaveGet = sharePulsa.getString("awalTrf", "");
        akhirTrfSaveGet = sharePulsa.getString("akhirTrf", "");
        awalDayaSaveGet = sharePulsa.getString("awalDaya", "");
        akhirDayaSaveGet = sharePulsa.getString("akhirDaya", "");
        awalkwhSaveGet = sharePulsa.getString("awalkwh", "");
        akhirkwhSaveGet = sharePulsa.getString("akhirkwh", "");
        awalSmSaveGet = sharePulsa.getString("awalSm", "");
        akhirSmSaveGet = sharePulsa.getString("akhirSm", "");
        awalRefSaveGet = sharePulsa.getString("awalRef", "");
        akhirRefSaveGet = sharePulsa.getString("akhirRef", "");
        awalTagSaveGet = sharePulsa.getString("awalTag", "");
        akhirTagSaveGet = sharePulsa.getString("akhirTag", "");
        awalAdmSaveGet = sharePulsa.getString("awalAdm", "");
        akhirAdmSaveGet = sharePulsa.getString("akhirAdm", "");
        tagCheck = sharePulsa.getBoolean("tCheck", false);
    }

    /**
     * Replaces the PraInput file with the current marker fields and the checkbox state. All 26
     * strings are written whatever rows the layout shows, so values typed into hidden inputs are
     * kept too. apply updates the in-memory values at once and writes to disk in the background,
     * so a getsavePra called right afterwards already sees them.
     */
    public void saveSharedPra() {
        sharePra = CONTEXT.getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        editor = sharePra.edit();
        // Within one editor the clear takes effect before the puts, whatever order they were
        // called in, so keys that are not put again are dropped and the keys that are put survive.
        editor.clear();
        editor.putString("kunci", kunciGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        // tCheck mirrors the checkbox at save time; getsavePra reads it back into tagCheck.
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Same writes as saveSharedPra, into the file getsavePasca reads; onClick calls it at position
     * 1.
     */
    public void saveSharedPasca() {
        sharePasca = CONTEXT.getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        editor = sharePasca.edit();
        editor.clear();
        editor.putString("kunci", kunciGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Same writes, into the file getsaveBpjs reads; onClick calls it at position 2.
     */
    public void saveSharedBpjs() {
        shareBpjs = CONTEXT.getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        editor = shareBpjs.edit();
        editor.clear();
        editor.putString("kunci", kunciGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Same writes, into the file getsaveTelkom reads; onClick calls it at position 3.
     */
    public void saveSharedTelkom() {
        shareTelkom = CONTEXT.getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        editor = shareTelkom.edit();
        editor.clear();
        editor.putString("kunci", kunciGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Same writes, into the file getsavePdam reads; onClick calls it at position 4.
     */
    public void saveSharedPdam() {
        sharePdam = CONTEXT.getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        editor = sharePdam.edit();
        editor.clear();
        editor.putString("kunci", kunciGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Same writes, into the file getsavePulsa reads; onClick calls it at position 5, though only
     * the id and ref markers feed previewPulsa.
     */
    public void saveSharedPulsa() {
        sharePulsa = CONTEXT.getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
        editor = sharePulsa.edit();
        editor.clear();
        editor.putString("kunci", kunciGet);
        editor.putString("awalNom", awalNomGet);
        editor.putString("akhirNom", akhirNomGet);
        editor.putString("awalId", awalIdGet);
        editor.putString("akhirId", akhirIdGet);
        editor.putString("awalSn", awalSnGet);
        editor.putString("awalNama", awalNamaGet);
        editor.putString("akhirNama", akhirNamaGet);
        editor.putString("awalToken", awalTokenGet);
        editor.putString("akhirToken", akhirTokenGet);
        editor.putString("awalBl", awalBlGet);
        editor.putString("akhirBl", akhirBlGet);
        editor.putString("awalTrf", awalTrfGet);
        editor.putString("akhirTrf", akhirTrfGet);
        editor.putString("awalDaya", awalDayaGet);
        editor.putString("akhirDaya", akhirDayaGet);
        editor.putString("awalkwh", awalkwhGet);
        editor.putString("akhirkwh", akhirkwhGet);
        editor.putString("awalSm", awalSmGet);
        editor.putString("akhirSm", akhirSmGet);
        editor.putString("awalRef", awalRefGet);
        editor.putString("akhirRef", akhirRefGet);
        editor.putString("awalTag", awalTagGet);
        editor.putString("akhirTag", akhirTagGet);
        editor.putString("awalAdm", awalAdmGet);
        editor.putString("akhirAdm", akhirAdmGet);
        if (ttagCheck.isChecked()) {
            editor.putBoolean("tCheck", true);
            editor.apply();
        } else {
            editor.putBoolean("tCheck", false);
            editor.apply();
        }
        editor.apply();
    }

    /**
     * Cuts the position 0 values out of the receipt. Nominal and id are searched in the whole
     * receipt; the sn marker then fixes a section, and name, token, tarif, daya and kwh are
     * searched only inside it. A value is the text after its start marker up to the first
     * occurrence of its end marker. Each step has its own handlers, so a failure marks its own
     * input, leaves that result field as it was and lets the next step run.
     */
    private void previewPra() {
        // Reads the form again itself instead of relying on the caller's getData.
        getData();
        String strutxt = inputGet;

        if (TextUtils.isEmpty(strutxt)) {
            inputStrukText.setError(REQUIRED);
        } else {
            inputStrukText.setError(null);
            try {
                // "TEXT+N": take the N-th segment after splitting on TEXT
                if (awalNomGet.contains("+")) {
                    // Example: awalNomGet "TOTAL+2" splits into "TOTAL" and "2". On the receipt
                    // "TOTAL 5 TOTAL 7 RP", splitting on "TOTAL" gives "", " 5 " and " 7 RP", so
                    // index 2 picks " 7 RP", and the end marker " RP" cuts it to " 7". A start
                    // marker therefore cannot hold a literal plus, and anything after a second
                    // plus is ignored.
                    String[] resutxt = awalNomGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    // A start marker ending in "+" splits into a single element, so reading index
                    // 1 throws ArrayIndexOutOfBoundsException, which the outer handler catches.
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        // A count that is not an integer, such as "2 ", reaches the
                        // NumberFormatException handler. A negative count, or one past the last
                        // segment, throws ArrayIndexOutOfBoundsException, which only the outer
                        // handler catches. awalNomInput is marked in both cases.
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = strutxt.split(Pattern.quote(startText))[checkint];
                        try {
                            // Element 0 exists even when the end marker is absent, and is then the
                            // whole segment. It is missing only when the segment is made solely of
                            // repeats of the end marker, because split drops all trailing empty
                            // strings; "X" split on "X" gives no elements.
                            resultNom = piece.split(Pattern.quote(akhirNomGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNomInput.setError(INVALID);
                            Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalNomInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Pattern.quote keeps the marker literal, so "RP." matches only those three
                    // characters. Element 1 is the text from the first occurrence to the next one,
                    // or to the end: "ID:12 ID:34" split on "ID:" gives "", "12 " and "34", so a
                    // plain marker reads 12, never 34. A receipt without the marker leaves a
                    // single element and throws at index 1.
                    String[] resutxt = strutxt.split(Pattern.quote(awalNomGet));
                    String piece = resutxt[1];
                    try {
                        resultNom = piece.split(Pattern.quote(akhirNomGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirNomInput.setError(INVALID);
                        Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                    awalNomInput.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            try {
                // The id value follows the same rules as the nominal one, over the whole receipt,
                // and its failures mark the id inputs.
                if (awalIdGet.contains("+")) {
                    String[] resutxt = awalIdGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = strutxt.split(Pattern.quote(startText))[checkint];
                        try {
                            resultId = piece.split(Pattern.quote(akhirIdGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirIdInput.setError(INVALID);
                            Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalIdInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = strutxt.split(Pattern.quote(awalIdGet));
                    String piece = resutxt[1];
                    try {
                        resultId = piece.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalIdInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            try {
                // resultSn is the section from the first sn marker to any second one, with no end
                // marker. Example: with marker "SN:", the receipt "A SN:X1 SN:X2" gives "X1 ".
                String[] restxt = strutxt.split(Pattern.quote(awalSnGet));
                resultSn = restxt[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            // The remaining five values are searched only inside resultSn. When resultSn is null,
            // none of them is tried and only the receipt input is marked, besides the sn error set
            // just above.
            if (resultSn != null) {
                try {
                    if (awalNamaGet.contains("+")) {
                        String[] resutxt = awalNamaGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;
                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            // Here the +N count indexes segments of resultSn, not of the whole
                            // receipt, so "NAMA+2" needs two occurrences of NAMA inside the sn
                            // section.
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultNama = piece.split(Pattern.quote(akhirNamaGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirNamaInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalNamaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Example: resultSn "NAMA:ABC/TARIF:R1" with markers "NAMA:" and "/" gives
                        // "ABC".
                        String[] resutxt = resultSn.split(Pattern.quote(awalNamaGet));
                        String piece = resutxt[1];
                        try {
                            resultNama = piece.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalNamaInput.setError(INVALID);
                    Toast.makeText(getActivity(), "InvalNama result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }

                // Token, tarif, daya and kwh repeat the name step with their own marker pairs;
                // each sits in its own try, so one failing marker does not stop the others.
                try {
                    if (awalTokenGet.contains("+")) {
                        String[] resutxt = awalTokenGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;
                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultToken = piece.split(Pattern.quote(akhirTokenGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirTokenInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalTokenInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String[] resutxt = resultSn.split(Pattern.quote(awalTokenGet));
                        String piece = resutxt[1];
                        try {
                            resultToken = piece.split(Pattern.quote(akhirTokenGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTokenInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalTokenInput.setError(INVALID);
                    Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }

                try {
                    if (awalTrfGet.contains("+")) {
                        String[] resutxt = awalTrfGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;
                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultTrf = piece.split(Pattern.quote(akhirTrfGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirTrfInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalTrfInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String[] resutxt = resultSn.split(Pattern.quote(awalTrfGet));
                        String piece = resutxt[1];
                        try {
                            resultTrf = piece.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalTrfInput.setError(INVALID);
                    Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }

                try {
                    if (awalDayaGet.contains("+")) {
                        String[] resutxt = awalDayaGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;
                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultDaya = piece.split(Pattern.quote(akhirDayaGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirDayaInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalDayaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String[] resutxt = resultSn.split(Pattern.quote(awalDayaGet));
                        String piece = resutxt[1];
                        try {
                            resultDaya = piece.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirDayaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalDayaInput.setError(INVALID);
                    Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }

                try {
                    // Only previewPra extracts a kwh value, and layoutPraBayar is the only layout
                    // that shows the kwh row.
                    if (awalkwhGet.contains("+")) {
                        String[] resutxt = awalkwhGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;

                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultkwh = piece.split(Pattern.quote(akhirkwhGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirkwhInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalkwhInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String[] resutxt = resultSn.split(Pattern.quote(awalkwhGet));
                        String piece = resutxt[1];
                        try {
                            resultkwh = piece.split(Pattern.quote(akhirkwhGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirkwhInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalkwhInput.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalkwh result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A missing sn section marks the receipt input as a whole, in addition to the sn
                // error.
                inputStrukText.setError(INVALID);
            }
        }
    }

    /**
     * Cuts the position 1 values. Kunci, id and sn are searched in the whole receipt; name, bl,
     * tarif, daya, sm, ref, tag and adm only inside resultSn. Unlike previewPra, a null resultSn
     * does not skip those eight steps: each one then throws NullPointerException and reports it
     * through its handlers.
     */
    private void previewPasca() {
        getData();
        String strutxt = inputGet;
        if (TextUtils.isEmpty(strutxt)) {
            inputStrukText.setError(REQUIRED);
        } else {
            inputStrukText.setError(null);
            try {
                // resultKunci is the text from the first kunci marker to a second one, without any
                // end marker: marker "KEY" on "A KEY B KEY C" gives " B ". A receipt without the
                // marker marks kunciInput, and the remaining steps still run.
                String[] restxt = strutxt.split(Pattern.quote(kunciGet));
                resultKunci = restxt[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                kunciInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            try {
                if (awalIdGet.contains("+")) {
                    String[] resutxt = awalIdGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = strutxt.split(Pattern.quote(startText))[checkint];
                        try {
                            resultId = piece.split(Pattern.quote(akhirIdGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirIdInput.setError(INVALID);
                            Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalIdInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = strutxt.split(Pattern.quote(awalIdGet));
                    String piece = resutxt[1];
                    try {
                        resultId = piece.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalIdInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            try {
                String[] restxt = strutxt.split(Pattern.quote(awalSnGet));
                resultSn = restxt[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            // Logs the section that the next steps search, which is still null when no run has
            // found the sn marker.
            Log.e(TAG, "status SN" + resultSn);

            try {
                if (awalNamaGet.contains("+")) {
                    String[] resutxt = awalNamaGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultNama = piece.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalNamaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For the name, bl and tarif steps, a null resultSn on the plain-marker path
                    // is caught by this inner handler, which marks awalSnInput. On the +N path it
                    // reaches the outer handler, which marks the receipt input instead.
                    try {
                        String[] resutxt = resultSn.split(Pattern.quote(awalNamaGet));
                        String piece = resutxt[1];
                        try {
                            resultNama = piece.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }

                    } catch (NullPointerException e) {
                        awalSnInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalNamaInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            // A count of 0 reads what comes before the first occurrence: with "BL+0", end marker
            // "/" and resultSn "12/BL 05", the piece is "12/" and resultBl becomes "12".
            try {
                if (awalBlGet.contains("+")) {

                    String[] resutxt = awalBlGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultBl = piece.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalBlInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        String[] resutxt = resultSn.split(Pattern.quote(awalBlGet));
                        String piece = resutxt[1];
                        try {
                            resultBl = piece.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }

                    } catch (NullPointerException e) {
                        awalSnInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalBlInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            try {
                if (awalTrfGet.contains("+")) {
                    String[] resutxt = awalTrfGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultTrf = piece.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalTrfInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        String[] resutxt = resultSn.split(Pattern.quote(awalTrfGet));
                        String piece = resutxt[1];
                        try {
                            resultTrf = piece.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }

                    } catch (NullPointerException e) {
                        awalSnInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalTrfInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            try {
                if (awalDayaGet.contains("+")) {
                    String[] resutxt = awalDayaGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultDaya = piece.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirDayaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalDayaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // From the daya step on there is no inner null handler, so a null resultSn
                    // marks the receipt input on both paths.
                    String[] resutxt = resultSn.split(Pattern.quote(awalDayaGet));
                    String piece = resutxt[1];
                    try {
                        resultDaya = piece.split(Pattern.quote(akhirDayaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirDayaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalDayaInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            try {
                // Only this method cuts an sm value from the receipt.
                if (awalSmGet.contains("+")) {
                    String[] resutxt = awalSmGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultSm = piece.split(Pattern.quote(akhirSmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirSmInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalSmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalSmGet));
                    String piece = resutxt[1];
                    try {
                        resultSm = piece.split(Pattern.quote(akhirSmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirSmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSmInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            try {
                // A count of 1 reads the same text as the plain marker: "REF+1" and "REF" both
                // take the segment after the first REF in resultSn.
                if (awalRefGet.contains("+")) {
                    String[] resutxt = awalRefGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultRef = piece.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalRefGet));
                    String piece = resutxt[1];
                    try {
                        resultRef = piece.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalRefInput.setError(INVALID);
                Toast.makeText(getActivity(), "InvalRef result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            try {
                // Example: resultSn "TAG 50.000 ADM 2.500" with markers "TAG " and " ADM" gives
                // resultTag "50.000", since the first split leaves "" and "50.000 ADM 2.500".
                if (awalTagGet.contains("+")) {
                    String[] resutxt = awalTagGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultTag = piece.split(Pattern.quote(akhirTagGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTagInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalTagInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalTagGet));
                    String piece = resutxt[1];
                    try {
                        resultTag = piece.split(Pattern.quote(akhirTagGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalTagInput.setError(INVALID);
                Toast.makeText(getActivity(), "InvalTag result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            try {
                // On the same section, markers "ADM " and "/" give "2.500", since a missing end
                // marker keeps the whole remaining piece.
                if (awalAdmGet.contains("+")) {
                    String[] resutxt = awalAdmGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultAdm = piece.split(Pattern.quote(akhirAdmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirAdmInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalAdmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalAdmGet));
                    String piece = resutxt[1];
                    try {
                        resultAdm = piece.split(Pattern.quote(akhirAdmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirAdmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalAdmInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cuts the values for positions 2, 3 and 4, all of which onClick routes here. Kunci, id and sn
     * come from the whole receipt; name, token, tarif, daya, bl, ref, tag and adm only from
     * resultSn. Token, tarif and daya run only when their start marker is filled, since validate
     * leaves them optional at these positions. No step has an inner null handler, so whenever a
     * step runs, a null resultSn marks the receipt input.
     */
    private void previewBpjs() {
        getData();
        String strutxt = inputGet;

        if (TextUtils.isEmpty(strutxt)) {
            inputStrukText.setError(REQUIRED);
        } else {
            inputStrukText.setError(null);
            try {
                // Computed as in previewPasca; a missing kunci marker marks kunciInput, and the id
                // step still runs.
                String[] restxt = strutxt.split(Pattern.quote(kunciGet));
                resultKunci = restxt[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                kunciInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }
            try {
                if (awalIdGet.contains("+")) {
                    String[] resutxt = awalIdGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = strutxt.split(Pattern.quote(startText))[checkint];
                        try {
                            resultId = piece.split(Pattern.quote(akhirIdGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirIdInput.setError(INVALID);
                            Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalIdInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = strutxt.split(Pattern.quote(awalIdGet));
                    String piece = resutxt[1];
                    try {
                        resultId = piece.split(Pattern.quote(akhirIdGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirIdInput.setError(INVALID);
                        Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalIdInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            try {
                String[] restxt = strutxt.split(Pattern.quote(awalSnGet));
                resultSn = restxt[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                awalSnInput.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
            }

            Log.e(TAG, "status SN" + resultSn);
            try {
                if (awalNamaGet.contains("+")) {
                    String[] resutxt = awalNamaGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultNama = piece.split(Pattern.quote(akhirNamaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirNamaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalNamaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalNamaGet));
                    String piece = resutxt[1];
                    try {
                        resultNama = piece.split(Pattern.quote(akhirNamaGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirNamaInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalNamaInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            // An empty start marker skips the step: no error appears for a row left blank, and
            // resultToken keeps the value it had.
            if (!awalTokenGet.isEmpty()) {
                try {
                    if (awalTokenGet.contains("+")) {
                        String[] resutxt = awalTokenGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;
                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultToken = piece.split(Pattern.quote(akhirTokenGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirTokenInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalTokenInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String[] resutxt = resultSn.split(Pattern.quote(awalTokenGet));
                        String piece = resutxt[1];
                        try {
                            resultToken = piece.split(Pattern.quote(akhirTokenGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTokenInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalTokenInput.setError(INVALID);
                    Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }
            }

            if (!awalTrfGet.isEmpty()) {
                try {
                    if (awalTrfGet.contains("+")) {
                        String[] resutxt = awalTrfGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;
                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultTrf = piece.split(Pattern.quote(akhirTrfGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirTrfInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalTrfInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String[] resutxt = resultSn.split(Pattern.quote(awalTrfGet));
                        String piece = resutxt[1];
                        try {
                            resultTrf = piece.split(Pattern.quote(akhirTrfGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTrfInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalTrfInput.setError(INVALID);
                    Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }
            }

            if (!awalDayaGet.isEmpty()) {
                try {
                    if (awalDayaGet.contains("+")) {
                        String[] resutxt = awalDayaGet.split(Pattern.quote("+"));
                        String startText = resutxt[0];
                        String checkarrayget = resutxt[1];

                        int checkint;
                        try {
                            checkint = Integer.parseInt(checkarrayget);
                            String piece = resultSn.split(Pattern.quote(startText))[checkint];
                            try {
                                resultDaya = piece.split(Pattern.quote(akhirDayaGet))[0];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                akhirDayaInput.setError(INVALID);
                                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                            }
                        } catch (NumberFormatException e) {
                            awalDayaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String[] resutxt = resultSn.split(Pattern.quote(awalDayaGet));
                        String piece = resutxt[1];
                        try {
                            resultDaya = piece.split(Pattern.quote(akhirDayaGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirDayaInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    awalDayaInput.setError(INVALID);
                    Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    inputStrukText.setError(INVALID);
                    Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
                }
            }

            // Bl, ref, tag and adm have no empty-marker guard; validate has already required both
            // markers of each of these pairs at these positions.
            try {
                if (awalBlGet.contains("+")) {
                    String[] resutxt = awalBlGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultBl = piece.split(Pattern.quote(akhirBlGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirBlInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalBlInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalBlGet));
                    String piece = resutxt[1];
                    try {
                        resultBl = piece.split(Pattern.quote(akhirBlGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirBlInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalBlInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }


            try {
                if (awalRefGet.contains("+")) {
                    String[] resutxt = awalRefGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultRef = piece.split(Pattern.quote(akhirRefGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirRefInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalRefGet));
                    String piece = resutxt[1];
                    try {
                        resultRef = piece.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalRefInput.setError(INVALID);
                Toast.makeText(getActivity(), "InvalRef result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            // A count that parses but points past the last segment, such as "TAG+9" with two TAG
            // markers, throws ArrayIndexOutOfBoundsException while indexing. The outer handler
            // catches it, marks awalTagInput and shows its own toast text.
            try {
                if (awalTagGet.contains("+")) {
                    String[] resutxt = awalTagGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultTag = piece.split(Pattern.quote(akhirTagGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirTagInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalTagInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalTagGet));
                    String piece = resutxt[1];
                    try {
                        resultTag = piece.split(Pattern.quote(akhirTagGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirTagInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalTagInput.setError(INVALID);
                Toast.makeText(getActivity(), "InvalTag result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }

            try {
                if (awalAdmGet.contains("+")) {
                    String[] resutxt = awalAdmGet.split(Pattern.quote("+"));
                    String startText = resutxt[0];
                    String checkarrayget = resutxt[1];

                    int checkint;
                    try {
                        checkint = Integer.parseInt(checkarrayget);
                        String piece = resultSn.split(Pattern.quote(startText))[checkint];
                        try {
                            resultAdm = piece.split(Pattern.quote(akhirAdmGet))[0];
                        } catch (ArrayIndexOutOfBoundsException e) {
                            akhirAdmInput.setError(INVALID);
                            Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        awalAdmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String[] resutxt = resultSn.split(Pattern.quote(awalAdmGet));
                    String piece = resutxt[1];
                    try {
                        resultAdm = piece.split(Pattern.quote(akhirAdmGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirAdmInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                awalAdmInput.setError(INVALID);
                Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                inputStrukText.setError(INVALID);
                Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fills resultId from the id markers through a regular expression, resultNama from a prefix of
     * that number, and resultRef from the ref markers; all are searched in the whole receipt.
     * Unlike the other preview methods, it returns at once on an empty receipt.
     */
    private void previewPulsa() {
        getData();
        String strutxt = inputGet;
        if (TextUtils.isEmpty(strutxt)) {
            inputStrukText.setError(REQUIRED);
            return;
        }
        inputStrukText.setError(null);
        try {
            // The id markers are inserted into the regex unquoted. Characters with regex meaning
            // are therefore interpreted, and an invalid combination raises PatternSyntaxException,
            // which is reported like an invalid result. The pattern needs a run of digits somewhere
            // before the start marker. Group 2 is the run of digits directly between the two
            // markers.
            Pattern pattern = Pattern.compile("^\\w*\\D*(\\d+)\\D*" + awalIdGet + "(\\d+)" + akhirIdGet + ".*");
            Matcher matchPattern = pattern.matcher(strutxt);
            // Example: the receipt "ID9 NO:81234567 SN" with markers "NO:" and " SN" matches, with
            // "9" in group 1 and "81234567" in group 2. With the ^ anchor, find only tries a match
            // from the first character; when nothing matches, resultId keeps its earlier value and
            // no error shows.
            if (matchPattern.find()) {
                resultId = matchPattern.group(2);
                // Group 2 has at least one digit, so the first-character test cannot fail. A
                // number without a leading 0 gets one, so "81234567" becomes "081234567".
                if (matchPattern.group(2).substring(0, 1).equals("0")) {
                    resultId = matchPattern.group(2);
                } else {
                    resultId = "0" + matchPattern.group(2);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            akhirIdInput.setError(INVALID);
            Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
        } catch (PatternSyntaxException e) {
            Log.e(TAG, String.valueOf(e));
            akhirIdInput.setError(INVALID);
            Toast.makeText(getActivity(), "Invalid result", Toast.LENGTH_SHORT).show();
        }

        try {
            if (resultId != null) {
                // operator is identified by the first four digits of the number
                String prefix;
                // Example: "081234567" gives the prefix "0812", and "81234567" without its 0 gives
                // "0" plus "812", the same prefix. An id shorter than four characters, such as
                // "012", makes substring throw StringIndexOutOfBoundsException, which marks
                // awalIdInput.
                if (resultId.substring(0, 1).equals("0")) {
                    prefix = resultId.substring(0, 4);

                } else {
                    prefix = "0" + resultId.substring(0, 3);
                }
                // A prefix found in no list sets resultNama to an empty string, replacing any
                // earlier name.
                if (xl.contains(prefix)) {
                    resultNama = "XL";
                } else if (axis.contains(prefix)) {
                    resultNama = "AXIS";
                } else if (telkomsel.contains(prefix)) {
                    resultNama = "TELKOMSEL";
                } else if (three.contains(prefix)) {
                    resultNama = "THREE";
                } else if (smart.contains(prefix)) {
                    resultNama = "SMART";
                } else if (indosat.contains(prefix)) {
                    resultNama = "INDOSAT";
                } else {
                    resultNama = "";
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
            awalIdInput.setError(INVALID);
            Toast.makeText(getActivity(), "Nomor tujuan salah", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            inputStrukText.setError(INVALID);
            Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
        }

        try {
            // The ref value is cut from the whole receipt, because this method reads no sn marker;
            // the plus rule and the handlers work as in the other preview methods.
            if (awalRefGet.contains("+")) {
                String[] resutxt = awalRefGet.split(Pattern.quote("+"));
                String startText = resutxt[0];
                String checkarrayget = resutxt[1];

                int checkint;
                try {
                    checkint = Integer.parseInt(checkarrayget);
                    String piece = strutxt.split(Pattern.quote(startText))[checkint];
                    try {
                        resultRef = piece.split(Pattern.quote(akhirRefGet))[0];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        akhirRefInput.setError(INVALID);
                        Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    awalRefInput.setError(INVALID);
                    Toast.makeText(getActivity(), "After plus is not a number", Toast.LENGTH_SHORT).show();

                }
            } else {
                String[] resutxt = strutxt.split(Pattern.quote(awalRefGet));
                String piece = resutxt[1];
                try {
                    resultRef = piece.split(Pattern.quote(akhirRefGet))[0];
                } catch (ArrayIndexOutOfBoundsException e) {
                    akhirRefInput.setError(INVALID);
                    Toast.makeText(getActivity(), "INVALID result", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            awalRefInput.setError(INVALID);
            Toast.makeText(getActivity(), "InvalRef result", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            inputStrukText.setError(INVALID);
            Toast.makeText(getActivity(), "Invalid SN result", Toast.LENGTH_SHORT).show();
        }
    }
}
