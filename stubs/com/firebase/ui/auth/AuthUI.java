// Stand-in for FirebaseUI's AuthUI: signing out clears the Firebase Auth stand-in's current user.
package com.firebase.ui.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

public class AuthUI {
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public Task<Void> signOut(Context context) {
        // Signs out immediately; FirebaseUI signs out only after the identity providers do.
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
