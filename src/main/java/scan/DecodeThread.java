/*
 * Gives DecodeHandler a thread and looper of its own, so decoding runs off the caller's thread.
 * run builds the handler, and getHandler blocks on a one-shot latch until that has happened.
 * Releasing the latch after the assignment also makes the handler field written in run visible to
 * the waiting caller.
 */
package scan;

import android.os.Handler;
import android.os.Looper;

import com.dj.djmshare.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.DecodeHintType;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Runs DecodeHandler on a looper of its own; message 1005 to the handler ends the thread.
 */
public final class DecodeThread extends Thread {

    private final BaseCaptureActivity activity;
    private final Map<DecodeHintType, Object> hints;
    /**
     * Starts at 1 and is counted down once, in run, so every getHandler call before that point
     * waits.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(BaseCaptureActivity activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        this.hints = hints;
    }

    /**
     * Waits until run has made the handler.
     */
    public Handler getHandler() {
        // An interrupt ends the wait early, so the handler returned may still be null.
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare has to come before the handler is built so the handler binds to this thread's
        // looper; loop then blocks until that looper quits.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
