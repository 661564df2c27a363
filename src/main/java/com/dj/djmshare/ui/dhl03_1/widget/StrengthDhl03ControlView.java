/*
 * Draws a rotary strength knob and turns finger drags around its centre into an integer strength.
 * Each touch point becomes an angle from the view centre, and each move adds the change since the
 * previous point to angle; rotateBy clamps angle to 0..360 and maps it to strength = angle / scale
 * + minStrength, so the defaults give 10 to 370. On release the angle snaps back to the integer
 * strength, the OnTempChangeListener receives it, and the next draw copies it into lastStrength.
 * setEmsStrength sets the value from outside without calling the listener. Each frame stacks a
 * pressed or idle knob image, the disc, the rotating slider, and the centred number and label.
 */
package com.dj.djmshare.ui.dhl03_1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dj.djmshare.R;

/**
 * 强度调节旋钮
 */
public class StrengthDhl03ControlView extends View {
    /**
     * Knob rotation in degrees, kept within 0..360 by rotateBy and used as the slider's rotation.
     */
    private float angle;
    private Paint discPaint;
    private Bitmap discBitmap;
    private Paint numberPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Bitmap normalBitmap;
    private Bitmap preScrollBitmap;
    private Bitmap slideBitmap;
    private Paint imagePaint;
    private int strength = 0;       //强度
    /**
     * Copied from strength on the first draw after a touch ends (see pendingSync).
     */
    private int lastStrength = 0;   //最后一次设置成功之后的强度
    private int minStrength = 10;   //最低强度
    /**
     * Degrees per strength step; at 1, each degree of rotation adds one to strength.
     */
    private float scale = 1;        //比例尺

    private float discWidth;        //背景圆盘的大小
    private float discHeight;
    /**
     * Set from normalBitmap on each idle draw; onTouchEvent uses half of it as the outer touch
     * radius, so before the first draw the ring is empty and no touch counts.
     */
    private float normalWidth;
    private float normalHeight;
    private Paint valuePaint;       // 中间数值
    private Paint labelPaint;       // 中间数值底下的标签
    private Paint unitPaint;
    private boolean touching;       // 是否正在被触摸
    private Context context;

    /**
     * Angle of the previous touch point, used as the base for each move's change.
     */
    private float lastTouchAngle;

    public StrengthDhl03ControlView(Context context) {
        // The constructors chain down to the three-argument one, which already sets context.
        this(context, null);
        this.context = context;
    }

    public StrengthDhl03ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public StrengthDhl03ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private boolean valid = true;

    /**
     * 初始化bitmap
     */
    {
        // Instance initialiser, run in every constructor right after the View superclass
        // constructor, so getResources() already works; the bitmaps are decoded at natural size
        // and scaled later in onDraw if needed.
        discBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
        preScrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
        slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    }

    /**
     * 根据手指偏移的角度调整角度和强度
     */
    private void rotateBy(float rotateAngle) {
        // Example with scale 1 and minStrength 10: angle 40 plus a change of 5.7 gives 45.7, and
        // (int) 45.7 + 10 makes strength 55; any total past 360 stops at 360, which gives strength
        // 370.
        angle += rotateAngle;
        if (angle < 0f) {
            angle = 0f;
        } else if (angle > 360f) {
            angle = 360f;
        }
        strength = (int) ( angle / (scale) ) + minStrength;
    }

    /**
     * 计算手指触摸点距离中心的距离
     */
    private double distanceFromCenter(float x, float y) {
        // Euclidean distance in pixels from the view centre; the half width and half height use
        // integer division.
        return Math.sqrt((x - (getWidth() / 2)) * (x - (getWidth() / 2)) + (y - (getHeight() / 2)) * (y - (getHeight() / 2)));
    }


    /**
     * 计算手指触摸点距离中心的角度
     */
    private float angleAt(float x, float y) {
        // Moves the origin to the view centre; because screen y grows downward, the returned angle
        // grows clockwise on screen.
        x = x - getWidth() / 2;
        y = y - getHeight() / 2;
        double angle;
        // Picks the quadrant from the signs of x and y and combines it with atan(|y/x|) to get
        // 0..360; e.g. the offset (10, -10) gives r = 1 and 2π − π/4, which is 315 degrees.
        if (x != 0) {
            float r = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0) {
                    angle = Math.atan(r);
                } else {
                    angle = Math.PI * 2 - Math.atan(r);
                }
            } else {
                if (y >= 0) {
                    angle = Math.PI - Math.atan(r);
                } else {
                    angle = Math.PI + Math.atan(r);
                }
            }
        } else {
            // On the vertical axis the y/x ratio is undefined: a point below the centre gives 90,
            // and one above it or at the centre gives -90.
            angle = y > 0 ? Math.PI / 2 : -Math.PI / 2;
        }
        return (float)(angle * 180 / Math.PI);
    }

    /**
     * 画背景圆盘
     */
    private void drawDisc(Canvas canvas) {
        discWidth = discBitmap.getWidth();
        discHeight = discBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Centres the disc bitmap in the view.
        matrix.postTranslate((getWidth() - discWidth) / 2, (getHeight() - discHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(discBitmap, matrix, discPaint);
    }

    /**
     * 画旋钮
     */
    private void drawNormal(Canvas canvas) {
        normalWidth = normalBitmap.getWidth();
        normalHeight = normalBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postTranslate((getWidth() - normalWidth) / 2, (getHeight() - normalHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(normalBitmap, matrix, imagePaint);
    }

    /**
     * 画随角度旋转的滑块
     */
    private void drawSlide(Canvas canvas) {
        int w = slideBitmap.getWidth();
        int h = slideBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Read right to left: move the bitmap centre to the origin, rotate by angle, move back,
        // then centre it in the view, so the slider turns about its own centre.
        matrix.setTranslate(w / 2, h / 2);
        matrix.preRotate(angle + 0);
        matrix.preTranslate(-w / 2, -h / 2);
        matrix.postTranslate((getWidth() - w) / 2, (getHeight() - h) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, imagePaint);
    }

    /**
     * 画旋钮按下明亮时效果
     */
    private void drawPreScroll(Canvas canvas) {
        int w = preScrollBitmap.getWidth();
        int h = preScrollBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setTranslate(w / 2, h / 2);
        // Same rotation about the centre as drawSlide, with the pressed image turned 2 degrees
        // further.
        matrix.preRotate(angle + 2);
        matrix.preTranslate(-w / 2, -h / 2);
        matrix.postTranslate((getWidth() - w) / 2, (getHeight() - h) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(preScrollBitmap, matrix, imagePaint);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        // Text sizes are given in sp and converted by spToPx, so they follow the user's font
        // scale.
        numberPaint.setTextSize(spToPx(25));
        numberPaint.setColor(Color.parseColor("#E4A07E"));
        numberPaint.setAntiAlias(true);
        discPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        imagePaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(35));
        valuePaint.setTextScaleX(0.9f);
        valuePaint.setColor(Color.parseColor("#e87907"));
        valuePaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(spToPx(10));
        labelPaint.setColor(Color.parseColor("#52A2BB"));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(15));
        unitPaint.setColor(Color.parseColor("#e87907"));
    }

    /**
     * sp转象素
     */
    private int spToPx(float sp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    private boolean pendingSync = false;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Runs only while the view is shorter than the disc image. All four bitmaps are scaled
            // to exactly the view's width and height, after which the disc height equals the view
            // height and this branch stops firing. An exception is printed and drawing continues
            // with whatever bitmaps are held.
            if (getHeight() < discBitmap.getHeight()) {
                discBitmap = Bitmap.createScaledBitmap(discBitmap, getWidth(), getHeight(), true);
                normalBitmap = Bitmap.createScaledBitmap(normalBitmap, getWidth(), getHeight(), true);
                preScrollBitmap = Bitmap.createScaledBitmap(preScrollBitmap, getWidth(), getHeight(), true);
                slideBitmap = Bitmap.createScaledBitmap(slideBitmap, getWidth(), getHeight(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recreates every paint on each draw, before any of them is used below.
        initPaints();
        // Only one knob image is drawn, the pressed one during a touch and the idle one otherwise;
        // the disc and slider are drawn over it.
        if (touching) {
            drawPreScroll(canvas);
        } else {
            drawNormal(canvas);
        }
        drawDisc(canvas);
        drawSlide(canvas);
        // pendingSync is set on release, so lastStrength catches up with the submitted strength on
        // the next frame.
        if(pendingSync){
            if(strength != lastStrength){
                lastStrength = strength;
            }
            pendingSync = false;
        }
        canvas.drawText(strength - 0 + "", getWidth()/2 , getHeight()/2 , valuePaint);
        // Places the label below the centred number, offset by a tenth of the disc bitmap's
        // height.
        canvas.drawText(getContext().getString(R.string.electricity_strength) , getWidth()*0.50f, getHeight()*0.50f + discBitmap.getHeight()*0.1f, labelPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float tx = event.getX();
                float ty = event.getY();
                // The start angle is recorded even when the touch lands outside the ring, so a
                // later move inside the ring measures from here.
                lastTouchAngle = angleAt(tx, ty);
                // 当手指触点落在外环和内环之间时处理该事件
                if (distanceFromCenter(tx, ty) > 70
                        && distanceFromCenter(tx, ty) < (double) (normalWidth / 2 - 25) ) {
                    touching = true;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touching = true;
                float tx = event.getX();
                float ty = event.getY();
                double d = distanceFromCenter(tx , ty);
                // Moves rotate the knob only within the band from 90 to half the knob width minus
                // 5; outside it, angle stays and lastTouchAngle keeps the last accepted point.
                if (d > 90
                        && d < (double) (normalWidth / 2 - 5) ) {
                    valid = true;
                    float touchAngle = angleAt(tx, ty);
                    float rotateAngle = touchAngle - lastTouchAngle;
                    //纠正一个跳变
                    if (rotateAngle < -270 ) {
                        rotateAngle += 360;//刻意纠正一个跳变
                    }
                    else if (rotateAngle > 270 ) {
                        rotateAngle -= 360;//刻意纠正一个跳变
                    }
                    rotateBy(rotateAngle);
                    lastTouchAngle = touchAngle;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                pendingSync = true; //开启等待同步状态
                // Snaps the knob to the integer strength: strength 55 gives angle 45 again,
                // dropping the fraction kept by rotateBy.
                angle = (strength - minStrength) * scale;
                // Called without a null check, so a listener must be set before the first touch
                // ends.
                tempListener.onTempChange(strength);//提交改变的强度
                touching = false;
                invalidate();
                break;
            }
        }
        // Returning true consumes every event, so this view keeps receiving the move and up events
        // of the gesture.
        return true;
    }

    public void setEmsStrength(int strength) {
        // Takes the value as given, with no clamping; e.g. 40 gives angle 30. Neither lastStrength
        // nor the listener is updated here.
        this.strength = strength;
        angle = (strength - minStrength) * scale;
        invalidate();
    }

    private OnTempChangeListener tempListener;

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.tempListener = listener;
    }

    public interface OnTempChangeListener {
        void onTempChange(int strength);
    }
}
