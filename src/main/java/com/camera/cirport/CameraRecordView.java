package com.camera.cirport;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView that previews the back camera and records through a CameraRecorder. The recording
 * flag lives here, not in the recorder.
 */
public class CameraRecordView extends SurfaceView implements SurfaceHolder.Callback {

    // long startTime : store the system clock time in milliseconds when the user begins recording video.
    private long startTime;

    // boolean recording : true when using camera in recording.
    private boolean recording = false;

    private CameraRecorder recorder;

    SurfaceHolder surfaceHolder;

    public CameraRecordView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Log.i("CameraRecordView", "CameraRecordView(Context context, AttributeSet attrs)");

        // Skip camera setup while shown in the layout editor.
        if (isInEditMode()) {
            return;
        }

        // Call SurfaceView.getHolder() to get the SurfaceHolder.
        surfaceHolder = getHolder();

        // Register this view for the surface callbacks.
        surfaceHolder.addCallback(this);
        // Needed for camera preview on older Android versions; later versions set this
        // automatically and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Building the recorder opens the camera, so the camera is held from view construction on.
        recorder = new CameraRecorder();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Returns false only when starting fails. A stop request within two seconds of starting is
     * ignored, still returns true, and leaves recording true.
     */
    public boolean toggleRecording() {
        if (recording) {
            // Stop only after at least two seconds of recording.
            if (System.currentTimeMillis() - startTime > 2000) {
                recorder.stopRecorder();

                // The recorder must be stopped before it is released; releasing it also hands the
                // camera lock back.
                recorder.releaseRecorder();
                recorder.lockCamera();

                // Inform view variable that we are now stopped.
                recording = false;
            }
        } else {
            // Initialize recorder, open it to record.
            if (!recorder.startRecording(surfaceHolder)) {
                // This covers the path where no profile is found and startRecording returns
                // without releasing. After a failed prepare the recorder is already null, and this
                // does nothing.
                recorder.releaseRecorder();
                return false;
            }

            // Start the recorder, then reset the start time.
            recorder.startRecorder();
            // Elapsed time and the two-second rule count from after start(), not from setup.
            resetStartTime();

            // Inform view variable that we are started recording.
            recording = true;
        }
        return true;
    }

    /**
     * The recorder goes first because releaseRecorder calls camera.lock and needs the camera still
     * open.
     */
    public void releaseResources() {
        recorder.releaseRecorder();
        recorder.releaseCamera();
        // Releasing the recorder ends any recording, so the next toggle starts a new one.
        recording = false;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public String getFileName() {
        return recorder.getFileName();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so none reach views below.
        return true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (recorder == null) {
            recorder = new CameraRecorder();
        }
        // showPreview reopens the camera if releaseResources closed it.
        recorder.showPreview(this.surfaceHolder);
    }

    /**
     * Restarts the camera preview on the changed surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Checks the stored holder rather than the parameter; surfaceCreated keeps them the same.
        if (this.surfaceHolder.getSurface() == null){
            // Preview surface does not exist
            return;
        }

        // Stop preview before making changes
        recorder.stopPreview();

        // Start preview with new settings
        try {
            recorder.showPreview(this.surfaceHolder);
            recorder.restartPreview();
        } catch (Exception e){
            Log.d("CameraRecordView", "Error starting camera preview: " + e.getMessage());
        }
    }
}
