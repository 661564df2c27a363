/*
 * Picks and opens an Android camera. A non-negative id is used if it is in range. Otherwise the
 * first rear-facing camera is chosen, and camera 0 is used when none faces back. The chosen id,
 * the Camera handle, its facing and its sensor orientation are bundled into an OpenedCamera. Null
 * is returned when the device has no cameras or an explicit id is out of range.
 */
package app.camera;

import android.hardware.Camera;
import android.util.Log;

public final class CameraOpener {

    private static final String TAG = "h4.c";

    /**
     * Opens a rear-facing camera with {@link Camera#open(int)}, if one exists, or opens camera 0.
     */
    public static OpenedCamera openCamera(int cameraId) {

        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Log.w(TAG, "No cameras!");
            return null;
        }

        // Any negative id, e.g. -1, means the method chooses the camera itself.
        boolean explicitRequest = cameraId >= 0;

        Camera.CameraInfo selectedCameraInfo = null;
        if (explicitRequest) {
            //用户明确指定cameraId
            if (cameraId < numCameras) {
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, selectedCameraInfo);
            }
        } else {
            // Camera id is not specified. Look for rear facing camera.
            // numCameras 表示未找到
            cameraId = numCameras;
            // Because cameraId holds numCameras until the loop finds a match, a device with no
            // rear camera fails the range check below and takes the camera-0 branch.
            CameraFacing desiredCameraFacing = CameraFacing.BACK;
            for (int i = 0; i < numCameras; i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                // Indexing values() by the Android facing constant relies on the enum order BACK,
                // FRONT matching CAMERA_FACING_BACK = 0 and CAMERA_FACING_FRONT = 1.
                if (CameraFacing.values()[cameraInfo.facing] == desiredCameraFacing) {
                    cameraId = i;
                    selectedCameraInfo = cameraInfo;
                    break;
                }
            }
        }

        Camera camera;
        if (cameraId < numCameras) {
            Log.i(TAG, "Opening camera #" + cameraId);
            //开启相机
            camera = Camera.open(cameraId);
        } else {
            if (explicitRequest) {
                Log.w(TAG, "Requested camera does not exist: " + cameraId);
                camera = null;
            } else {
                Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
                camera = Camera.open(0);
                selectedCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(0, selectedCameraInfo);
            }
        }

        if (camera == null) {
            return null;
        }
        // selectedCameraInfo is non-null here because each path that opens a camera also fills it.
        return new OpenedCamera(cameraId, camera,
                CameraFacing.values()[selectedCameraInfo.facing],
                selectedCameraInfo.orientation);
    }

}
