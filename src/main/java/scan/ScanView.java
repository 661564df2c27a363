package scan;

import app.camera.CameraManager;

import com.google.zxing.ResultPoint;

/**
 * Redraws the viewfinder, takes a ResultPoint, and receives the CameraManager to use.
 */
public interface ScanView {

    void drawViewfinder();

    void handleResult(ResultPoint result);

    void setCameraManager(CameraManager cameraManager);
}
