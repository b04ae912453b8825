package com.nordetia.printstruk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Helpers shared by the screens: the network check and its dialog, a progress dialog, toasts and
 * the signed-in user.
 */
public class BaseActivity extends AppCompatActivity {

    /** Armed by the first Back press on screens that exit on the second one. */
    public boolean doubleBackToExitPressedOnce = false;

    /**
     * One dialog is made on first use and reused. The user cannot cancel it, so every show needs a
     * matching hideProgressDialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Receipt row formats for the 32-column printer: the label is padded so the colons line up,
     * and the amount after them (" Rp" and 14 columns, or 10 with tapLong2 on the pulsa receipt)
     * ends on column 30, under the "%30s" rule drawn above the change.
     */
    public final String tapLong = "%-11s%s";
    public final String tapLong2 = "%-15s%s";

    /**
     * The preview screens have the printer's status replies sent here; they go on to the paper-cut
     * dialog without waiting for them, so no reply is handled.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns false when the connectivity service is missing or no network is active.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Tells the user there is no connection; the database and sign-in need one.
     */
    public void DialogAppear() {
        new AlertDialog.Builder(this)
                .setTitle("Tidak ada koneksi")
                .setMessage("Periksa koneksi internet anda")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The part of an email before '@', which the database uses as a key.
     */
    public String usernameFromEmail(String email) {
        if (email.contains("@")) {
            return email.split("@")[0];
        }
        return email;
    }

    /**
     * Needs a signed-in user. With none, getCurrentUser() is null and this throws
     * NullPointerException; getEmail has the same precondition.
     */
    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    public String getEmail() {
        return FirebaseAuth.getInstance().getCurrentUser().getEmail();
    }

    /**
     * Full screen: hides the status and navigation bars until the user swipes them back.
     */
    public void hideNav() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        // Hidden on stop so the dialog does not stay attached to a screen the user has left.
        super.onStop();
        hideProgressDialog();
    }
}
