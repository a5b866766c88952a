/*
 * Keeps a camera source's preview and video rotation in step with the screen's rotation. Opening
 * or resuming the camera turns on orientation callbacks and pushes the current angles at once.
 * After that, a callback pushes new angles only when the auto-rotate system setting is on and the
 * display rotation has changed since the last check. Both angles come from the camera's sensor
 * orientation and the display rotation in degrees. Closing, pausing or destroying turns the
 * callbacks off.
 */
package com.valvirex.module.call.camera;

import android.content.Context;
import android.hardware.Camera;
import android.log.L;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class CameraOrientationListener extends OrientationEventListener {
    private CameraSource cameraSource;
    private Context context;
    /**
     * Set by openCamera and cleared by closeCamera; setCameraOption forwards nothing while it is
     * false.
     */
    private boolean opened;
    /**
     * getDisplayRotation never returns -1, so the first needNotification call always reports a
     * change.
     */
    private int lastRotation = -1;

    public CameraOrientationListener(Context context) {
        super(context);
        this.cameraSource = new CameraSource(context);
        this.context = context;
    }

    public static boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Checks each camera in turn and stops at the first one whose facing matches; with no cameras
     * the loop is skipped and the result is false.
     */
    private static boolean hasCamera(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facing == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the rotation it sees, so later callbacks at the same rotation return false until the
     * screen actually turns.
     */
    private boolean needNotification() {
        L.i("CameraHelper", "needNotification called");
        int rotation = getDisplayRotation(context);
        if (rotation != lastRotation) {
            lastRotation = rotation;
            return true;
        }
        return false;
    }

    /**
     * Turns the Surface rotation constant into degrees; any other value counts as 0.
     */
    protected int getDisplayRotation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }

    }

    /**
     * Gives the preview angle for cameraId from its sensor orientation and the display rotation.
     */
    protected int computeDisplayRotation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // If the lookup fails, the error is logged and the method goes on with info as it stands.
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            e.printStackTrace();
            L.e("Get camera info error.", e);
        }
        int rotation = getDisplayRotation(context);

        int degrees = rotation;

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera, sensor 270, display 0: (270+0)%360=270, then the mirror step gives
            // (360-270)%360=90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the value non-negative, e.g. sensor 90, display 270:
            // (90-270+360)%360=180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * The front camera is preferred and the back one is the fallback; with neither present nothing
     * is opened.
     */
    public void openDefaultCamera() {
        int cameraId = -1;
        if (hasFrontCamera()) {
            // as Front is default
            L.i("CameraHelper", "isFrontCamera. cameraId7===0");
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else if(hasBackCamera()){
            L.i("CameraHelper", "isFrontCamera. cameraId7===1");
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            return;
        }

        openCamera(cameraId);
    }

    /**
     * The id must be set before open; the angles are pushed right away so the first frames are not
     * left waiting for a sensor callback.
     */
    public void openCamera(int cameraId) {
        cameraSource.setCameraId(cameraId);
        L.i("CameraHelper", "open called");
        cameraSource.open();
        opened = true;
        enable();
        notifyOrientation();
    }

    public void requestVideoStream(String id, int width, int height, float frameRate) {
        // The frame rate is cut toward zero, so 29.97 becomes 29.
        int iFrameRate = Float.valueOf(frameRate).intValue();
        L.i("CameraHelper", "requestVideoStream called, localSourceId=" + id + ",localWidth=" + width + ",localHeight=" + height + ",localFrameRate=" + iFrameRate);
        cameraSource.requestVideoStream(id, width, height, iFrameRate);
    }


    /**
     * Same inputs as computeDisplayRotation, but the front camera gets no mirror step: sensor 270
     * at display 0 gives 270 here and 90 for the preview. For the back camera the two formulas
     * agree.
     */
    protected int computeVideoRotation(Context context) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try{
                Camera.getCameraInfo(this.cameraSource.getCameraId(), info);
            }catch (RuntimeException e){
                e.printStackTrace();
                L.e("Get camera info error.", e);
            }
            int rotation = getDisplayRotation(context);
            int degrees = rotation;

            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result= (info.orientation + degrees) % 360;
            }else{
                result= (360- degrees+info.orientation)% 360;
            }

            return result;
    }

    public void switchCamera(int cameraId) {
        L.i("CameraHelper", "switchCamera called");
        this.cameraSource.switchCamera(cameraId);
    }

    /**
     * Has no effect until openCamera has run, or after closeCamera.
     */
    public void setCameraOption(int option) {
        if (this.cameraSource != null && this.opened) {
            this.cameraSource.setCameraOption(option);
        }
    }

    /**
     * Releases the source after closing it and stops orientation callbacks.
     */
    public void closeCamera() {
        L.i("CameraHelper", "close called");
        this.cameraSource.close();
        this.cameraSource.release();
        this.opened = false;
        disable();
    }

    public void muteCamera() {
        L.i("CameraHelper", "mute camera called");
        this.cameraSource.mute();
    }

    public void unmuteCamera() {
        L.i("CameraHelper", "unmute camera called");
        this.cameraSource.unmute();
    }

    /**
     * Does the same steps as closeCamera, except that opened is not cleared.
     */
    public void destroy() {
        L.i("CameraHelper", "destroy called");
        this.cameraSource.close();
        cameraSource.release();
        disable();
    }

    /**
     * Reopens the same source without setting a camera id, turns callbacks back on and pushes the
     * current angles.
     */
    public void resume() {
        cameraSource.open();
        enable();
        notifyOrientation();
    }

    /**
     * Closes the source but does not release it, and leaves opened as it is, so resume can open it
     * again.
     */
    public void pause() {
        cameraSource.close();
        disable();
    }

    /**
     * Both angles are worked out for the camera id the source holds now and are sent together in
     * one call.
     */
    public void notifyOrientation() {
        int displayDegree = computeDisplayRotation(context, cameraSource.getCameraId());
        int videoDegree = computeVideoRotation(context);

        L.i(String.format("CameraOrientationListener send orientation event, displayDegree:%d, videoDegree:%d",
                displayDegree, videoDegree));

        cameraSource.setOrientation(displayDegree, videoDegree);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        L.i("CameraHelper", "onOrientationChanged called, orientation=" + orientation);
        // Skipped when the device cannot tell its orientation, for example when it lies flat.
        if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;

        // 1 means auto-rotate is on; a missing setting reads as 0, which counts as off.
        int accelerometerRotation = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        // needNotification runs only when auto-rotate is on, so lastRotation does not change while
        // rotation is locked.
        if(1==accelerometerRotation && needNotification()) {
            notifyOrientation();
        }
    }
}
