/*
 * Signs the user in to Firebase with email and password. Pressing Done on the password field hides
 * the keyboard and calls load 500 ms later. load validates the form, changes the welcome text,
 * shrinks the button to FAB width, fades the label into a progress spinner, then calls signIn. On
 * success, nextAction waits one second, plays the reveal and opens MainActivity. On failure, the
 * text is restored and revealButton sets the button back to 300 dp. On each start, if the device
 * is online, a user who is already signed in skips straight to MainActivity; if offline, a dialog
 * is shown instead.
 */
package com.nordetia.printstruk.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetia.printstruk.BaseActivity;
import com.nordetia.printstruk.MainActivity;
import com.nordetia.printstruk.R;
import com.nordetia.printstruk.ui.CustomFilterAdapter;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class SignInActivity extends BaseActivity {

    private static final String TAG = "SignInActivity";

    private AutoCompleteTextView mEmailField;
    private EditText mPasswordField;
    Button mSignUpButton, mResetButton;
    TextView mSignInButton, mWelcome;
    View mReveal;
    FrameLayout mButton;
    ProgressBar mProgress;

    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is registered through Fabric before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        // Set up the login form.
        setContentView(R.layout.activity_sign_in);
        hideNav();

        mAuth = FirebaseAuth.getInstance();

        ArrayList<String> emailFilter = new ArrayList<>();
        emailFilter.add("@gmail.com");
        emailFilter.add("@hotmail.com");
        emailFilter.add("@yahoo.com");
        emailFilter.add("@outlook.com");
        emailFilter.add("@rocketmail.com");
        // Views
        mEmailField = findViewById(R.id.field_email);
        CustomFilterAdapter customFilterAdapter = new CustomFilterAdapter(this, emailFilter);
        mEmailField.setAdapter(customFilterAdapter);
        mPasswordField = findViewById(R.id.field_password);
        mSignInButton = findViewById(R.id.button_sign_in);
        mButton = findViewById(R.id.button);
        mReveal = findViewById(R.id.reveal);
        mProgress = findViewById(R.id.progress_bar);
        mSignUpButton = findViewById(R.id.button_sign_up);
        mSignUpButton.requestFocus();
        mResetButton = findViewById(R.id.btn_reset_password);
        mResetButton.requestFocus();
        mWelcome = findViewById(R.id.welcome);
        // The font file must exist in the app's assets for createFromAsset to succeed.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "Reckoner_Bold.ttf");
        mWelcome.setTypeface(custom_font);
        mSignUpButton.setOnClickListener((view) -> {
            Intent signUpIntent = new Intent(this, SignupActivity.class);
            startActivity(signUpIntent);
        });
        mResetButton.setOnClickListener((view) -> {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            startActivity(intent);
        });
        // Only the Done action is consumed; any other action returns false and keeps the default
        // handling.
        mPasswordField.setOnEditorActionListener((view, actionId, keyEvent) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordField.getApplicationWindowToken(), 0);
                // load runs 500 ms after the request to hide the keyboard, on the main thread's
                // Handler.
                new Handler().postDelayed(() -> {
                    load(view);
                }, 500);
                handled = true;
            }
            return handled;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check auth on Activity start
        if (isOnline()) {
            if (mAuth.getCurrentUser() != null) {
                startMainActivity();
            }
        } else {
            DialogAppear();
        }
    }

    private void signIn(String username, String password) {
        Log.d(TAG, "signIn");
        // Validated again here, so signIn refuses empty fields even when called without load.
        if (!validateForm()) {
            return;
        }
        mAuth.signInWithEmailAndPassword(username, password)
                .addOnCompleteListener(this, task -> {
                    Log.d(TAG, "signIn:onComplete:" + task.isSuccessful());
                    if (task.isSuccessful()) {
                        nextAction();
                    } else {
                        // On failure the welcome text, button width and spinner all go back to
                        // their idle state so the user can try again.
                        Toast.makeText(SignInActivity.this, "Log In Gagal\n Mohon cek email atau password anda",
                                Toast.LENGTH_SHORT).show();
                        mWelcome.setText(R.string.welcome);
                        revealButton();
                        mProgress.setVisibility(View.GONE);
                    }
                });
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // The custom transition must be set right after startActivity to apply; finish then takes
        // this screen off the back stack.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    /**
     * Both fields are always checked, so both errors can show at once, and a field that is now
     * filled loses any earlier error.
     */
    private boolean validateForm() {
        boolean result = true;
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
        return result;
    }

    public void load(View v) {

        if (!validateForm()) {
            return;
        }

        mWelcome.setText("Mohon Menunggu ...");
        animateButtonWidth();
        fadeOutTextAndShowProgressDialog();
        signIn(mEmailField.getText().toString(), mPasswordField.getText().toString());
    }

    private void fadeOutTextAndShowProgressDialog() {
        // The label fades over 250 ms, the same as the width animation, and the spinner appears
        // only once the fade ends.
        mSignInButton.animate().alpha(0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showProgress();
            }
        }).start();
    }

    private void showProgress() {
        mProgress.setAlpha(1f);
        // SRC_IN draws the spinner in solid white whatever its default colour.
        mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        mProgress.setVisibility(View.VISIBLE);
    }

    //Animate the morphing of button width

    private void animateButtonWidth() {
        // Animates from the current measured width down to the fab_size dimension. Each frame
        // writes the value into the layout params and requests a layout: for example, 600 px at
        // the start down to the FAB width 250 ms later.
        ValueAnimator anim = ValueAnimator.ofInt(mButton.getMeasuredWidth(), getFabWidth());
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = mButton.getLayoutParams();
            layoutParams.width = val;
            mButton.requestLayout();
        });
        anim.setDuration(250);
        anim.start();
    }

    private void fadeOutProgressDialog() {
        mProgress.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        }).start();
    }

    private int getFabWidth() {
        // getDimension returns pixels for this device as a float, and the cast drops the fraction.
        return (int) getResources().getDimension(R.dimen.fab_size);
    }

    private void nextAction() {
        // One second after success, the reveal and spinner fade start, and MainActivity is opened
        // at once, which also finishes this screen.
        new Handler().postDelayed(() -> {
            revealButton();
            fadeOutProgressDialog();
            //launch Next Activity
            startMainActivity();
        }, 1000);
    }

    private void revealButton() {
        mReveal.setVisibility(View.VISIBLE);
        int width = mReveal.getWidth();
        int height = mReveal.getHeight();

        // The reveal centre is half a FAB width from the button's position in its parent: a 112 px
        // FAB at x=200 gives x=256.
        int x = (int) (getFabWidth() / 2 + mButton.getX());
        int y = (int) (getFabWidth() / 2 + mButton.getY());


        // 1.2 times the larger side makes the circle cover the whole view from any centre:
        // 1080×1920 gives 2304.
        float finalRadius = Math.max(width, height) * 1.2f;
        // Below API 21 the reveal view is only made visible; no animation or reset listener runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator reveal = ViewAnimationUtils
                    .createCircularReveal(mReveal, x, y, getFabWidth(), finalRadius);

            reveal.setDuration(350);
            reveal.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    reset(animation);
                }

                // Restores the idle state: the reveal is hidden, the label is shown at full alpha,
                // and the button goes back to 300 dp in pixels (825 px at density 2.75).
                private void reset(Animator animation) {
                    super.onAnimationEnd(animation);
                    mReveal.setVisibility(View.INVISIBLE);
                    mSignInButton.setVisibility(View.VISIBLE);
                    mSignInButton.setAlpha(1f);
                    ViewGroup.LayoutParams params = mButton.getLayoutParams();
                    params.width = (int) (300 * getResources().getDisplayMetrics().density);
                    mButton.requestLayout();
                }
            });

            reveal.start();
        }
    }
}
