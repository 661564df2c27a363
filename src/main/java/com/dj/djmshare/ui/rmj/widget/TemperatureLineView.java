/*
 * Scales every point into the view on each draw. x runs from 0 at the left edge to the last
 * point's x at the right edge, and y runs from 0 at the bottom upward. With a positive target, the
 * target line therefore always sits at mid-height. setData swaps in the list and the target, then
 * asks for a redraw.
 */
package com.dj.djmshare.ui.rmj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.ArrayList;
import java.util.List;

/**
 * Temperature over the session (x seconds, y degrees) against the target temperature, drawn as a
 * horizontal line. The y axis spans 0 to twice the target.
 */
public class TemperatureLineView extends View {

    private List<Points> points = new ArrayList<>();
    private float target = 37;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TemperatureLineView(Context context) {
        super(context);
    }

    public TemperatureLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<Points> points, float target) {
        // Null becomes an empty list. A given list is kept by reference, so later changes to it
        // show at the next redraw.
        this.points = points != null ? points : new ArrayList<Points>();
        this.target = target;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A non-positive target falls back to a y range of 1, so the y scaling never divides by
        // zero.
        float yMax = target > 0 ? target * 2 : 1;
        paint.setStrokeWidth(3);
        paint.setColor(getResources().getColor(R.color.DJM_C_FFFF0000));
        float targetY = getHeight() * (1 - target / yMax);
        canvas.drawLine(0, targetY, getWidth(), targetY, paint);
        // With fewer than two points, only the target line is drawn.
        if (points.size() < 2) {
            return;
        }
        // The last point's x is taken as the largest, so points are expected in ascending x. It is
        // at least 1 so nothing divides by zero. Example: with width 300 and last x 600, a point
        // at x 200 draws at 100 px.
        float xMax = Math.max(1, points.get(points.size() - 1).getX());
        paint.setColor(getResources().getColor(R.color.djm_text_e87907));
        for (int i = 1; i < points.size(); i++) {
            Points a = points.get(i - 1);
            Points b = points.get(i);
            canvas.drawLine(getWidth() * a.getX() / xMax, getHeight() * (1 - a.getY() / yMax),
                    getWidth() * b.getX() / xMax, getHeight() * (1 - b.getY() / yMax), paint);
        }
    }
}
