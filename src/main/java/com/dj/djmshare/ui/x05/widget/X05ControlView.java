/*
 * Draws a round power dial and lets the user turn it by dragging, reporting the chosen power when
 * the finger lifts. Touch events turn the finger position into an angle about the dial centre, add
 * the change to angle, and derive power from it; onDraw then paints a dial bitmap, the background
 * ring, a slider rotated by angle and the power text. angle and power are kept in step: addAngle
 * derives power from angle, while setPower and the end of a gesture derive angle from power. The
 * dial centre sits at half of centerX and centerY, which onSizeChanged sets to the smaller view
 * side.
 */
package com.dj.djmshare.ui.x05.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.util.LogUtil;

import com.dj.djmshare.R;

public class X05ControlView extends View {

    /**
     * Value shown and reported; addAngle keeps it between offset and 100 / scale + offset, because
     * angle is clamped to 0..360.
     */
    private int power = 0;
    /**
     * Added to power after the angle is converted, and subtracted again whenever angle is rebuilt
     * from power.
     */
    private int offset = 0;

    /**
     * 功率范围
     */
    private int maxPower = 100;

    /**
     * 角度刻度比例
     */
    private int scale = 1;

    private Bitmap disabledBitmap;//灰色背景图片

    private Bitmap normalBitmap;//正常图片

    private Bitmap pressedBitmap;//滑动时的图片

    private Bitmap sliderBitmap;//滑块

    private Paint valuePaint;

    private Paint smallTextPaint;
    private Paint unitPaint;
    /**
     * Slider rotation in degrees, clamped to 0..360 by addAngle; with scale 1 each power step is
     * 3.6 degrees.
     */
    private float angle;
    /**
     * Angle of the last accepted touch, the base for the next move's difference.
     */
    private float lastTouchAngle;
    /**
     * Selects the pressed dial bitmap in onDraw; set by a down inside the ring or by any move,
     * cleared on up or cancel.
     */
    private boolean pressed;
    private boolean scrolling;
    /**
     * These hold the smaller side of the view, not the centre point; every centre calculation
     * halves them.
     */
    private int centerX;
    private int centerY;
    private Paint basePaint;
    private Paint bitmapPaint;
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Width of the normal dial bitmap, refreshed on each normal draw and read by onTouchEvent to
     * bound the touch ring; it is zero until the first normal draw.
     */
    private float norWidth;
    private float norHeight;

    private float bgWidth;
    private float bgHeight;


    /**
     * Receives power once per finished gesture, from ACTION_UP or ACTION_CANCEL.
     */
    public interface TempChangeListener {
        void onTempChanged(int temp);
    }

    private TempChangeListener tempChangeListener;

    public void setOnTempChangeListener(TempChangeListener listener) {
        tempChangeListener = listener;
    }

    public X05ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public X05ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The four bitmaps are decoded once here; the draw methods read their sizes again on every
     * frame.
     */
    public X05ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        disabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
        pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
        sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
        initPaints();
    }

    private Context context;

    // 以宽高中的较小值作为表盘尺寸
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // The dial is laid out in a min-by-min square at the top left; e.g. a 600x800 view gives
        // 600, with the centre at (300, 300).
        int min = Math.min(height, width);
        centerX = centerY = min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the dial goes first, the background ring is drawn over it, then the
        // slider and the text on top.
        if (pressed) {
            drawPressedDial(canvas);
        } else {
            drawNormalDial(canvas);
        }
        drawBackground(canvas);
        drawSlider(canvas);
        drawValueText(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float down_x = event.getX();
                float down_y = event.getY();

                // Recorded even when the down falls outside the ring, so the first move is
                // measured from the down point.
                lastTouchAngle = touchAngle(down_x, down_y);
                float bigBoundary = 0;

                //测量 滑轮外支撑圆范围  点击有效区域=外支撑圆-圆环宽度  半径小于该范围的 不算点击有效区域 因为会穿透到 轮盘
                bigBoundary = norWidth / 2 - 25f;

                // For example, a 500 px dial bitmap gives a valid band from 70 to 225 px from the
                // centre.
                if (distanceFromCenter(down_x, down_y) > 70
                        && distanceFromCenter(down_x, down_y) < bigBoundary) {
                    pressed = true;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move sets pressed even when the down was outside the valid band.
                scrolling = true;
                pressed = true;
                float move_x = event.getX();
                float move_y = event.getY();

                float rOut = 0;

                // isLargeScreen returns false, so rOut comes from the else branch, and the
                // under-8-inch check below yields the same value, norWidth / 2 - 5.
                if (isLargeScreen(context)) {
                    if (getScreenInches() < 8) {
                        rOut = norWidth * 1.5f / 2 - 5;
                    } else if (getScreenInches() < 9) {
                        rOut = norWidth * 2 / 2 - 5;
                    } else if (getScreenInches() < 10) {
                        rOut = norWidth * 2 / 2 - 5;
                    }
                } else {
                    rOut = norWidth / 2 - 5;
                }

                if (getScreenInches() < 8) {
                    rOut = norWidth / 2 - 5;
                }

                //如果触点在刻度盘环形范围内 则开始滑动
                if (distanceFromCenter(move_x, move_y) > 90
                        && (distanceFromCenter(move_x, move_y) < rOut)) {
                    float currentAngle = touchAngle(move_x, move_y);
                    // Signed degrees since the last accepted touch.
                    float diff = currentAngle - lastTouchAngle;

                    //пересеклась ли грань 0-градусного диапазона?
                    if (diff < -270) {
                        diff += 360;
                    } else if (diff > 270) {
                        diff -= 360;
                    }

                    //Разрешаем уведомлять в пределах 0~100
                    if (power < maxPower) {
                        addAngle(diff);
                        lastTouchAngle = currentAngle;
                        invalidate();
                    } else { //Запрещено смещать за 0 градусов и назад в пределах 0~100
                        // At maxPower only a move to a smaller touch angle is applied; if power is
                        // still at the top afterwards, lastTouchAngle stays put, so the next move
                        // is measured from the old point.
                        if (currentAngle < lastTouchAngle) {
                            addAngle(diff);

                            if (power < maxPower) {
                                lastTouchAngle = currentAngle;
                                invalidate();
                            }
                        } else {
                            // A move that would push past maxPower is consumed with no change.
                            return true;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Snaps angle to the whole power value, e.g. angle 181 gives power 50 and then
                // angle 180.
                angle = (power - offset) * scale * 3.6f;
                // Called on every up or cancel, whether or not the value changed.
                tempChangeListener.onTempChanged(power);
                pressed = false;
                scrolling = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Sets the value from outside without calling the listener; e.g. power 25 with offset 0 and
     * scale 1 gives angle 90.
     */
    public void setPower(int power) {
        this.power = power;
        angle = (power - offset) * scale * 3.6f;
        invalidate();
    }

    /**
     * Text sizes go through spToPx, so they follow the system font scale.
     */
    private void initPaints() {

        smallTextPaint = new Paint();
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(spToPx(25f));
        smallTextPaint.setColor(Color.parseColor("#E4A07E"));
        smallTextPaint.setAntiAlias(true);

        basePaint = new Paint();
        // Set on the canvas before each bitmap draw so scaled or rotated bitmaps are smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(33f));
        valuePaint.setColor(Color.parseColor("#ffffff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(20f));
        unitPaint.setColor(Color.parseColor("#294149"));
    }

    /**
     * The ring is drawn unrotated and centred in the min-by-min square; bgWidth and bgHeight are
     * refreshed each frame.
     */
    private void drawBackground(Canvas canvas) {
        bgWidth = disabledBitmap.getWidth();
        bgHeight = disabledBitmap.getHeight();
        Matrix matrix = new Matrix();
        if (isLargeScreen(context)) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((centerX - bgWidth * 1.2f) / 2, (centerY - bgHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((centerX - bgWidth * 1.4f) / 2, (centerY - bgHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((centerX - bgWidth * 1.6f) / 2, (centerY - bgHeight * 1.6f) / 2);
            }
        } else {
            // Half the spare space on each side centres the bitmap: a 600 px square with a 500 px
            // bitmap puts the left edge at 50.
            matrix.postTranslate((centerX - bgWidth) / 2, (centerY - bgHeight) / 2);
        }

        //抗锯齿
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(disabledBitmap, matrix, basePaint);
    }

    /**
     * Also refreshes norWidth and norHeight, which the touch handling depends on.
     */
    private void drawNormalDial(Canvas canvas) {

        norWidth = normalBitmap.getWidth();
        norHeight = normalBitmap.getHeight();

        Matrix matrix = new Matrix();

        if (isLargeScreen(context)) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((centerX - norWidth * 1.2f) / 2, (centerY - norHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((centerX - norWidth * 1.4f) / 2, (centerY - norHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((centerX - norWidth * 1.6f) / 2, (centerY - norHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((centerX - norWidth) / 2, (centerY - norHeight) / 2);
        }
        LogUtil.infoDetail("test", "" + getWidth() + "-----------------getWidth-----------");
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBitmap, matrix, bitmapPaint);
    }

    private void drawSlider(Canvas canvas) {
        int x = sliderBitmap.getWidth();
        int y = sliderBitmap.getHeight();
        Matrix matrix = new Matrix();

        // Rotates about the bitmap's own centre: the pre-translate moves that centre to the
        // origin, the rotation applies angle, and the translate moves it back; the post-translate
        // below then centres the result in the square.
        matrix.setTranslate(x / 2, y / 2);
        matrix.preRotate(0 + angle);
        matrix.preTranslate(-x / 2, -y / 2);

        if (isLargeScreen(context)) {

            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((centerX - x * 1.2f) / 2, (centerY - y * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((centerX - x * 1.4f) / 2, (centerY - y * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((centerX - bgWidth * 1.6f) / 2, (centerY - bgHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((centerX - x) / 2, (centerY - y) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(sliderBitmap, matrix, bitmapPaint);
    }

    private void drawPressedDial(Canvas canvas) {
        int x = pressedBitmap.getWidth();
        int y = pressedBitmap.getHeight();
        Matrix matrix = new Matrix();

        matrix.setTranslate(x / 2, y / 2);
        // The pressed dial turns with the slider plus a fixed 2 degree offset.
        matrix.preRotate(2 + angle);
        matrix.preTranslate(-x / 2, -y / 2);

        if (isLargeScreen(context)) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((centerX - x * 1.2f) / 2, (centerY - y * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((centerX - x * 1.4f) / 2, (centerY - y * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((centerX - x * 1.6f) / 2, (centerY - y * 1.6f) / 2);
            } else if (getScreenInches() < 11) {
                matrix.postScale(2, 2);
                matrix.postTranslate((centerX - x * 2) / 2, (centerY - y * 2) / 2);
            }
        } else {
            matrix.postTranslate((centerX - x) / 2, (centerY - y) / 2);
        }

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(pressedBitmap, matrix, bitmapPaint);
    }

    private void drawValueText(Canvas canvas) {

        canvas.save();
        // The text is centred on the view's own centre from getWidth and getHeight, not on centerX
        // and centerY.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        float valueWidth = valuePaint.measureText(power + "");
        // Half of ascent plus descent is negative; negating it below gives a positive half text
        // height used for the baseline and the gradient span.
        float valueHeight = (valuePaint.ascent() + valuePaint.descent()) / 2;

        float unitWidth = unitPaint.measureText("%");
        float unitAscent = unitPaint.ascent();
        float unitDescent = unitPaint.descent();
        valueHeight = -valueHeight;

        // The gradient runs from the number's left edge to its width, across its height; MIRROR
        // repeats it reversed outside that span.
        LinearGradient mLinearGradient = new LinearGradient(0, valueHeight, valueWidth, -valueHeight,
                new int[]{Color.rgb(37, 183, 170), Color.rgb(232, 121, 7),},
                new float[]{0, 1}, Shader.TileMode.MIRROR);//重复着色

        valuePaint.setShader(mLinearGradient);
        unitPaint.setShader(mLinearGradient);

        String valueHint = power + "";
        String unitHint = "W";

        float valueX = 0;
        float unitX = 0;

        // Branches by digit count to shift the number left and place the unit after it; e.g. power
        // 50 draws the number at -w/2 - 5dp and W at -w/2 + 35dp, both on baseline valueHeight /
        // 2.
        if (power > 99) {
            valueX = -valueWidth / 2;
            valueX = valueX - dpToPx(10f);
            unitX = -valueWidth / 2 + dpToPx(45f);
            canvas.drawText(valueHint, valueX, valueHeight / 2, valuePaint);
            canvas.drawText(unitHint, unitX, valueHeight / 2, unitPaint);

        } else if (power > 19) {
            valueX = -valueWidth / 2;
            valueX = valueX - dpToPx(5f);
            unitX = -valueWidth / 2 + dpToPx(35f);
            canvas.drawText(valueHint, valueX, valueHeight / 2, valuePaint);
            canvas.drawText(unitHint, unitX, valueHeight / 2, unitPaint);

        } else if (power > 9) {
            valueX = -valueWidth / 2;
            valueX = valueX - dpToPx(5f);
            unitX = -valueWidth / 2 + dpToPx(30f);
            canvas.drawText(valueHint, valueX, valueHeight / 2, valuePaint);
            canvas.drawText(unitHint, unitX, valueHeight / 2, unitPaint);

        } else {
            valueX = -valueWidth / 2;
            valueX = valueX - dpToPx(5f);
            unitX = -valueWidth / 2 + dpToPx(15f);
            canvas.drawText(valueHint, valueX, valueHeight / 2, valuePaint);
            canvas.drawText(unitHint, unitX, valueHeight / 2, unitPaint);

        }

        // Undoes the translate made after save above.
        canvas.restore();
    }

    /**
     * Вычисляет угол для позиции пальца относительно центра круга.
     * 计算手指位置相对于圆心的角度。
     */
    private float touchAngle(float xTouch, float yTouch) {
        // The centre is half of centerX and centerY, matching distanceFromCenter; screen y grows
        // downward, so angles grow clockwise on screen.
        float x = xTouch - (centerX / 2);
        float y = yTouch - (centerY / 2);

        float tang;
        double result;

        //знаменатель не нулевой?
        if (x != 0) {
            //вычисляем тангенс угла между центром и позицией пальца.
            tang = Math.abs(y / x);

            // Each quadrant maps atan of the absolute slope into 0..2π; e.g. x = 10, y = -10 gives
            // tang 1 and 2π - π/4, which is 315 degrees.
            if (x > 0) {
                if (y >= 0) {
                    //на первой четверти?
                    result = Math.atan(tang);
                } else {
                    result = 2 * Math.PI - Math.atan(tang);
                }
            } else {
                if (y >= 0) {
                    result = Math.PI - Math.atan(tang);
                } else {
                    result = Math.PI + Math.atan(tang);
                }
            }
        } else {
            // On the vertical line through the centre, a touch below gives 90 degrees and one
            // above or at the centre gives -90.
            if (y > 0) {
                result = Math.PI * 1 / 2;
            } else {
                result = -Math.PI * 1 / 2;
            }
        }
        // Radians to degrees, giving 0 up to under 360 except the -90 case above.
        result = (result * 180) / Math.PI;
        return (float) result;
    }

    /**
     * Clamps to 0..360, then derives power; e.g. angle 180 with scale 1 and offset 0 gives 50, and
     * 359 gives 99 because the cast truncates 99.7.
     */
    private void addAngle(float dAngle) {
        angle += (dAngle);
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        power = (int) (angle / 3.6f) / scale + offset;
    }

    /**
     * Measured from the dial centre at centerX / 2 and centerY / 2, the same point touchAngle uses.
     */
    private double distanceFromCenter(float xTouch, float yTouch) {
        return Math.sqrt((xTouch - centerX / 2) * (xTouch - centerX / 2) + (yTouch - centerY / 2) * (yTouch - centerY / 2));
    }

    /**
     * The cast truncates, e.g. 33.6 px becomes 33.
     */
    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns false for every context, so each size-dependent branch takes its unscaled path.
     */
    private boolean isLargeScreen(Context context) {
        return false;
    }


    // 获取屏幕尺寸（英寸）
    private double getScreenInches() {
        // Diagonal in inches from pixel counts and dpi; e.g. 1080 x 1920 at 400 dpi gives
        // sqrt(2.7² + 4.8²), about 5.5.
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth(); // 屏幕宽度（像素）
        int screenHeight = display.getHeight(); // 屏幕高度（像素）


        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return screenInches;
    }
}
