/*
 * Item decoration for the wheel that paints two divider lines around the centre slot and draws
 * each item's text, taken from WheelRecyclerAdapter, in the selected or normal colour and faded by
 * the alpha it is given. drawCenter and drawItem override hooks of WheelItemDecoration, which is
 * built from the adapter's visibleItems and itemHeight and the given offset.
 */
package com.dj.djmshare.ui.dzzjy.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class WheelDecoration extends WheelItemDecoration {
    private final int normalColor;
    private final int selectedColor;
    private final int dividerPadding;

    private final WheelRecyclerAdapter adapter;
    private final Paint textPaint;
    private final float textBaseline;
    private final Paint dividerPaint;

    WheelDecoration(WheelRecyclerAdapter adapter, int decorationOffset, int normalColor, int selectedColor, float textSize, int dividerColor,
                    int dividerPadding) {
        super(adapter.visibleItems, adapter.itemHeight, decorationOffset);
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.dividerPadding = dividerPadding;
        this.adapter = adapter;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Font top is negative and bottom positive, so their average is the offset from the
        // baseline to the middle of the glyph box; subtracting it from the centre Y centres the
        // text. With top -40 and bottom 10 it is -15, so text is drawn at centreY + 15.
        textBaseline = (metrics.bottom + metrics.top) / 2f;

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
    }

    @Override
    void drawCenter(Canvas canvas, Rect centerRect, boolean isHorizontal) {
        float lineOffset;
        float positionX;
        float positionY;
        if (isHorizontal) {
            // The two lines sit dividerPadding apart, centred in the slot: a 90-pixel slot with
            // padding 60 gives lineOffset 15, so lines at top + 15 and bottom - 15.
            lineOffset = (centerRect.height() - dividerPadding) / 2f;
            positionY = centerRect.top + lineOffset;
            canvas.drawLine(centerRect.left, positionY, centerRect.right, positionY, dividerPaint);
            positionY = centerRect.bottom - lineOffset;
            canvas.drawLine(centerRect.left, positionY, centerRect.right, positionY, dividerPaint);
        } else {
            // Same rule across the width, giving two vertical lines.
            lineOffset = (centerRect.width() - dividerPadding) / 2f;
            positionX = centerRect.left + lineOffset;
            canvas.drawLine(positionX, centerRect.top, positionX, centerRect.bottom, dividerPaint);
            positionX = centerRect.right - lineOffset;
            canvas.drawLine(positionX, centerRect.top, positionX, centerRect.bottom, dividerPaint);
        }
    }

    @Override
    void drawItem(Canvas canvas, Rect itemRect, int position, int alpha, boolean isCenter,
                  boolean isHorizontal) {
        String text = adapter.getItemText(position);
        // Colour is set before alpha because setColor also replaces the paint's alpha.
        textPaint.setColor(isCenter ? selectedColor : normalColor);
        textPaint.setAlpha(alpha);
        canvas.drawText(text, itemRect.exactCenterX(), itemRect.exactCenterY() - textBaseline, textPaint);
    }
}
