/*
 * Immutable holder for an opened Android camera together with its index, facing and sensor
 * orientation, as CameraOpener reads them from Camera.CameraInfo.
 */
package app.camera;

import android.hardware.Camera;

public final class OpenedCamera {

    private final int cameraId; // 摄像头索引
    private final Camera camera; // Camera 对象
    private final CameraFacing facing;
    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) from CameraInfo.orientation.
     */
    private final int orientation;

    public OpenedCamera(int cameraId,
                        Camera camera,
                        CameraFacing facing,
                        int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // Example: camera 0 facing BACK at 90 gives "Camera #0 : BACK,90".
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }

}
