/*
 * Moves six groups of settings and a titled header record between this device's SharedPreferences
 * files and the Firebase Realtime Database, and uploads a logo image to Firebase Storage. A user
 * whose "mstatus" extra is "Master" gets the save layout: the getsave methods load the six prefs
 * files into fields, then saveSetup reads the member record and the writeSaved methods overwrite
 * the matching nodes under a key derived from the signed-in email. Any other user gets the
 * retrieve layout: retSaveData reads /setting at a key, may check the typed save name against the
 * stored title, and retSetups copies the six setup nodes back into the prefs files. The
 * "shareTittle" prefs file keeps the last title, body, key and logo url, which onStart and
 * loadImage show again. Click handling defers the work with Handler delays, and the getsave
 * methods must fill their fields before saveSetup runs.
 */
package com.nordetia.printstruk;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.nordetia.printstruk.database.SaveBpjs;
import com.nordetia.printstruk.database.SavePasca;
import com.nordetia.printstruk.database.SavePdam;
import com.nordetia.printstruk.database.SavePra;
import com.nordetia.printstruk.database.SavePulsa;
import com.nordetia.printstruk.database.SaveTelkom;
import com.nordetia.printstruk.database.SaveTittle;
import com.nordetia.printstruk.database.User;
import com.nordetia.printstruk.ui.CustomFilterAdapter;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SaveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Error text set on an input that validateSave or validateRet finds empty.
     */
    private static final String REQUIRED = "Required";
    /**
     * Error text set on the email input when no header record exists at the key, and on the
     * save-name input when the name does not match or a setup node is missing.
     */
    private static final String INVALID = "Invalid Text";
    private static final String TAG = "SaveActivity";
    /**
     * Email of the account whose saved settings are fetched; its adapter suggests the domain
     * endings in arraymails, and the key for an email retrieve is derived from this text.
     */
    private AutoCompleteTextView mEmailMasterInput;
    /**
     * Save name for an email retrieve; it must equal the stored title before the six setups are
     * read, and setRetEnabled locks it while a retrieve is pending.
     */
    private MaterialEditText mSaveMasterInput;
    /**
     * Save name used by button_save_as; validateSave checks it and setSaveEnabled locks it while a
     * save is pending.
     */
    private MaterialEditText mSaveAsInput;
    private TextView mAuthorView;
    /**
     * Show the current header record; writeSavedData and a matching retrieve fill them, onStart
     * restores them from shareTittle, and btn_save_as takes its title from mTitleView.
     */
    private TextView mBodyView, mTitleView;
    /**
     * mSaveAs and mSAs start a save, mRetrieve and mRet a retrieve; each pair is hidden rather
     * than disabled while its work is pending. mSaveAs and mRetrieve use the typed inputs, while
     * mSAs and mRet reuse the title and key already on screen.
     */
    private Button mSAs, mRetrieve, mRet, mSaveAs;
    /**
     * textSaveKey shows the database key of the record last saved or retrieved; btn_retrieve reads
     * it back and uploadFile builds the logo's file name from it.
     */
    private TextView textRetrieve, textSaveAs, textSaveKey;
    /**
     * Reference copy of a record fetched by email; the text of tRefTittle is what the typed save
     * name is compared with.
     */
    private TextView tRefEmail, tRefTittle, tRefBody, tRefName;
    /**
     * mLogo holds the logo controls and is visible only in the master layout; mSaveList shows the
     * header record and stays hidden until one is available.
     */
    private CardView mLogo, mSaveList;
    /**
     * tref holds the fetched title for the name comparison; cekk is the text that turns a fetched
     * ttCheck into a true tCheck flag.
     */
    String tref = null, cekk = "Check";
    /**
     * The ttCheck texts are "Check" or "UnCheck", derived by the getsave methods for writing; key
     * is the database child a retrieve reads, title the save name saveSetup writes, and resultStat
     * the status extra isMaster checks.
     */
    private String ttCheck, ttCheckP, ttCheckB, ttCheckT, ttCheckD, ttCheckL, key, title, resultStat;
    /**
     * Values of the Pra setup, filled by getsavePra and passed by saveSetup to writeSavedPra; the
     * unsuffixed Sn, Bl, Trf, Daya and kwh values on the following lines belong to the same group.
     */
    private String awalNom, awalId, awalNama, awalToken, awalSm, awalRef, awalTag, awalAdm;
    private String akhirNom, akhirId, akhirNama, akhirToken, akhirSm, akhirRef, akhirTag, akhirAdm;
    /**
     * Key derived from the signed-in email; every writeSaved method recomputes it before building
     * its path, and writeSavedData also stores it in shareTittle.
     */
    private String getEmailVal;
    private String awalSn, awalBl, awalTrf, awalDaya, awalkwh;
    private String akhirBl, akhirTrf, akhirDaya, akhirkwh;
    /**
     * The same set of values for the Pasca setup, filled by getsavePasca and written by
     * writeSavedPasca; the suffix letter selects the setup in each group below.
     */
    private String awalNomP, awalIdP, awalNamaP, awalTokenP, awalSmP, awalRefP, awalTagP, awalAdmP;
    private String akhirNomP, akhirIdP, akhirNamaP, akhirTokenP, akhirSmP, akhirRefP, akhirTagP, akhirAdmP;
    private String awalSnP, awalBlP, awalTrfP, awalDayaP, awalkwhP;
    private String akhirBlP, akhirTrfP, akhirDayaP, akhirkwhP;
    /**
     * Bpjs setup values, filled by getsaveBpjs and written by writeSavedBpjs.
     */
    private String awalNomB, awalIdB, awalNamaB, awalTokenB, awalSmB, awalRefB, awalTagB, awalAdmB;
    private String akhirNomB, akhirIdB, akhirNamaB, akhirTokenB, akhirSmB, akhirRefB, akhirTagB, akhirAdmB;
    private String awalSnB, awalBlB, awalTrfB, awalDayaB, awalkwhB;
    private String akhirBlB, akhirTrfB, akhirDayaB, akhirkwhB;
    /**
     * Telkom setup values with suffix T, filled by getsaveTelkom and written by writeSavedTelkom.
     */
    private String awalNomT, awalIdT, awalNamaT, awalTokenT, awalSmT, awalRefT, awalTagT, awalAdmT;
    private String akhirNomT, akhirIdT, akhirNamaT, akhirTokenT, akhirSmT, akhirRefT, akhirTagT, akhirAdmT;
    private String awalSnT, awalBlT, awalTrfT, awalDayaT, awalkwhT;
    private String akhirBlT, akhirTrfT, akhirDayaT, akhirkwhT;
    /**
     * Pdam setup values with suffix D, filled by getsavePdam and written by writeSavedPdam.
     */
    private String awalNomD, awalIdD, awalNamaD, awalTokenD, awalSmD, awalRefD, awalTagD, awalAdmD;
    private String akhirNomD, akhirIdD, akhirNamaD, akhirTokenD, akhirSmD, akhirRefD, akhirTagD, akhirAdmD;
    private String awalSnD, awalBlD, awalTrfD, awalDayaD, awalkwhD;
    private String akhirBlD, akhirTrfD, akhirDayaD, akhirkwhD;
    /**
     * Pulsa setup values with suffix L, filled by getsavePulsa and written by writeSavedPulsa.
     */
    private String awalNomL, awalIdL, awalNamaL, awalTokenL, awalSmL, awalRefL, awalTagL, awalAdmL;
    private String akhirNomL, akhirIdL, akhirNamaL, akhirTokenL, akhirSmL, akhirRefL, akhirTagL, akhirAdmL;
    private String awalSnL, awalBlL, awalTrfL, awalDayaL, awalkwhL;
    private String akhirBlL, akhirTrfL, akhirDayaL, akhirkwhL;
    /**
     * Prefs file "shareTittle" with author, title, body, key and url of the current record;
     * onStart, loadImage and saveSetup read it, while a retrieve, a save and a logo upload write
     * it.
     */
    private SharedPreferences shareTittle;
    private SharedPreferences sharePra;
    private SharedPreferences sharePasca;
    private SharedPreferences shareBpjs;
    /**
     * One editor field serves every prefs write; each writer takes a new edit() first, so no write
     * depends on an earlier editor.
     */
    private SharedPreferences.Editor editor;
    /**
     * The "kunci" value of the Pra setup; kunciP through kunciL below hold it for the other five
     * setups.
     */
    private String kunci;
    /**
     * Scratch flag set in each retSetups callback from the fetched ttCheck text and stored under
     * "tCheck" right away.
     */
    private Boolean tCheck;
    private ImageView imageView;
    private Button buttonChoose, buttonUpload;
    private StorageReference storageReference;
    /**
     * Uri of the image picked in onActivityResult; while it is null, uploadFile only shows
     * buttonUpload again.
     */
    private Uri filePath;
    /**
     * Download url of the last uploaded logo, which is also copied into shareTittle.
     */
    private String url;
    /**
     * Dialog shown during uploadFile; the progress listener updates its message, and both outcome
     * listeners dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Retrieve mode: 0 when the key comes from textSaveKey, 1 when it comes from the typed email
     * and the save name must match; onStart resets it to 0.
     */
    private int sret = 0;
    /**
     * Header record last read from /setting by retSaveData.
     */
    private SaveTittle saveTittle;
    private String kunciP,kunciB,kunciT;
    private String kunciD,kunciL;
    /**
     * Root of the Realtime Database; every read and write in this class starts from it.
     */
    private DatabaseReference mDatabase;
    // array suggest
    ArrayList arraymails;
    private SharedPreferences sharePulsa;
    private SharedPreferences sharePdam;
    private SharedPreferences shareTelkom;

    /**
     * Flags read from "tCheck" in each prefs file by the getsave methods and turned into the
     * ttCheck texts.
     */
    public Boolean tagCheck,tagCheckP,tagCheckB,tagCheckT,tagCheckD,tagCheckL;

    /**
     * Fills the domain suggestions, gets the database and storage roots and the shareTittle prefs,
     * reads the status extra, binds the views and clicks, shows any stored logo and applies the
     * layout for the user's status. InitUIControl has to run before the listeners are set and
     * before loadImage, because both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // The suggestion list is filled before InitUIControl, which builds the adapter from it.
        arraymails = new ArrayList<>();
        arraymails.add("@gmail.com");
        arraymails.add("@hotmail.com");
        arraymails.add("@yahoo.com");
        arraymails.add("@outlook.com");
        arraymails.add("@rocketmail.com");
        mDatabase = FirebaseDatabase.getInstance().getReference();
        shareTittle = this.getSharedPreferences("shareTittle", Context.MODE_PRIVATE);
        // ADD FIREBASE STORAGE
        storageReference = FirebaseStorage.getInstance().getReference();
        // With no extras resultStat stays null, and isMaster then treats the user as non-master.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            resultStat = extras.getString("mstatus");
            Log.e(TAG,"User "+resultStat);
        }
        InitUIControl();
        mSaveAs.setOnClickListener(this);
        mRetrieve.setOnClickListener(this);
        mSAs.setOnClickListener(this);
        mRet.setOnClickListener(this);
        // The header card starts hidden; onStart shows it when shareTittle holds an author.
        mSaveList.setVisibility(View.GONE);
        // LOGO INFO
        buttonChoose.setOnClickListener(this);
        buttonUpload.setOnClickListener(this);
        loadImage();
        LayUIControl();
    }

    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * "Master" shows the save controls and the logo card; any other status, or none, shows the
     * retrieve controls.
     */
    private void LayUIControl(){
        if(isMaster()){
            Log.e(TAG, "User status Master");
            layoutMaster();
        } else {
            layoutAgen();
            Log.e(TAG, "User status Agen");
        }
    }

    /**
     * Finds every view the class uses; it is called once from onCreate, so no other method that
     * touches a view may run before it.
     */
    private void InitUIControl(){
        textRetrieve = findViewById(R.id.text_retrieve);
        textSaveAs = findViewById(R.id.text_save_as);
        textSaveKey = findViewById(R.id.text_key);
        mEmailMasterInput = findViewById(R.id.email_master);
        mSaveMasterInput = findViewById(R.id.set_name);
        mSaveAsInput = findViewById(R.id.save_name);
        mSaveAs = findViewById(R.id.button_save_as);
        mRetrieve = findViewById(R.id.button_retrieve);
        mSAs = findViewById(R.id.btn_save_as);
        mRet = findViewById(R.id.btn_retrieve);
        mAuthorView = findViewById(R.id.save_author);
        mTitleView = findViewById(R.id.save_title);
        mBodyView = findViewById(R.id.save_body);
        mSaveList = findViewById(R.id.save_listView);
        tRefEmail = findViewById(R.id.text_ref_email);
        tRefTittle = findViewById(R.id.text_ref_tittle);
        tRefName = findViewById(R.id.text_ref_name);
        tRefBody = findViewById(R.id.text_ref_body);
        mLogo = findViewById(R.id.save_logo);
        buttonChoose =  findViewById(R.id.buttonChoose);
        buttonUpload =  findViewById(R.id.buttonUpload);
        imageView =  findViewById(R.id.logo_master);
        // suggest
        CustomFilterAdapter filterAdapter = new CustomFilterAdapter(this, arraymails);
        //Set adapter to AutoCompleteTextView
        mEmailMasterInput.setAdapter(filterAdapter);
    }

    /**
     * Routes the four save and retrieve buttons and the two logo buttons. Network work is queued
     * only when isOnline is true; otherwise DialogAppear is shown and nothing is queued. Retrieves
     * start after 500 ms and saves after 2000 ms, both on the main thread's looper.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_retrieve:
                // A retrieve by the shown key skips the email and save-name checks that
                // button_retrieve applies.
                sret = 0;
                if(textSaveKey != null) {
                    key = textSaveKey.getText().toString();
                }
                if (!isOnline()) {
                    DialogAppear();
                } else {
                    // The key is taken now; the delay only defers the database read.
                    new Handler().postDelayed(this::retSaveData, 500);
                }
                break;
            case R.id.btn_save_as:
                // The title is read before the view is cleared below; in the other order an empty
                // title would be saved.
                if(mTitleView != null) {
                    title = mTitleView.getText().toString();
                }
                if (!isOnline()) {
                    DialogAppear();
                } else {
                    mAuthorView.setText("");
                    mTitleView.setText("");
                    mBodyView.setText("");
                    // All seven tasks go to the same looper with the same delay, so they run in
                    // the order they were posted: the six getsave methods fill the setup fields
                    // before saveSetup reads them. A shorter delay for saveSetup would make it
                    // send empty values or values from an earlier save.
                    new Handler().postDelayed(this::getsavePra,2000);
                    new Handler().postDelayed(this::getsavePasca,2000);
                    new Handler().postDelayed(this::getsaveBpjs,2000);
                    new Handler().postDelayed(this::getsaveTelkom,2000);
                    new Handler().postDelayed(this::getsavePdam,2000);
                    new Handler().postDelayed(this::getsavePulsa,2000);
                    new Handler().postDelayed(this::saveSetup,2000);
                }
                break;
            case R.id.button_retrieve:
                String resultEmail = mEmailMasterInput.getText().toString();
                String resultNama = usernameFromEmail(resultEmail);
                sret = 1;
                // Realtime Database keys may not contain ".", so dots become underscores; for
                // example "ab.cd" turns into "ab_cd". The writeSaved methods use the same rule, so
                // this retrieve finds the nodes a master saved under that email.
                if (resultNama.contains(".")) {
                    key = resultNama.replaceAll(Pattern.quote("."), "_");
                }else {
                    key = resultNama;
                }
                // sret and key are already set when validation fails; nothing reads them until the
                // next retrieve overwrites them.
                if (!validateRet()) {
                    return;
                }
                if (!isOnline()) {
                    DialogAppear();
                } else {
                    mAuthorView.setText("");
                    mTitleView.setText("");
                    mBodyView.setText("");
                    // The views are emptied first, so a failed or mismatched fetch leaves no
                    // earlier record on screen.
                    new Handler().postDelayed(this::retSaveData, 500);
                }
                break;
            case R.id.button_save_as:
                //NOTE save here
                title = mSaveAsInput.getText().toString();
                // The title field has already been set even when validation fails, but no save is
                // queued.
                if (!validateSave()) {
                    return;
                }
                if (!isOnline()) {
                    DialogAppear();
                } else {
                    mAuthorView.setText("");
                    mTitleView.setText("");
                    mBodyView.setText("");
                    // The same posting order as in the btn_save_as branch: six loaders first, then
                    // saveSetup, all at 2000 ms.
                    new Handler().postDelayed(this::getsavePra,2000);
                    new Handler().postDelayed(this::getsavePasca,2000);
                    new Handler().postDelayed(this::getsaveBpjs,2000);
                    new Handler().postDelayed(this::getsaveTelkom,2000);
                    new Handler().postDelayed(this::getsavePdam,2000);
                    new Handler().postDelayed(this::getsavePulsa,2000);
                    new Handler().postDelayed(this::saveSetup,2000);
                }
                break;
            // The picked image is only shown locally; buttonUpload appears once the bitmap loads.
            case R.id.buttonChoose:
                showFileChooser();
                break;
            case R.id.buttonUpload:
                if (!isOnline()) {
                    DialogAppear();
                } else {
                    // uploadFile hides buttonUpload itself while the upload runs.
                    uploadFile();
                }
                break;
        }
    }

    // start retrieve data
    private void retSaveData() {
        // Disable button so there are no multi-posts
        setRetEnabled(false);
        // Reads /setting/key once and decides whether to pull the six setups. Both retrieve
        // buttons are hidden before the read. They come back here on a missing record, a name
        // mismatch or a cancelled read; on the other paths they come back in retSetups. saveUser
        // follows every non-null record, whatever the name check gives.
        mDatabase.child("setting").child(key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get saved title object and use the values to update the UI
                        saveTittle = dataSnapshot.getValue(SaveTittle.class);
                        // getValue yields null when nothing is stored at the key, so a wrong
                        // email, an empty shown key that matches no node, or a deleted record ends
                        // in this branch.
                        if(saveTittle == null){
                            // Data is null, error out
                            Log.e(TAG, "Key " + key + " is unexpectedly null");
                            Toast.makeText(SaveActivity.this,
                                    "Error: could not fetch data.",
                                    Toast.LENGTH_SHORT).show();
                            // The error goes on the email input whichever button started the
                            // retrieve.
                            mEmailMasterInput.setError(INVALID);
                            mAuthorView.setText("");
                            mTitleView.setText("");
                            mBodyView.setText("");
                            textSaveKey.setText("");
                            setRetEnabled(true);
                        } else {
                            // The reference details and title match only run for an email retrieve
                            // (sret 1), whose six setups are read only after the match. A retrieve
                            // by the shown key reads them straight away.
                            if(sret == 1){
                                // The body is built from the record as three lines: "This is save
                                // data from :", then "Email :" with the author, then "Nama :" with
                                // the username; the same text goes into shareTittle.
                                String body = "This is save data from :"+"\n"+"Email :"+saveTittle.author+"\n"+"Nama :"+saveTittle.username;
                                mAuthorView.setText("");
                                mTitleView.setText("");
                                mBodyView.setText("");
                                textSaveKey.setText("");
                                tRefEmail.setText(saveTittle.author);
                                tRefTittle.setText(saveTittle.title);
                                tRefName.setText(saveTittle.username);
                                tRefBody.setText(body);
                                // Putting the key in textSaveKey lets a later btn_retrieve or logo
                                // upload reuse it without typing the email.
                                textSaveKey.setText(key);
                                tref = tRefTittle.getText().toString();
                                String mmref = mSaveMasterInput.getText().toString();
                                // String.equals is exact, so a stored title "Shop01" is refused
                                // for a typed "shop01" or "Shop01 ".
                                if(tref != null && tref.equals(mmref)){
                                    mAuthorView.setText(tRefEmail.getText().toString());
                                    mTitleView.setText(tRefTittle.getText().toString());
                                    mBodyView.setText(tRefBody.getText().toString());
                                    // setting sharetittle to hold data temporary if data not empty
                                    // Create a new Editor for these shared preferences.
                                    editor = shareTittle.edit();
                                    // set values to shared
                                    editor.clear();
                                    // The prefs were cleared just above, so nothing from an older
                                    // record remains; the url now comes from the fetched record,
                                    // replacing any earlier upload's url.
                                    editor.putString("author",mAuthorView.getText().toString());
                                    editor.putString("title",mTitleView.getText().toString());
                                    editor.putString("body",body);
                                    editor.putString("key",key);
                                    editor.putString("url",saveTittle.url);
                                    // Write the change to disk
                                    editor.apply();
                                    mSaveList.setVisibility(View.VISIBLE);
                                    // Setups are read only after a match; on a mismatch the six
                                    // prefs files keep their contents.
                                    retSetups();
                                } else {
                                    // The retrieve buttons come back so the name can be corrected;
                                    // sret stays 1.
                                    mSaveMasterInput.setError(INVALID);
                                    mSaveList.setVisibility(View.GONE);
                                    setRetEnabled(true);
                                    Log.e(TAG,"Test Invalid Text");
                                }
                            } else {
                                // A retrieve by the shown key loads the setups without showing the
                                // reference record or checking a name.
                                retSetups();
                            }
                            // It runs after both outcomes of the name check and writes the text of
                            // mAuthorView into the member node.
                            saveUser();
                            Log.e(TAG,"Test "+saveTittle.author);
                            Log.e(TAG,"Test "+sret);
                        }
                    }

                    // A cancelled read, for example one refused by database rules, shows the
                    // retrieve buttons again but shows no toast.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed, log a message
                        Log.w(TAG, "getData:onCancelled", databaseError.toException());
                        setRetEnabled(true);
                    }
                });
    }

    // The six setups at key, into the six prefs files.
    private void retSetups() {
        // read data in setting-pra node
        mDatabase.child("setting-pra").child(key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    // Starts six separate single reads, one per setup node under the same key.
                    // Each non-null result replaces the contents of its own prefs file; a missing
                    // node leaves that file unchanged and sets an error. Only the pulsa callback
                    // calls setRetEnabled(true), in all three of its branches, so the buttons
                    // return and the success toast appears once the pulsa read ends, whatever the
                    // other five gave.
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        SavePra savePra = dataSnapshot.getValue(SavePra.class);
                        if(savePra == null){
                            // Data is null, error out
                            Log.e(TAG, "Key " + key + " is unexpectedly null");
                            Toast.makeText(SaveActivity.this,
                                    "Error: could not fetch data.",
                                    Toast.LENGTH_SHORT).show();
                            mSaveMasterInput.setError(INVALID);
                        } else {
                            // Only the exact text "Check" gives true; "UnCheck", any other text or
                            // a missing field gives false, and getsavePra turns the flag back into
                            // "Check" or "UnCheck" on the next save.
                            tCheck = cekk.equals(savePra.ttCheck);
                            sharePra = getSharedPreferences("PraInput", Context.MODE_PRIVATE);
                            editor = sharePra.edit();
                            editor.clear();
                            // masukkan data ke dalam shareprefer
                            editor.putString("kunci",savePra.kunci);
                            // A null field in the record removes its key, because putString with a
                            // null value acts as remove; getsavePra then reads that key back as
                            // "".
                            editor.putString("awalNom",savePra.awalNom);
                            editor.putString("akhirNom",savePra.akhirNom);
                            editor.putString("awalId",savePra.awalId);
                            editor.putString("akhirId",savePra.akhirId);
                            editor.putString("awalSn",savePra.awalSn);
                            editor.putString("awalNama",savePra.awalNama);
                            editor.putString("akhirNama",savePra.akhirNama);
                            editor.putString("awalToken",savePra.awalToken);
                            editor.putString("akhirToken",savePra.akhirToken);
                            editor.putString("awalBl",savePra.awalBl);
                            editor.putString("akhirBl",savePra.akhirBl);
                            editor.putString("awalTrf",savePra.awalTrf);
                            editor.putString("akhirTrf",savePra.akhirTrf);
                            editor.putString("awalDaya",savePra.awalDaya);
                            editor.putString("akhirDaya",savePra.akhirDaya);
                            editor.putString("awalkwh",savePra.awalkwh);
                            editor.putString("akhirkwh",savePra.akhirkwh);
                            editor.putString("awalSm",savePra.awalSm);
                            editor.putString("akhirSm",savePra.akhirSm);
                            editor.putString("awalRef",savePra.awalRef);
                            editor.putString("akhirRef",savePra.akhirRef);
                            editor.putString("awalTag",savePra.awalTag);
                            editor.putString("akhirTag",savePra.akhirTag);
                            editor.putString("awalAdm",savePra.awalAdm);
                            editor.putString("akhirAdm",savePra.akhirAdm);
                            // Stored under the key that getsavePra reads, with false as its
                            // default.
                            editor.putBoolean("tCheck",tCheck);
                            // apply updates the in-memory prefs at once and writes to disk in the
                            // background, so a save started right after this retrieve already sees
                            // the new values.
                            editor.apply();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed, log a message
                        Log.w(TAG, "getData:onCancelled", databaseError.toException());
                    }
                });
        // read data in setting-pasca node
        mDatabase.child("setting-pasca").child(key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Same copy as for the pra node, into "PascaInput"; a null result here
                        // only sets an error and does not end the retrieve.
                        SavePasca savePasca = dataSnapshot.getValue(SavePasca.class);
                        if(savePasca == null){
                            // Data is null, error out
                            Log.e(TAG, "Key " + key + " is unexpectedly null");
                            Toast.makeText(SaveActivity.this,
                                    "Error: could not fetch data.",
                                    Toast.LENGTH_SHORT).show();
                            mSaveMasterInput.setError(INVALID);
                        } else {
                            // Same "Check" rule as for pra; tCheck is shared by all six callbacks
                            // and is used straight away, before another callback can change it.
                            tCheck = cekk.equals(savePasca.ttCheck);
                            sharePasca = getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
                            editor = sharePasca.edit();
                            editor.clear();
                            // masukkan data ke dalam shareprefer
                            editor.putString("kunci",savePasca.kunci);
                            editor.putString("awalNom",savePasca.awalNom);
                            editor.putString("akhirNom",savePasca.akhirNom);
                            editor.putString("awalId",savePasca.awalId);
                            editor.putString("akhirId",savePasca.akhirId);
                            editor.putString("awalSn",savePasca.awalSn);
                            editor.putString("awalNama",savePasca.awalNama);
                            editor.putString("akhirNama",savePasca.akhirNama);
                            editor.putString("awalToken",savePasca.awalToken);
                            editor.putString("akhirToken",savePasca.akhirToken);
                            editor.putString("awalBl",savePasca.awalBl);
                            editor.putString("akhirBl",savePasca.akhirBl);
                            editor.putString("awalTrf",savePasca.awalTrf);
                            editor.putString("akhirTrf",savePasca.akhirTrf);
                            editor.putString("awalDaya",savePasca.awalDaya);
                            editor.putString("akhirDaya",savePasca.akhirDaya);
                            editor.putString("awalkwh",savePasca.awalkwh);
                            editor.putString("akhirkwh",savePasca.akhirkwh);
                            editor.putString("awalSm",savePasca.awalSm);
                            editor.putString("akhirSm",savePasca.akhirSm);
                            editor.putString("awalRef",savePasca.awalRef);
                            editor.putString("akhirRef",savePasca.akhirRef);
                            editor.putString("awalTag",savePasca.awalTag);
                            editor.putString("akhirTag",savePasca.akhirTag);
                            editor.putString("awalAdm",savePasca.awalAdm);
                            editor.putString("akhirAdm",savePasca.akhirAdm);
                            editor.putBoolean("tCheck",tCheck);
                            editor.apply();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed, log a message
                        Log.w(TAG, "getData:onCancelled", databaseError.toException());
                    }
                });
        // read data in setting-bpjs node
        mDatabase.child("setting-bpjs").child(key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Same copy into "BpjsInput".
                        SaveBpjs saveBpjs = dataSnapshot.getValue(SaveBpjs.class);
                        if(saveBpjs == null){
                            // Data is null, error out
                            Log.e(TAG, "Key " + key + " is unexpectedly null");
                            Toast.makeText(SaveActivity.this,
                                    "Error: could not fetch data.",
                                    Toast.LENGTH_SHORT).show();
                            mSaveMasterInput.setError(INVALID);
                        } else {
                            tCheck = cekk.equals(saveBpjs.ttCheck);
                            shareBpjs = getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
                            editor = shareBpjs.edit();
                            editor.clear();
                            // masukkan data ke dalam shareprefer
                            editor.putString("kunci",saveBpjs.kunci);
                            editor.putString("awalNom",saveBpjs.awalNom);
                            editor.putString("akhirNom",saveBpjs.akhirNom);
                            editor.putString("awalId",saveBpjs.awalId);
                            editor.putString("akhirId",saveBpjs.akhirId);
                            editor.putString("awalSn",saveBpjs.awalSn);
                            editor.putString("awalNama",saveBpjs.awalNama);
                            editor.putString("akhirNama",saveBpjs.akhirNama);
                            editor.putString("awalToken",saveBpjs.awalToken);
                            editor.putString("akhirToken",saveBpjs.akhirToken);
                            editor.putString("awalBl",saveBpjs.awalBl);
                            editor.putString("akhirBl",saveBpjs.akhirBl);
                            editor.putString("awalTrf",saveBpjs.awalTrf);
                            editor.putString("akhirTrf",saveBpjs.akhirTrf);
                            editor.putString("awalDaya",saveBpjs.awalDaya);
                            editor.putString("akhirDaya",saveBpjs.akhirDaya);
                            editor.putString("awalkwh",saveBpjs.awalkwh);
                            editor.putString("akhirkwh",saveBpjs.akhirkwh);
                            editor.putString("awalSm",saveBpjs.awalSm);
                            editor.putString("akhirSm",saveBpjs.akhirSm);
                            editor.putString("awalRef",saveBpjs.awalRef);
                            editor.putString("akhirRef",saveBpjs.akhirRef);
                            editor.putString("awalTag",saveBpjs.awalTag);
                            editor.putString("akhirTag",saveBpjs.akhirTag);
                            editor.putString("awalAdm",saveBpjs.awalAdm);
                            editor.putString("akhirAdm",saveBpjs.akhirAdm);
                            editor.putBoolean("tCheck",tCheck);
                            editor.apply();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed, log a message
                        Log.w(TAG, "getData:onCancelled", databaseError.toException());
                    }
                });
        // read data in setting-telkom node
        mDatabase.child("setting-telkom").child(key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Same copy into "TelkomInput".
                        SaveTelkom saveTelkom = dataSnapshot.getValue(SaveTelkom.class);
                        if(saveTelkom == null){
                            // Data is null, error out
                            Log.e(TAG, "Key " + key + " is unexpectedly null");
                            Toast.makeText(SaveActivity.this,
                                    "Error: could not fetch data.",
                                    Toast.LENGTH_SHORT).show();
                            mSaveMasterInput.setError(INVALID);
                        } else {
                            tCheck = cekk.equals(saveTelkom.ttCheck);
                            shareTelkom = getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
                            editor = shareTelkom.edit();
                            editor.clear();
                            // masukkan data ke dalam shareprefer
                            editor.putString("kunci",saveTelkom.kunci);
                            editor.putString("awalNom",saveTelkom.awalNom);
                            editor.putString("akhirNom",saveTelkom.akhirNom);
                            editor.putString("awalId",saveTelkom.awalId);
                            editor.putString("akhirId",saveTelkom.akhirId);
                            editor.putString("awalSn",saveTelkom.awalSn);
                            editor.putString("awalNama",saveTelkom.awalNama);
                            editor.putString("akhirNama",saveTelkom.akhirNama);
                            editor.putString("awalToken",saveTelkom.awalToken);
                            editor.putString("akhirToken",saveTelkom.akhirToken);
                            editor.putString("awalBl",saveTelkom.awalBl);
                            editor.putString("akhirBl",saveTelkom.akhirBl);
                            editor.putString("awalTrf",saveTelkom.awalTrf);
                            editor.putString("akhirTrf",saveTelkom.akhirTrf);
                            editor.putString("awalDaya",saveTelkom.awalDaya);
                            editor.putString("akhirDaya",saveTelkom.akhirDaya);
                            editor.putString("awalkwh",saveTelkom.awalkwh);
                            editor.putString("akhirkwh",saveTelkom.akhirkwh);
                            editor.putString("awalSm",saveTelkom.awalSm);
                            editor.putString("akhirSm",saveTelkom.akhirSm);
                            editor.putString("awalRef",saveTelkom.awalRef);
                            editor.putString("akhirRef",saveTelkom.akhirRef);
                            editor.putString("awalTag",saveTelkom.awalTag);
                            editor.putString("akhirTag",saveTelkom.akhirTag);
                            editor.putString("awalAdm",saveTelkom.awalAdm);
                            editor.putString("akhirAdm",saveTelkom.akhirAdm);
                            editor.putBoolean("tCheck",tCheck);
                            editor.apply();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed, log a message
                        Log.w(TAG, "getData:onCancelled", databaseError.toException());
                    }
                });
        // read data in setting-pdam node
        mDatabase.child("setting-pdam").child(key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Same copy into "PdamInput".
                        SavePdam savePdam = dataSnapshot.getValue(SavePdam.class);
                        if(savePdam == null){
                            // Data is null, error out
                            Log.e(TAG, "Key " + key + " is unexpectedly null");
                            Toast.makeText(SaveActivity.this,
                                    "Error: could not fetch data.",
                                    Toast.LENGTH_SHORT).show();
                            mSaveMasterInput.setError(INVALID);
                        } else {
                            tCheck = cekk.equals(savePdam.ttCheck);
                            sharePdam = getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
                            editor = sharePdam.edit();
                            editor.clear();
                            // masukkan data ke dalam shareprefer
                            editor.putString("kunci",savePdam.kunci);
                            editor.putString("awalNom",savePdam.awalNom);
                            editor.putString("akhirNom",savePdam.akhirNom);
                            editor.putString("awalId",savePdam.awalId);
                            editor.putString("akhirId",savePdam.akhirId);
                            editor.putString("awalSn",savePdam.awalSn);
                            editor.putString("awalNama",savePdam.awalNama);
                            editor.putString("akhirNama",savePdam.akhirNama);
                            editor.putString("awalToken",savePdam.awalToken);
                            editor.putString("akhirToken",savePdam.akhirToken);
                            editor.putString("awalBl",savePdam.awalBl);
                            editor.putString("akhirBl",savePdam.akhirBl);
                            editor.putString("awalTrf",savePdam.awalTrf);
                            editor.putString("akhirTrf",savePdam.akhirTrf);
                            editor.putString("awalDaya",savePdam.awalDaya);
                            editor.putString("akhirDaya",savePdam.akhirDaya);
                            editor.putString("awalkwh",savePdam.awalkwh);
                            editor.putString("akhirkwh",savePdam.akhirkwh);
                            editor.putString("awalSm",savePdam.awalSm);
                            editor.putString("akhirSm",savePdam.akhirSm);
                            editor.putString("awalRef",savePdam.awalRef);
                            editor.putString("akhirRef",savePdam.akhirRef);
                            editor.putString("awalTag",savePdam.awalTag);
                            editor.putString("akhirTag",savePdam.akhirTag);
                            editor.putString("awalAdm",savePdam.awalAdm);
                            editor.putString("akhirAdm",savePdam.akhirAdm);
                            editor.putBoolean("tCheck",tCheck);
                            editor.apply();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed, log a message
                        Log.w(TAG, "getData:onCancelled", databaseError.toException());
                    }
                });
        // read data in setting-pulsa node
        mDatabase.child("setting-pulsa").child(key).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The pulsa result ends the retrieve in every branch, so it is the one
                        // that shows the buttons again.
                        SavePulsa savePulsa = dataSnapshot.getValue(SavePulsa.class);
                        if(savePulsa == null){
                            // Data is null, error out
                            Log.e(TAG, "Key " + key + " is unexpectedly null");
                            Toast.makeText(SaveActivity.this,
                                    "Error: could not fetch data.",
                                    Toast.LENGTH_SHORT).show();
                            mSaveMasterInput.setError(INVALID);
                            // A missing pulsa node is the only null case in this method that ends
                            // the retrieve.
                            setRetEnabled(true);
                        } else {
                            tCheck = cekk.equals(savePulsa.ttCheck);
                            sharePulsa = getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
                            editor = sharePulsa.edit();
                            editor.clear();
                            // masukkan data ke dalam shareprefer
                            editor.putString("kunci",savePulsa.kunci);
                            editor.putString("awalNom",savePulsa.awalNom);
                            editor.putString("akhirNom",savePulsa.akhirNom);
                            editor.putString("awalId",savePulsa.awalId);
                            editor.putString("akhirId",savePulsa.akhirId);
                            editor.putString("awalSn",savePulsa.awalSn);
                            editor.putString("awalNama",savePulsa.awalNama);
                            editor.putString("akhirNama",savePulsa.akhirNama);
                            editor.putString("awalToken",savePulsa.awalToken);
                            editor.putString("akhirToken",savePulsa.akhirToken);
                            editor.putString("awalBl",savePulsa.awalBl);
                            editor.putString("akhirBl",savePulsa.akhirBl);
                            editor.putString("awalTrf",savePulsa.awalTrf);
                            editor.putString("akhirTrf",savePulsa.akhirTrf);
                            editor.putString("awalDaya",savePulsa.awalDaya);
                            editor.putString("akhirDaya",savePulsa.akhirDaya);
                            editor.putString("awalkwh",savePulsa.awalkwh);
                            editor.putString("akhirkwh",savePulsa.akhirkwh);
                            editor.putString("awalSm",savePulsa.awalSm);
                            editor.putString("akhirSm",savePulsa.akhirSm);
                            editor.putString("awalRef",savePulsa.awalRef);
                            editor.putString("akhirRef",savePulsa.akhirRef);
                            editor.putString("awalTag",savePulsa.awalTag);
                            editor.putString("akhirTag",savePulsa.akhirTag);
                            editor.putString("awalAdm",savePulsa.awalAdm);
                            editor.putString("akhirAdm",savePulsa.akhirAdm);
                            editor.putBoolean("tCheck",tCheck);
                            editor.apply();

                            // Shown on this read's success alone; a failure in one of the other
                            // five nodes appears only as its own error toast.
                            setRetEnabled(true);
                            Toast.makeText(SaveActivity.this,
                                    "Retrieving Data Sukses",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed, log a message
                        Log.w(TAG, "getData:onCancelled", databaseError.toException());
                        // A cancelled pulsa read also shows the buttons again; a cancelled read of
                        // any of the other five does not.
                        setRetEnabled(true);
                    }
                });
    }

    // start save data
    private void saveSetup() {
        // Disable button so there are no multi-posts
        setSaveEnabled(false);
        // Reads member/uid once; if a user record exists, it writes the six setup nodes and the
        // header under the key derived from getEmail. The fields it passes must already hold the
        // values loaded by the getsave methods, which onClick arranges by posting them first with
        // the same delay. The save buttons stay hidden until the member read finishes, whichever
        // way it ends.
        final String userId = getUid();
        final String author = getEmail();
        // The logo url is the one uploadFile's download-url callback stored; with no upload the
        // default "" is passed to writeSavedData.
        final String url = shareTittle.getString("url","");
        mDatabase.child("member").child(userId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user object
                        User user = dataSnapshot.getValue(User.class);
                        // Without a member node nothing is written, and the save buttons come
                        // back.
                        if(user == null){
                            // User is null, error out
                            Log.e(TAG, "User " + userId + " is unexpectedly null");
                            setSaveEnabled(true);
                            Toast.makeText(SaveActivity.this,
                                    "Saved data gagal",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // write data to node setting pra
                            writeSavedPra(author,title,user.username,kunci,ttCheck,awalNom,akhirNom,
                                    awalId,akhirId,awalSn,awalNama,akhirNama,awalToken,akhirToken,
                                    awalBl,akhirBl,awalTrf,akhirTrf,awalDaya,akhirDaya,awalkwh,akhirkwh,
                                    awalSm,akhirSm,awalRef,akhirRef,awalTag,akhirTag,awalAdm,akhirAdm);
                            // write data to node setting pasca
                            writeSavedPasca(author,title,kunciP,ttCheckP,awalNomP,akhirNomP,awalIdP,
                                    akhirIdP,awalSnP,awalNamaP,akhirNamaP,awalTokenP,akhirTokenP,awalBlP,
                                    akhirBlP,awalTrfP,akhirTrfP,awalDayaP,akhirDayaP,awalkwhP,akhirkwhP,
                                    awalSmP,akhirSmP,awalRefP,akhirRefP,awalTagP,akhirTagP,awalAdmP,akhirAdmP);
                            // write data to node setting bpjs
                            writeSavedBpjs(author,title,kunciB,ttCheckB,awalNomB,akhirNomB,awalIdB,akhirIdB,
                                    awalSnB,awalNamaB,akhirNamaB,awalTokenB,akhirTokenB,awalBlB,akhirBlB,awalTrfB,
                                    akhirTrfB,awalDayaB,akhirDayaB,awalkwhB,akhirkwhB,
                                    awalSmB,akhirSmB,awalRefB,akhirRefB,awalTagB,akhirTagB,awalAdmB,akhirAdmB);
                            // write data to node setting telkom
                            writeSavedTelkom(author,title,kunciT,ttCheckT,awalNomT,akhirNomT,awalIdT,akhirIdT,
                                    awalSnT,awalNamaT,akhirNamaT,awalTokenT,akhirTokenT,awalBlT,akhirBlT,awalTrfT,
                                    akhirTrfT,awalDayaT,akhirDayaT,awalkwhT,akhirkwhT,awalSmT,akhirSmT,awalRefT,
                                    akhirRefT,awalTagT,akhirTagT,awalAdmT,akhirAdmT);
                            // write data to node setting pdam
                            writeSavedPdam(author,title,kunciD,ttCheckD,awalNomD,akhirNomD,awalIdD,akhirIdD,
                                    awalSnD,awalNamaD,akhirNamaD,awalTokenD,akhirTokenD,awalBlD,akhirBlD,awalTrfD,
                                    akhirTrfD,awalDayaD,akhirDayaD,awalkwhD,akhirkwhD,awalSmD,akhirSmD,awalRefD,
                                    akhirRefD,awalTagD,akhirTagD,awalAdmD,akhirAdmD);
                            // write data to node setting pulsa
                            writeSavedPulsa(author,title,kunciL,ttCheckL,awalNomL,akhirNomL,awalIdL,akhirIdL,
                                    awalSnL,awalNamaL,akhirNamaL,awalTokenL,akhirTokenL,awalBlL,akhirBlL,awalTrfL,
                                    akhirTrfL,awalDayaL,akhirDayaL,awalkwhL,akhirkwhL,awalSmL,akhirSmL,awalRefL,
                                    akhirRefL,awalTagL,akhirTagL,awalAdmL,akhirAdmL);
                            // tittle and url
                            writeSavedData(title,author,user.username,url);
                            // enable button because save is loaded
                            setSaveEnabled(true);
                            // The toast follows the write calls without waiting for them, because
                            // no listener is attached to the updateChildren results.
                            Toast.makeText(SaveActivity.this,
                                    "Saved data sukses",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                        // A cancelled member read writes nothing and shows the same failure toast
                        // as a missing user.
                        setSaveEnabled(true);
                        Toast.makeText(SaveActivity.this,
                                "Saved data gagal",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Locks the save-name input and hides both save buttons, so another tap cannot start a second
     * save while one is pending; true reverses it and also shows mSAs if onStart had hidden it.
     */
    private void setSaveEnabled(boolean enabled){
        mSaveAsInput.setEnabled(enabled);
        if(enabled){
            mSaveAs.setVisibility(View.VISIBLE);
            mSAs.setVisibility(View.VISIBLE);
        } else {
            mSaveAs.setVisibility(View.GONE);
            mSAs.setVisibility(View.GONE);
        }
    }

    /**
     * buttonUpload appears once a picture has loaded and after a failed upload, and hides while an
     * upload runs and after a success.
     */
    private void setUpEnabled(boolean enabled){
        if(enabled){
            buttonUpload.setVisibility(View.VISIBLE);
        }else{
            buttonUpload.setVisibility(View.GONE);
        }
    }

    /**
     * Locks the save-name input and hides both retrieve buttons while a retrieve is pending; true
     * shows both buttons again.
     */
    private void setRetEnabled(boolean enabled){
        mSaveMasterInput.setEnabled(enabled);
        if (enabled) {
            mRetrieve.setVisibility(View.VISIBLE);
            mRet.setVisibility(View.VISIBLE);
        } else {
            mRetrieve.setVisibility(View.GONE);
            mRet.setVisibility(View.GONE);
        }
    }

    /**
     * Runs every check without returning early, so one tap can show several messages: "" gets
     * REQUIRED and the too-short toast, "ab.c" gets the too-short and dot toasts, and "shop.one"
     * only the dot toast. It returns true only for six or more characters with no ".".
     */
    private boolean validateSave(){
        boolean result = true;
        String keySaveAs = mSaveAsInput.getText().toString();
        if (TextUtils.isEmpty(keySaveAs)){
            mSaveAsInput.setError(REQUIRED);
            result = false;
        }
        // length counts every character of the text, so six spaces pass; isEmpty above does not
        // trim either.
        if (mSaveAsInput.length() < 6) {
            Toast.makeText(getApplicationContext(), "Save name too short, enter minimum 6 characters!", Toast.LENGTH_SHORT).show();
            result = false;
        }
        if(keySaveAs.contains(".")){
            Toast.makeText(getApplicationContext(), "Tidak boleh ada huruf titik!", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * Both retrieve inputs must be non-empty, and each empty one gets its own REQUIRED error; the
     * content is not checked here.
     */
    private boolean validateRet(){
        boolean result = true;
        if (TextUtils.isEmpty(mEmailMasterInput.getText().toString())){
            mEmailMasterInput.setError(REQUIRED);
            result = false;
        }
        if (TextUtils.isEmpty(mSaveMasterInput.getText().toString())){
            mSaveMasterInput.setError(REQUIRED);
            result = false;
        }
        return result;
    }

    /**
     * Builds a SavePra from the passed values and replaces /setting-pra/<key>. The key is
     * usernameFromEmail of getEmail with dots turned into underscores, the same rule onClick uses
     * for an email retrieve, so a retrieve with the master's email finds this node. Of the six
     * setup writers, only this one passes the username.
     */
    private void writeSavedPra(String author, String title, String username, String kunci, String ttCheck, String awalNom, String akhirNom,
                               String awalId, String akhirId, String awalSn, String awalNama, String akhirNama, String awalToken, String akhirToken,
                               String awalBl, String akhirBl, String awalTrf, String akhirTrf, String awalDaya, String akhirDaya, String awalkwh, String akhirkwh,
                               String awalSm, String akhirSm, String awalRef, String akhirRef, String awalTag, String akhirTag, String awalAdm, String akhirAdm) {
        // Replace the saved settings at /setting-pra/$key
        SavePra pra = new SavePra(author,title,username,kunci,ttCheck,awalNom,akhirNom,awalId,akhirId,awalSn,awalNama,akhirNama,awalToken,akhirToken,
                awalBl,akhirBl,awalTrf,akhirTrf,awalDaya,akhirDaya,awalkwh,akhirkwh,awalSm,akhirSm,awalRef,akhirRef,awalTag,akhirTag,awalAdm,akhirAdm);
        Map<String, Object> postValuesPra = pra.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        String resultEmailPra = getEmail();
        String rKey = usernameFromEmail(resultEmailPra);
        if (rKey.contains(".")) {
            getEmailVal = rKey.replaceAll(Pattern.quote("."), "_");
        }else {
            getEmailVal = rKey;
        }
        // Both puts use the same path, so the HashMap keeps only the second and the null entry
        // never reaches updateChildren. Writing a map at a path through updateChildren replaces
        // everything under that path, so fields missing from toMap are removed.
        childUpdates.put("/setting-pra/"+getEmailVal,null);
        childUpdates.put("/setting-pra/"+getEmailVal, postValuesPra);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Same as writeSavedPra for /setting-pasca, without the username.
     */
    private void writeSavedPasca(String author, String title, String kunci, String ttCheck, String awalNom, String akhirNom,
                                 String awalId, String akhirId, String awalSn, String awalNama, String akhirNama, String awalToken, String akhirToken,
                                 String awalBl, String akhirBl, String awalTrf, String akhirTrf, String awalDaya, String akhirDaya, String awalkwh, String akhirkwh,
                                 String awalSm, String akhirSm, String awalRef, String akhirRef, String awalTag, String akhirTag, String awalAdm, String akhirAdm) {
        // Replace the saved settings at /setting-pasca/$key
        SavePasca pasca = new SavePasca(author,title,kunci,ttCheck,awalNom,akhirNom,awalId,akhirId,awalSn,awalNama,akhirNama,awalToken,akhirToken,
                awalBl,akhirBl,awalTrf,akhirTrf,awalDaya,akhirDaya,awalkwh,akhirkwh,awalSm,akhirSm,awalRef,akhirRef,awalTag,akhirTag,awalAdm,akhirAdm);
        Map<String, Object> postValuesPasca = pasca.toMap();
        String resultEmailPasca = getEmail();
        String pascaKey = usernameFromEmail(resultEmailPasca);
        if (pascaKey.contains(".")) {
            getEmailVal = pascaKey.replaceAll(Pattern.quote("."), "_");
        }else {
            getEmailVal = pascaKey;
        }
        Map<String, Object> childUpdates = new HashMap<>();
        // As for pra, only the second put survives, and the whole node at this path is replaced.
        childUpdates.put("/setting-pasca/"+getEmailVal,null);
        childUpdates.put("/setting-pasca/"+getEmailVal, postValuesPasca);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Same as writeSavedPasca for /setting-bpjs.
     */
    private void writeSavedBpjs(String author, String title, String kunci, String ttCheck, String awalNom, String akhirNom,
                                String awalId, String akhirId, String awalSn, String awalNama, String akhirNama, String awalToken, String akhirToken,
                                String awalBl, String akhirBl, String awalTrf, String akhirTrf, String awalDaya, String akhirDaya, String awalkwh, String akhirkwh,
                                String awalSm, String akhirSm, String awalRef, String akhirRef, String awalTag, String akhirTag, String awalAdm, String akhirAdm) {
        // Replace the saved settings at /setting-bpjs/$key
        SaveBpjs bpjs = new SaveBpjs(author,title,kunci,ttCheck,awalNom,akhirNom,awalId,akhirId,awalSn,awalNama,akhirNama,awalToken,akhirToken,
                awalBl,akhirBl,awalTrf,akhirTrf,awalDaya,akhirDaya,awalkwh,akhirkwh,awalSm,akhirSm,awalRef,akhirRef,awalTag,akhirTag,awalAdm,akhirAdm);
        Map<String, Object> postValuesBpjs = bpjs.toMap();
        String resultEmailBpjs = getEmail();
        String bpjsKey = usernameFromEmail(resultEmailBpjs);
        if (bpjsKey.contains(".")) {
            getEmailVal = bpjsKey.replaceAll(Pattern.quote("."), "_");
        }else {
            getEmailVal = bpjsKey;
        }
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/setting-bpjs/"+getEmailVal,null);
        childUpdates.put("/setting-bpjs/"+getEmailVal, postValuesBpjs);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Same as writeSavedPasca for /setting-telkom.
     */
    private void writeSavedTelkom(String author, String title, String kunci, String ttCheck, String awalNom, String akhirNom,
                                  String awalId, String akhirId, String awalSn, String awalNama, String akhirNama, String awalToken, String akhirToken,
                                  String awalBl, String akhirBl, String awalTrf, String akhirTrf, String awalDaya, String akhirDaya, String awalkwh, String akhirkwh,
                                  String awalSm, String akhirSm, String awalRef, String akhirRef, String awalTag, String akhirTag, String awalAdm, String akhirAdm) {
        // Replace the saved settings at /setting-telkom/$key
        SaveTelkom telkom = new SaveTelkom(author,title,kunci,ttCheck,awalNom,akhirNom,awalId,akhirId,awalSn,awalNama,akhirNama,awalToken,akhirToken,
                awalBl,akhirBl,awalTrf,akhirTrf,awalDaya,akhirDaya,awalkwh,akhirkwh,awalSm,akhirSm,awalRef,akhirRef,awalTag,akhirTag,awalAdm,akhirAdm);
        Map<String, Object> postValuesTelkom = telkom.toMap();
        String resultEmailTelkom = getEmail();
        String telkomKey = usernameFromEmail(resultEmailTelkom);
        if (telkomKey.contains(".")) {
            getEmailVal = telkomKey.replaceAll(Pattern.quote("."), "_");
        }else {
            getEmailVal = telkomKey;
        }
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/setting-telkom/"+getEmailVal,null);
        childUpdates.put("/setting-telkom/"+getEmailVal, postValuesTelkom);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Same as writeSavedPasca for /setting-pdam.
     */
    private void writeSavedPdam(String author, String title, String kunci, String ttCheck, String awalNom, String akhirNom,
                                String awalId, String akhirId, String awalSn, String awalNama, String akhirNama, String awalToken, String akhirToken,
                                String awalBl, String akhirBl, String awalTrf, String akhirTrf, String awalDaya, String akhirDaya, String awalkwh, String akhirkwh,
                                String awalSm, String akhirSm, String awalRef, String akhirRef, String awalTag, String akhirTag, String awalAdm, String akhirAdm) {
        // Replace the saved settings at /setting-pdam/$key
        SavePdam pdam = new SavePdam(author,title,kunci,ttCheck,awalNom,akhirNom,awalId,akhirId,awalSn,awalNama,akhirNama,awalToken,akhirToken,
                awalBl,akhirBl,awalTrf,akhirTrf,awalDaya,akhirDaya,awalkwh,akhirkwh,awalSm,akhirSm,awalRef,akhirRef,awalTag,akhirTag,awalAdm,akhirAdm);
        Map<String, Object> postValuesPdam = pdam.toMap();
        String resultEmailPdam = getEmail();
        String pdamKey = usernameFromEmail(resultEmailPdam);
        if (pdamKey.contains(".")) {
            getEmailVal = pdamKey.replaceAll(Pattern.quote("."), "_");
        }else {
            getEmailVal = pdamKey;
        }
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/setting-pdam/"+getEmailVal,null);
        childUpdates.put("/setting-pdam/"+getEmailVal, postValuesPdam);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Same as writeSavedPasca for /setting-pulsa.
     */
    private void writeSavedPulsa(String author, String title, String kunci, String ttCheck, String awalNom, String akhirNom,
                                 String awalId, String akhirId, String awalSn, String awalNama, String akhirNama, String awalToken, String akhirToken,
                                 String awalBl, String akhirBl, String awalTrf, String akhirTrf, String awalDaya, String akhirDaya, String awalkwh, String akhirkwh,
                                 String awalSm, String akhirSm, String awalRef, String akhirRef, String awalTag, String akhirTag, String awalAdm, String akhirAdm) {
        // Replace the saved settings at /setting-pulsa/$key
        SavePulsa pulsa = new SavePulsa(author,title,kunci,ttCheck,awalNom,akhirNom,awalId,akhirId,awalSn,awalNama,akhirNama,awalToken,akhirToken,
                awalBl,akhirBl,awalTrf,akhirTrf,awalDaya,akhirDaya,awalkwh,akhirkwh,awalSm,akhirSm,awalRef,akhirRef,awalTag,akhirTag,awalAdm,akhirAdm);
        Map<String, Object> postValuesPulsa = pulsa.toMap();
        String resultEmailPulsa = getEmail();
        String pulsaKey = usernameFromEmail(resultEmailPulsa);
        if (pulsaKey.contains(".")) {
            getEmailVal = pulsaKey.replaceAll(Pattern.quote("."), "_");
        }else {
            getEmailVal = pulsaKey;
        }
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/setting-pulsa/"+getEmailVal,null);
        childUpdates.put("/setting-pulsa/"+getEmailVal, postValuesPulsa);
        mDatabase.updateChildren(childUpdates);
    }

    /**
     * Replaces /setting/<key> with the title, author, username and logo url, then shows the record
     * and stores it in shareTittle. retSaveData reads this node first and checks the save name
     * against it, so it has to use the same key as the six setup nodes.
     */
    private void writeSavedData(String title, String author, String username, String url) {
        SaveTittle tittle = new SaveTittle(title, author,username,url);
        Map<String, Object> saveMap = tittle.toMap();
        String resultEmail = getEmail();
        String rKey = usernameFromEmail(resultEmail);
        if (rKey.contains(".")) {
            getEmailVal = rKey.replaceAll(Pattern.quote("."), "_");
        }else {
            getEmailVal = rKey;
        }

        Map<String, Object> childUpdates = new HashMap<>();
        // Only the map put on the next line reaches the database; the whole /setting/<key> node is
        // replaced.
        childUpdates.put("/setting/"+getEmailVal,null);
        childUpdates.put("/setting/"+getEmailVal,saveMap);
        mDatabase.updateChildren(childUpdates);
        // insert data to view
        mAuthorView.setText(tittle.author);
        mTitleView.setText(tittle.title);
        mBodyView.setText("This is your save data");
        // setting sharetittle to hold data temporary if data not empty
        // Create a new Editor for these shared preferences.
        editor = shareTittle.edit();
        // set values to shared
        editor.clear();
        // The prefs were cleared just above; the url is put back from the argument, which
        // saveSetup read from shareTittle before the clear, so an earlier upload's url is kept.
        editor.putString("author",tittle.author);
        editor.putString("title",tittle.title);
        editor.putString("body","This is your save data");
        // Storing the key rather than the email lets onStart put it into textSaveKey for
        // btn_retrieve and uploadFile.
        editor.putString("key",getEmailVal);
        editor.putString("url",url);
        // Write the change to disk
        editor.apply();
        // The card is shown once a save has filled it; onStart shows it again on a later start.
        mSaveList.setVisibility(View.VISIBLE);
    }

    // method save user to node member
    private void writeSavedUser(String userId, String name, String email, String status, String author) {
        // Overwrite the member node of this user
        User user = new User(name, email,status,author);
        // setValue replaces the whole member node, so any field the User model lacks is dropped.
        mDatabase.child("member").child(userId).setValue(user);
    }

    // Method untuk mengecek user yang sedang login
    private boolean isMaster(){
        // Calling equals on the constant makes a null status give false instead of throwing; the
        // match is exact and case-sensitive.
        boolean val = false;
        if("Master".equals(resultStat)) {
            Log.e(TAG, "User status"+resultStat);
            val = true;
        }
        return val;
    }

    /**
     * Each time the activity becomes visible it resets sret to 0 and restores the last record from
     * shareTittle. With no stored author the card stays hidden and the buttons keep their state;
     * otherwise mSAs hides when no title is stored and mRet when no key is. LayUIControl then
     * runs: the master layout hides mRet and leaves mSAs as set here, and the agent layout hides
     * mSAs and leaves mRet as set here.
     */
    @Override
    public void onStart(){
        super.onStart();
        sret = 0;
        // check data tittle in sharedprefer
        if(TextUtils.isEmpty(shareTittle.getString("author",""))) {
            mSaveList.setVisibility(View.GONE);
        } else {
            String author = shareTittle.getString("author", "");
            String title = shareTittle.getString("title", "");
            String body = shareTittle.getString("body", "");
            String key = shareTittle.getString("key", "");
            Log.e(TAG,"AuthorView "+author + "/" + title + "/" + body);
            mAuthorView.setText(author);
            mTitleView.setText(title);
            mBodyView.setText(body);
            textSaveKey.setText(key);
            mSaveList.setVisibility(View.VISIBLE);
            // An empty title would give btn_save_as nothing to save under, so mSAs is hidden.
            if(mTitleView.length() < 1){
                mSAs.setVisibility(View.GONE);
            }
            // An empty key would give btn_retrieve nothing to read, so mRet is hidden.
            if (textSaveKey.length() < 1) {
                mRet.setVisibility(View.GONE);
            }
        }
        LayUIControl();
    }

        // ============================================MY LAYOUT=====================================

    private void layoutMaster(){
        // Shows the save inputs and the logo card and hides the retrieve inputs and both retrieve
        // buttons; mSAs is left unchanged.
        textRetrieve.setVisibility(View.GONE);
        textSaveAs.setVisibility(View.VISIBLE);
        mEmailMasterInput.setVisibility(View.GONE);
        mSaveMasterInput.setVisibility(View.GONE);
        mSaveAsInput.setVisibility(View.VISIBLE);
        mSaveAs.setVisibility(View.VISIBLE);
        mRetrieve.setVisibility(View.GONE);
        mRet.setVisibility(View.GONE);
        mLogo.setVisibility(View.VISIBLE);
    }

    private void layoutAgen(){
        // Shows the retrieve inputs and hides the save controls and the logo card; mRet is left
        // unchanged, so it is visible only if nothing has hidden it.
        textRetrieve.setVisibility(View.VISIBLE);
        textSaveAs.setVisibility(View.GONE);
        mEmailMasterInput.setVisibility(View.VISIBLE);
        mSaveMasterInput.setVisibility(View.VISIBLE);
        mSaveAsInput.setVisibility(View.GONE);
        mSaveAs.setVisibility(View.GONE);
        mRetrieve.setVisibility(View.VISIBLE);
        mSAs.setVisibility(View.GONE);
        mLogo.setVisibility(View.GONE);
    }

    // ===============================SAVE METHOD==========================================

    private void getsavePra(){
        // deklarasi node
        sharePra = getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        // menampung data ke dalam variable
        // grup field text
        kunci = sharePra.getString("kunci","");
        // Loads every Pra value from "PraInput" into fields, giving "" for a missing string and
        // false for a missing flag. These are the keys retSetups writes, so a retrieve followed by
        // a save writes back what was fetched.
        awalNom = sharePra.getString("awalNom","");         akhirNom = sharePra.getString("akhirNom","");
        awalId = sharePra.getString("awalId","");           akhirId = sharePra.getString("akhirId","");
        awalSn = sharePra.getString("awalSn","");
        awalNama = sharePra.getString("awalNama","");       akhirNama = sharePra.getString("akhirNama","");
        awalToken = sharePra.getString("awalToken","");     akhirToken = sharePra.getString("akhirToken","");
        awalBl = sharePra.getString("awalBl","");           akhirBl = sharePra.getString("akhirBl","");
        awalTrf = sharePra.getString("awalTrf","");         akhirTrf = sharePra.getString("akhirTrf","");
        awalDaya = sharePra.getString("awalDaya","");       akhirDaya = sharePra.getString("akhirDaya","");
        awalkwh = sharePra.getString("awalkwh","");         akhirkwh = sharePra.getString("akhirkwh","");
        awalSm = sharePra.getString("awalSm","");           akhirSm = sharePra.getString("akhirSm","");
        awalRef = sharePra.getString("awalRef","");         akhirRef = sharePra.getString("akhirRef","");
        awalTag = sharePra.getString("awalTag","");         akhirTag = sharePra.getString("akhirTag","");
        awalAdm = sharePra.getString("awalAdm","");         akhirAdm = sharePra.getString("akhirAdm","");
        tagCheck = sharePra.getBoolean("tCheck",false);

        // Stored true gives "Check", and false or no flag gives "UnCheck"; retSetups maps "Check"
        // back to true.
        if(!tagCheck){
            ttCheck = "UnCheck";
        } else {
            ttCheck = "Check";
        }
    }

    private void getsavePasca(){
        // deklarasi node
        sharePasca = getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        // menampung data ke dalam variable
        // grup field text
        kunciP = sharePasca.getString("kunci","");
        // Same as getsavePra for "PascaInput", into the fields with suffix P.
        awalNomP = sharePasca.getString("awalNom","");      akhirNomP = sharePasca.getString("akhirNom","");
        awalIdP = sharePasca.getString("awalId","");        akhirIdP = sharePasca.getString("akhirId","");
        awalSnP = sharePasca.getString("awalSn","");
        awalNamaP = sharePasca.getString("awalNama","");    akhirNamaP = sharePasca.getString("akhirNama","");
        awalTokenP = sharePasca.getString("awalToken","");  akhirTokenP = sharePasca.getString("akhirToken","");
        awalBlP = sharePasca.getString("awalBl","");        akhirBlP = sharePasca.getString("akhirBl","");
        awalTrfP = sharePasca.getString("awalTrf","");      akhirTrfP = sharePasca.getString("akhirTrf","");
        awalDayaP = sharePasca.getString("awalDaya","");    akhirDayaP = sharePasca.getString("akhirDaya","");
        awalkwhP = sharePasca.getString("awalkwh","");      akhirkwhP = sharePasca.getString("akhirkwh","");
        awalSmP = sharePasca.getString("awalSm","");        akhirSmP = sharePasca.getString("akhirSm","");
        awalRefP = sharePasca.getString("awalRef","");      akhirRefP = sharePasca.getString("akhirRef","");
        awalTagP = sharePasca.getString("awalTag","");      akhirTagP = sharePasca.getString("akhirTag","");
        awalAdmP = sharePasca.getString("awalAdm","");      akhirAdmP = sharePasca.getString("akhirAdm","");
        tagCheckP = sharePasca.getBoolean("tCheck",false);

        // Same "Check" or "UnCheck" mapping as for pra.
        if(!tagCheckP){
            ttCheckP = "UnCheck";
        } else {
            ttCheckP = "Check";
        }
    }

    private void getsaveBpjs(){
        // deklarasi node
        shareBpjs = getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        // menampung data ke dalam variable
        // grup field text
        kunciB = shareBpjs.getString("kunci","");
        // Same as getsavePra for "BpjsInput", into the fields with suffix B.
        awalNomB = shareBpjs.getString("awalNom","");       akhirNomB = shareBpjs.getString("akhirNom","");
        awalIdB = shareBpjs.getString("awalId","");         akhirIdB = shareBpjs.getString("akhirId","");
        awalSnB = shareBpjs.getString("awalSn","");
        awalNamaB = shareBpjs.getString("awalNama","");     akhirNamaB = shareBpjs.getString("akhirNama","");
        awalTokenB = shareBpjs.getString("awalToken","");   akhirTokenB = shareBpjs.getString("akhirToken","");
        awalBlB = shareBpjs.getString("awalBl","");         akhirBlB = shareBpjs.getString("akhirBl","");
        awalTrfB = shareBpjs.getString("awalTrf","");       akhirTrfB = shareBpjs.getString("akhirTrf","");
        awalDayaB = shareBpjs.getString("awalDaya","");     akhirDayaB = shareBpjs.getString("akhirDaya","");
        awalkwhB = shareBpjs.getString("awalkwh","");       akhirkwhB = shareBpjs.getString("akhirkwh","");
        awalSmB = shareBpjs.getString("awalSm","");         akhirSmB = shareBpjs.getString("akhirSm","");
        awalRefB = shareBpjs.getString("awalRef","");       akhirRefB = shareBpjs.getString("akhirRef","");
        awalTagB = shareBpjs.getString("awalTag","");       akhirTagB = shareBpjs.getString("akhirTag","");
        awalAdmB = shareBpjs.getString("awalAdm","");       akhirAdmB = shareBpjs.getString("akhirAdm","");
        tagCheckB = shareBpjs.getBoolean("tCheck",false);

        if(!tagCheckB){
            ttCheckB = "UnCheck";
        } else {
            ttCheckB = "Check";
        }
    }

    private void getsaveTelkom(){
        // deklarasi node
        shareTelkom = getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        // menampung data ke dalam variable
        // grup field text
        kunciT = shareTelkom.getString("kunci","");
        // Same as getsavePra for "TelkomInput", into the fields with suffix T.
        awalNomT = shareTelkom.getString("awalNom","");     akhirNomT = shareTelkom.getString("akhirNom","");
        awalIdT = shareTelkom.getString("awalId","");       akhirIdT = shareTelkom.getString("akhirId","");
        awalSnT = shareTelkom.getString("awalSn","");
        awalNamaT = shareTelkom.getString("awalNama","");   akhirNamaT = shareTelkom.getString("akhirNama","");
        awalTokenT = shareTelkom.getString("awalToken","");  akhirTokenT = shareTelkom.getString("akhirToken","");
        awalBlT = shareTelkom.getString("awalBl","");       akhirBlT = shareTelkom.getString("akhirBl","");
        awalTrfT = shareTelkom.getString("awalTrf","");     akhirTrfT = shareTelkom.getString("akhirTrf","");
        awalDayaT = shareTelkom.getString("awalDaya","");   akhirDayaT = shareTelkom.getString("akhirDaya","");
        awalkwhT = shareTelkom.getString("awalkwh","");     akhirkwhT = shareTelkom.getString("akhirkwh","");
        awalSmT = shareTelkom.getString("awalSm","");       akhirSmT = shareTelkom.getString("akhirSm","");
        awalRefT = shareTelkom.getString("awalRef","");     akhirRefT = shareTelkom.getString("akhirRef","");
        awalTagT = shareTelkom.getString("awalTag","");     akhirTagT = shareTelkom.getString("akhirTag","");
        awalAdmT = shareTelkom.getString("awalAdm","");     akhirAdmT = shareTelkom.getString("akhirAdm","");
        tagCheckT = shareTelkom.getBoolean("tCheck",false);

        if(!tagCheckT){
            ttCheckT = "UnCheck";
        } else {
            ttCheckT = "Check";
        }
    }

    private void getsavePdam(){
        // deklarasi node
        sharePdam = getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        // menampung data ke dalam variable
        // grup field text
        kunciD = sharePdam.getString("kunci","");
        // Same as getsavePra for "PdamInput", into the fields with suffix D.
        awalNomD = sharePdam.getString("awalNom","");       akhirNomD = sharePdam.getString("akhirNom","");
        awalIdD = sharePdam.getString("awalId","");         akhirIdD = sharePdam.getString("akhirId","");
        awalSnD = sharePdam.getString("awalSn","");
        awalNamaD = sharePdam.getString("awalNama","");     akhirNamaD = sharePdam.getString("akhirNama","");
        awalTokenD = sharePdam.getString("awalToken","");   akhirTokenD = sharePdam.getString("akhirToken","");
        awalBlD = sharePdam.getString("awalBl","");         akhirBlD = sharePdam.getString("akhirBl","");
        awalTrfD = sharePdam.getString("awalTrf","");       akhirTrfD = sharePdam.getString("akhirTrf","");
        awalDayaD = sharePdam.getString("awalDaya","");     akhirDayaD = sharePdam.getString("akhirDaya","");
        awalkwhD = sharePdam.getString("awalkwh","");       akhirkwhD = sharePdam.getString("akhirkwh","");
        awalSmD = sharePdam.getString("awalSm","");         akhirSmD = sharePdam.getString("akhirSm","");
        awalRefD = sharePdam.getString("awalRef","");       akhirRefD = sharePdam.getString("akhirRef","");
        awalTagD = sharePdam.getString("awalTag","");       akhirTagD = sharePdam.getString("akhirTag","");
        awalAdmD = sharePdam.getString("awalAdm","");       akhirAdmD = sharePdam.getString("akhirAdm","");
        tagCheckD = sharePdam.getBoolean("tCheck",false);

        if(!tagCheckD){
            ttCheckD = "UnCheck";
        } else {
            ttCheckD = "Check";
        }
    }

    private void getsavePulsa(){
        // deklarasi node
        sharePulsa = getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
        // menampung data ke dalam variable
        // grup field text
        kunciL = sharePulsa.getString("kunci","");
        // Same as getsavePra for "PulsaInput", into the fields with suffix L.
        awalNomL = sharePulsa.getString("awalNom","");      akhirNomL = sharePulsa.getString("akhirNom","");
        awalIdL = sharePulsa.getString("awalId","");        akhirIdL = sharePulsa.getString("akhirId","");
        awalSnL = sharePulsa.getString("awalSn","");
        awalNamaL = sharePulsa.getString("awalNama","");    akhirNamaL = sharePulsa.getString("akhirNama","");
        awalTokenL = sharePulsa.getString("awalToken","");  akhirTokenL = sharePulsa.getString("akhirToken","");
        awalBlL = sharePulsa.getString("awalBl","");        akhirBlL = sharePulsa.getString("akhirBl","");
        awalTrfL = sharePulsa.getString("awalTrf","");      akhirTrfL = sharePulsa.getString("akhirTrf","");
        awalDayaL = sharePulsa.getString("awalDaya","");    akhirDayaL = sharePulsa.getString("akhirDaya","");
        awalkwhL = sharePulsa.getString("awalkwh","");      akhirkwhL = sharePulsa.getString("akhirkwh","");
        awalSmL = sharePulsa.getString("awalSm","");        akhirSmL = sharePulsa.getString("akhirSm","");
        awalRefL = sharePulsa.getString("awalRef","");      akhirRefL = sharePulsa.getString("akhirRef","");
        awalTagL = sharePulsa.getString("awalTag","");      akhirTagL = sharePulsa.getString("akhirTag","");
        awalAdmL = sharePulsa.getString("awalAdm","");      akhirAdmL = sharePulsa.getString("akhirAdm","");
        tagCheckL = sharePulsa.getBoolean("tCheck",false);

        if(!tagCheckL){
            ttCheckL = "UnCheck";
        } else {
            ttCheckL = "Check";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //method to show file chooser
    private void showFileChooser() {
        // Offers every app that can provide image content through a chooser; the result comes back
        // to onActivityResult under PICK_IMAGE_REQUEST.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    //handling the image chooser activity result
    private static final int PICK_IMAGE_REQUEST = 234;
    /**
     * Only a result for PICK_IMAGE_REQUEST with RESULT_OK and a data Uri is used; any other
     * result, including a cancelled pick or a result for another request code, shows the failure
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // filePath takes the new Uri before decoding. If decoding throws, only the stack trace
            // is printed and buttonUpload keeps the visibility it had.
            filePath = data.getData();
            try {
                // set null logo
                imageView.setBackground(null);
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                imageView.setImageBitmap(bitmap);
                Log.e(TAG,"Bitmap "+ bitmap);
                setUpEnabled(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Taking picture failed.", Toast.LENGTH_SHORT).show();
        }
    }

    //this method will get the extension of a file from uri
    private String getFileExtension(Uri uri) {
        // Maps the content's MIME type to an extension, for example "image/png" gives "png". An
        // unknown or missing type gives null, and the object name then ends in ".null" through
        // string concatenation.
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    //this method is uploading the file
    @SuppressWarnings("VisibleForTests")
    private void uploadFile() {
        // Hides buttonUpload. If an image has been picked, it uploads the image to the storage
        // root under a name built from textSaveKey and the file's extension, and shows a progress
        // dialog. On success the download url is fetched and put in shareTittle without clearing
        // it; on failure the button comes back. With no picked Uri the button only shows again.
        setUpEnabled(false);
        //checking if file is available
        if (filePath != null) {
            //displaying progress dialog while image is uploading
            progressDialog = new ProgressDialog(this);
            // The dialog's message carries the percentage: 512 of 2048 bytes gives 25.0, shown as
            // "Uploaded 25%...".
            progressDialog.setMax(100);
            progressDialog.setTitle("Uploading");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

            String shownKey = textSaveKey.getText().toString();
            // The shown key "ab_cd" contains no "@" or "." and stays "ab_cd", so a PNG is stored
            // as "ab_cd.png"; "ab.cd" becomes "ab_cd". The dot split works on the whole shown key
            // and keeps only its first two parts, so "a.b.c" becomes "a_b".
            String p1 = shownKey.split(Pattern.quote("@"))[0];
            String p2;
            String addphoto = p1;
            if (p1.contains(".")) {
                p1= shownKey.split(Pattern.quote("."))[0];
                p2 = shownKey.split(Pattern.quote("."))[1];
                addphoto = p1 + "_" + p2;
            }

            //getting the storage reference
            @SuppressWarnings("VisibleForTests") final StorageReference sref = storageReference.child(addphoto + "." + getFileExtension(filePath));

            //adding the file to reference
            sref.putFile(filePath)
                    .addOnProgressListener(snapshot -> {
                        //calculating progress percentage
                        double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();

                        //displaying percentage in progress dialog
                        progressDialog.setMessage("Uploaded " + ((int) progress) + "%...");
                    })
                    .addOnSuccessListener(snapshot -> {
                        //dismissing the progress dialog
                        progressDialog.dismiss();
                        //displaying success toast
                        Toast.makeText(getApplicationContext(), "Logo Success Uploaded ", Toast.LENGTH_LONG).show();
                        //get url
                        // The download url, not the upload session's address, is what shareTittle
                        // keeps as "url". loadImage later shows it and saveSetup writes it into
                        // /setting.
                        sref.getDownloadUrl().addOnSuccessListener(downloadUrl -> {
                            // This runs after a second network call, so it can arrive after
                            // setUpEnabled(false) below. A save started before it arrives reads
                            // the older url from shareTittle.
                            url = downloadUrl.toString();
                            // Create a new Editor for these shared preferences.
                            editor = shareTittle.edit();
                            // set values to shared
                            editor.putString("url",url);
                            // Write the change to disk
                            editor.apply();
                        });
                        // After a success buttonUpload stays hidden until another image is picked.
                        setUpEnabled(false);
                    })
                    .addOnFailureListener(exception -> {
                        //dismissing the progress dialog
                        progressDialog.dismiss();
                        //displaying the upload failed message
                        Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        // After a failure buttonUpload comes back, so the same file can be sent
                        // again.
                        setUpEnabled(true);
                    });
        } else {
            // Without a picked image there is nothing to send; the button is only shown again.
            setUpEnabled(true);
        }
    }

    private void loadImage(){
        // loadImage is called only from onCreate, so a url stored later shows the next time the
        // activity is created.
        String imgUrl = shareTittle.getString("url","");
        // length greater than 1 treats both "" and a one-character value as no url, and the image
        // view keeps its background.
        if(imgUrl.length() > 1){
            // set null logo
            imageView.setBackground(null);
            Glide.with(this).load(imgUrl).into(imageView);
        }
    }

    // START SAVE USER
    private void saveUser() {
        // Reads member/uid once and rewrites it through writeSavedUser, keeping username, email
        // and status and setting author to the text of mAuthorView when the read returns. After a
        // matching email retrieve that is the fetched author. After a mismatch the view was just
        // emptied, so "" is written. After a retrieve by shown key it is whatever onStart restored
        // or the last save showed.
        final String userId = getUid();
        mDatabase.child("member").child(userId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Get user object
                        User user = dataSnapshot.getValue(User.class);
                        // A missing member node writes nothing and shows nothing to the user.
                        if(user == null){
                            // User is null, error out
                            Log.e(TAG, "User " + userId + " is unexpectedly null");

                        } else {
                            // Update the member node with the retrieved author
                            writeSavedUser(userId,user.username,user.email,user.status,mAuthorView.getText().toString());
                        }
                    }

                    // A cancelled read leaves the member node unchanged.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Read failed
                        Log.w(TAG, "getUser:onCancelled", databaseError.toException());
                    }
                });
    }

}
