package com.camera.cirport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Owns one Camera and at most one MediaRecorder. camera is null when opening failed or after
 * releaseCamera.
 */
public class CameraRecorder {
    public Camera camera;

    private String outputFile;
    public MediaRecorder mediaRecorder;
    /**
     * Static, so it is shared by every instance. openBackCamera sets it, and the profile lookups
     * read it.
     */
    private static int cameraId = 0;
    /**
     * Quality levels, tried in this order
     */
    private static final int[] videoProfiles = new int[]{
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_1080P,
    };

    /**
     * Returns the first quality level supported by the selected camera, or -1 if none is.
     */
    private int findSupportedProfile() {
        // Because 480P is listed first, the lowest supported level wins: a device with both 480P
        // and 1080P records at 480P.
        for (int i = 0; i < videoProfiles.length; i++) {
            if (CamcorderProfile.hasProfile(cameraId, videoProfiles[i])) {
                return videoProfiles[i];
            }
        }
        return -1;
    }

    /**
     * Each call names the file after the current millisecond, so two calls in the same millisecond
     * produce the same path. mkdir creates only the last directory level.
     */
    private String createOutputPath() {
        File storagePath = Environment.getExternalStorageDirectory();
        File dejaVuDir = new File(storagePath, "DejaVU");
        if (!dejaVuDir.exists()) {
            dejaVuDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".3gp";
        File video = new File(dejaVuDir, fileName);
        return video.getAbsolutePath();
    }

    public CameraRecorder() {
        camera = CameraRecorder.openBackCamera();
    }

    /**
     * Returns null when the camera cannot be opened. With no back-facing camera, cameraId keeps
     * its earlier value, which is 0 on first use.
     */
    public static Camera openBackCamera() {
        Camera c = null;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // There is no break, so with two back cameras the later index is used.
                cameraId = i;
            }
        }
        try {
            c = Camera.open(cameraId); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    public static void showUnsupportedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("カメラ機能");
        builder.setMessage("本アプリケーションでサポートしているカメラ機能はお客様の端末では利用できません。大変申し訳ありません。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("AlertDialog", "Positive which :" + which);
            }
        });
        builder.show();
    }

    public String getFileName() {
        return outputFile;
    }

    public void lockCamera() {
        camera.lock();
    }

    /**
     * Returns false with no camera, when no profile is supported or prepare fails. The calls follow
     * MediaRecorder's required order: camera, sources, profile, output file, preview, prepare.
     */
    public boolean startRecording(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            return false;
        }
        outputFile = createOutputPath();

        mediaRecorder = new MediaRecorder();

        // Unlock and set camera to MediaRecorder
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // Set sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Set a CamcorderProfile

        int profileValue = findSupportedProfile();
        if (profileValue != -1) {
            CamcorderProfile profile = CamcorderProfile.get(cameraId, profileValue);
            mediaRecorder.setProfile(profile);
            mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        } else {
            // Returns with the recorder still allocated and the camera unlocked, so the caller has
            // to call releaseRecorder.
            return false;
        }

        // Set output file
        mediaRecorder.setOutputFile(outputFile);

        // Set the preview output
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        // Prepare configured MediaRecorder
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("MyCamera", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Log.d("MyCamera", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
        return true;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Releases the MediaRecorder and gives the camera lock back.
     */
    public void releaseRecorder() {
        // The camera is relocked only when a recorder existed. camera must be non-null here.
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    public void showPreview(SurfaceHolder holder) {
        Log.i("MyCamera", "setPreviewDisplay " + (camera == null));
        if (camera == null) {
            camera = openBackCamera();
        }
        if (camera == null) {
            // Camera is not available (in use or does not exist); the next surface change tries again
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d("MyCamera", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void startRecorder() {
        try {
            mediaRecorder.start();
        } catch (IllegalStateException e) {}
    }

    public void restartPreview() {
        camera.startPreview();
    }

    public void stopRecorder() {
        try {
            mediaRecorder.stop();
        } catch (IllegalStateException e) {}
    }

    public void stopPreview() {
        try {
            // Any exception is ignored, including one from a null camera, so surfaceChanged can go
            // on to restart the preview.
            camera.stopPreview();
        } catch (Exception e){}
    }
}
