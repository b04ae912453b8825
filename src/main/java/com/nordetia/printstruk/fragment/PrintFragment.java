/*
 * Takes pasted receipt text, decides which receipt preview activity should open it and starts that
 * activity with the uppercased text as the "sendResult" extra. GetData loads each receipt type's
 * setup from its own preferences file, keeping the detection keys and pulsa markers and building
 * the parallel label and icon arrays for the manual picker. It runs when the view is created and
 * again on every resume. With auto-detect checked, onClick tries the keys first, then the pulsa
 * start and end markers, and falls back to showBottom; with it unchecked, the picker opens at
 * once. Resuming also clears the "Bayar" preferences.
 */
package com.nordetia.printstruk.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nordetia.printstruk.R;
import com.nordetia.printstruk.preview.PreviewBpjs;
import com.nordetia.printstruk.preview.PreviewPascabayar;
import com.nordetia.printstruk.preview.PreviewPdam;
import com.nordetia.printstruk.preview.PreviewPrabayar;
import com.nordetia.printstruk.preview.PreviewPulsa;
import com.nordetia.printstruk.preview.PreviewTelkom;
import com.google.android.gms.common.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.michaelbel.bottomsheet.BottomSheet;

public class PrintFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PrintFragment";

    /**
     * The host activity, taken in onCreateView and used for preferences, the clipboard and the
     * picker.
     */
    private Context CONTEXT;

    private ImageView mClear,mPaste;
    private CheckBox mAuto;
    private Button mPreview;

    private View view;

    private ClipboardManager myClipboard;
    private EditText inputText;
    private int backmain;
    private RelativeLayout ll;
    /**
     * Uppercased input from the last preview click; the picker passes it on to the chosen preview.
     */
    private String result = null;

    private SharedPreferences sharePasca, shareBpjs, shareTelkom, sharePdam, sharePra,sharePulsa,shareColor,shareBayar;
    /**
     * The mkunci fields are detection keys from each setup's "kunci". The mshare fields are each
     * setup's "awalId", and a type counts as set up, and is listed in the picker, only when that
     * value is non-empty.
     */
    private String mkunciPasca,mkunciBpjs,mkunciTelkom,mkunciPdam,msharePasca, mshareBpjs, mshareTelkom, msharePdam, msharePra,msharePulsa;
    /**
     * The pulsa start and end markers bound the id that auto-detect tests; resultId holds that id.
     */
    private String awalIdPra, akhirIdPra, awalIdPulsa, akhirIdPulsa, resultId ;
    private BottomSheet.Builder builder;
    /**
     * items[i] and icons[i] describe the same picker entry, so the two arrays must keep the same
     * length and order.
     */
    private String[] items; // DataList Battom sheet items
    private int[] icons;  // DataList Battom sheet icons

    private Intent intent;
    private Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.print_activity2, container, false);
        CONTEXT = getActivity();

        bundle = new Bundle();

        InitUIControl();

        // The clipboard service is fetched once here for the paste button.
        myClipboard = (ClipboardManager) CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
        inputText = view.findViewById(R.id.input_text);
        inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        GetData();
        inputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                mClear.setVisibility(View.GONE);
                mPaste.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field shows the paste icon and any text shows the clear icon; this
                // corrects the paste state that beforeTextChanged sets on every change.
                if (s.length() > 0){
                    mClear.setVisibility(View.VISIBLE);
                    mPaste.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.GONE);
                    mPaste.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Rereads every setup from its preferences file and rebuilds the picker arrays, replacing the
     * values from the previous call.
     */
    private void GetData() {
        sharePra = CONTEXT.getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        sharePasca = CONTEXT.getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        shareBpjs = CONTEXT.getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        shareTelkom = CONTEXT.getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        sharePdam = CONTEXT.getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        sharePulsa = CONTEXT.getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);

        // Missing keys read as empty strings, which onClick and the picker treat as not set up.
        mkunciPasca = sharePasca.getString("kunci","");
        mkunciBpjs = shareBpjs.getString("kunci","");
        mkunciTelkom = shareTelkom.getString("kunci","");
        mkunciPdam = sharePdam.getString("kunci","");
        awalIdPra = sharePra.getString( "awalId", "");
        akhirIdPra = sharePra.getString( "akhirId", "");
        // The pulsa markers come from the "awalRef" and "akhirRef" keys, while pulsa's place in
        // the picker depends on its "awalId".
        awalIdPulsa = sharePulsa.getString("awalRef", "");
        akhirIdPulsa = sharePulsa.getString("akhirRef", "");

        msharePra = sharePra.getString( "awalId", "");
        msharePasca = sharePasca.getString( "awalId", "");
        mshareBpjs = shareBpjs.getString( "awalId", "");
        mshareTelkom = shareTelkom.getString( "awalId", "");
        msharePdam = sharePdam.getString( "awalId", "");
        msharePulsa = sharePulsa.getString( "awalId", "");

        // Entries are added in a fixed order: Pulsa, PraBayar, Pasca, Bpjs, Telkom, Pdam, each
        // only when its awalId is non-empty. With no setup at all, both arrays are empty.
        List<String> str = new ArrayList<>();
        List<Integer> icon = new ArrayList<>();
        if (!msharePulsa.isEmpty()){
            str.add(getString(R.string.pulsa));
            icon.add(R.mipmap.ic_phone);
        }
        if (!msharePra.isEmpty()){
            str.add(getString(R.string.prabayar));
            icon.add(R.mipmap.ic_pln);
        }
        if (!msharePasca.isEmpty()){
            str.add(getString(R.string.pascabayar));
            icon.add(R.mipmap.ic_pln);
        }
        if (!mshareBpjs.isEmpty()){
            str.add(getString(R.string.bpjs));
            icon.add(R.mipmap.ic_bpjs);
        }
        if (!mshareTelkom.isEmpty()){
            str.add(getString(R.string.telkom));
            icon.add(R.mipmap.ic_telkom);
        }
        if (!msharePdam.isEmpty()){
            str.add(getString(R.string.pdam));
            icon.add(R.mipmap.ic_pdam);
        }
        items = new String[str.size()];
        items = str.toArray(items);
        for (String item : items){
            Log.d("string is ", String.valueOf(item));
        }
        Integer[] icn = new Integer[icon.size()];
        icn = icon.toArray(icn);
        // Converts the boxed icon ids to the int[] the picker takes.
        icons = ArrayUtils.toPrimitiveArray(Arrays.asList(icn));
    }

    private void InitUIControl() {

        ll = view.findViewById(R.id.print_activity);
        mAuto = view.findViewById(R.id.auto_cek);
        mPreview = view.findViewById(R.id.preview);
        mClear = view.findViewById(R.id.clearText);
        mPaste = view.findViewById(R.id.pasteText);

        // Auto-detect is switched on each time the view is created.
        mAuto.setChecked(true);
        mPreview.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mPaste.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String text;
        if (id == R.id.preview) {
            // Uppercasing applies to the text only, so only keys stored without lowercase letters
            // can be found in it.
            result = inputText.getText().toString().toUpperCase();

            if (result.length() < 1){
                Toast.makeText(getActivity(), "Text is empty", Toast.LENGTH_SHORT).show();
            } else if (mAuto.isChecked()){
                if (result != null){
                    Log.e(TAG, "kunci : " + mkunciPasca + " " + mkunciBpjs + " " + mkunciTelkom +" " + mkunciPdam);

                    // an empty key would match any text, so only configured keys are checked
                    if (!mkunciPasca.isEmpty() && result.contains(mkunciPasca)){
                        // Keys are tried in the order Pasca, Bpjs, Telkom, Pdam, and the first one
                        // found in the text wins, even if a later key also appears.
                        intent = new Intent(getActivity(), PreviewPascabayar.class);
                        intent.putExtra("sendResult", result);
                        startActivity(intent);
                    } else if (!mkunciBpjs.isEmpty() && result.contains(mkunciBpjs)){
                        intent = new Intent(getActivity(), PreviewBpjs.class);
                        intent.putExtra("sendResult", result);
                        startActivity(intent);
                    } else if (!mkunciTelkom.isEmpty() && result.contains(mkunciTelkom)){
                        intent = new Intent(getActivity(), PreviewTelkom.class);
                        intent.putExtra("sendResult", result);
                        startActivity(intent);
                    } else if (!mkunciPdam.isEmpty() && result.contains(mkunciPdam)){
                        intent = new Intent(getActivity(), PreviewPdam.class);
                        intent.putExtra("sendResult", result);
                        startActivity(intent);
                    } else if (awalIdPulsa.isEmpty()) {
                        // with no pulsa marker set up, splitting on "" would cut any text apart
                        showBottom();
                    } else {
                        // Any failure while reading the markers, such as a start marker missing
                        // from the text, ends in the manual picker.
                        try {
                            // Element [1] is the text after the first start marker, up to a second
                            // one or the end. Example: with markers "REF:" and ";",
                            // "...REF:12345;..." gives afterStart "12345;..." and resultId
                            // "12345". A start marker that is absent, or only at the very end,
                            // leaves no element [1], and the exception goes to the outer catch.
                            String afterStart = result.split(Pattern.quote( awalIdPulsa))[1];
                            try {
                                resultId = afterStart.split(Pattern.quote( akhirIdPulsa))[0];
                            }catch (Exception e){
                                e.printStackTrace();
                                // No id before the end marker: no earlier click's id is used, and
                                // the manual picker opens as when the start marker is absent.
                                resultId = null;
                                showBottom();
                            }
                            if (resultId != null) {
                                // An id that isNumeric accepts, such as 12345, opens the pulsa
                                // preview. Any other id, such as " 12345" with a leading space or
                                // one with letters, opens the prabayar preview.
                                if (!isNumeric(resultId)){
                                    intent = new Intent(getActivity(), PreviewPrabayar.class);
                                    intent.putExtra("sendResult", result);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(getActivity(), PreviewPulsa.class);
                                    intent.putExtra("sendResult", result);
                                    startActivity(intent);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            showBottom();
                        }
                    }
                }
            } else {
                // With auto-detect off, the picker opens without trying keys or markers.
                showBottom();
            }
        }

        if (id == R.id.clearText){
            cleartext();
        }

        // A null primary clip, or a clip item with no text, ends in a NullPointerException, which
        // is caught below and reported as nothing copied. Otherwise the field is emptied and set
        // to the clip text, which fires the watcher.
        if (id == R.id.pasteText) {
            try {
                ClipData clip = myClipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                text = item.getText().toString();
                cleartext();
                inputText.setText(text);
            }catch (NullPointerException e){
                Toast.makeText(getActivity(), "Tidak ada Text yang telah di Copy", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void cleartext() {
        inputText.setText("");
    }

    @Override
    public void onResume() {
        // Clears the saved payment each time this screen returns and reloads the setup, so changes
        // made on other screens reach the picker and auto-detect.
        super.onResume();
        shareBayar = CONTEXT.getSharedPreferences("Bayar", Context.MODE_PRIVATE);
        shareBayar.edit().clear().apply();
        GetData();
    }

    /**
     * A stored colour of 0 means none is set, and the drawable is used instead.
     */
    @Override
    public void onStart() {
        super.onStart();
        shareColor = CONTEXT.getSharedPreferences("Color", Context.MODE_PRIVATE);
        backmain = shareColor.getInt("backmain", 0);

        if (backmain != 0) {
            ll.setBackgroundColor(backmain);
        } else {
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }

    }

    /**
     * Lists only the types that GetData found set up. A tapped label is matched against the
     * literals below; a label whose string resource text differs from all of them leaves state at
     * -1, and nothing happens.
     */
    private void showBottom() {
        builder = new BottomSheet.Builder(CONTEXT);
        builder.setTitle(R.string.pilih);
        builder.setItems(items, icons, (dialog, which) -> {
            String item = items[which];

            int state = -1;
            switch (item) {
                case "Pulsa":
                    state = 0;
                    break;
                case "PraBayar":
                    state = 1;
                    break;
                case "Pasca":
                    state = 2;
                    break;
                case "Bpjs":
                    state = 3;
                    break;
                case "Pdam":
                    state = 4;
                    break;
                case "Telkom":
                    state = 5;
                    break;
                default:
                    break;
            }
            // Each case checks its setup again and starts the preview 300 ms later, or shows a
            // toast that the type is not set up. The delayed task reads the shared intent field
            // when it runs.
            switch (state) {
                case 0:
                    if (!msharePulsa.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewPulsa.class);
                        // When result is null, the intent carries no "sendResult" extra.
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            startActivity(intent);
                        }, 300);
                    } else {
                        Toast.makeText(getActivity(),
                                "Tidak ada setup untuk\n" +
                                        "jenis Struk ini",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    if (!msharePra.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewPrabayar.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            startActivity(intent);
                        }, 300);
                    } else {
                        Toast.makeText(getActivity(),
                                "Tidak ada setup untuk\n" +
                                        "jenis Struk ini",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    if (!msharePasca.isEmpty()) {
                        intent = new Intent(getActivity(), PreviewPascabayar.class);
                        if (result != null) {
                            intent.putExtra("sendResult", result);
                        }
                        Handler handler2 = new Handler();
                        handler2.postDelayed(() -> {
                            startActivity(intent);
                        }, 300);
                    } else {
                        Toast.makeText(getActivity(),
                                "Tidak ada setup untuk\n" +
                                        "jenis Struk ini",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                    if (!mshareBpjs.isEmpty()){
                        intent = new Intent(getActivity(), PreviewBpjs.class);
                        if (result != null)
                            intent.putExtra("sendResult", result);
                        Handler handler2 = new Handler();
                        handler2.postDelayed(() -> {
                            startActivity(intent);
                        }, 300);
                    } else {
                        Toast.makeText(getActivity(),
                                "Tidak ada setup untuk\n" +
                                        "jenis Struk ini",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    if (!msharePdam.isEmpty()){
                        intent = new Intent(getActivity(), PreviewPdam.class);
                        if (result != null)
                            intent.putExtra("sendResult", result);
                        Handler handler2 = new Handler();
                        handler2.postDelayed(() -> {
                            startActivity(intent);
                        }, 300);
                    } else {
                        Toast.makeText(getActivity(),
                                "Tidak ada setup untuk\n" +
                                        "jenis Struk ini",
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case 5:
                    if (!mshareTelkom.isEmpty()){
                        intent = new Intent(getActivity(), PreviewTelkom.class);
                        if (result != null)
                            intent.putExtra("sendResult", result);
                        Handler handler2 = new Handler();
                        handler2.postDelayed(() -> {
                            startActivity(intent);
                        }, 300);
                    } else {
                        Toast.makeText(getActivity(),
                                "Tidak ada setup untuk\n" +
                                        "jenis Struk ini",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        });
        builder.setContentType(2);
        builder.setIconColor(getResources().getColor(R.color.white));
        builder.show();
    }

    /**
     * Accepts an optional sign, digits and at most one decimal point, ending in a digit: "12345",
     * "-5" and ".5" match, while "", "5." and "12A" do not.
     */
    public boolean isNumeric(String str) {
        return str.matches("[-+]?\\d*\\.?\\d+");
    }
}
