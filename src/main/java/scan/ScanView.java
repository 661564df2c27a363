package scan;

import app.camera.CameraManager;

import com.google.zxing.o_2;

/**
 * Redraws the viewfinder, takes an o_2 result, and receives the CameraManager to use.
 */
public interface ScanView {

    void drawViewfinder();

    void handleResult(o_2 result);

    void setCameraManager(CameraManager cameraManager);
}
