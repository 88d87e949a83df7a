// Stand-in for FirebaseUI's IdpResponse: the response carried by the result Intent of an AuthUI sign-in.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private IdpResponse() {
    }

    /** Null unless the Intent carries a sign-in response (nothing here starts an AuthUI sign-in). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        // Returns an empty response, not the Intent's parcelled one.
        return resultIntent != null && resultIntent.hasExtra("extra_idp_response") ? new IdpResponse() : null;
    }
}
