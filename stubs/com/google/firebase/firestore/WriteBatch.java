// Stand-in for Firebase Firestore's WriteBatch: writes kept until commit(), then applied all or none.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WriteBatch {
    final List<Callable<Void>> writes = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        Object copy = FirebaseFirestore.normalize(data);
        writes.add(() -> ref.write(copy));
        return this;
    }

    public WriteBatch delete(DocumentReference ref) {
        writes.add(ref::remove);
        return this;
    }

    /**
     * Unlike Firestore, a committed batch may still be changed or committed again here.
     */
    public Task<Void> commit() {
        return FirebaseFirestore.atomically(this::apply);
    }

    Void apply() throws Exception {
        for (Callable<Void> write : writes)
            write.call();
        return null;
    }
}
