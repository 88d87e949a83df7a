// Stand-in for Firebase Auth's FirebaseAuth: e-mail/password sign-in over the accounts in CloudData (seeded).
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.system.cirport.backend.CloudData;

public class FirebaseAuth {
    private static final String NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted.";
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        CloudData.Account account = CloudData.findAccount(email);
        // Both failures here are plain FirebaseException, whereas Firebase raises
        // FirebaseAuthInvalidUserException for an unknown user and
        // FirebaseAuthInvalidCredentialsException for a wrong password.
        if (account == null)
            return Tasks.forException(new FirebaseException(NO_USER));
        if (account.password == null || !account.password.equals(password))
            return Tasks.forException(new FirebaseException("The password is invalid or the user does not have a password."));
        currentUser = new FirebaseUser(account);
        return Tasks.forResult(new AuthResult() {
        });
    }

    /** Google accounts are not reachable here, so no credential names a known user. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (CloudData.findAccount(email) == null)
            return Tasks.forException(new FirebaseException(NO_USER));
        Log.i("FirebaseAuth", "password reset mail sent to " + email);
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }
}
