package com.dj.djmshare.ui.dzzjy.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with pinch zoom and panning, driven by its own matrix. The view and drawable sizes
 * are read once, on the first global layout.
 */
public class MyImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    /**
     * The drawable read from the view on the first layout.
     */
    private Drawable drawable;
    /**
     * The scale that fits the drawable into the view.
     */
    private float baseScale;
    /**
     * The matrix applied to the image.
     */
    private Matrix imageMatrix;
    /**
     * View dimensions for easy access in zoom level calculation.
     */
    private int viewWidth, viewHeight;
    /**
     * Drawable dimension for easy access in zoom level calculation.
     */
    private int imageWidth, imageHeight;
    /**
     * The maximum scale factor for the image. The higher the value, the more zoomed in the user is allowed
     * to zoom into the picture.
     */
    private float maxScale;
    /**
     * The minimum scale factor for the image. The lower the value, the more zoomed out the user is
     * allowed to zoom.
     */
    private float minScale;
    /**
     * Touch coordinates used for dragging the image.
     */
    private float downX, downY, currentX, currentY, lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    /**
     * Flag to control the drag behavior in {@link #onTouch(View, MotionEvent)}.
     * Needed to prevent jumping to drag mode when starting a multi-pointer gesture after a single pointer one
     * and getting a dirty {@code currentX/Y} position.
     */
    private boolean dragging = false;

    public MyImageView(final Context context) {
        this(context, null);
    }

    public MyImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);

        // Every touch is passed on to this detector from onTouch.
        scaleDetector=new ScaleGestureDetector(context, this);

        setupLayoutListener();
    }

    /**
     * Get the current horizontal scale value of the image matrix.
     *
     * @return the MSCALE_X value of the image matrix
     */
    private float getmScale() {
        // Only uniform scales and translations are ever applied, so MSCALE_X alone gives the zoom
        // level.
        float[]value = new float[9];
        imageMatrix.getValues(value);
        return value[0];
    }

    /**
     * Are we currently horizontally fit within the size of the ImageView?
     *
     * @return true if horizontally we occupy the whole size of the view, false if not
     */
    private boolean isFitHorizontally() {
        RectF rectF=getMappedRect(imageMatrix);
        // True when the mapped image covers the whole width, with left <= 0 and right >= width.
        return !(rectF.left > 0 || rectF.right < getWidth());
    }

    /**
     * Get the rectangle of the drawable mapped by the given matrix.
     *
     * @param matrix
     * @return rectangle or null if the drawable is null
     */
    private RectF getMappedRect(Matrix matrix) {
        RectF rectF=new RectF();

        // Callers check for a drawable or a null result before using this.
        if (drawable == null) {
            return null;
        }

        rectF.set(0, 0, imageWidth, imageHeight);
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * Set the baseScale, maxScale and minScale properties based on the current image to viewer state.
     * 核心方法,定义了drawable如何fit 到 view
     */
    private void updateBaseScale() {
        if (drawable == null) {
            return;
        }
        // Stays at 1 when the image matches the view on one axis and is smaller on the other,
        // because no branch below applies.
        baseScale=1F;
        //The image is fully wider than view => scale down in both directions! (scaleX = scaleY)
        if (imageWidth > viewWidth && imageHeight <= viewHeight) {
            // For example, an 800x300 image in a 400x600 view gives 0.5.
            baseScale=viewWidth * 1F / imageWidth;
        }
        //The image is fully higher than view => scale down in both directions! (scaleY = scaleX)
        else if (imageHeight > viewHeight && imageWidth <= viewWidth) {
            baseScale=viewHeight * 1F / imageHeight;
        }

        //The image is larger than view in both directions => scale down to fit
        else if (imageHeight > viewHeight && imageWidth > viewWidth) {
            baseScale=Math.min(viewHeight * 1F / imageHeight, viewWidth * 1F / imageWidth);
        }

        //The image is smaller than view in both directions => scale up to fit
        else if (imageHeight < viewHeight && imageWidth < viewWidth) {
            // For example, a 100x50 image in a 400x600 view gives min(12, 4) = 4.
            baseScale=Math.min(viewHeight * 1F / imageHeight, viewWidth * 1F / imageWidth);
        }

        // Zoom limits are relative to the fit: up to 8 times larger and down to half size.
        maxScale=baseScale * 8;
        minScale=baseScale * 0.5F;
    }

    /**
     * Are we currently vertically fit within the size of the ImageView?
     *
     * @return true if vertically we occupy the whole size of the view, false if not
     */
    private boolean isFitVertically() {
        RectF rectF=getMappedRect(imageMatrix);
        return !(rectF.top > 0 || rectF.bottom < getHeight());
    }

    private void setupLayoutListener() {
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ImageView.ScaleType.MATRIX);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the sizes and drawable are captured once. Later changes to the
                // drawable or size are not picked up.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Size of the view
                viewWidth=getWidth();
                viewHeight=getHeight();

                // Size of the drawable
                drawable=getDrawable();
                // Without a drawable the matrix stays null. The gesture handlers check for this
                // and do nothing.
                if (drawable == null) {
                    return;
                }

                imageWidth=drawable.getIntrinsicWidth();
                imageHeight=drawable.getIntrinsicHeight();

                updateBaseScale();

                centerImage();

            }
        });
    }

    /**
     * Translate the image to the center of the view and scale it by baseScale.
     */
    private void centerImage() {
        float dx;
        float dy;

        // First translate image from drawable to view center
        dx=viewWidth / 2 - imageWidth / 2;
        dy=viewHeight / 2 - imageHeight / 2;

        imageMatrix=new Matrix();
        imageMatrix.postTranslate(dx, dy);
        // Scaling around the view center keeps the already centered image centered.
        imageMatrix.postScale(baseScale, baseScale, viewWidth / 2, viewHeight / 2);
        setImageMatrix(imageMatrix);

    }

    /**
     * Revert the given translation on each axis on which the image no longer fills the view,
     * then apply the matrix.
     *
     * @param dx translation on the x-axis
     * @param dy translation on the y-axis
     */
    private void translateWithinBounds(float dx, float dy) {
        // Called after the drag was applied. On any axis where the image no longer covers the
        // view, the move is undone.
        if (!isFitHorizontally()) {
            imageMatrix.postTranslate((-dx), 0F);
        }
        if (!isFitVertically()) {
            imageMatrix.postTranslate(0, -dy);
        }

        setImageMatrix(imageMatrix);
    }

    /**
     * Scale the image within minScale and maxScale, then keep it inside or centered in the view.
     *
     * @param scaleDetector The ScaleGestureDetector
     * @return always true
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {

        if (drawable == null) {
            return true;
        }

        float scaleFactor=scaleDetector.getScaleFactor();

        final float scale=getmScale();
        // The clamp lands exactly on the limit. For example, a scale of 3.8 with a limit of 4
        // turns a factor of 1.1 into about 1.053. It only clamps in the direction of the limit, so
        // zooming back out of a bound is never blocked.
        if (scale * scaleFactor >= maxScale && scaleFactor > 1.0f) {
            scaleFactor=maxScale / scale;
        }
        if (scale * scaleFactor <= minScale && scaleFactor < 1.0f) {
            scaleFactor=minScale / scale;
        }
        imageMatrix.postScale(scaleFactor, scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());

        float dx=0F, dy=0F;

        RectF rectF=getMappedRect(imageMatrix);

        // Keep the image edges at the view bounds when it is at least as large as the view
        if (rectF.height() >= viewHeight) {
            if (rectF.top > 0) {
                dy=-rectF.top;
            }
            else if (rectF.bottom < viewHeight) {
                dy=viewHeight - rectF.bottom;
            }
        }

        if (rectF.width() >= viewWidth) {
            if (rectF.left > 0) {
                dx=-rectF.left;
            }
            if (rectF.right < viewWidth) {
                dx=viewWidth - rectF.right;
            }

        }

        // Center image horizontally if image width < view width.
        if (rectF.width() < viewWidth) {
            // Moves the image's center to the view's center. For example, a view of 400 and an
            // image spanning 100 to 300 give 200 - 300 + 100 = 0.
            dx=viewWidth / 2 - rectF.right + rectF.width() / 2;
        }
        // Center image vertically if image height < view height.
        if (rectF.height() < viewHeight) {
            dy=viewHeight / 2 - rectF.bottom + rectF.height() / 2;
        }
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);

        return true;
    }

    /**
     * Scale back to baseScale around the view center if the image was zoomed out below it.
     *
     * @param scaleDetector ScaleGestureDetector containing information on scale
     */
    @Override
    public void onScaleEnd(final ScaleGestureDetector scaleDetector) {
        if (imageMatrix == null) {
            return;
        }
        final float scale=getmScale();

        // Zooming below baseScale only lasts while pinching. On release it snaps back to the
        // fitted size around the view center.
        if (scale < baseScale) {
            imageMatrix.postScale(baseScale / scale, baseScale / scale, viewWidth / 2, viewHeight / 2);
            setImageMatrix(imageMatrix);

        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        // Returning true lets the detector go on with this pinch.
        return true;
    }

    /**
     * Listen for pressed and moved pointers, translate the image-matrix when moved to pan the image.
     *
     * @param v     The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about the event.
     * @return the result of the scale detector handling the event
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action=event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture forces the next MOVE to re-anchor instead of using stale lastX and
                // lastY values.
                dragging=false;
                downX=event.getX();
                downY=event.getY();

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Adding or lifting a second finger ends the drag, so panning re-anchors at the
                // next move.
                dragging=false;
                break;

            case MotionEvent.ACTION_MOVE:
                currentX=event.getX();
                currentY=event.getY();
                // The first MOVE of a drag only sets the anchor and gives a zero delta.
                if (!dragging) {
                    lastX=currentX;
                    lastY=currentY;
                    dragging=true;
                }
                float dx=0, dy=0;
                RectF rectF=getMappedRect(imageMatrix);
                if (rectF == null) {
                    break;
                }
                // Drag only along an axis on which the image is larger than the view
                if (rectF.height() > viewHeight && isFitVertically()) {
                    dy=currentY - lastY;
                }
                if (rectF.width() > viewWidth && isFitHorizontally()) {
                    dx=currentX - lastX;
                }
                imageMatrix.postTranslate(dx, dy);
                translateWithinBounds(dx, dy);
                /* If this is moved, that's the new "start position" */
                lastX=currentX;
                lastY=currentY;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                dragging=false;
                break;
        }
        // Always pass this touch event to the detector -> onScale / onScaleEnd callback
        return scaleDetector.onTouchEvent(event);
    }


}
