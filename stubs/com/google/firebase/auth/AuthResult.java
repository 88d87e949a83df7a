// Stand-in for Firebase Auth's AuthResult: the result type of the sign-in tasks (no member is read).
package com.google.firebase.auth;

public interface AuthResult {
}
