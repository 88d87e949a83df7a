/*
 * Signs a user in by first asking the backend, through FireUtil.checkAccountExists, whether the
 * typed address has an account and which provider it uses, then routing the user to the password
 * screen or through Google sign-in into Firebase Auth. The JSON reply decides which of the error,
 * not-found or Google hint views is shown. A password provider launches
 * UserAccountPasswordActivity with the address as the EMAIL extra and request code 0. A Google
 * provider reveals a sign-in button whose flow returns with request code 1. Both paths set
 * signedIn before the activity finishes with RESULT_OK, while the back button closes it without
 * setting a result.
 */
package com.activity.cirport;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.model.FireUtil;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.JsonObject;
import com.system.cirport.CirportApplication;
import com.system.cirport.MailSender;
import com.system.cirport.R;

public class UserAccountEmailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the checked address is handed to UserAccountPasswordActivity,
     * which reads it back with this same constant.
     */
    public static String emailExtraKey = "EMAIL";
    private Button toolbarLeftButton;
    private Button toolbarRightButton;
    private Button mailButton;
    private EditText emailInput;
    private TextView errorText;
    private TextView userNotFoundText;
    private TextView googleHintText;
    private SignInButton googleSignInButton;
    private com.google.android.gms.auth.api.signin.GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Address from the last check; the Google path requires the signed-in account to equal it and
     * the password path passes it on. It is stored even when empty, before checkEmail's empty test
     * returns.
     */
    private String email = "";
    /**
     * Set true only after a Firebase sign-in succeeds on either path; finishWithResult maps it to
     * RESULT_OK or RESULT_CANCELED.
     */
    private boolean signedIn = false;
    /**
     * Copied in onCreate from the app's dataManager; when true, a non-empty server message
     * replaces the default not-found text.
     */
    private boolean messageEnabled = false;

    private void startGoogleSignIn() {
        // Request code 1 routes the result to the Google branch of onActivityResult.
        startActivityForResult(googleSignInClient.getSignInIntent(), 1);
    }

    /**
     * Runs when the toolbar's right button is tapped. An empty field does nothing; otherwise every
     * hint view and the Google button are hidden so only this check's outcome shows, and the
     * presenter attached here stays until the callback detaches it.
     */
    private void checkEmail() {
        String email = emailInput.getText().toString();
        this.email = email;
        if (email.isEmpty()) return;

        hideKeyboard();
        errorText.setVisibility(View.GONE);
        userNotFoundText.setVisibility(View.GONE);
        googleHintText.setVisibility(View.GONE);
        googleSignInButton.setVisibility(View.GONE);
        attachPresenter();
        FireUtil.JsonCallback callback = new FireUtil.JsonCallback() {
            @Override
            public void onResult(JsonObject json, Exception e) {
                detachPresenter();
                // A transport error or a missing body shows the generic error, never the not-found
                // text.
                if (e != null || json == null) {
                    errorText.setVisibility(View.VISIBLE);
                    return;
                }
                if (json.has("error")) {
                    errorText.setVisibility(View.VISIBLE);
                } else if (json.has("exists")) {
                    boolean exists = json.get("exists").getAsBoolean();
                    if (!exists) {
                        // With messageEnabled, a non-empty message replaces the not-found text,
                        // while an empty message keeps whatever text the view already had; both
                        // branches show the view.
                        if (json.has("message") && messageEnabled) {
                            String message = json.get("message").getAsString();
                            if (message != null && !message.isEmpty()) {
                                userNotFoundText.setText(message);
                            }
                            userNotFoundText.setVisibility(View.VISIBLE);
                        } else {
                            userNotFoundText.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // An existing account without both fields is treated as a malformed reply.
                    if (!json.has("permission") || !json.has("provider")) {
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }
                    JsonObject provider = json.get("provider").getAsJsonObject();
                    boolean permission = json.get("permission").getAsBoolean();
                    if (provider.has("id")) {
                        String id = provider.get("id").getAsString();
                        // Without permission the provider is ignored and the user sees not-found,
                        // so a reply of exists true, permission false and provider id "password"
                        // never opens the password screen.
                        if (permission) {
                            handleAuthProvider(id);
                        } else if (json.has("message") && messageEnabled) {
                            String message = json.get("message").getAsString();
                            if (message != null && !message.isEmpty()) {
                                userNotFoundText.setText(message);
                            }
                            userNotFoundText.setVisibility(View.VISIBLE);
                        } else {
                            userNotFoundText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        };
        FireUtil.checkAccountExists(email, callback);
    }

    /**
     * Only the ids "password" and "google.com" are acted on; any other id leaves every hint view
     * hidden, since checkEmail hid them before the request.
     */
    private void handleAuthProvider(String id) {
        if (id.equals("password")) {
            openPasswordScreen();
        } else if (id.equals("google.com")) {
            googleHintText.setVisibility(View.VISIBLE);
            googleSignInButton.setVisibility(View.VISIBLE);
        }
    }

    private void openPasswordScreen() {
        Intent intent = new Intent(this, UserAccountPasswordActivity.class);
        intent.putExtra(emailExtraKey, email);
        // Request code 0 lets onActivityResult finish this screen when the password screen reports
        // RESULT_OK.
        startActivityForResult(intent, 0);
    }

    /**
     * Reports the outcome to the caller and closes; both callers set signedIn to true just before
     * calling, so here it always ends with RESULT_OK.
     */
    private void finishWithResult() {
        if (signedIn) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void signInWithGoogleAccount(GoogleSignInAccount account) {
        // The Google account must match the address that was checked before
        String email = account.getEmail();
        // The comparison is exact String.equals, so an address differing only in letter case is
        // rejected, and the Google client is signed out of the mismatched account.
        if (!email.equals(this.email)) {
            googleSignInClient.signOut();
            userNotFoundText.setVisibility(View.VISIBLE);
            return;
        }
        attachPresenter();
        // The ID token exists because onCreate requested one for the server client id; it becomes
        // a Firebase credential with no access token.
        String idTokenString = account.getIdToken();
        com.google.firebase.auth.AuthCredential authCredential = GoogleAuthProvider.getCredential(idTokenString, null);
        // Passing this activity scopes the listener to its lifecycle, so the callback is dropped
        // once the activity stops.
        firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                detachPresenter();
                if (task.isSuccessful()) {
                    firebaseAuth.getCurrentUser();
                    signedIn = true;
                    finishWithResult();
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    signedIn = false;
                }
            }
        });
    }

    /**
     * Opens a support mail whose body is a fill-in template followed by the app's version code, so
     * a message shows which build sent it; if the package lookup fails the version stays 1.
     */
    private void sendFeedbackMail() {
        PackageManager packageManager = getPackageManager();
        int versionCode = 1;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String help = "線内に問い合わせ内容をお書きください。\n\n------------------\n\n\n------------------\n\nAndroid v" + versionCode + "\n";
        String desc = "アカウントについて";
        MailSender.sendMail(UserAccountEmailActivity.this,
                "support@mail.example", desc, help);
    }

    private void setClickListeners() {
        toolbarLeftButton.setOnClickListener(this);
        toolbarRightButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        googleSignInButton.setOnClickListener(this);
    }

    /**
     * Looks up the views of activity_user_account_email and starts with every hint view and the
     * Google button hidden; checkEmail reveals them according to the reply.
     */
    private void bindViews() {
        toolbarLeftButton = (Button) findViewById(R.id.button_toolbar_left);
        toolbarRightButton = (Button) findViewById(R.id.button_toolbar_right);
        mailButton = (Button) findViewById(R.id.button_mail);
        googleSignInButton = (SignInButton) findViewById(R.id.button_google);
        errorText = (TextView) findViewById(R.id.textView_error);
        userNotFoundText = (TextView) findViewById(R.id.textView_user_not_found);
        googleHintText = (TextView) findViewById(R.id.textView_google);
        emailInput = (EditText) findViewById(R.id.editText);
        errorText.setVisibility(View.GONE);
        userNotFoundText.setVisibility(View.GONE);
        googleHintText.setVisibility(View.GONE);
        googleSignInButton.setVisibility(View.GONE);
    }

    /**
     * A password result other than RESULT_OK leaves this screen open so another address can be
     * tried.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0: password screen, 1: Google sign-in
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                signedIn = true;
                finishWithResult();
            }
        } else if (requestCode == 1) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in is cancelled or fails, and
                // that path shows the generic error.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signInWithGoogleAccount(account);
            } catch (Exception e) {
                signedIn = false;
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public void onClick(View v) {
        if (v == toolbarLeftButton) {
            // Closing here sets no result, which the caller receives as RESULT_CANCELED.
            finish();
        } else if (v == toolbarRightButton) {
            checkEmail();
        } else if (v == mailButton) {
            sendFeedbackMail();
        } else if (v == googleSignInButton) {
            startGoogleSignIn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_email);
        bindViews();
        setClickListeners();

        firebaseAuth = FirebaseAuth.getInstance();

        // The Google client asks for an ID token and the account's email, both of which
        // signInWithGoogleAccount relies on.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestIdToken(getString(R.string.google_auth_server_client_id));
        builder.requestEmail();
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, builder.build());

        // Without a dataManager, messageEnabled keeps its default of false.
        if (CirportApplication.getInstance().dataManager != null) {
            messageEnabled = CirportApplication.getInstance().dataManager.checkExistsErrorMessage;
        }

        hideKeyboard();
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

    private void refreshState() {
    }
}
