/*
 * Shows the user's account state and drives sign-in, device registration and sign-out. Sign-in
 * starts only with the terms switch on. startLogin opens UserAccountEmailActivity, and a
 * successful result leads to registerDevice, then after a five-second delay to updateUserName,
 * loadCurrentUser and loadAccountData. Those last two store the account and team list in the
 * application's session and devices fields, and loadAccountData signs the user out again when the
 * account has neither an active subscription nor team members. Each asynchronous step attaches the
 * presenter when it starts and detaches it in its callback, and updateAccountView redraws cards
 * and buttons from the current sign-in and session state.
 */
package com.activity.cirport;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.model.Team;
import app.model.FireUtil;
import app.model.UserAccount;
import app.activity.BaseActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.github.zagum.switchicon.SwitchIconView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonObject;
import com.system.cirport.CirportApplication;
import com.system.cirport.Dialogs;
import com.system.cirport.MailSender;
import com.system.cirport.R;

import java.util.List;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener
{
    private final String TAG = getClass().getName();
    private TextView nameText;
    private TextView emailText;
    private CardView userInfoCard;
    private CardView loginInfoCard;
    private LinearLayout termsLayout;
    private SwitchIconView agreeTermsSwitch;
    private Button loginButton;
    private Button logoutButton;
    private Button deleteButton;
    private Button termsButton;
    private Button privacyButton;
    private Button toolbarLeftButton;
    private Button formButton;
    private TextView checkAlertText;
    private TextView processingText;
    /**
     * Set when the user starts a login with the terms switch on. loadAccountData then shows the
     * terms agreement before signing out an account that lacks both a subscription and team
     * members.
     */
    private boolean pendingTermsAgreement = false;

    /**
     * Does nothing unless signed in. On success it stores the fetched account as the session and
     * goes on to load devices. On error the session is left unchanged and the error dialog shown.
     */
    private void loadCurrentUser()
    {
        if (! FireUtil.isSignedIn())
        {
            return;
        }

        FireUtil.fetchUserConfig(new FireUtil.UserConfigCallback()
        {
            @Override
            public void onResult(UserAccount account, Exception error)
            {
                if (error == null)
                {
                    // loadAccountData reads this session back to decide whether to keep the user
                    // signed in.
                    CirportApplication.getInstance().session = account;
                    loadAccountData();
                }
                else
                {
                    detachPresenter();
                    Dialogs.showActivityErrorDialog(UserAccountActivity.this);
                }
            }
        });

        // The presenter is attached after the fetch starts. loadAccountData, or the error branch,
        // detaches it.
        attachPresenter();
    }

    /**
     * Signs out through AuthUI. Once that task completes, whether or not it succeeded, it clears
     * the cached devices and the session and redraws the account view.
     */
    private void signOut()
    {
        AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(Task<Void> task)
            {
                CirportApplication.getInstance().clearDevices();
                CirportApplication.getInstance().session = null;
                updateAccountView();
            }
        });
    }

    /**
     * Opens a mail draft to the support address with a Japanese subject about the account and a
     * body with a dashed frame for the message, followed by the app's version code. If the package
     * lookup fails, the version stays 1.
     */
    private void sendContactMail()
    {
        PackageManager pm = getPackageManager();
        int version = 1;

        try
        {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        MailSender.sendMail(this,
                "support@mail.example",
                "アカウントについて",
                "線内に問い合わせ内容をお書きください。\n\n------------------\n\n\n------------------\n\nAndroid v" + version + "\n");
    }

    /**
     * Routes every interactive view to onClick; the fields must be bound first, so onCreate calls
     * bindViews before this.
     */
    private void bindClickListeners()
    {
        this.agreeTermsSwitch.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.logoutButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.termsButton.setOnClickListener(this);
        this.privacyButton.setOnClickListener(this);
        this.toolbarLeftButton.setOnClickListener(this);
        this.formButton.setOnClickListener(this);
    }

    /**
     * Looks up all views from activity_user_account, so it must run after setContentView.
     */
    private void bindViews()
    {
        this.nameText = (TextView) findViewById(R.id.textView_user_account_name);
        this.emailText = (TextView) findViewById(R.id.textView_user_account_email);
        this.userInfoCard = (CardView) findViewById(R.id.cardView_user_account_user_info);
        this.loginInfoCard = (CardView) findViewById(R.id.cardView_user_account_login_info);
        this.termsLayout = (LinearLayout) findViewById(R.id.linearLayout_user_account_terms);
        this.agreeTermsSwitch = (SwitchIconView) findViewById(R.id.switchButton_agree_terms);
        this.loginButton = (Button) findViewById(R.id.button_user_account_login);
        this.logoutButton = (Button) findViewById(R.id.button_user_account_logout);
        this.deleteButton = (Button) findViewById(R.id.button_user_account_delete);
        this.termsButton = (Button) findViewById(R.id.button_user_account_terms);
        this.privacyButton = (Button) findViewById(R.id.button_user_account_privacy);
        this.toolbarLeftButton = (Button) findViewById(R.id.button_toolbar_left);
        this.formButton = (Button) findViewById(R.id.button_form);
        this.checkAlertText = (TextView) findViewById(R.id.textView_check_alert);
        this.processingText = (TextView) findViewById(R.id.textView_processing);

        // Hidden until registerDevice starts registering the device.
        this.processingText.setVisibility(View.GONE);
    }

    private void showTermsAgreement()
    {
        Dialogs.showTermsAgreement(this);
    }

    /**
     * Registers this device for the signed-in user and shows the processing text while the request
     * runs. With a null user nothing happens and no presenter is attached. On failure the user is
     * signed out and an error dialog is shown; on success the chain continues in loadAfterDelay.
     */
    private void registerDevice(FirebaseUser firebaseUser)
    {
        if (firebaseUser != null)
        {
            final UserAccountActivity activity = this;
            FireUtil.registerDevice(this, new FireUtil.JsonCallback()
            {
                @Override
                public void onResult(JsonObject json, Exception error)
                {
                    if (error != null)
                    {
                        detachPresenter();
                        processingText.setVisibility(View.GONE);
                        signOut();
                        Dialogs.showErrorDialog(activity);
                    }
                    else
                    {
                        loadAfterDelay();
                    }
                }
            });
            // Attached after the request starts: the failure branch detaches it directly, the
            // success branch through the callback in loadAfterDelay.
            attachPresenter();
            processingText.setVisibility(View.VISIBLE);
        }
    }

    private void openEmailEditor()
    {
        // Request code 1 is handled in onActivityResult, which refreshes the view and registers the
        // device.
        Intent editor = new Intent(this, UserAccountEmailActivity.class);
        startActivityForResult(editor, 1);
    }

    /**
     * Does nothing until the terms switch is on. An existing Firebase sign-in is ended first, and
     * in that case the email editor opens only from the sign-out completion callback, after the
     * sign-out attempt has finished.
     */
    private void startLogin()
    {
        if (agreeTermsSwitch.isIconEnabled())
        {
            pendingTermsAgreement = true;

            if (FireUtil.isSignedIn())
            {
                AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        openEmailEditor();
                    }
                });
            }
            else
            {
                openEmailEditor();
            }
        }
    }

    /**
     * Passes the target to WebViewerActivity under the WEB_VIEW_TARGET extra.
     */
    private void openWebPage(String url)
    {
        Intent intent = new Intent(this, WebViewerActivity.class);
        intent.putExtra("WEB_VIEW_TARGET", url);
        startActivity(intent);
    }

    /**
     * Chooses between two layouts. Only a Firebase user whose session account has an active
     * subscription or team members sees the user-info card and the logout button. A signed-out
     * user, a signed-in user with no session yet, or an account with neither gets the login layout
     * with terms, privacy, login button and check alert. The delete button is hidden in every
     * case.
     */
    private void updateAccountView()
    {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null)
        {
            UserAccount appAccount = CirportApplication.getInstance().session;

            if (appAccount == null)
            {
                this.userInfoCard.setVisibility(View.GONE);
                this.logoutButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.GONE);

                this.termsLayout.setVisibility(View.VISIBLE);
                this.loginButton.setVisibility(View.VISIBLE);
                this.loginInfoCard.setVisibility(View.VISIBLE);
                this.termsButton.setVisibility(View.VISIBLE);
                this.privacyButton.setVisibility(View.VISIBLE);
                this.checkAlertText.setVisibility(View.VISIBLE);
            }
            else if (appAccount.hasActiveSubscription() || appAccount.hasTeamMembers())
            {
                // Name and email come from the Firebase user, not from the session account.
                this.nameText.setText(firebaseUser.getDisplayName());
                this.emailText.setText(firebaseUser.getEmail());
                this.userInfoCard.setVisibility(View.VISIBLE);
                this.logoutButton.setVisibility(View.VISIBLE);
                this.deleteButton.setVisibility(View.GONE);

                this.termsLayout.setVisibility(View.GONE);
                this.loginButton.setVisibility(View.GONE);
                this.loginInfoCard.setVisibility(View.GONE);
                this.termsButton.setVisibility(View.GONE);
                this.privacyButton.setVisibility(View.GONE);
                this.checkAlertText.setVisibility(View.GONE);
            }
            else
            {
                this.userInfoCard.setVisibility(View.GONE);
                this.logoutButton.setVisibility(View.GONE);
                this.deleteButton.setVisibility(View.GONE);

                this.termsLayout.setVisibility(View.VISIBLE);
                this.loginButton.setVisibility(View.VISIBLE);
                this.loginInfoCard.setVisibility(View.VISIBLE);
                this.termsButton.setVisibility(View.VISIBLE);
                this.privacyButton.setVisibility(View.VISIBLE);
                this.checkAlertText.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            this.userInfoCard.setVisibility(View.GONE);
            this.logoutButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);

            this.termsLayout.setVisibility(View.VISIBLE);
            this.loginButton.setVisibility(View.VISIBLE);
            this.loginInfoCard.setVisibility(View.VISIBLE);
            this.termsButton.setVisibility(View.VISIBLE);
            this.privacyButton.setVisibility(View.VISIBLE);
            this.checkAlertText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 5000 ms, then calls FireUtil.updateUserName with the value from
     * getDisplayNameOrDefault. The callback does nothing once the activity is finishing. Otherwise
     * it hides the processing text, detaches the presenter, and either signs out with an error
     * dialog or continues to loadCurrentUser.
     */
    private void loadAfterDelay()
    {
        final UserAccountActivity activity = this;
        final FireUtil.JsonCallback callback = new FireUtil.JsonCallback()
        {
            @Override
            public void onResult(JsonObject json, Exception error)
            {
                if (! isFinishing())
                {
                    processingText.setVisibility(View.GONE);
                    detachPresenter();

                    if (error != null)
                    {
                        signOut();
                        Dialogs.showActivityErrorDialog(activity);
                    }
                    else
                    {
                        loadCurrentUser();
                    }
                }
            }
        };

        // new Handler() binds to the calling thread's looper, so run executes on that thread after
        // the delay.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                String userId = FireUtil.getDisplayNameOrDefault("");
                FireUtil.updateUserName(userId, callback);
            }
        }, 5000);
    }

    /**
     * Loads the teams for the signed-in user into the application's devices list and then settles
     * the final state. A failed query keeps the previous devices but still runs
     * updateCurrentSelection and the session check. If the session account exists but has neither
     * a subscription nor team members, the terms agreement is shown when a login was pending and
     * the user is signed out; otherwise the view is refreshed.
     */
    private void loadAccountData()
    {
        if (! FireUtil.isSignedIn())
        {
            // Pairs with the attach in loadCurrentUser so the presenter is not left showing.
            detachPresenter();
            return;
        }

        FireUtil.TeamsCallback callback = new FireUtil.TeamsCallback()
        {
            @Override
            public void onResult(List<Team> devices, Exception error)
            {
                detachPresenter();

                if (error == null)
                {
                    CirportApplication.getInstance().devices = devices;
                }

                updateCurrentSelection();
                UserAccount user = CirportApplication.getInstance().session;

                if (user != null && ! user.hasActiveSubscription() && ! user.hasTeamMembers())
                {
                    if (pendingTermsAgreement)
                    {
                        showTermsAgreement();
                    }

                    signOut();
                }
                else
                {
                    updateAccountView();
                }
            }
        };

        FireUtil.queryTeamsForUser(callback);
    }

    /**
     * Request codes 0 and 1 take the same path: refresh the view, then register the device.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0)
        {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Cancelled or failed results leave the view unchanged.
            if (resultCode == RESULT_OK)
            {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                updateAccountView();
                // registerDevice gets the user read just before updateAccountView; a null user
                // skips registration.
                registerDevice(firebaseUser);
            }
        }
        else if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                updateAccountView();
                registerDevice(firebaseUser);
            }
        }
    }

    /**
     * switchState flips the terms switch state that startLogin reads through isIconEnabled.
     */
    public void onClick(View v)
    {
        if (v == agreeTermsSwitch)
        {
            agreeTermsSwitch.switchState(true);
        }
        else if (v == loginButton)
        {
            startLogin();
        }
        else if (v == logoutButton)
        {
            signOut();
        }
        else if (v == deleteButton)
        {
        }
        else if (v == termsButton)
        {
            openWebPage(WebViewerActivity.termsTarget);
        }
        else if (v == privacyButton)
        {
            openWebPage(WebViewerActivity.privacyTarget);
        }
        else if (v == toolbarLeftButton)
        {
            finish();
        }
        else if (v == formButton)
        {
            sendContactMail();
        }
    }

    /**
     * Binds views before listeners, then starts loadCurrentUser, which returns at once when nobody
     * is signed in.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        bindViews();
        bindClickListeners();
        loadCurrentUser();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Redraws from the current sign-in and session on every return to the foreground, including
     * after the web viewer or the mail app.
     */
    protected void onResume()
    {
        super.onResume();
        updateAccountView();
    }

    public void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }
}
