// Stand-in for Firebase Firestore's DocumentSnapshot: a copy of one document as it was when read.
package com.google.firebase.firestore;

import java.util.Map;

@SuppressWarnings("unchecked")
public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = (Map<String, Object>) FirebaseFirestore.normalize(data);
    }

    public boolean exists() {
        return data != null;
    }

    /** A fresh copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.normalize(data);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    Object field(String fieldPath) {
        return data == null ? null : FirebaseFirestore.field(data, fieldPath);
    }
}
