// Stand-in for Firebase Firestore's Transaction: reads see the store, writes are applied when the function returns.
package com.google.firebase.firestore;

import java.util.Map;

public class Transaction {
    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final WriteBatch writes = new WriteBatch();

    Transaction() {
    }

    /**
     * Reads after writes are allowed here, whereas Firestore fails a transaction that reads after
     * writing.
     */
    public DocumentSnapshot get(DocumentReference ref) throws FirebaseFirestoreException {
        return ref.snapshot();
    }

    public Transaction set(DocumentReference ref, Object data) {
        writes.set(ref, data);
        return this;
    }

    @SuppressWarnings("unchecked")
    public Transaction update(DocumentReference ref, Map<String, Object> data) {
        Map<String, Object> copy = (Map<String, Object>) FirebaseFirestore.normalize(data);
        writes.writes.add(() -> ref.patch(copy));
        return this;
    }

    public Transaction delete(DocumentReference ref) {
        writes.delete(ref);
        return this;
    }
}
