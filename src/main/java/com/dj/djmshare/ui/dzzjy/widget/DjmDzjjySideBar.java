/*
 * Vertical letter index: onDraw spreads letterList evenly down the view's height, and
 * dispatchTouchEvent maps a touch's y to one of those cells. When the touched cell changes and is
 * in range, the listener gets the letter, the optional hint TextView shows it, and the cell is
 * drawn selected. Lifting the finger clears the selection and hides the hint.
 */
package com.dj.djmshare.ui.dzzjy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.DensityUtil;

import com.dj.djmshare.R;

public class DjmDzjjySideBar extends View{


    /**
     * This field is static and holds the default letters; setLetterList gives a single bar its
     * own list.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Starts as the shared static array; setLetterList replaces it for this bar only.
     */
    private String[] letterList = letters;

    /**
     * 触摸事件
     */
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is selected.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();

    public DjmDzjjySideBar(Context context) {
        super(context);
    }

    /**
     * Returns true if this view consumed the event, false if it did not.<br><br>
     * 设定选中时的背景,字色，当手指抬起时重置背景色，并回传不选中状态;
     *
     * @param event 触摸事件的MotionEvent对象
     * @return boolean 是否事件是否被本视图消耗
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final OnTouchingLetterChangedListener touchedListener = listener;
        final String[] letters = letterList;
        // Scales y into a cell index: with height 540 and 27 letters, y 100 gives 100 / 540 × 27 =
        // 5, the letter F.
        final int cellIndex = (int) (y / getHeight() * letters.length);
        switch (action) {
            // Every action other than ACTION_UP, including the initial press and moves, lands
            // here.
            default:
                // Repeats are suppressed: the listener fires only when the finger enters a new
                // cell.
                if (oldSelectedIndex != cellIndex) {
                    // Touches above or below the view give an index outside the array and are
                    // ignored.
                    if ((cellIndex) >= 0 && (cellIndex) < letters.length) {
                        if (touchedListener != null) {
                            touchedListener.onTouchingLetterChanged(letters[cellIndex]);
                        }
                        if (hintView != null) {
                            hintView.setText(letters[cellIndex]);
                            hintView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = cellIndex;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(INVISIBLE);
                }
                break;
        }
        // Returns true for every event so the bar keeps receiving the whole gesture.
        return true;
    }

    /**
     * 绘制索引字母文本的方法
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final String[] letters = letterList;

        final int aveHeight = getHeight();
        final int aveWidth = getWidth();
        // Integer division, so leftover pixels stay unused at the bottom.
        final int singleHeight = aveHeight / letters.length;

        for (int i = 0; i < letters.length; i++) {
            // Colour and style are set again each pass because paint.reset at the end clears them,
            // which also keeps the selected colour and bold from carrying to the next letter.
            paint.setColor(getResources().getColor(R.color.djm_text_e87907));
            paint.setTypeface(Typeface.DEFAULT);

            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(getContext(), 12));


            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            // Centers the text horizontally using its measured width.
            float xPos = aveWidth / 2 - paint.measureText(letters[i]) / 2;
            // Baseline at the bottom of cell i, so each letter sits inside its own cell.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            paint.reset();
        }

    }

    public DjmDzjjySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DjmDzjjySideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLetterList(String[] letters) {
        this.letterList = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {

        /**
         * 当手指触摸到字母表上的某个字母的时候的回调方法
         *
         * @param s 指向某个字母的内容
         */
        void onTouchingLetterChanged(String s);

    }

    private TextView hintView;

    public void setTextView(TextView textView) {
        this.hintView = textView;
    }
}
