/*
 * Ties the camera, decoding and screen lifecycle together: onResume makes a new CameraManager,
 * main-thread handler and decode thread, and the camera opens once the surface exists and the
 * camera permission is granted. Frames are requested one at a time, so the loop runs only while
 * previewing and decodeEnabled hold and a decode thread exists. A failed decode asks for the next
 * frame; a success stops the loop until the caller restarts it. onPause undoes all of it.
 */
package com.dj.djmshare.zxing.client.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import app.camera.CameraManager;
import scan.DecodeThread;

/**
 * 扫码界面基类: 在子类给的 SurfaceView 上经 CameraManager 打开相机预览, 逐帧交给 DecodeThread 的
 * DecodeHandler 用 zxing 识别 (1001), 识别到后 (1003) 在主线程回调 onDecodeResult(结果, 码的灰度图,
 * 灰度图相对预览帧的缩放比); 没识别到 (1002) 就取下一帧。
 */
public abstract class BaseCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private CameraManager cameraManager;
    private DecodeThread decodeThread;
    private Handler handler;
    private boolean surfaceReady;
    /**
     * These flags outlive each open and close, so a camera opened later by openCamera follows the
     * last setPreviewState call.
     */
    private boolean previewing = true;
    private boolean decodeEnabled = true;

    public abstract SurfaceView getPreviewSurface();

    public abstract void onDecodeResult(Result result, Bitmap barcode, float scaleFactor);

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** DecodeHandler 把识别结果发到这里 (主线程)。 */
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Results that arrive after decoding was turned off are dropped; the bitmap comes
                // as JPEG bytes and may be absent, which gives a null barcode.
                if (msg.what == 1003 && decodeEnabled) {
                    byte[] jpeg = msg.getData().getByteArray("barcode_bitmap");
                    Bitmap barcode = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    onDecodeResult((Result) msg.obj, barcode, msg.getData().getFloat("barcode_scaled_factor"));
                } else if (msg.what == 1002 && decodeEnabled) {
                    requestFrame();
                }
            }
        };
        decodeThread = new DecodeThread(this, null);
        decodeThread.start();
        SurfaceView surface = getPreviewSurface();
        if (surface != null) {
            surface.getHolder().addCallback(this);
            // A surface that survived the pause gets no new surfaceCreated, so the camera is
            // opened here instead.
            if (surfaceReady) {
                openCamera(surface.getHolder());
            }
        }
    }

    @Override
    protected void onPause() {
        if (decodeThread != null) {
            Message.obtain(decodeThread.getHandler(), 1005).sendToTarget();
            // Clearing the field makes requestFrame do nothing until the next onResume.
            decodeThread = null;
        }
        // Drops results still queued on the main thread so they are not delivered after pausing.
        handler.removeCallbacksAndMessages(null);
        cameraManager.stopPreview();
        cameraManager.closeDriver();
        SurfaceView surface = getPreviewSurface();
        if (surface != null) {
            surface.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /** preview: 是否显示预览; decode: 是否识别 */
    public void setPreviewState(boolean preview, boolean decode) {
        previewing = preview;
        decodeEnabled = decode;
        // With no open camera only the flags change; openCamera applies them when it opens.
        if (cameraManager != null && cameraManager.isOpen()) {
            if (preview) {
                cameraManager.startPreview();
                requestFrame();
            } else {
                cameraManager.stopPreview();
            }
        }
    }

    public void setDecodeEnabled(boolean enabled) {
        decodeEnabled = enabled;
        if (enabled && previewing) {
            requestFrame();
        }
    }

    public void pauseScan() {
        setPreviewState(false, false);
    }

    public void restartScan() {
        setPreviewState(true, true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (cameraManager != null) {
            cameraManager.stopPreview();
            cameraManager.closeDriver();
        }
    }

    private void openCamera(SurfaceHolder holder) {
        // Both surfaceCreated and onResume may call this, so an open camera is left alone; without
        // camera permission nothing opens.
        if (cameraManager.isOpen() || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
            if (previewing) {
                cameraManager.startPreview();
                requestFrame();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open closes the driver again and leaves the screen without preview.
            cameraManager.closeDriver();
        }
    }

    private void requestFrame() {
        // One request yields one frame for message 1001; the decode side answers 1002 or 1003, and
        // 1002 leads back here.
        if (decodeEnabled && decodeThread != null && cameraManager != null) {
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1001);
        }
    }
}
