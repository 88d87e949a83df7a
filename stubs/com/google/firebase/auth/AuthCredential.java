// Stand-in for Firebase Auth's AuthCredential: a credential handed to signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
