/*
 * Sends a password-reset email through Firebase Auth to the address the user types, with
 * suggestions from a fixed list of mail domains. The reset button shows a progress bar until
 * Firebase reports success or failure, then shows a matching toast. The back button closes the
 * screen.
 */
package com.nordetia.printstruk.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nordetia.printstruk.R;
import com.nordetia.printstruk.ui.CustomFilterAdapter;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class ResetPasswordActivity extends AppCompatActivity {

    public AutoCompleteTextView inputEmail;
    public ProgressBar progressBar;
    public FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ArrayList<String> emailFilter = new ArrayList<>();
        // These domain suffixes go to CustomFilterAdapter, which becomes the email field's
        // suggestion adapter.
        emailFilter.add("@gmail.com");
        emailFilter.add("@hotmail.com");
        emailFilter.add("@yahoo.com");
        emailFilter.add("@outlook.com");
        emailFilter.add("@rocketmail.com");
        inputEmail = findViewById(R.id.email);
        CustomFilterAdapter customFilterAdapter = new CustomFilterAdapter(this, emailFilter);
        inputEmail.setAdapter(customFilterAdapter);
        Button btnPassword = findViewById(R.id.btn_reset_password);
        btnPassword.requestFocus();
        Button btnBack = findViewById(R.id.btn_back);
        btnBack.requestFocus();
        progressBar = findViewById(R.id.progressBar);
        auth = FirebaseAuth.getInstance();
        btnBack.setOnClickListener(view -> finish());
        btnPassword.setOnClickListener(view -> {
            // The text is trimmed, so input made only of spaces counts as empty and no request is
            // sent.
            String email = inputEmail.getText().toString().trim();
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(getApplication(), "Enter your registered email id", Toast.LENGTH_SHORT).show();
                return;
            }
            // The completion listener hides the bar in both branches, so it stays visible only
            // while the request is pending.
            progressBar.setVisibility(View.VISIBLE);
            auth.sendPasswordResetEmail(email)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Toast.makeText(ResetPasswordActivity.this, "We have sent you instructions to reset your password!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ResetPasswordActivity.this, "Failed to send reset email!", Toast.LENGTH_SHORT).show();
                        }

                        progressBar.setVisibility(View.GONE);
                    });
        });

    }
}
