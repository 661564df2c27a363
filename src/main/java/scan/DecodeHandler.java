package scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dj.djmshare.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.c_2;
import com.google.zxing.h_2;
import com.google.zxing.j_2;
import com.google.zxing.l_2;
import com.google.zxing.m_2;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import app.decode.LuminanceSourceAdapter;

/**
 * Message 1001 decodes one frame, with obj as the bytes, arg1 as the width and arg2 as the height.
 * Message 1005 stops the handler and quits its looper.
 */
final class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();
    private boolean running;
    private final h_2 reader;
    private final BaseCaptureActivity activity;
    DecodeHandler(BaseCaptureActivity activity, Map<com.google.zxing.e_2, Object> hints) {
        this.running = true;
        this.reader = new h_2();
        this.reader.d(hints);
        this.activity = activity;
    }

    private static void attachBarcodeBitmap(j_2 barcode, Bundle bundle) {
        int[] pixelData = barcode.i();
        int width = barcode.h();
        int height = barcode.g();
        Bitmap bitmap = Bitmap.createBitmap(pixelData, 0, width, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The bitmap is sent as JPEG bytes at quality 50 to keep the bundle small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        bundle.putByteArray("barcode_bitmap", byteArrayOutputStream.toByteArray());
        bundle.putFloat("barcode_scaled_factor", (float)width / barcode.d());
    }

    private void decode(byte[] decodeBuffer, int width, int height) {
        Log.e(TAG, "decode: width"+ width + "height"+ height );
        m_2 rawResult = null;
        long start = System.currentTimeMillis();
        j_2 source = this.activity.getCameraManager().buildLuminanceSource(decodeBuffer, width, height);
        if (source != null) {
            c_2 bitmap = new c_2(new LuminanceSourceAdapter(source));
            try {
                rawResult = this.reader.c(bitmap);
            } catch (l_2 e) {
                // no barcode in this frame; reported as a failed decode below
            } finally {
                // Reset runs in finally so no reader state carries from one frame to the next.
                this.reader.reset();
            }
        }

        // Results go to the activity's handler: 1003 carries the result and a bundle, and 1002
        // covers no result or no source. Nothing is sent if that handler is null.
        Handler handler = this.activity.getHandler();
        long end;
        if (rawResult != null) {
            end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode in " + (end - start) + " ms");
            if (handler != null) {
                Message message = Message.obtain(handler, 1003, rawResult);
                Bundle bundle = new Bundle();
                attachBarcodeBitmap(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            }
        } else if (handler != null) {
            Message message = Message.obtain(handler, 1002);
            message.sendToTarget();
        }

    }

    @Override
    public void handleMessage(Message message) {
        if (this.running) {
            switch(message.what) {
                case 1001:
                    this.decode((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case 1005:
                    // running is cleared first so messages still queued are ignored while the
                    // looper shuts down.
                    this.running = false;
                    Looper.myLooper().quit();
            }

        }
    }
}
