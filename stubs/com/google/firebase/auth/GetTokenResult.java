// Stand-in for Firebase Auth's GetTokenResult: an id token the backend stand-in maps back to its uid.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
