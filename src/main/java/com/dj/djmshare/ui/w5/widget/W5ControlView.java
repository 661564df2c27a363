/*
 * Draws a circular dial that sets a power value from 0 to maxPower by dragging around a ring, and
 * shows the value as gradient text with a W unit. Touch positions become clockwise angles around
 * the center of a square region sized in onSizeChanged. rotateBy adds up those angle changes,
 * clamps the total to 0..360 and derives power from it. invalidate then triggers onDraw, which
 * layers the dial, background, rotated slider and text. On release the angle snaps to the power
 * and the listener receives it; setPower sets the same state from code without notifying.
 */
package com.dj.djmshare.ui.w5.widget;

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

public class W5ControlView extends View {
    private Context context;
    /**
     * Side of the square region the dial is drawn and hit-tested in, set by onSizeChanged to the
     * smaller view dimension; both fields always hold the same value.
     */
    private int dialWidth;
    private int dialHeight;
    /**
     * Slider rotation in degrees, clockwise as angleAt measures it, kept in 0..360 by rotateBy;
     * rebuilt from power on release and in setPower.
     */
    private float angle;
    /**
     * True while a touch drives the dial; onDraw then draws the pressed dial bitmap, rotated with
     * the slider, instead of the static one.
     */
    private boolean pressed;
    private boolean scrolling;
    private Paint tempPaint;
    private Paint unitPaint;
    private TempChangeListener tempListener;
    /**
     * Angle of the last applied touch point, so each move rotates by the difference rather than
     * jumping to the finger's absolute angle.
     */
    private float lastTouchAngle;
    private Paint bitmapPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Bitmap palletBitmap;
    private Bitmap palletPreScrollBitmap;
    private Bitmap palletDisabledBitmap;
    private Bitmap slideButtonBitmap;
    /**
     * Set only in drawPallet from the bitmap size and used by onTouchEvent as the outer hit
     * radius, so before the first unpressed draw it is 0 and no touch falls inside the ring.
     */
    private float palletWidth;
    private float palletHeight;
    /**
     * offset and step shape the angle-to-power mapping in rotateBy and its inverse on release and
     * in setPower; with these defaults power is the angle divided by 3.6.
     */
    private int offset = 0;
    private int step = 1;
    private int power = 0;
    /**
     * Upper power bound; rotateBy maps the full 360 degrees onto it, and the move handler stops
     * forward rotation once power reaches it.
     */
    private int maxPower = 100;
    private Paint numberPaint;
    private Paint wPaint;
    private float bgWidth;
    private float bgHeight;
    public W5ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public W5ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The four bitmaps are decoded once here; every draw reuses them and reads their sizes each
     * frame.
     */
    public W5ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
        palletDisabledBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
        palletBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
        palletPreScrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
        slideButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    }

    /**
     * 旋转
     * */
    private void rotateBy(float degree) {
        // Adds a signed delta, clamps the result, then recomputes power from the clamped angle.
        angle += degree;
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360){
            angle = 360;
        }
        // 180 / (maxPower / 2.0f) is degrees per unit, 3.6 for maxPower 100; angle 90 gives
        // (int)(90 / 3.6) = 25, divided by step 1 plus offset 0, so power 25, and angle 360 gives
        // 100.
        power = (int) (angle / (180 / (maxPower / 2.0f))) / step + offset;
    }

    /**
     * Euclidean distance in pixels from the dial center; onTouchEvent compares it with fixed pixel
     * radii and with radii based on the pallet size.
     */
    private double distanceFromCenter(float currentX, float currentY) {
        int centerX = dialWidth / 2;
        int centerY = dialHeight / 2;
        return Math.sqrt((currentX - centerX) * (currentX - centerX) + (currentY - centerY) * (currentY - centerY));
    }

    private float angleAt(float currentX, float currentY) {
        // Uses dialWidth and dialHeight, the smaller side of the view, as the center, the same
        // center that distanceFromCenter and the drawing use.
        float diffX = currentX - dialWidth/2;
        float diffY = currentY - dialHeight/2;

        double radian;
        // Maps the offset to 0..360 degrees measured clockwise on screen, since y grows downward:
        // right is 0, below 90, left 180, above near 270. For diffX -10 and diffY -10 this gives
        // PI + atan(1), which is 225 degrees.
        if (diffX != 0) {
            float diff = Math.abs(diffY / diffX);
            if(diffX > 0) {
                radian = diffY >= 0 ? Math.atan(diff) : 2 * Math.PI - Math.atan(diff);
            } else {
                radian = diffY >= 0 ? Math.PI - Math.atan(diff) : Math.PI + Math.atan(diff);
            }
        } else {
            // A point straight above, or at, the center yields -90 rather than 270; the
            // wrap-around step in onTouchEvent turns the resulting jump of more than 270 into a
            // one-degree delta.
            radian = diffY > 0 ? Math.PI / 2 : -Math.PI / 2;
        }
        return (float) (radian * 180 / Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later bitmaps paint over earlier ones: the dial first, then the background over it, the
        // slider over that and the text last, so the value is never covered.
        if(pressed) {
            drawPreScroll(canvas);
        } else {
            drawPallet(canvas);
        }
        drawBackground(canvas);
        drawSlideButton(canvas);
        drawText(canvas);

    }

    /**
     * 画背景。
     * */
    private void drawBackground(Canvas canvas) {
        bgWidth = palletDisabledBitmap.getWidth();
        bgHeight = palletDisabledBitmap.getHeight();

        Matrix matrix = new Matrix();

        if (isTablet(context)) {
            if (getScreenInches() < 8.0) {//8寸
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((dialWidth - bgWidth * 1.2f) / 2.0f, (dialHeight - bgHeight * 1.2f) / 2.0f);
            } else if (getScreenInches() < 9.0) {//9寸
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((dialWidth - bgWidth * 1.4f) / 2.0f, (dialHeight - bgHeight * 1.4f) / 2.0f);
            } else if (getScreenInches() < 10.0) {//10寸
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((dialWidth - bgWidth * 1.6f) / 2.0f, (dialHeight - bgHeight * 1.6f) / 2.0f);
            }
        } else {
            // Centers the unscaled bitmap in the dial square; a 600 px square and a 400 px bitmap
            // move it by 100 px on each axis.
            matrix.postTranslate((dialWidth - bgWidth) / 2.0f, (dialHeight - bgHeight) / 2.0f);
        }


        //过滤
        canvas.setDrawFilter(drawFilter);
        //绘制
        canvas.drawBitmap(palletDisabledBitmap, matrix, tempPaint);
    }

    /*画表盘*/
    private void drawPallet(Canvas canvas) {

        // These sizes also become the touch radius bounds in onTouchEvent.
        palletWidth = palletBitmap.getWidth();
        palletHeight = palletBitmap.getHeight();

        Matrix matrix = new Matrix();

        if (isTablet(context)) {
            if (getScreenInches() < 8.0) {//8寸
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((dialWidth - palletWidth * 1.2f) / 2.0f, (dialHeight - palletHeight * 1.2f) / 2.0f);
            } else if (getScreenInches() < 9.0) {//9寸
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((dialWidth - palletWidth * 1.4f) / 2.0f, (dialHeight - palletHeight * 1.4f) / 2.0f);
            } else if (getScreenInches() < 10.0) {//10寸
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((dialWidth - palletWidth * 1.6f) / 2.0f, (dialHeight - palletHeight * 1.6f) / 2.0f);
            }
        } else {
            matrix.postTranslate((dialWidth - palletWidth) / 2.0f, (dialHeight - palletHeight) / 2.0f);
        }

        LogUtil.infoDetail("test", getWidth() + "-----------------getWidth-----------");

        //过滤
        canvas.setDrawFilter(drawFilter);
         //绘制
        canvas.drawBitmap(palletBitmap, matrix, bitmapPaint);
    }

    /*画滑动块*/
    private void drawSlideButton(Canvas canvas) {

        int slideButtonWidth = slideButtonBitmap.getWidth();
        int slideButtonHeight = slideButtonBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Rotates the button about its own center: move that center to the origin, rotate by angle
        // degrees (clockwise on screen), move it back; the postTranslate below then centers the
        // result in the dial. The halves use integer division, so odd sizes round down.
        matrix.setTranslate(slideButtonWidth / 2, slideButtonHeight / 2);
        matrix.preRotate(angle + 0);
        matrix.preTranslate(-slideButtonWidth / 2, -slideButtonHeight / 2);


        if (isTablet(context)) {
            if (getScreenInches() < 8.0) {//8寸
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((dialWidth - slideButtonWidth * 1.2f) / 2.0f, (dialHeight - slideButtonHeight * 1.2f) / 2.0f);
            } else if (getScreenInches() < 9.0) {//9寸
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((dialWidth - slideButtonWidth * 1.4f) / 2.0f, (dialHeight - slideButtonHeight * 1.4f) / 2.0f);
            } else if (getScreenInches() < 10.0) {//10寸
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((dialWidth - bgWidth * 1.6f) / 2.0f, (dialHeight - bgHeight * 1.6f) / 2.0f);
            }
        } else {
            matrix.postTranslate((dialWidth - slideButtonWidth) / 2, (dialHeight - slideButtonHeight) / 2);
        }


        //过滤
        canvas.setDrawFilter(drawFilter);
        //绘制
        canvas.drawBitmap(slideButtonBitmap, matrix, bitmapPaint);
    }

    /*画按下时的表盘*/
    private void drawPreScroll(Canvas canvas) {

        int preImageWidth = palletPreScrollBitmap.getWidth();
        int preImageHeight = palletPreScrollBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Same rotation about the bitmap center as the slide button, plus a fixed 2 degrees, so
        // the pressed dial turns with the slider.
        matrix.setTranslate(preImageWidth / 2, preImageHeight / 2);
        matrix.preRotate(angle + 2);
        matrix.preTranslate(-preImageWidth / 2, -preImageHeight / 2);

        if (isTablet(context)) {
            if (getScreenInches() < 8.0) {//8寸
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((dialWidth - preImageWidth * 1.2f) / 2.0f, (dialHeight - preImageHeight * 1.2f) / 2.0f);
            } else if (getScreenInches() < 9.0) {//9寸
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((dialWidth - preImageWidth * 1.4f) / 2.0f, (dialHeight - preImageHeight * 1.4f) / 2.0f);
            } else if (getScreenInches() < 10.0) {//10寸
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((dialWidth - preImageWidth * 1.6f) / 2.0f, (dialHeight - preImageHeight * 1.6f) / 2.0f);
            } else if (getScreenInches() < 11.0) {//11寸
                matrix.postScale(2.0f, 2.0f);
                matrix.postTranslate((dialWidth - preImageWidth * 2) / 2, (dialHeight - preImageHeight * 2) / 2);
            }
        } else {
            matrix.postTranslate((dialWidth - preImageWidth) / 2, (dialHeight - preImageHeight) / 2);
        }


        //过滤
        canvas.setDrawFilter(drawFilter);
        //绘制
        canvas.drawBitmap(palletPreScrollBitmap, matrix, bitmapPaint);

    }

    private void drawText(Canvas canvas) {
        canvas.save();

        // Moves the origin to the dial center so the offsets below are relative to it; restore
        // undoes this before any later drawing.
        canvas.translate(dialWidth / 2, dialHeight / 2);

        float numberWidth = numberPaint.measureText(power + "");
        // Negated half of ascent plus descent is the baseline shift that centers text vertically,
        // and the draws use half of it: ascent -30 and descent 8 give 11, and the baseline lands
        // 5.5 px below center.
        float numberY = -(numberPaint.ascent() + numberPaint.descent()) / 2;
        wPaint.measureText("%");
        wPaint.ascent();
        wPaint.descent();


        // One teal-to-orange gradient spans the number's width and is rebuilt each frame and set
        // on both paints, overriding their solid colors; MIRROR repeats it reflected past its
        // ends, which is what colors the W.
        LinearGradient linearGradient = new LinearGradient(0, numberY, numberWidth, -numberY, new int[]{Color.rgb(37, 183, 170), Color.rgb(232, 121, 7)}, new float[]{0f, 1.0f}, Shader.TileMode.MIRROR);
        numberPaint.setShader(linearGradient);
        wPaint.setShader(linearGradient);

        // Placement depends on digit count: the number is centered, then nudged left, and W starts
        // a fixed dp distance right of the number's centered start. For power 50 the number starts
        // at minus half its width minus 5 dp, and W at the same point plus 35 dp.
        if (power > 99) {
            canvas.drawText(power + "", -numberWidth / 2 - dpToPx(10), numberY / 2, numberPaint);
            canvas.drawText("W", -numberWidth / 2 + dpToPx(45), numberY / 2, wPaint);
        } else if (power > 19) {
            canvas.drawText(power + "", -numberWidth / 2 - dpToPx(5), numberY / 2, numberPaint);
            canvas.drawText("W", -numberWidth / 2 + dpToPx(35), numberY / 2, wPaint);
        } else if (power > 9) {
            canvas.drawText(power + "", -numberWidth / 2 - dpToPx(5), numberY / 2, numberPaint);
            canvas.drawText("W", -numberWidth / 2 + dpToPx(30), numberY / 2, wPaint);
        } else {
            canvas.drawText(power + "", -numberWidth / 2 - dpToPx(5), numberY / 2, numberPaint);
            canvas.drawText("W", -numberWidth / 2 + dpToPx(15), numberY / 2, wPaint);
        }

        canvas.restore();
    }

    private void initPaints() {

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(25));
        unitPaint.setColor(Color.parseColor("#E4A07E"));
        unitPaint.setAntiAlias(true);

        // Default paint used only for the background bitmap.
        tempPaint = new Paint();

        // Clears no flags and adds anti-aliasing and bitmap filtering to every draw on the canvas
        // it is set on; each bitmap draw method installs it.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

        bitmapPaint = new Paint();

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        numberPaint.setTextSize(spToPx(33));
        // The white shows only while no shader is set, and drawText sets a gradient shader before
        // every draw.
        numberPaint.setColor(Color.parseColor("#ffffff"));

        wPaint = new Paint();
        wPaint.setAntiAlias(true);
        wPaint.setTextSize(spToPx(20));
        wPaint.setColor(Color.parseColor("#294149"));

    }

    /**
     * 判断平板
     * */
    private boolean isTablet(Context context) {
        // Returns false for every context, so each draw and touch path takes its non-tablet
        // branch.
        return false;
    }

    /**
     * 获取屏幕的尺寸
     * */
    private double getScreenInches() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();        //获取屏幕
        display.getWidth();                                         //获取屏幕的宽和高
        display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Diagonal in inches from pixel counts divided by per-axis dpi; 1080 by 1920 pixels at 440
        // dpi gives about 2.45 and 4.36 inches and a diagonal of about 5.0.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);//利用系统函数计算屏幕的对角线
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    private int spToPx(float spValue) {
        // Converts with the current display scaling and truncates toward zero, dropping fractional
        // pixels; dpToPx below does the same for dp.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square sits at the top-left corner: for an 800 by 600 view the side is 600, and
        // every method uses (300, 300) as the center, not the view center.
        dialHeight = dialWidth = Math.min(h, w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float evX = event.getX();
                float evY = event.getY();
                // The start angle is recorded for any down, but the pressed look appears only
                // inside a ring from 70 px to 25 px short of the pallet radius; a later move sets
                // pressed anyway.
                lastTouchAngle = angleAt(evX, evY);
                if(distanceFromCenter(evX, evY) > 70.0f && distanceFromCenter(evX, evY) < (palletWidth / 2 -25)) {
                    pressed = true;
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                scrolling = true;
                pressed = true;
                float currentX = event.getX();
                float currentY = event.getY();
                float diffAngle;
                float maxDistance = 0.0f;

                // With isTablet false this always ends as palletWidth / 2 - 5, the same value the
                // small-screen check below assigns.
                if (isTablet(context)) {

                    /*小于8寸的平板*/
                    if (getScreenInches() < 8.0) {//8寸
                        maxDistance = palletWidth * 1.5f / 2 - 5;
                    } else if (getScreenInches() < 9.0) {//9寸
                        maxDistance = (palletWidth * 2) / 2 - 5;
                    } else if (getScreenInches() < 10.0) {//10寸
                        maxDistance = (palletWidth * 2) / 2 - 5;
                    }
                } else {
                    maxDistance = palletWidth / 2 - 5;
                }

                //判断小于8寸的屏幕
                if (getScreenInches() < 8.0) {
                    maxDistance = palletWidth / 2 - 5;
                }

                // Moves count only between 90 px from the center and the outer limit; outside it
                // lastTouchAngle is kept, so re-entering the ring rotates by all the angle swept
                // since the last accepted point.
                if (distanceFromCenter(currentX , currentY) > 90.0 && distanceFromCenter(currentX , currentY) < maxDistance) {
                    float cuAngle = angleAt(currentX, currentY);
                    // Crossing the 0/360 line gives a difference near plus or minus 360; shifting
                    // it by 360 restores the small real step. For last 355 and current 5 the
                    // difference is -350, corrected to +10.
                    diffAngle = cuAngle - lastTouchAngle;
                    //忽略角度跳动
                    if (diffAngle < -270) {
                        diffAngle = diffAngle + 360;
                    } else if (diffAngle > 270) {
                        diffAngle = diffAngle - 360;
                    }
                    //当值小于max时
                    if (power < maxPower) {
                        // Below the maximum every delta is applied; rotateBy clamps the angle, so
                        // dragging forward past 360 holds power at maxPower.
                        rotateBy(diffAngle);
                        lastTouchAngle = cuAngle;
                        invalidate();
                    } else {
                        // At the maximum only a move to a smaller angle is tried, and
                        // lastTouchAngle advances only once power falls below the maximum, so
                        // forward drags at the end are ignored.
                        if (cuAngle < lastTouchAngle) {
                            boolean isBoundary = currentX > 95;
                            rotateBy(diffAngle);
                            if (power < maxPower) {
                                lastTouchAngle = cuAngle;
                                invalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the angle to the one that gives the current power exactly, so a drag
                // ending at 91 degrees (power 25) leaves the slider at 90. The 3.6 factor matches
                // rotateBy only while maxPower is 100.
                angle = (power - offset) *  step * 3.6f;
                // tempListener must be set before the first touch ends, or this call throws a
                // NullPointerException; it fires on cancel as well as on release.
                tempListener.onTempChange(power);
                pressed = false;
                scrolling = false;
                invalidate();

                break;
        }
        // Consuming every event keeps move and up events coming to this view even after a down
        // outside the ring.
        return true;
    }

    public void setOnTempChangeListener(TempChangeListener tempListener) {
        this.tempListener = tempListener;
    }

    /**
     * Sets the value without notifying the listener and without range checks; 50 puts the slider
     * at 180 degrees, while a power above 100 gives an angle above 360 that the next rotateBy
     * clamps to 360.
     */
    public void setPower(int power) {
        this.power = power;
        this.angle = (power - offset) * step * 3.6f;
        invalidate();
    }

    /**
     * Receives the final power once per finished touch, not on each move.
     */
    public interface TempChangeListener {
        void onTempChange(int power);
    }

}
