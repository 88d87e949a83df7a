// Stand-in for Firebase Storage's FirebaseStorage: a bucket is a local folder, under the "cirport.storage"
// setting or java.io.tmpdir/cirport-storage.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(String url) {
        // A new instance per call here; Firebase reuses one instance per bucket.
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }

    /** Stand-in hook (not Firebase API): the local file that holds an object of a bucket ("gs://name" or "name"). */
    public static File localFile(String bucket, String path) {
        String root = System.getProperty("cirport.storage", new File(System.getProperty("java.io.tmpdir"), "cirport-storage").getPath());
        return new File(new File(root, bucket.replaceFirst("^gs://", "").replaceAll("/+$", "")), path);
    }
}
