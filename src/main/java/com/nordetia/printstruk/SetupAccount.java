package com.nordetia.printstruk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Changes the signed-in user's password. MainActivity opens it from the drawer with the "sendNav"
 * extra "password".
 */
public class SetupAccount extends BaseActivity {

    private EditText mPasswordField, mPasswordField2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_account);
        mPasswordField = findViewById(R.id.field_password);
        mPasswordField2 = findViewById(R.id.field_password2);
        Button mSave = findViewById(R.id.button_save);

        setTitle("Ganti Password");
        findViewById(R.id.field_name).setVisibility(View.GONE);
        mSave.setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        if (!validatePassword()) {
            return;
        }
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
