/*
 * Draws three bitmaps side by side and, while animating, scrolls them left 2 px every 50 ms,
 * wrapping offsets back to the right so the strip keeps moving. startAnimation sets the flag and
 * requests a draw; each onDraw then queues the next one, so the loop runs until stopAnimation
 * clears the flag. On its first draw the view resizes itself to the first bitmap.
 */
package com.dj.djmshare.ui.cww.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.util.DensityUtil;

import com.dj.djmshare.R;

public class DjmCwwHeartImage extends View {

    private boolean firstDraw = true;

    private boolean animating;

    private Bitmap[] frames;

    private int frameWidth;

    private Paint paint;

    private float baseSpacing = DensityUtil.toPx(getContext(), 2);

    private float offsetX0 = 0;
    private float offsetX1;
    private float offsetX2;

    public DjmCwwHeartImage(Context context) {
        super(context);
        initFrames();
    }

    private void initFrames() {
        frames = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_cww_gradient3),
                BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_cww_gradient2),
                BitmapFactory.decodeResource(getResources(), R.drawable.djm_main_cww_gradient1)
        };
        // All offsets are multiples of the first bitmap's width; for example, a 100 px frame
        // starts the strip at 0, 100 and 200.
        frameWidth = frames[0].getWidth();
        offsetX1 = frameWidth;
        offsetX2 = frameWidth * 2;

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void startAnimation() {
        animating = true;
        postInvalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (firstDraw) {
            firstDraw = false;

            // Size the view to the first bitmap on the first draw
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = frames[0].getWidth();
            layoutParams.height = frames[0].getHeight();
            setLayoutParams(layoutParams);
            canvas.drawBitmap(frames[0], offsetX0, 0, paint);
        }

        canvas.drawBitmap(frames[0], offsetX0, 0, paint);
        canvas.drawBitmap(frames[1], offsetX1, 0, paint);
        canvas.drawBitmap(frames[2], offsetX2, 0, paint);

        if (animating) {
            // With width w, the offsets fall together, so after 2w px offsetX0 is -2w and offsetX2
            // is 0; offsetX0 then jumps to w, to the right of the third frame.
            if (offsetX2 <= 0) {
                if (offsetX0 <= 0 - frameWidth * 2) {
                    offsetX0 = frameWidth;
                }
            }

            if (offsetX0 <= 0) {
                // After the first frame has come back and reached the left edge, the second and
                // third frames return to w and 2w once the second has passed -2w.
                if (offsetX1 < 0 - frameWidth * 2) {
                    offsetX1 = frameWidth;
                    offsetX2 = frameWidth * 2;
                }
            }

            offsetX0 -= 2f;
            offsetX1 -= 2;
            offsetX2 -= 2;
            postInvalidateDelayed(50);
        }
    }

    public DjmCwwHeartImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFrames();
    }

    public DjmCwwHeartImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrames();
    }
}
