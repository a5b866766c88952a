// Stand-in for the SDK's camera video source over android.hardware.Camera (see the class comment).
package com.valvirex.module.call.camera;

import android.content.Context;
import android.hardware.Camera;
import android.log.L;

/**
 * Stand-in for the SDK's camera video source (which feeds the native engine, not rebuilt here),
 * over android.hardware.Camera: it opens the chosen camera, sets the requested preview size and
 * frame rate, and turns the preview and the display rotation as it is told. The video rotation
 * is kept for the stream; muting stops the preview.
 */
public class CameraSource {

    private static final String TAG = "CameraSource";

    private int cameraId;
    private Camera camera;
    private int width;
    private int height;
    private int frameRate;
    private int option;
    private int videoDegree;
    private boolean muted;

    public CameraSource(Context context) {
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void open() {
        if (camera == null) {
            camera = Camera.open(cameraId);
            applyStream();
        }
        startPreview();
    }

    private void startPreview() {
        if (camera != null && !muted) {
            camera.startPreview();
        }
    }

    /**
     * The size and rate are applied to the open camera and kept for the next one.
     */
    public void requestVideoStream(String id, int width, int height, int frameRate) {
        L.i(TAG, "video stream " + id + ": " + width + "x" + height + "@" + frameRate);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        applyStream();
    }

    private void applyStream() {
        if (camera == null || width == 0) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFrameRate(frameRate);
        camera.setParameters(parameters);
    }

    public void switchCamera(int cameraId) {
        close();
        release();
        this.cameraId = cameraId;
        open();
    }

    public void setCameraOption(int option) {
        L.i(TAG, "camera option " + option);
        this.option = option;
    }

    public void close() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void mute() {
        muted = true;
        close();
    }

    public void unmute() {
        muted = false;
        startPreview();
    }

    public void setOrientation(int displayDegree, int videoDegree) {
        L.i(TAG, "orientation display=" + displayDegree + " video=" + videoDegree + " option=" + option);
        if (camera != null) {
            camera.setDisplayOrientation(displayDegree);
        }
        this.videoDegree = videoDegree;
    }
}
