// Stand-in for Firebase Storage's UploadTask: copies a file:// or content:// Uri into the bucket's folder in
// 64 KB steps on the main looper, reporting real byte counts; success, failure and cancel come through a real Task.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** -1 when the source does not tell its size. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>(cancellation.getToken());
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File target;
    private final Uri uri;
    private InputStream in;
    private OutputStream out;
    private long transferred;
    private long total = -1;
    private boolean canceling;

    UploadTask(File target, Uri uri) {
        this.target = target;
        this.uri = uri;
        handler.post(this::step);
    }

    private void step() {
        try {
            if (in == null) {
                if ("content".equals(uri.getScheme())) {
                    ContentResolver resolver = ActivityThread.currentApplication().getContentResolver();
                    try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
                        total = fd.getLength();
                    }
                    in = resolver.openInputStream(uri);
                } else {
                    total = new File(uri.getPath()).length();
                    in = new FileInputStream(uri.getPath());
                }
                target.getParentFile().mkdirs();
                out = new FileOutputStream(target);
            }
            byte[] buffer = new byte[65536];
            int n = canceling ? -1 : in.read(buffer);
            if (n < 0) {
                close();
                if (canceling) {
                    target.delete();
                    cancellation.cancel();
                } else {
                    source.setResult(new TaskSnapshot(transferred, total));
                }
                return;
            }
            out.write(buffer, 0, n);
            transferred += n;
            for (OnProgressListener<? super TaskSnapshot> listener : progressListeners)
                listener.onProgress(new TaskSnapshot(transferred, total));
            // Each step reads and writes on the main thread here; Firebase transfers on its own
            // threads and only calls listeners on the main thread.
            handler.post(this::step);
        } catch (IOException | RuntimeException e) {
            close();
            target.delete();
            source.setException(e);
        }
    }

    private void close() {
        try {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isInProgress() {
        return !source.getTask().isComplete();
    }

    /** Stops the copy at its next step and removes the partial file; false when already finished. */
    public boolean cancel() {
        if (!isInProgress())
            return false;
        canceling = true;
        return true;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnCanceledListener(OnCanceledListener listener) {
        source.getTask().addOnCanceledListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
