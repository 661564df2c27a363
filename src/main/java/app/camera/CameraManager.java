/*
 * Wraps one camera behind synchronized methods that share the camera and previewing fields, so
 * calls from different threads see a consistent state. The expected order is openDriver,
 * startPreview, then requestPreviewFrame once per wanted frame, then stopPreview and closeDriver.
 * Each guard turns a repeated or out-of-order call into a no-op. Frames arrive through a one-shot
 * preview callback, so the decoder must ask again after each frame.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera through CameraOpener, shows its preview on the capture screen's surface, hands
 * one preview frame at a time to a handler and builds the luminance source DecodeHandler decodes.
 */
public final class CameraManager {

    private OpenedCamera camera;
    private boolean previewing;

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second call keeps the camera that is already open and only reapplies the orientation
        // and preview surface.
        if (camera == null) {
            camera = CameraOpener.openCamera(-1);
            if (camera == null) {
                throw new IOException("No camera to open");
            }
        }
        camera.getCamera().setDisplayOrientation(camera.getOrientation());
        camera.getCamera().setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.getCamera().release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.getCamera().startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first means a frame request still pending is not
            // delivered after preview stops.
            camera.getCamera().setOneShotPreviewCallback(null);
            camera.getCamera().stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what: obj the NV21 bytes, arg1 the width
     * and arg2 the height, as DecodeHandler reads them.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.getCamera().setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    // The size is read from the camera when the frame arrives, so it reflects the
                    // preview size set at that moment.
                    Camera.Size size = c.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The whole frame; the luminance plane is the first width * height bytes of the NV21 data.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
