/*
 * Exercises CameraOrientationListener against the camera shadow. One test opens the default
 * camera, sets options, mutes, switches and closes it; the other checks the display and video
 * rotation set for each camera at each display rotation. The listener's cameraSource and its
 * camera, option and videoDegree fields are read by reflection, since the test has no other view
 * of them. Camera infos must be registered before any camera opens.
 */
package com.valvirex.module.call.camera;

import android.hardware.Camera;
import android.provider.Settings;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraOrientationListenerTest {

    /**
     * A new listener per test, built on the application context.
     */
    private CameraOrientationListener listener;

    @Before
    public void setUp() {
        listener = new CameraOrientationListener(RuntimeEnvironment.getApplication());
    }

    /** Back camera at id 0 mounted at 90 degrees, front at id 1 at 270 (again each time: the
     * camera shadow writes the display orientation it is given into the camera's info). */
    private static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Reads a field declared on the owner's own class, private or not; a field declared only in a
     * superclass is not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Camera camera() throws Exception {
        return (Camera) field(field(listener, "cameraSource"), "camera");
    }

    @Test
    public void opensSwitchesMutesAndClosesTheCamera() throws Exception {
        listener.openDefaultCamera();
        // With no camera info registered, opening leaves the camera null.
        assertNull("no camera, nothing opened", camera());

        addCameras();
        listener.setCameraOption(3);
        assertEquals("ignored before open", 0, field(field(listener, "cameraSource"), "option"));
        // The default camera is id 1, the front camera that addCameras registers.
        listener.openDefaultCamera();
        Camera front = camera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        listener.setCameraOption(3);
        assertEquals(3, field(field(listener, "cameraSource"), "option"));

        listener.muteCamera();
        assertFalse(shadowOf(front).isPreviewing());
        listener.unmuteCamera();
        assertTrue(shadowOf(front).isPreviewing());

        // Switching releases the open camera before opening the one asked for.
        listener.switchCamera(0);
        Camera back = camera();
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isPreviewing());

        listener.closeCamera();
        assertTrue(shadowOf(back).isReleased());
        listener.setCameraOption(5);
        assertEquals("ignored after close", 3, field(field(listener, "cameraSource"), "option"));

        // opened again by id: the front camera, then the back one
        for (int id : new int[]{1, 0}) {
            listener.openCamera(id);
            assertEquals(id, ShadowCamera.getLastOpenedCameraId());
            listener.closeCamera();
        }
    }

    @Test
    public void reportsDisplayAndVideoRotationForEachCameraAndDisplayRotation() throws Exception {
        addCameras();
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270};
        // per camera id: {display, video} at display rotation 0, 90, 180, 270
        int[][][] expected = {
                {{90, 90}, {0, 0}, {270, 270}, {180, 180}},
                {{90, 270}, {0, 0}, {270, 90}, {180, 180}},
        };
        // A camera is opened first so each switchCamera has one to release before opening the next
        // id.
        listener.openCamera(1);
        for (int cameraId : new int[]{1, 0}) {
            listener.switchCamera(cameraId);
            for (int r = 0; r < rotations.length; r++) {
                addCameras();
                shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[r]);
                // The listener is given the same angle as the display rotation, r times 90.
                listener.onOrientationChanged(r * 90);
                String at = "camera " + cameraId + " at " + r * 90;
                assertEquals(at, expected[cameraId][r][0], shadowOf(camera()).getDisplayOrientation());
                assertEquals(at, expected[cameraId][r][1], field(field(listener, "cameraSource"), "videoDegree"));
            }
        }
        // auto-rotation off: a turn is not reported
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        listener.onOrientationChanged(0);
        // Still 180, the value left by the back camera at display rotation 270.
        assertEquals(180, shadowOf(camera()).getDisplayOrientation());
    }
}
