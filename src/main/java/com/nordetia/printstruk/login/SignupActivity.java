/*
 * Registers a new account. The form holds a name, an email, a status and two passwords. Once
 * validated, the email and first password go to Firebase Auth. On success, a User record with the
 * name, email, status and an empty photo is written to the Realtime Database under member/<uid>,
 * and MainActivity opens. The create button and Done on the second password field both start
 * sign-up; back returns to SignInActivity.
 */
package com.nordetia.printstruk.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordetia.printstruk.BaseActivity;
import com.nordetia.printstruk.MainActivity;
import com.nordetia.printstruk.R;
import com.nordetia.printstruk.database.User;
import com.nordetia.printstruk.ui.CustomFilterAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class SignupActivity extends BaseActivity {

    private static final String TAG = "SignUpActivity";
    private AutoCompleteTextView mEmailField;
    private EditText mNameField, mPasswordField, mPasswordField2, mStatus;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        ArrayList<String> emailFilter = new ArrayList<>();
        emailFilter.add("@gmail.com");
        emailFilter.add("@hotmail.com");
        emailFilter.add("@yahoo.com");
        emailFilter.add("@outlook.com");
        emailFilter.add("@rocketmail.com");

        mNameField = findViewById(R.id.field_name);
        mEmailField = findViewById(R.id.field_email);
        mStatus = findViewById(R.id.status_member);
        mPasswordField = findViewById(R.id.field_password);
        mPasswordField2 = findViewById(R.id.field_password2);
        Button mCreate = findViewById(R.id.button_create);
        mCreate.requestFocus();
        Button mBack = findViewById(R.id.button_back);
        mBack.requestFocus();


        CustomFilterAdapter customFilterAdapter = new CustomFilterAdapter(this, emailFilter);
        mEmailField.setAdapter(customFilterAdapter);
        // Reads the field text at the moment of the click, not at setup.
        mCreate.setOnClickListener(v -> signUp(mEmailField.getText().toString(), mPasswordField.getText().toString()));
        mBack.setOnClickListener(view -> {
            // A new SignInActivity is started and this screen is finished, so back does not return
            // here.
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        });
        mPasswordField2.setOnEditorActionListener((view, actionId, keyEvent) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signUp(mEmailField.getText().toString(), mPasswordField.getText().toString());
                handled = true;
            }
            return handled;
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A user who is already signed in goes straight to the main screen; the member record
        // was written at sign-up and the untouched form must not replace it.
        if (isOnline()) {
            if (mAuth.getCurrentUser() != null) {
                startMainActivity();
            }
        } else {
            DialogAppear();
        }
    }

    private void signUp(String email, String password) {
        Log.d(TAG, "signUp");
        if (!validateForm()) {
            return;
        }
        showProgressDialog();
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    Log.d(TAG, "createUser:onComplete:" + task.isSuccessful());
                    // The dialog is hidden before the branch, so it closes on both success and
                    // failure.
                    hideProgressDialog();
                    if (task.isSuccessful()) {
                        // On success the task result holds the new FirebaseUser, whose uid becomes
                        // the database key.
                        onAuthSuccess(task.getResult().getUser());
                    } else {
                        Toast.makeText(SignupActivity.this, "Sign Up Failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void onAuthSuccess(FirebaseUser user) {
        String username = mNameField.getText().toString();
        String status = mStatus.getText().toString();
        // New members start with an empty photo string.
        String photo = "";
        writeNewUser(user.getUid(), username, user.getEmail(), status, photo);
        startMainActivity();
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Every field is checked, so all errors show together and filled fields lose old errors.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(mNameField.getText().toString())) {
            mNameField.setError("Required");
            result = false;
        } else {
            mNameField.setError(null);
        }
        if (TextUtils.isEmpty(mEmailField.getText().toString())) {
            mEmailField.setError("Required");
            result = false;
        } else {
            mEmailField.setError(null);
        }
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
        // Only the first password is measured: "abc12" (5 characters) fails and "abc123" passes.
        // An empty password gets both this toast and the Required error.
        if (password.length() < 6) {
            Toast.makeText(getApplicationContext(),
                    "Password too short, enter minimum 6 characters!",
                    Toast.LENGTH_SHORT).show();
            result = false;
        }

        // A mismatch marks the second field and overrides the cleared error set just above. Two
        // empty fields match, and keep the "Required" set above.
        if (!mPasswordField.getText().toString().equals(mPasswordField2.getText().toString())) {
            mPasswordField2.setError("Required");
            Toast.makeText(getApplicationContext(),
                    "Password tidak sama!",
                    Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!password.isEmpty()) {
            mPasswordField2.setError(null);
        }
        return result;
    }

    /**
     * setValue starts the write without waiting for it, and startMainActivity runs right after,
     * whatever the write's outcome.
     */
    private void writeNewUser(String userId, String name, String email, String status, String photo) {
        User user = new User(name, email, status, photo);
        // Each record sits under member/<uid>, so signing up again under the same uid replaces the
        // earlier record.
        mDatabase.child("member").child(userId).setValue(user);
    }
}
