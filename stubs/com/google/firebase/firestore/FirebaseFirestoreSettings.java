// Stand-in for Firebase Firestore's FirebaseFirestoreSettings: the in-memory store has no options to set.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        public Builder(FirebaseFirestoreSettings settings) {
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
