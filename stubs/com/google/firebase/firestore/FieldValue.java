// Stand-in for Firebase Firestore's FieldValue: a sentinel the store replaces with the time of the write.
package com.google.firebase.firestore;

public abstract class FieldValue {
    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
        };
    }
}
