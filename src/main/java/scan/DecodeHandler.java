/*
 * Runs barcode decoding on the looper this handler is attached to. Message 1001 carries a camera
 * frame as bytes plus its width and height. The activity's camera manager turns the frame into a
 * luminance source, which is binarised and read with a MultiFormatReader set up with the given
 * hints. The outcome goes back to the activity's handler as 1003, with the Result and a JPEG
 * thumbnail, or as 1002 when nothing was found. Message 1005 stops the handler and quits its
 * looper.
 */
package scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dj.djmshare.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

final class DecodeHandler extends Handler {
    private static final String TAG = DecodeHandler.class.getSimpleName();
    /**
     * Once false, every later message is ignored.
     */
    private boolean running;
    private final MultiFormatReader reader;
    private final BaseCaptureActivity activity;
    DecodeHandler(BaseCaptureActivity activity, Map<DecodeHintType, Object> hints) {
        this.running = true;
        this.reader = new MultiFormatReader();
        this.reader.setHints(hints);
        this.activity = activity;
    }

    private static void attachBarcodeBitmap(PlanarYUVLuminanceSource barcode, Bundle bundle) {
        int[] pixelData = barcode.renderThumbnail();
        int width = barcode.getThumbnailWidth();
        int height = barcode.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixelData, 0, width, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        bundle.putByteArray("barcode_bitmap", byteArrayOutputStream.toByteArray());
        // Ratio of thumbnail width to source width, e.g. a 240-pixel thumbnail of a 480-pixel
        // source gives 0.5.
        bundle.putFloat("barcode_scaled_factor", (float)width / barcode.getWidth());
    }

    private void decode(byte[] decodeBuffer, int width, int height) {
        Log.e(TAG, "decode: width"+ width + "height"+ height );
        Result rawResult = null;
        long start = System.currentTimeMillis();
        PlanarYUVLuminanceSource source = this.activity.getCameraManager().buildLuminanceSource(decodeBuffer, width, height);
        // A null source skips decoding and is reported as a failure.
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = this.reader.decodeWithState(bitmap);
            } catch (ReaderException e) {
                // no barcode in this frame; reported as a failed decode below
            } finally {
                // Resets the reader after every frame, found or not, so no state carries over to
                // the next frame.
                this.reader.reset();
            }
        }

        Handler handler = this.activity.getHandler();
        long end;
        if (rawResult != null) {
            end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode in " + (end - start) + " ms");
            // With no activity handler, the result is dropped.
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
                    this.running = false;
                    // Quits this thread's looper; because running is already false, any message
                    // still delivered is ignored.
                    Looper.myLooper().quit();
            }

        }
    }
}
