/*
 * Signs the user in to Firebase Auth with email and password, taking the address from the EMAIL
 * extra set by UserAccountEmailActivity and the password from the field. Success finishes with
 * RESULT_OK so the caller can close too. A failure keeps the screen open and shows either the
 * wrong-password text or a generic error. The reset button asks Firebase to mail a reset link to
 * the same address and reports the outcome in a dialog.
 */
package com.activity.cirport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.system.cirport.Dialogs;
import com.system.cirport.R;

public class UserAccountPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button toolbarLeftButton;
    private Button toolbarRightButton;
    private Button resetButton;
    private EditText passwordInput;
    private TextView errorText;
    private TextView wrongPasswordText;
    private FirebaseAuth firebaseAuth;
    /**
     * True only after a successful sign-in; finishWithResult turns it into RESULT_OK.
     */
    private boolean success = false;
    /**
     * Stays empty when the activity starts without extras, and becomes null if the extras lack the
     * key, since Bundle.getString returns null for a missing key.
     */
    private String email = "";

    private void finishWithResult() {
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Both message views are hidden first so only this attempt's outcome shows; the presenter
     * attached here is detached in the listener on either outcome.
     */
    private void signInWithPassword() {
        wrongPasswordText.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        attachPresenter();
        firebaseAuth.signInWithEmailAndPassword(email,
                passwordInput.getText().toString()).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                detachPresenter();
                if (task.isSuccessful()) {
                    firebaseAuth.getCurrentUser();
                    success = true;
                    finishWithResult();
                } else {

                    // Failures are told apart by the exception's localized message: only this
                    // exact text counts as a wrong password, and any other wording shows the
                    // generic error.
                    String message = task.getException().getLocalizedMessage();
                    if (message.equals("The password is invalid or the user does not have a password.")) {
                        wrongPasswordText.setVisibility(View.VISIBLE);
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                    }
                    success = false;
                }
            }
        });
    }

    /**
     * Sends the reset to the address from the extra, not to anything typed here; no presenter is
     * shown, and each outcome opens its own dialog.
     */
    private void sendPasswordReset() {
        firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    showResetSuccess();
                } else {
                    showResetFailure();
                }
            }
        });
    }

    private void setClickListeners() {
        toolbarLeftButton.setOnClickListener(this);
        toolbarRightButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    private void bindViews() {
        toolbarLeftButton = (Button) findViewById(R.id.button_toolbar_left);
        toolbarRightButton = (Button) findViewById(R.id.button_toolbar_right);
        resetButton = (Button) findViewById(R.id.button_reset);
        errorText = (TextView) findViewById(R.id.textView_error);
        wrongPasswordText = (TextView) findViewById(R.id.textView_wrong_password);
        passwordInput = (EditText) findViewById(R.id.editText);
        errorText.setVisibility(View.GONE);
        wrongPasswordText.setVisibility(View.GONE);
    }

    /**
     * An empty password is ignored without a message; otherwise the keyboard is hidden before the
     * request.
     */
    private void submitPassword() {
        String password = passwordInput.getText().toString();
        if (password.isEmpty()) return;
        hideKeyboard();
        signInWithPassword();
    }

    @Override
    public void onClick(View v) {
        if (v == toolbarLeftButton) {
            // Closing from the toolbar sets no result, which the caller receives as
            // RESULT_CANCELED, so the email screen stays open.
            finish();
        } else if (v == toolbarRightButton) {
            submitPassword();
        } else if (v == resetButton) {
            sendPasswordReset();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_password);
        // The address must be read before any sign-in or reset, since both use it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.email = extras.getString(UserAccountEmailActivity.emailExtraKey);
        }
        bindViews();
        setClickListeners();
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showResetFailure() {
        Dialogs.showResetError(UserAccountPasswordActivity.this);
    }

    public void showResetSuccess() {
        Dialogs.showResetSuccess(UserAccountPasswordActivity.this);
    }

    private void refreshState() {
    }
}
