/*
 * Draws the visible items of a LinearLayoutManager RecyclerView as if they sat on a rotating drum.
 * onDraw skips preloadCount padding positions at each end and passes each other visible item to
 * drawVertical or drawHorizontal, which turn its distance from the parent's center into a rotation
 * angle. Those methods fade the item by that angle, tilt the canvas with the shared Camera and
 * Matrix, and call the subclass's drawItem. The first item within half an item of the center is
 * flagged and stored in centerPosition, and drawCenter runs last over the whole parent rect.
 */
package com.dj.djmshare.ui.dzzjy.view.widget;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

abstract class WheelItemDecoration extends RecyclerView.ItemDecoration {

    final int preloadCount;
    final int viewSize;
    final float maxAngle;
    final float radius;
    final int gravity;
    final Camera camera;
    final Matrix matrix;
    int centerPosition = RecyclerView.NO_POSITION;
    boolean centered;
    float centerThreshold;

    WheelItemDecoration(int preloadCount, int viewSize, int gravity) {
        this.preloadCount = preloadCount;
        this.viewSize = viewSize;
        // Half an item: an item whose center lies within this distance of the parent's center
        // counts as the center item.
        this.centerThreshold = (float) viewSize / 2f;
        // Angle in degrees that one item's offset from the center turns through; with preloadCount
        // 2, 180 degrees split into 5 steps of 36.
        this.maxAngle = 180f / (preloadCount * 2 + 1);
        this.gravity = gravity;
        // Radius of the arc on which an arc of maxAngle has length viewSize, so neighbouring items
        // keep their spacing on the drum.
        this.radius = (float) WheelUtils.computeRadius(viewSize,maxAngle);
        this.camera = new Camera();
        this.matrix  = new Matrix();
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Reset every frame so a frame with no item near the center leaves NO_POSITION.
        centerPosition = RecyclerView.NO_POSITION;
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        boolean isVertical = linearLayoutManager.getOrientation() == RecyclerView.VERTICAL;

        Rect parentRect = new Rect(0, 0, parent.getWidth(), parent.getHeight());
        int startPos = linearLayoutManager.findFirstVisibleItemPosition();
        if (startPos < 0) {
            //找不到第一个可见view，说明还没有布局好，不需进行绘制
            return;
        }
        int endPos = linearLayoutManager.findLastVisibleItemPosition();
        centered = false;
        for (int position = startPos; position <= endPos; position++) {
            // Padding positions at both ends are not drawn; the draw methods shift the rest to
            // data indices by subtracting preloadCount.
            if (position < preloadCount || position >= linearLayoutManager.getItemCount() - preloadCount) {
                //跳过前preloadCount个和后preloadCount个
                continue;
            }
            View view = linearLayoutManager.findViewByPosition(position);

            Rect viewRect = new Rect(view.getLeft(),view.getTop(), view.getRight(), view.getBottom());
            if (isVertical) {
                drawVertical(c,viewRect,position,getScaledCenterX(parentRect),parentRect.exactCenterY());
            } else {
                drawHorizontal(c,viewRect,position,parentRect.exactCenterX(),parentRect.exactCenterY());
            }
        }
        drawCenter(c, parentRect, isVertical);
    }

    private float getScaledCenterX(Rect rect) {
        float x = rect.exactCenterX();
        // Only gravity 1 and 3 move the pivot; with a width of 400 the center x of 200 becomes 350
        // or 50.
        switch (gravity) {
            case 1:
                x *= 7f / 4;
                break;
            case 3:
                x = x/4;
                break;
            default :
        }
        return x;
    }

    int alphaFor(float angle) {
        float absAngle = Math.abs(angle);
        if (absAngle >= 90f) {
            return 0;
        }
        // Fades linearly from 255 at 0 degrees to 0 at 90; at 45 degrees this gives 127.
        return (int) ((90f - absAngle) / 90 * 255f);
    }

    void drawHorizontal(Canvas canvas, Rect rect, int position, float centerX, float centerY) {
        int pos = position - preloadCount;
        float left = rect.exactCenterX();
        float dx = left - centerX;
        // An item one viewSize from the center turns by maxAngle; at 90 degrees or more alpha is 0
        // and the item is not drawn.
        float angle = maxAngle * dx / viewSize;
        int alpha = alphaFor(angle);
        if (alpha <= 0) {
            return;
        }
        float sinAngle = (float) Math.sin(Math.toRadians(angle));
        // Difference between the item's straight-line offset and its projected offset on the arc;
        // translating by its negative pulls the item onto the drum.
        float translationX = dx - radius * sinAngle;
        // The assignment runs only while no item has claimed the center this frame, so at most one
        // item per frame is flagged.
        boolean isCenter = (!centered) &&
                (centered = (Math.abs(dx) <= centerThreshold));
        if (isCenter) {
            centerPosition = pos;
        }
        canvas.save();
        canvas.translate(-translationX, 0);
        camera.save();
        // Pushes the item away from the viewer as it turns, by radius times one minus cos(angle);
        // this is zero at the center.
        float translateZ = (float) (radius * (1 - Math.abs(Math.cos(Math.toRadians(angle)))));
        //首先画笔向Z轴正方向移动，然后绕y轴旋转angle
        camera.translate(0, 0, translateZ);
        camera.rotateY(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre- and post-translation make the rotation pivot on the item's center instead of
        // the canvas origin.
        matrix.preTranslate(-left, -centerY);
        matrix.postTranslate(left, centerY);
        canvas.concat(matrix);
        drawItem(canvas, rect, pos, alpha, isCenter, false);
        canvas.restore();//恢复画布到保存时的状态
    }

    void drawVertical(Canvas canvas, Rect rect, int position, float centerX, float centerY) {
        int pos = position - preloadCount;
        float top = rect.exactCenterY();
        float dy = top - centerY;
        float angle = maxAngle * dy / viewSize;
        int alpha = alphaFor(angle);
        if (alpha <= 0) {
            return;
        }
        float sinAngle = (float) Math.sin(Math.toRadians(angle));
        float translationY = dy - radius * sinAngle;
        boolean isCenter = (!centered) &&
                (centered = (Math.abs(dy) <= centerThreshold));
        if (isCenter) {
            centerPosition = pos;
        }
        canvas.save();
        canvas.translate(0, -translationY);
        camera.save();
        float translateZ = (float) (radius * (1 - Math.abs(Math.cos(Math.toRadians(angle)))));
        camera.translate(0, 0, translateZ);
        camera.rotateX(-angle);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -top);
        matrix.postTranslate(centerX, top);
        canvas.concat(matrix);
        drawItem(canvas, rect, pos, alpha, isCenter, true);
        canvas.restore();
    }

    abstract void drawItem(final Canvas canvas, final Rect rect, final int position,
                           final int alpha, boolean isCenter, boolean vertical);
    abstract void drawCenter(final Canvas canvas, final Rect parent, boolean vertical);
}
