// Stand-in for Firebase Firestore's CollectionReference: a collection path; as a Query it lists its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    CollectionReference(String path) {
        super(path);
    }

    /** A reference with a new 20-character auto id; nothing is written. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++)
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty())
            throw new IllegalArgumentException("Invalid document reference. Document path must not be null or empty.");
        return new DocumentReference(path + "/" + documentPath);
    }

    /**
     * Only Maps work: write casts data to Map, so a POJO, which Firestore accepts, fails the task
     * with ClassCastException.
     */
    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        return FirebaseFirestore.atomically(() -> {
            ref.write(data);
            return ref;
        });
    }
}
