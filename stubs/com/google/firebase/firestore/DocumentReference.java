// Stand-in for Firebase Firestore's DocumentReference: a document path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.system.cirport.backend.CloudData;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    /**
     * As with add, a non-Map object fails the task with ClassCastException, whereas Firestore
     * stores a POJO's properties as fields.
     */
    public Task<Void> set(Object data) {
        return FirebaseFirestore.atomically(() -> write(data));
    }

    public Task<Void> update(Map<String, Object> data) {
        return FirebaseFirestore.atomically(() -> patch(data));
    }

    public Task<Void> delete() {
        return FirebaseFirestore.atomically(this::remove);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (CloudData.docs) {
            return Tasks.forResult(snapshot());
        }
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(path, CloudData.docs.get(path));
    }

    Void write(Object data) {
        CloudData.docs.put(path, (Map<String, Object>) FirebaseFirestore.normalize((Map<String, Object>) data));
        return null;
    }

    /** Keys are field paths: "a.b" sets b inside map a, making the maps on the way as needed. */
    Void patch(Map<String, Object> data) throws FirebaseFirestoreException {
        Map<String, Object> doc = CloudData.docs.get(path);
        if (doc == null)
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND);
        doc = (Map<String, Object>) FirebaseFirestore.normalize(doc);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String[] parts = e.getKey().split("\\.");
            Map<String, Object> parent = doc;
            for (int i = 0; i < parts.length - 1; i++) {
                if (!(parent.get(parts[i]) instanceof Map))
                    parent.put(parts[i], new LinkedHashMap<>());
                parent = (Map<String, Object>) parent.get(parts[i]);
            }
            parent.put(parts[parts.length - 1], FirebaseFirestore.normalize(e.getValue()));
        }
        CloudData.docs.put(path, doc);
        return null;
    }

    Void remove() {
        CloudData.docs.remove(path);
        return null;
    }
}
