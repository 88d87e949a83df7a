// Stand-in for Firebase Storage's StorageReference: an object path in a bucket.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Joins as given; Firebase's child() trims and collapses slashes.
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(FirebaseStorage.localFile(bucket, path), uri);
    }
}
