// Stand-in for Firebase Auth's FirebaseUser: a signed-in account of CloudData; id tokens are issued by CloudData.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.system.cirport.backend.CloudData;

public class FirebaseUser {
    private final CloudData.Account account;

    FirebaseUser(CloudData.Account account) {
        this.account = account;
    }

    public String getUid() {
        return account.uid;
    }

    public String getDisplayName() {
        return account.name;
    }

    public String getEmail() {
        return account.email;
    }

    /**
     * forceRefresh is ignored; every call asks CloudData.issueToken for a token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(CloudData.issueToken(account.uid)));
    }
}
