/*
 * RecyclerView that draws each child as if it sat on a drum turning about a vertical axis, based
 * on the child's horizontal distance from the view centre. init fixes three visible items on each
 * side and an item size from R.dimen.size60, and from these derives the angle per item and the
 * drum radius; onLayout records the view bounds whose centre drawChild measures from.
 */
package com.dj.djmshare.ui.dzzjy.view.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.djmshare.R;

/**
 * 3d轮盘
 */
public class WheelRecyclerView extends RecyclerView {
    Camera camera;
    Matrix matrix;
    Rect bounds;
    /**
     * 旋转角度
     */
    float anglePerItem;
    /**
     * 旋转半径
     */
    float radius;

    int visibleCount;

    int itemSize;

    public WheelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        camera = new Camera();
        matrix = new Matrix();
        bounds = new Rect();
        visibleCount=3;
        itemSize=context.getResources().getDimensionPixelOffset(R.dimen.size60);

        // 180 degrees spread over 3 * 2 + 1 = 7 slots gives about 25.7 degrees per item.
        anglePerItem=180f/(visibleCount *2+1);

        radius=(float) WheelUtils.computeRadius(itemSize,anglePerItem);

        camera.setLocation(0, 0, -32);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        bounds.set(0, 0, r - l, b - t);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float viewCenterY = bounds.exactCenterY();
        float viewCenterX = bounds.exactCenterX();
        Rect childRect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        float childCenterX = childRect.exactCenterX();
        float deltaX = childCenterX - viewCenterX;

        // A child one itemSize from the centre turns by anglePerItem; when the angle's magnitude
        // reaches 90 it is set to 90.
        float deltaRotate = anglePerItem * deltaX / itemSize;
        if (Math.abs(deltaRotate) >= 90) {
            deltaRotate = 90;
        }

        float rotateDegrees = deltaRotate;
        float sin = (float) Math.sin(Math.toRadians(rotateDegrees));
        // Moves the child from its flat offset deltaX to radius * sin, where it would sit on the
        // drum face; deltaZ then pushes it back by radius * (1 - cos), so items farther round look
        // smaller.
        float translateX = deltaX - radius * sin;
        canvas.save();
        canvas.translate(-translateX, 0);
        camera.save();

        float deltaZ = (float) ((radius * (1f - Math.abs(Math.cos(Math.toRadians(rotateDegrees))))));
        camera.translate(0f, 0, deltaZ);

        //遵循左手螺旋,y属于卷曲x
        camera.rotateY(rotateDegrees);

        camera.getMatrix(matrix);
        camera.restore();


        // Camera matrices turn about the origin, so moving the pivot there first and back
        // afterwards makes the child turn about its own centre.
        matrix.preTranslate(-childCenterX, -viewCenterY);
        matrix.postTranslate(childCenterX, viewCenterY);


        canvas.concat(matrix);

        // The save and restore around the draw keep each child's transform from reaching the next
        // child.
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }
}
