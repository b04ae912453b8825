/*
 * Picks one of two forms from the intent extra and binds the save button to the matching handler.
 * The name path checks for text, writes it to the database and closes the screen at once. The
 * password path validates both fields, then calls Firebase Auth's updatePassword behind the
 * progress dialog. It closes the screen only when that call succeeds.
 */
package com.nordetia.printstruk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Changes the signed-in user's name or password. MainActivity opens it from the drawer with the
 * "sendNav" extra "name" or "password", which picks the form shown.
 */
public class SetupAccount extends BaseActivity {

    private EditText mNameField, mPasswordField, mPasswordField2;
    private String sendNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_account);
        mNameField = findViewById(R.id.field_name);
        mPasswordField = findViewById(R.id.field_password);
        mPasswordField2 = findViewById(R.id.field_password2);
        Button mSave = findViewById(R.id.button_save);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sendNav = extras.getString("sendNav");
        }
        // Putting the literal first makes a missing extra safe. Any value other than "name",
        // including "password" or no extras at all, gives the password form.
        if ("name".equals(sendNav)) {
            setTitle("Ganti Nama");
            // The name form hides both password fields. The password form hides only the name
            // field, so its two password fields serve as entry and confirmation.
            mPasswordField.setVisibility(View.GONE);
            mPasswordField2.setVisibility(View.GONE);
            mSave.setOnClickListener(v -> changeName());
        } else {
            setTitle("Ganti Password");
            mNameField.setVisibility(View.GONE);
            mSave.setOnClickListener(v -> changePassword());
        }
    }

    /**
     * Only member/<uid>/username is written, so the email, status and photo stay; MainActivity's
     * member listener shows the new name in the drawer header.
     */
    private void changeName() {
        String name = mNameField.getText().toString();
        // TextUtils.isEmpty only tests for length zero, so a name of spaces passes and is saved as
        // typed.
        if (TextUtils.isEmpty(name)) {
            mNameField.setError("Required");
            return;
        }
        // The write is not awaited: the toast and finish() run straight after setValue, before the
        // database confirms anything.
        FirebaseDatabase.getInstance().getReference()
                .child("member").child(getUid()).child("username").setValue(name);
        Toast.makeText(this, "Nama telah diganti", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void changePassword() {
        if (!validatePassword()) {
            return;
        }
        // The dialog is not cancelable (see BaseActivity), so the button can't be pressed again
        // while the request runs. It is hidden in the listener on both outcomes, and
        // BaseActivity.onStop hides it too if the screen stops first.
        showProgressDialog();
        FirebaseAuth.getInstance().getCurrentUser()
                .updatePassword(mPasswordField.getText().toString())
                .addOnCompleteListener(this, task -> {
                    hideProgressDialog();
                    if (task.isSuccessful()) {
                        Toast.makeText(this, "Password telah diganti", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, "Password gagal diganti", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The same checks, errors and toasts as the password part of SignupActivity.validateForm:
     * empty fields are "Required", fewer than 6 characters and a mismatch are refused with a toast.
     */
    private boolean validatePassword() {
        // No check returns early, so a single tap shows every error and toast at once. For
        // example, "abc" and "abd" give both the too-short toast and the mismatch toast.
        boolean result = true;
        if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
            mPasswordField.setError("Required");
            result = false;
        } else {
            mPasswordField.setError(null);
        }
        if (TextUtils.isEmpty(mPasswordField2.getText().toString())) {
            mPasswordField2.setError("Required");
            result = false;
        } else {
            mPasswordField2.setError(null);
        }
        // The length rule is applied to the first field only; the equality check below covers the
        // second.
        String password = mPasswordField.getText().toString();
        if (password.length() < 6) {
            Toast.makeText(getApplicationContext(),
                    "Password too short, enter minimum 6 characters!",
                    Toast.LENGTH_SHORT).show();
            result = false;
        }
        if (!password.equals(mPasswordField2.getText().toString())) {
            mPasswordField2.setError("Required");
            Toast.makeText(getApplicationContext(),
                    "Password tidak sama!",
                    Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            mPasswordField2.setError(null);
        }
        return result;
    }
}
