package com.dj.djmshare.zxing.client.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码界面基类: 在子类给的 SurfaceView 上打开相机预览, 逐帧用 zxing 识别,
 * 识别到后在主线程回调 onDecodeResult(结果, 码的灰度图, 灰度图相对预览帧的缩放比)。
 */
public abstract class BaseCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    private boolean surfaceReady;
    private boolean previewing = true;
    private volatile boolean decodeEnabled = true;
    private volatile boolean decoding;

    public abstract SurfaceView getPreviewSurface();

    public abstract void onDecodeResult(Result result, Bitmap barcode, float scaleFactor);

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceView surface = getPreviewSurface();
        if (surface != null) {
            surface.getHolder().addCallback(this);
            if (surfaceReady) {
                openCamera(surface.getHolder());
            }
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        SurfaceView surface = getPreviewSurface();
        if (surface != null) {
            surface.getHolder().removeCallback(this);
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        super.onPause();
    }

    /** preview: 是否显示预览; decode: 是否识别 */
    public void setPreviewState(boolean preview, boolean decode) {
        previewing = preview;
        decodeEnabled = decode;
        if (camera != null) {
            if (preview) {
                camera.startPreview();
                camera.setOneShotPreviewCallback(this);
            } else {
                camera.stopPreview();
            }
        }
    }

    public void setDecodeEnabled(boolean enabled) {
        decodeEnabled = enabled;
        if (enabled && camera != null && previewing) {
            camera.setOneShotPreviewCallback(this);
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
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            if (previewing) {
                camera.startPreview();
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera previewCamera) {
        if (!decodeEnabled || decoding || decodeHandler == null || data == null) {
            return;
        }
        final Camera.Size size = previewCamera.getParameters().getPreviewSize();
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
                Result result = null;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // 这一帧里没有码
                } finally {
                    reader.reset();
                }
                final Result found = result;
                final Bitmap barcode = found == null ? null : Bitmap.createBitmap(source.renderThumbnail(),
                        source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                final float scale = found == null ? 1f : (float) source.getThumbnailWidth() / source.getWidth();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (found != null && decodeEnabled) {
                            onDecodeResult(found, barcode, scale);
                        } else if (decodeEnabled && camera != null && previewing) {
                            camera.setOneShotPreviewCallback(BaseCaptureActivity.this);
                        }
                    }
                });
            }
        });
    }
}
