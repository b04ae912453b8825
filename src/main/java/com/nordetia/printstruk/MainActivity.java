/*
 * Main screen after sign-in: a navigation drawer, a two-page pager (Connect and Print) and a
 * floating button that opens setup, with the signed-in member's Firebase record shown in the
 * drawer header. A value listener on member/<uid> fills the header and sets mStatus, which isFree,
 * isMaster and startSetupActivity then read. onCreate builds the views and attaches that listener.
 * onStart applies saved colors, the saved title and author, then LayUIControl. onResume attaches
 * the listener again and refreshes the title, shared text and version. For a non-Master user with
 * an author set, retSaveData copies six setting nodes from the database into matching
 * SharedPreferences files, and clearData wipes those files plus the title file.
 */
package com.nordetia.printstruk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.color.CircleView;
import com.nordetia.printstruk.adapter.ViewPagerAdapter;
import com.nordetia.printstruk.database.SaveBpjs;
import com.nordetia.printstruk.database.SavePasca;
import com.nordetia.printstruk.database.SavePdam;
import com.nordetia.printstruk.database.SavePra;
import com.nordetia.printstruk.database.SavePulsa;
import com.nordetia.printstruk.database.SaveTelkom;
import com.nordetia.printstruk.database.User;
import com.nordetia.printstruk.fragment.ConnectFragment;
import com.nordetia.printstruk.fragment.PrintFragment;
import com.nordetia.printstruk.login.SignInActivity;
import com.nordetia.printstruk.login.SignupActivity;
import com.nordetia.printstruk.ui.MovableFloatingActionButton;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.myinnos.customimagetablayout.ChangeColorTab;

import io.fabric.sdk.android.Fabric;

import java.util.regex.Pattern;

/**
 * Lifecycle callbacks drive all loading here. The member listener is attached in onCreate and
 * again in each onResume, and removed in onStop.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "MainActivity";
    /**
     * Status string copied from the member record by the listener. It starts empty, so isFree and
     * isMaster both return false until the first record arrives.
     */
    public String mStatus = "";
    /**
     * Incremented in each onResume and read by the member listener to decide whether a DemoUser's
     * local setups are wiped.
     */
    public int resumeCount = 0;

    public TextView mEmailText;
    public TextView mNameText;
    public TextView mStatusText;
    public TextView mVerText;
    /**
     * Drawer header row holding the "author" value from the shareTittle file. LayUIControl reads
     * its text to choose whether to fetch setups, and retSaveData builds the database key from it.
     */
    TextView mMasterText = null;
    public MovableFloatingActionButton fab;

    /**
     * Handles to the preference files: PraInput, PascaInput, PulsaInput, shareTittle, PdamInput,
     * TelkomInput, BpjsInput and Color. setTittle, onStart and the retSaveData callbacks reassign
     * them.
     */
    public SharedPreferences sharePra, sharePasca, sharePulsa, shareTittle, sharePdam, shareTelkom, shareBpjs, shareColor;
    /**
     * One editor field shared by handleSendText and all six retSaveData callbacks. Each of them
     * assigns it before writing, so it never carries edits from one file into another.
     */
    public SharedPreferences.Editor editor;
    /**
     * Set in each retSaveData callback from whether the record's ttCheck equals cekk, then stored
     * as the boolean "tCheck".
     */
    private Boolean tCheck;
    public Toolbar toolbar;
    public ViewPager mViewPager;
    /**
     * ARGB colors read from the Color file in onStart. Zero means no color has been saved.
     */
    public int actionbar, backmain, actionbartext;

    /**
     * Text received under the "sharedText" extra, reset on each handleSendText call.
     */
    String sharedText = null;
    Bundle extras = null;
    /**
     * Database key for the setup reads, derived from the master text in retSaveData and also
     * printed in its error logs.
     */
    String key = null;
    /**
     * Marker that a setting record's ttCheck field is compared against to produce tCheck.
     */
    String cekk = "Check";
    String mTittle;

    /**
     * Firebase handles. fuser is read once in onCreate and later used for account deletion.
     * mMemberDatabase points at member/<uid>, mDatabase at the database root, and mMemberListener
     * is the member listener currently attached.
     */
    public FirebaseAuth mAuth;
    public FirebaseUser fuser;
    public DatabaseReference mMemberDatabase;
    public DatabaseReference mDatabase;
    public ValueEventListener mMemberListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e(TAG, "+++ ON CREATE +++");
        // Crash reporting is started before the layout is inflated, so a failure during view setup
        // can still be reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer. syncState sets the icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is the first header view. All five header TextViews are looked up on
        // it, not on the activity layout.
        View navigationHeader = navigationView.getHeaderView(0);
        mEmailText     = navigationHeader.findViewById(R.id.user_email);
        mNameText      = navigationHeader.findViewById(R.id.user_name);
        mStatusText    = navigationHeader.findViewById(R.id.user_status);
        mVerText       = navigationHeader.findViewById(R.id.verName);
        mMasterText    = navigationHeader.findViewById(R.id.master);

        mAuth = FirebaseAuth.getInstance();
        fuser = mAuth.getCurrentUser();

        // With no signed-in user, fuser is null and getUid throws. The screen needs the member
        // record, so the sign-in screen opens in its place.
        try {
            // The member record lives at member/<uid>. getUserData attaches its listener to this
            // reference.
            mMemberDatabase = FirebaseDatabase.getInstance().getReference()
                    .child("member").child(fuser.getUid());
            // Get the database reference
            mDatabase = FirebaseDatabase.getInstance().getReference();
        }catch (NullPointerException e){
            e.printStackTrace();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
            return;
        }

        // Page order matters: index 0 is Connect and index 1 is Print, and handleSendText switches
        // to index 1 when text arrives.
        final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFrag(new ConnectFragment(), "Connect");
        viewPagerAdapter.addFrag(new PrintFragment(), "Print");
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(viewPagerAdapter);

        ChangeColorTab mIndicator = findViewById(R.id.tabs);
        mIndicator.setViewpager(mViewPager);

        // The button opens setup through startSetupActivity. onResume hides it, and the member
        // listener shows it again once a record has loaded.
        fab = findViewById(R.id.fab_setup);
        fab.setOnClickListener(v -> startSetupActivity());
        // Attaches the first member listener. The one added in onResume replaces it.
        getUserData();
        handleSendText();
        getVer();
    }

    /**
     * Reads the "sharedText" extra from the launching intent, stores it in the GetText preference
     * file and moves the pager to Print. Because onResume calls it again with the same intent, the
     * text is rewritten and the pager jumps to Print on every resume while that extra is present.
     */
    void handleSendText() {
        Log.d(TAG, "CheckBundles()...");
        // Get the shared text from the intent extras
        extras = getIntent().getExtras();
        // Reset first, so a value from an earlier call does not survive when the extras no longer
        // hold the text.
        sharedText = null;
        if (extras != null) {
            Log.d(TAG, "Extras not NULL...");
            sharedText = extras.getString("sharedText");

            if (sharedText != null) {
                Log.d(TAG, "sharedText" + sharedText);
                // GetText is cleared before the put, so the file holds only the latest shared text
                // under the key "sharedText".
                editor = getSharedPreferences("GetText", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.putString("sharedText", sharedText);
                editor.apply();
                // Index 1 is the Print page added in onCreate. The true argument makes the change
                // scroll.
                mViewPager.setCurrentItem(1, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stops member updates while the activity is not visible. The field keeps the reference,
        // and getUserData removes it again harmlessly before adding a new listener.
        super.onStop();
        // Remove listener
        if (mMemberListener != null) {
            mMemberDatabase.removeEventListener(mMemberListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "+++ ON RESUME +++");
        // The first resume makes this 1. The member listener compares it against 2.
        resumeCount ++;
        // Hidden until the member listener delivers a record and shows it, so setup cannot be
        // opened before mStatus is known.
        fab.setVisibility(View.GONE);
        // Re-attaches the member listener, replacing the one removed in onStop.
        getUserData();
        setTittle();
        handleSendText();
        getVer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.action_logout) {
            // Sign-out runs only when isOnline, which is inherited, returns true. Offline,
            // DialogAppear is shown and the item is passed to the superclass as not handled here.
            if (isOnline()) {
                mAuth.signOut();
                Intent signin = new Intent(this, SignInActivity.class);
                startActivity(signin);
                finish();
                return true;
            } else {
                DialogAppear();
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The three account actions are refused with a toast for a DemoUser, judged from mStatus.
        // Other users go to SetupAccount, which receives "name" or "password" under "sendNav".
        switch (id) {
            case R.id.nav_change_name:
                if (isFree()){
                    Toast.makeText(this,"Free User tidak bisa ganti nama", Toast.LENGTH_SHORT).show();
                } else {
                    Intent setup = new Intent(this, SetupAccount.class);
                    setup.putExtra("sendNav", "name");
                    startActivity(setup);
                }
                break;
            case R.id.nav_change_password:
                if (isFree()){
                    Toast.makeText(this,"Free User tidak bisa ganti password", Toast.LENGTH_SHORT).show();
                } else {
                    Intent setup = new Intent(this, SetupAccount.class);
                    setup.putExtra("sendNav", "password");
                    startActivity(setup);
                }
                break;
            case R.id.nav_remove:
                if (isFree()) {
                    Toast.makeText(this,"Free User tidak bisa menghapus akun", Toast.LENGTH_SHORT).show();
                } else {
                    // fuser was captured in onCreate, so deletion targets the user who was signed
                    // in when this activity was created.
                    if (fuser != null) {
                        AlertDialog.Builder altdial = new AlertDialog.Builder(this);
                        altdial.setTitle("Hapus Akun");
                        altdial.setMessage("Anda yakin ingin menghapus akun?");
                        altdial.setNegativeButton("Tidak", (dialog, which) -> {
                        });
                        // Deletion is asynchronous. On success the local setup files are cleared,
                        // the activity finishes at once, and the sign-up screen is started from a
                        // Handler post that runs after the delay.
                        altdial.setPositiveButton("Ya", (dialog, which) -> fuser.delete()
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        Toast.makeText(this,
                                                "Akun anda telah dihapus:( Buat akun baru! )",
                                                Toast.LENGTH_SHORT).show();
                                        clearData();
                                        new Handler().postDelayed(() -> {
                                            Intent intent = new Intent(this, SignupActivity.class);
                                            startActivity(intent);
                                        }, 2000); //Delay 2 sec for next action
                                        finish();
                                    } else {
                                        Toast.makeText(this,"Akun anda gagal dihapus!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }));
                        altdial.show();
                    }
                }
                break;
            // Settings are open to every status. This case has no DemoUser check.
            case R.id.setting_app:
                Intent costas = new Intent(this, CostumActivity.class);
                startActivity(costas);
                break;
            default:
                break;
        }

        // The drawer is closed for every item, including the refused ones, and true marks the
        // selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens SetupActivity with the current status as the "status" extra and a custom open
     * animation.
     */
    public void startSetupActivity() {
        // Takes the first branch whenever mStatus is not null. The field starts as the empty
        // string, so setup can open before any record has loaded.
        if(mStatus != null){
            Intent intent = new Intent(this, SetupActivity.class);
            intent.putExtra("status", mStatus);
            Log.e(TAG,"Send status " + mStatus);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        } else {
            onResume();
        }
    }

    /**
     * Back needs two presses within 3000 ms to leave. The first press sets the inherited flag and
     * shows a toast, and a delayed post resets the flag. Closing the drawer does not end the
     * handling, so that same press also counts as the first of the two.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tekan sekali lagi untuk keluar", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce=false, 3000);
    }

    /**
     * True only when mStatus is exactly "DemoUser". Calling equals on the constant makes a null
     * status return false.
     */
    public boolean isFree() {
        boolean free = false;
        if ("DemoUser".equals(mStatus)) {
            Log.e(TAG,"User status Free");
            free = true;
        }
        return free;
    }

    /**
     * True only when mStatus is exactly "Master". LayUIControl uses it to skip the setup download.
     */
    private boolean isMaster() {
        boolean master = false;
        if ("Master".equals(mStatus)) {
            Log.e(TAG,"User status Master");
            master = true;
        }
        return master;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "+++ ON START +++");
        // Each color defaults to 0 when unsaved. With actionbar at 0, no color is applied and the
        // theme colors remain.
        shareColor = getSharedPreferences("Color", Context.MODE_PRIVATE);
        actionbar = shareColor.getInt("actionbar", 0);
        actionbartext = shareColor.getInt("actionbartext", 0);
        backmain = shareColor.getInt("backmain", 0);
        Log.e(TAG,"Color "+ actionbar+ "+" +actionbartext);
        if (actionbar !=0){
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionbar));
            }
            // Status and navigation bar colors can only be set from API 21. The status bar gets a
            // darker shade of the action bar color from CircleView.shiftColorDown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(CircleView.shiftColorDown(actionbar));
                getWindow().setNavigationBarColor(actionbar);
            }
            // A saved text color of 0 means unset, so the title falls back to the white resource.
            if (actionbartext !=0){
                toolbar.setTitleTextColor(actionbartext);
            } else {
                toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            }
        }
        // setTittle has to run before LayUIControl, because LayUIControl reads the master text
        // that setTittle fills from the author value.
        setTittle();
        LayUIControl();

    }

    /**
     * Refreshes the preference handles and applies the saved "title" and "author" from
     * shareTittle. An empty value leaves the toolbar title or master text unchanged rather than
     * blanking it.
     */
    private void setTittle() {
        sharePulsa = getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
        shareTittle = getSharedPreferences("shareTittle", Context.MODE_PRIVATE);
        sharePra = getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        sharePasca = getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        shareBpjs = getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        shareTelkom = getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        sharePdam = getSharedPreferences("PdamInput", Context.MODE_PRIVATE);

        // Set Toolbar title
        mTittle = shareTittle.getString("title", "");
        if(!mTittle.isEmpty()){
            toolbar.setTitle(mTittle);
        }

        //  Set Setup Name
        String master1 = shareTittle.getString("author", "");
        if(!master1.isEmpty()) {
            // When author is empty, the master row keeps any text set earlier in this activity's
            // life, which LayUIControl will still treat as a key.
            mMasterText.setText(master1);
        }
    }

    /**
     * Wipes the six setup files and shareTittle with asynchronous apply. The Color and GetText
     * files are not touched. After this, setTittle finds an empty author.
     */
    private void clearData() {
        SharedPreferences shareclear = getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
        shareclear.edit().clear().apply();
        shareclear = getSharedPreferences("shareTittle", Context.MODE_PRIVATE);
        shareclear.edit().clear().apply();
        shareclear = getSharedPreferences("PraInput", Context.MODE_PRIVATE);
        shareclear.edit().clear().apply();
        shareclear = getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
        shareclear.edit().clear().apply();
        shareclear = getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
        shareclear.edit().clear().apply();
        shareclear = getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
        shareclear.edit().clear().apply();
        shareclear = getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
        shareclear.edit().clear().apply();
    }

    /**
     * Shows the versi string followed by the installed versionName. If the package lookup fails,
     * the stack trace is printed and the text is left as it was.
     */
    private void getVer() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            mVerText.setText(getString(R.string.versi) + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses whether to download setups. Master users hide the master row and skip the download.
     * Others download only when the master text is not empty. Every branch hides the inherited
     * progress dialog, either directly or through retSaveData.
     */
    private void LayUIControl() {
        if (isMaster()) {
            Log.e(TAG,"User status Master");
            mMasterText.setVisibility(View.GONE);
            hideProgressDialog();
        } else {
            // An empty master text means no author is saved, so there is no key to read setups
            // under.
            if (mMasterText.getText().length()>0) {
                mMasterText.setVisibility(View.VISIBLE);
                retSaveData();
            } else {
                hideProgressDialog();
            }
            Log.e(TAG,"User status Agen");
        }
    }

    /**
     * Copies the six setting nodes stored under the master's key into the local preference files.
     * All six reads are one-shot and asynchronous, so their callbacks can arrive in any order.
     */
    private void retSaveData() {
        // The key is taken from the master text and run through the inherited usernameFromEmail
        // before the dot replacement.
        if (isOnline()) {
            key = mMasterText.getText().toString();
            key = usernameFromEmail(key);
            // Database keys cannot contain '.'
            if (key.contains(".")) {
                // Pattern.quote is needed because replaceAll takes a regex and a bare "." would
                // match every character. Each dot becomes "_", as SaveActivity keys the saves; for
                // "a.b.c" the key becomes "a_b_c".
                key = key.replaceAll(Pattern.quote("."), "_");
            }
        } else {
            // Offline, nothing is read, local setups stay as they are and the user is told the
            // update failed.
            hideProgressDialog();
            Toast.makeText(this , "Update Data Gagal\nGagal Menyambungkan ke Database\n\nData setup tidak diperbarui", Toast.LENGTH_SHORT).show();
            return;
        }

        // A final local copy is needed so the anonymous listeners below can use the key. Their log
        // lines still read the key field.
        final String userId = key;
        // Reads setting-pra/<key> once. A node that does not exist, or holds nothing, gives a null
        // object and only an error toast.
        mDatabase.child("setting-pra").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get setting value
                SavePra savePra = dataSnapshot.getValue(SavePra.class);

                // A null record leaves the existing PraInput values untouched.
                if (savePra == null) {
                    // Setting is null, error out
                    Log.e(TAG, "Key " + key + " is unexpectedly null");
                    Toast.makeText(MainActivity.this,
                            "Error: could not fetch data.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    tCheck = cekk.equals(savePra.ttCheck);
                    sharePra = getSharedPreferences("PraInput", Context.MODE_PRIVATE);
                    editor = sharePra.edit();
                    // The file is cleared before writing, so it holds exactly the fields of this
                    // record. With Android's SharedPreferences, a null field passed to putString
                    // removes that key, so it is simply absent afterwards.
                    editor.clear();
                    editor.putString("kunci", savePra.kunci);
                    editor.putString("awalNom", savePra.awalNom);
                    editor.putString("akhirNom", savePra.akhirNom);
                    editor.putString("awalId", savePra.awalId);
                    editor.putString("akhirId", savePra.akhirId);
                    editor.putString("awalSn", savePra.awalSn);
                    editor.putString("awalNama", savePra.awalNama);
                    editor.putString("akhirNama", savePra.akhirNama);
                    editor.putString("awalToken", savePra.awalToken);
                    editor.putString("akhirToken", savePra.akhirToken);
                    editor.putString("awalBl", savePra.awalBl);
                    editor.putString("akhirBl", savePra.akhirBl);
                    editor.putString("awalTrf", savePra.awalTrf);
                    editor.putString("akhirTrf", savePra.akhirTrf);
                    editor.putString("awalDaya", savePra.awalDaya);
                    editor.putString("akhirDaya", savePra.akhirDaya);
                    editor.putString("awalkwh", savePra.awalkwh);
                    editor.putString("akhirkwh", savePra.akhirkwh);
                    editor.putString("awalSm", savePra.awalSm);
                    editor.putString("akhirSm", savePra.akhirSm);
                    editor.putString("awalRef", savePra.awalRef);
                    editor.putString("akhirRef", savePra.akhirRef);
                    editor.putString("awalTag", savePra.awalTag);
                    editor.putString("akhirTag", savePra.akhirTag);
                    editor.putString("awalAdm", savePra.awalAdm);
                    editor.putString("akhirAdm", savePra.akhirAdm);
                    // Stored as a boolean: true only when ttCheck equals "Check", and false for a
                    // null or different value.
                    editor.putBoolean("tCheck", tCheck);
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading data failed, log a message
                Log.w(TAG, "getData:onCancelled", databaseError.toException());
            }
        });

        // Same copy as the pra read, from setting-pasca/<key> into the PascaInput file.
        mDatabase.child("setting-pasca").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get setting value
                SavePasca savePasca = dataSnapshot.getValue(SavePasca.class);

                if (savePasca == null) {
                    // Setting is null, error out
                    Log.e(TAG, "Key " + key + " is unexpectedly null");
                    Toast.makeText(MainActivity.this,
                            "Error: could not fetch data.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // tCheck is written to the shared field and then stored in this file, before
                    // another callback can overwrite it.
                    tCheck = cekk.equals(savePasca.ttCheck);
                    sharePasca = getSharedPreferences("PascaInput", Context.MODE_PRIVATE);
                    editor = sharePasca.edit();
                    editor.clear();
                    editor.putString("kunci", savePasca.kunci);
                    editor.putString("awalNom", savePasca.awalNom);
                    editor.putString("akhirNom", savePasca.akhirNom);
                    editor.putString("awalId", savePasca.awalId);
                    editor.putString("akhirId", savePasca.akhirId);
                    editor.putString("awalSn", savePasca.awalSn);
                    editor.putString("awalNama", savePasca.awalNama);
                    editor.putString("akhirNama", savePasca.akhirNama);
                    editor.putString("awalToken", savePasca.awalToken);
                    editor.putString("akhirToken", savePasca.akhirToken);
                    editor.putString("awalBl", savePasca.awalBl);
                    editor.putString("akhirBl", savePasca.akhirBl);
                    editor.putString("awalTrf", savePasca.awalTrf);
                    editor.putString("akhirTrf", savePasca.akhirTrf);
                    editor.putString("awalDaya", savePasca.awalDaya);
                    editor.putString("akhirDaya", savePasca.akhirDaya);
                    editor.putString("awalkwh", savePasca.awalkwh);
                    editor.putString("akhirkwh", savePasca.akhirkwh);
                    editor.putString("awalSm", savePasca.awalSm);
                    editor.putString("akhirSm", savePasca.akhirSm);
                    editor.putString("awalRef", savePasca.awalRef);
                    editor.putString("akhirRef", savePasca.akhirRef);
                    editor.putString("awalTag", savePasca.awalTag);
                    editor.putString("akhirTag", savePasca.akhirTag);
                    editor.putString("awalAdm", savePasca.awalAdm);
                    editor.putString("akhirAdm", savePasca.akhirAdm);
                    editor.putBoolean("tCheck", tCheck);
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading data failed, log a message
                Log.w(TAG, "getData:onCancelled", databaseError.toException());
            }
        });

        // Same copy, from setting-bpjs/<key> into the BpjsInput file.
        mDatabase.child("setting-bpjs").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get setting value
                SaveBpjs saveBpjs = dataSnapshot.getValue(SaveBpjs.class);

                if (saveBpjs == null) {
                    // Setting is null, error out
                    Log.e(TAG, "Key " + key + " is unexpectedly null");
                    Toast.makeText(MainActivity.this,
                            "Error: could not fetch data.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    tCheck = cekk.equals(saveBpjs.ttCheck);
                    shareBpjs = getSharedPreferences("BpjsInput", Context.MODE_PRIVATE);
                    editor = shareBpjs.edit();
                    editor.clear();
                    editor.putString("kunci", saveBpjs.kunci);
                    editor.putString("awalNom", saveBpjs.awalNom);
                    editor.putString("akhirNom", saveBpjs.akhirNom);
                    editor.putString("awalId", saveBpjs.awalId);
                    editor.putString("akhirId", saveBpjs.akhirId);
                    editor.putString("awalSn", saveBpjs.awalSn);
                    editor.putString("awalNama", saveBpjs.awalNama);
                    editor.putString("akhirNama", saveBpjs.akhirNama);
                    editor.putString("awalToken", saveBpjs.awalToken);
                    editor.putString("akhirToken", saveBpjs.akhirToken);
                    editor.putString("awalBl", saveBpjs.awalBl);
                    editor.putString("akhirBl", saveBpjs.akhirBl);
                    editor.putString("awalTrf", saveBpjs.awalTrf);
                    editor.putString("akhirTrf", saveBpjs.akhirTrf);
                    editor.putString("awalDaya", saveBpjs.awalDaya);
                    editor.putString("akhirDaya", saveBpjs.akhirDaya);
                    editor.putString("awalkwh", saveBpjs.awalkwh);
                    editor.putString("akhirkwh", saveBpjs.akhirkwh);
                    editor.putString("awalSm", saveBpjs.awalSm);
                    editor.putString("akhirSm", saveBpjs.akhirSm);
                    editor.putString("awalRef", saveBpjs.awalRef);
                    editor.putString("akhirRef", saveBpjs.akhirRef);
                    editor.putString("awalTag", saveBpjs.awalTag);
                    editor.putString("akhirTag", saveBpjs.akhirTag);
                    editor.putString("awalAdm", saveBpjs.awalAdm);
                    editor.putString("akhirAdm", saveBpjs.akhirAdm);
                    editor.putBoolean("tCheck", tCheck);
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading data failed, log a message
                Log.w(TAG, "getData:onCancelled", databaseError.toException());
            }
        });

        // Same copy, from setting-telkom/<key> into the TelkomInput file.
        mDatabase.child("setting-telkom").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get setting value
                SaveTelkom saveTelkom = dataSnapshot.getValue(SaveTelkom.class);

                if (saveTelkom == null) {
                    // Setting is null, error out
                    Log.e(TAG, "Key " + key + " is unexpectedly null");
                    Toast.makeText(MainActivity.this,
                            "Error: could not fetch data.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    tCheck = cekk.equals(saveTelkom.ttCheck);
                    shareTelkom = getSharedPreferences("TelkomInput", Context.MODE_PRIVATE);
                    editor = shareTelkom.edit();
                    editor.clear();
                    editor.putString("kunci", saveTelkom.kunci);
                    editor.putString("awalNom", saveTelkom.awalNom);
                    editor.putString("akhirNom", saveTelkom.akhirNom);
                    editor.putString("awalId", saveTelkom.awalId);
                    editor.putString("akhirId", saveTelkom.akhirId);
                    editor.putString("awalSn", saveTelkom.awalSn);
                    editor.putString("awalNama", saveTelkom.awalNama);
                    editor.putString("akhirNama", saveTelkom.akhirNama);
                    editor.putString("awalToken", saveTelkom.awalToken);
                    editor.putString("akhirToken", saveTelkom.akhirToken);
                    editor.putString("awalBl", saveTelkom.awalBl);
                    editor.putString("akhirBl", saveTelkom.akhirBl);
                    editor.putString("awalTrf", saveTelkom.awalTrf);
                    editor.putString("akhirTrf", saveTelkom.akhirTrf);
                    editor.putString("awalDaya", saveTelkom.awalDaya);
                    editor.putString("akhirDaya", saveTelkom.akhirDaya);
                    editor.putString("awalkwh", saveTelkom.awalkwh);
                    editor.putString("akhirkwh", saveTelkom.akhirkwh);
                    editor.putString("awalSm", saveTelkom.awalSm);
                    editor.putString("akhirSm", saveTelkom.akhirSm);
                    editor.putString("awalRef", saveTelkom.awalRef);
                    editor.putString("akhirRef", saveTelkom.akhirRef);
                    editor.putString("awalTag", saveTelkom.awalTag);
                    editor.putString("akhirTag", saveTelkom.akhirTag);
                    editor.putString("awalAdm", saveTelkom.awalAdm);
                    editor.putString("akhirAdm", saveTelkom.akhirAdm);
                    editor.putBoolean("tCheck", tCheck);
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading data failed, log a message
                Log.w(TAG, "getData:onCancelled", databaseError.toException());
            }
        });

        // Same copy, from setting-pdam/<key> into the PdamInput file.
        mDatabase.child("setting-pdam").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get setting value
                SavePdam savePdam = dataSnapshot.getValue(SavePdam.class);

                if (savePdam == null) {
                    // Setting is null, error out
                    Log.e(TAG, "Key " + key + " is unexpectedly null");
                    Toast.makeText(MainActivity.this,
                            "Error: could not fetch data.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    tCheck = cekk.equals(savePdam.ttCheck);
                    sharePdam = getSharedPreferences("PdamInput", Context.MODE_PRIVATE);
                    editor = sharePdam.edit();
                    editor.clear();
                    editor.putString("kunci", savePdam.kunci);
                    editor.putString("awalNom", savePdam.awalNom);
                    editor.putString("akhirNom", savePdam.akhirNom);
                    editor.putString("awalId", savePdam.awalId);
                    editor.putString("akhirId", savePdam.akhirId);
                    editor.putString("awalSn", savePdam.awalSn);
                    editor.putString("awalNama", savePdam.awalNama);
                    editor.putString("akhirNama", savePdam.akhirNama);
                    editor.putString("awalToken", savePdam.awalToken);
                    editor.putString("akhirToken", savePdam.akhirToken);
                    editor.putString("awalBl", savePdam.awalBl);
                    editor.putString("akhirBl", savePdam.akhirBl);
                    editor.putString("awalTrf", savePdam.awalTrf);
                    editor.putString("akhirTrf", savePdam.akhirTrf);
                    editor.putString("awalDaya", savePdam.awalDaya);
                    editor.putString("akhirDaya", savePdam.akhirDaya);
                    editor.putString("awalkwh", savePdam.awalkwh);
                    editor.putString("akhirkwh", savePdam.akhirkwh);
                    editor.putString("awalSm", savePdam.awalSm);
                    editor.putString("akhirSm", savePdam.akhirSm);
                    editor.putString("awalRef", savePdam.awalRef);
                    editor.putString("akhirRef", savePdam.akhirRef);
                    editor.putString("awalTag", savePdam.awalTag);
                    editor.putString("akhirTag", savePdam.akhirTag);
                    editor.putString("awalAdm", savePdam.awalAdm);
                    editor.putString("akhirAdm", savePdam.akhirAdm);
                    editor.putBoolean("tCheck", tCheck);
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading data failed, log a message
                Log.w(TAG, "getData:onCancelled", databaseError.toException());
            }
        });

        // Same copy, from setting-pulsa/<key> into the PulsaInput file.
        mDatabase.child("setting-pulsa").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get setting value
                SavePulsa savePulsa = dataSnapshot.getValue(SavePulsa.class);

                if (savePulsa == null) {
                    // Setting is null, error out
                    Log.e(TAG, "Key " + key + " is unexpectedly null");
                    Toast.makeText(MainActivity.this,
                            "Error: could not fetch data.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    tCheck = cekk.equals(savePulsa.ttCheck);
                    sharePulsa = getSharedPreferences("PulsaInput", Context.MODE_PRIVATE);
                    editor = sharePulsa.edit();
                    editor.clear();
                    editor.putString("kunci", savePulsa.kunci);
                    editor.putString("awalNom", savePulsa.awalNom);
                    editor.putString("akhirNom", savePulsa.akhirNom);
                    editor.putString("awalId", savePulsa.awalId);
                    editor.putString("akhirId", savePulsa.akhirId);
                    editor.putString("awalSn", savePulsa.awalSn);
                    editor.putString("awalNama", savePulsa.awalNama);
                    editor.putString("akhirNama", savePulsa.akhirNama);
                    editor.putString("awalToken", savePulsa.awalToken);
                    editor.putString("akhirToken", savePulsa.akhirToken);
                    editor.putString("awalBl", savePulsa.awalBl);
                    editor.putString("akhirBl", savePulsa.akhirBl);
                    editor.putString("awalTrf", savePulsa.awalTrf);
                    editor.putString("akhirTrf", savePulsa.akhirTrf);
                    editor.putString("awalDaya", savePulsa.awalDaya);
                    editor.putString("akhirDaya", savePulsa.akhirDaya);
                    editor.putString("awalkwh", savePulsa.awalkwh);
                    editor.putString("akhirkwh", savePulsa.akhirkwh);
                    editor.putString("awalSm", savePulsa.awalSm);
                    editor.putString("akhirSm", savePulsa.akhirSm);
                    editor.putString("awalRef", savePulsa.awalRef);
                    editor.putString("akhirRef", savePulsa.akhirRef);
                    editor.putString("awalTag", savePulsa.awalTag);
                    editor.putString("akhirTag", savePulsa.akhirTag);
                    editor.putString("awalAdm", savePulsa.awalAdm);
                    editor.putString("akhirAdm", savePulsa.akhirAdm);
                    editor.putBoolean("tCheck", tCheck);
                    editor.apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading data failed, log a message
                Log.w(TAG, "getData:onCancelled", databaseError.toException());
            }
        });
        // Runs as soon as the six reads are issued and does not wait for any reply, so the dialog
        // closes before the files are updated.
        hideProgressDialog();
    }

    /**
     * Builds a listener for member/<uid> that fills the drawer header, sets mStatus and shows the
     * setup button, then makes it the one attached listener. It fires on attach and on every later
     * change to the record.
     */
    private void getUserData() {
        // Add value event listener to the member data
        ValueEventListener userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get User object and use the values
                User user = dataSnapshot.getValue(User.class);
                // No record at the path gives null. The header and mStatus keep their earlier
                // values, and the button stays hidden if onResume hid it.
                if (user == null) {
                    hideProgressDialog();
                    Log.e(TAG, "User data is null!");
                    return;
                }
                Log.e(TAG, "User data is changed!" + user.email + ", " + user.username + ", " + user.status);
                // Set User data
                mEmailText.setText(user.email);
                mNameText.setText(user.username);
                mStatusText.setText(user.status);
                // mStatus is read back from the status TextView, so it holds whatever text the
                // view shows for user.status.
                mStatus = mStatusText.getText().toString();
                // Showing the button here undoes the hiding in onResume, so setup can be opened
                // only after a record has loaded.
                fab.setVisibility(View.VISIBLE);
                Log.e(TAG, "User data free " + resumeCount);
                // resumeCount counts resumes. It is 1 after the first onResume and grows on each later
                // one, so a DemoUser's local setups are wiped only while the activity has resumed
                // fewer than two times. Later status updates leave them in place.
                if (resumeCount < 2  && isFree()){
                    clearData();
                }
            }

            // On a failed or refused read, the header and mStatus stay unchanged and the progress
            // dialog is closed.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Reading data failed, log a message
                Toast.makeText(MainActivity.this, "Failed to load database.",
                        Toast.LENGTH_SHORT).show();
                Log.e(TAG, "Failed to load database.");
                hideProgressDialog();
            }
        };
        // The listener is stored so onStop can remove it. onCreate and onResume both attach one,
        // so the one attached before is removed first.
        if (mMemberListener != null) {
            mMemberDatabase.removeEventListener(mMemberListener);
        }
        // The new listener is attached before it is stored, so onStop always removes the listener
        // that is actually registered.
        mMemberDatabase.addValueEventListener(userListener);
        mMemberListener = userListener;
    }
}
