/*
 * Draws a round gear dial that the user turns by dragging around its centre, and sends the chosen
 * gear value over Bluetooth after the finger lifts. During a drag, touchAngle turns touch points
 * into angles and addAngle applies the change, keeping the angle within one turn and deriving
 * value from it. On release the angle snaps back to the start of that value's gear. onDraw layers
 * the images and the number, and it also sends the command when needSend is set and value differs
 * from sentValue.
 */
package com.dj.djmshare.ui.k13.widget;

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
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.util.LogUtil;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;

import protocol.CommandUtil;

//调节档位
public class K13ControlView extends View {

    /**
     * Used by onMeasure for any side the parent does not size exactly.
     */
    int defaultWidth = 270;
    int defaultHeight = 270;

    /**
     * Both are set to the smaller side in onSizeChanged, so the dial is laid out as a square
     * centred on that side.
     */
    private int viewWidth;
    private int viewHeight;
    //背景
    private Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
    private float bgWidth;
    private float bgHeight;
    //拨盘
    private Bitmap dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
    /**
     * Set from the dial image's unscaled size each time drawDial runs. onTouchEvent takes its ring
     * radius from dialWidth, so the radius is 0 until the first unpressed draw.
     */
    private float dialWidth;
    private float dialHeight;
    private Bitmap preScrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
    private Bitmap sliderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    //按下时的全局变量
    private boolean pressed;
    //拖动时为true
    private boolean dragging;
    //当前旋转角度
    private float angle;


    //触摸最后的getX，getY点 该角度值是相对360度刻度的绝对角度
    private float lastAngle;
    //档位值
    private int value = 0;
    //记录上次发送的档位值
    private int sentValue = 0;

    /**
     * A full turn is 100 ticks of 3.6 degrees, so a value sits at step * (value - minValue) * 3.6
     * degrees; with the defaults, 30 is at 4 * 15 * 3.6 = 216 degrees.
     */
    private int minValue = 15;
    private int maxValue = 30;
    //每档占的刻度数
    private int step = 4;

    //画笔
    private Paint labelPaint;
    private Paint bitmapPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Paint dialPaint;
    //档位
    private Paint valuePaint;
    private Paint unitPaint;

    private boolean showUnit = true;

    private Context context;

    /**
     * Static, so the 60 limit is switched on or off for every instance at once; when set, dragging
     * stops at 60 and a release clamps the value to 60.
     */
    static public boolean maxLimitEnabled;


    /**
     * Set by a release or by reset; onDraw does the sending on the next draw and then clears the
     * flag.
     */
    private boolean needSend = false;

    /**
     * Must be given through setBleClient before onDraw first sends, because it is used without a
     * null check.
     */
    BleClient bleClient;


    /**
     * Called on every release and reset without a null check, so it must be registered first.
     */
    private OnTempChangeListener tempListener;

    public K13ControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public K13ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Every constructor ends here, so the paints exist before any draw.
     */
    public K13ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        // Text sizes are converted from sp once here, so they follow the font scale in effect when
        // the view is created.
        labelPaint.setTextSize(spToPx(25));
        labelPaint.setColor(Color.parseColor("#E4A07E"));
        labelPaint.setAntiAlias(true);


        bitmapPaint = new Paint();
        // Applied to the canvas before each bitmap draw, so the rotated and scaled images get
        // anti-aliasing and bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG);
        dialPaint = new Paint();

        //档位
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(spToPx(33));
        valuePaint.setColor(Color.parseColor("#ffffff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(spToPx(20));
        unitPaint.setColor(Color.parseColor("#294149"));

    }

    /**
     * Stays 1 until the first size change.
     */
    float scale =1f;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view is treated as a square of its smaller side.
        viewHeight = viewWidth = Math.min(h, w);
        // Fits the background plus a tenth of its width into the view's full width, not into the
        // square's side; a 500 px image in a 550 px view gives 550 / (500 + 50) = 1.0.
        scale = (float) getWidth() / (bgBitmap.getWidth()+bgBitmap.getWidth()/10);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) ;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact size (wrap_content or unspecified), the 270 px default replaces the
        // size the parent offers.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = this.defaultWidth;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = this.defaultHeight;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制拨盘
        if (pressed) {
            // While a touch is active, the pressed image replaces the still dial.
            drawPreScroll(canvas);
        } else {
            drawDial(canvas);
        }
        // Drawn after the dial or pressed image, so the background paints over them; the slider
        // and the number go on top.
        drawBackground(canvas);
        //绘制滑块

        drawSlider(canvas);

        // Sending happens here rather than in the touch handler, so a release or reset goes out on
        // the following draw. A value equal to sentValue sends nothing, which is how setTemp
        // avoids sending back a value it was given.
        if(needSend)
        {
            //发送档位指令
            //如果档位值改变 后就直接发送
            if(value !=sentValue)
            {
                // Throws if no BleClient has been set.
                bleClient.writeData(CommandUtil.buildCommand(value));
                LogUtil.infoDetail("test", CommandUtil.toHexString(CommandUtil.buildCommand(value)) + "-------------tempcor");
                sentValue =value;
            }

            needSend = false;
        }

        drawValue(canvas);
    }

    private void drawPreScroll(Canvas canvas) {
        int dialWidth = preScrollBitmap.getWidth();
        int dialHeight = preScrollBitmap.getHeight();

        Matrix matrix = new Matrix();
        // A point is moved so that the image centre is at the origin, rotated by angle plus 2
        // degrees, scaled, moved back, and then shifted so the image is centred in the square.
        // Rotation and scaling therefore happen about the image's own centre. The sizes use
        // integer halves.
        matrix.setTranslate(dialWidth / 2, dialHeight / 2);
        matrix.preScale(scale, scale);

        matrix.preRotate(angle + 0f +2f);

        matrix.preTranslate(-dialWidth / 2, -dialHeight / 2);

        matrix.postTranslate((viewWidth - dialWidth) / 2, (viewHeight - dialHeight) / 2);


        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(preScrollBitmap, matrix, dialPaint);

    }

    /**
     * 绘制随角度旋转的滑块
     * @param canvas
     */
    private void drawSlider(Canvas canvas) {

        int dialWidth = sliderBitmap.getWidth();
        int dialHeight = sliderBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.setTranslate(dialWidth / 2, dialHeight / 2);


        // Same mapping as drawPreScroll but without the 2-degree offset; since the scale is
        // uniform, it gives the same result whether it comes before or after the rotation.
        matrix.preRotate(angle + 0f);

        matrix.preScale(scale, scale);
        matrix.preTranslate(-dialWidth / 2, -dialHeight / 2);


        matrix.postTranslate((viewWidth - dialWidth) / 2, (viewHeight - dialHeight) / 2);


        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(sliderBitmap, matrix, dialPaint);

    }

    private void drawBackground(Canvas canvas) {

        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Scales about the view centre after centring the unscaled image in the square; this image
        // never rotates.
        matrix.preScale(scale, scale, getWidth() / 2, getHeight() / 2);

        matrix.preTranslate((viewWidth - bgWidth) / 2, (viewHeight - bgHeight) / 2);


        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bgBitmap, matrix, bitmapPaint);

    }


    private void drawDial(Canvas canvas) {
        dialWidth = dialBitmap.getWidth();
        dialHeight = dialBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Unlike the other images, this one is centred on getWidth and getHeight rather than on
        // the square's side.
        matrix.preScale(scale, scale, getWidth() / 2, getHeight() / 2);
        matrix.preTranslate((getWidth() - dialWidth) / 2, (getHeight() - dialHeight) / 2);


        canvas.setDrawFilter(drawFilter);
        //绘制bitmap
        canvas.drawBitmap(dialBitmap, matrix, dialPaint);

    }

    private void drawValue(Canvas canvas) {
        canvas.save();


        // Puts the origin at the view centre; save and restore keep this shift from reaching later
        // drawing.
        canvas.translate(getWidth() / 2, getHeight() / 2);


        float valueW  = valuePaint.measureText(value + "");
        // ascent is negative, so valueH is normally negative, and the baseline at -valueH/4 sits
        // slightly below the centre.
        float valueH= valuePaint.ascent() + valuePaint.descent();

        // One gradient spans the number's width and is shared with the unit, so the W takes its
        // colour from where it falls along that span, mirrored beyond its ends.
        LinearGradient linearGradient = new LinearGradient(0, -  valueH/2, valueW, valueH/2,
                new int[]{Color.rgb(37, 183, 170), Color.rgb(232, 121, 7)}, new float[]{0f, 1f},
                Shader.TileMode.MIRROR);
        valuePaint.setShader(linearGradient);
        unitPaint.setShader(linearGradient);


        // As the digit count grows, the number shifts further left and the W further right, so the
        // pair stays roughly centred; without the unit only the number is drawn.
        if (showUnit) {
            if (value > 99) {
                //三位数 XXX
                canvas.drawText(value + "", -valueW / 2 -dpToPx(10), -valueH/2/2, valuePaint);
                canvas.drawText("W", -valueW / 2 + dpToPx(45), -valueH/2/2, unitPaint);
            } else if (value > 9) {
                //两位数
                canvas.drawText(value + "", -valueW / 2 -dpToPx(5), -valueH/2/2, valuePaint);
                canvas.drawText("W", -valueW / 2 + dpToPx(30), -valueH/2/2, unitPaint);
            } else {
                //一位数
                canvas.drawText(value + "", -valueW / 2 -dpToPx(5), -valueH/2/2, valuePaint);
                canvas.drawText("W", -valueW / 2 + dpToPx(15), -valueH/2/2, unitPaint);
            }
        } else {
            canvas.drawText(value + "", -valueW / 2 -dpToPx(5), -valueH/2/2, valuePaint);
        }

        canvas.restore();
    }


    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
                .getDisplayMetrics());
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Goes back to value 0 and sends it on the next draw, unless 0 was the last value sent; the
     * listener is told at once.
     */
    public void reset() {
        value = 0;
        angle = 80;
        needSend = true;
        // The angle is derived from value, so the angle of 80 set just above never reaches a draw.
        // With value 0 and minValue 15 this would be 4 * (0 - 15) * 3.6 = -216 degrees, so it is
        // held at 0, the start of the dial.
        angle = Math.max(0, step * (value - minValue) * 3.6f);
        tempListener.onTempChanged(value);
        pressed = false;
        dragging = false;
        invalidate();
    }

    /**
     * Shows a value coming from outside without sending it, because sentValue is matched to it.
     * With step 4 and minValue 15, value 20 gives 4 * 5 * 3.6 = 72 degrees; a value below minValue
     * gives a negative angle, which this method leaves as it is.
     */
    public void setTemp(int value , boolean showUnit) {
        this.showUnit = showUnit;
        this.value = value;
        angle = step * (value - minValue) * 3.6f;
        sentValue =value;
        invalidate();
    }

    public void setRange(int minValue, int maxValue, int originValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = originValue;
        // Integer division: for 15 to 30, step = 100 / 15 = 6, so the top value sits at 6 * 15 *
        // 3.6 = 324 degrees. Equal bounds divide by zero and throw. A span over 100 makes step 0,
        // after which the division in addAngle throws.
        this.step = 100 / (maxValue - minValue);
        angle = step * (originValue - minValue) * 3.6f;
        invalidate();
    }

    public interface OnTempChangeListener {
        void onTempChanged(int value);
    }

    public void setBleClient(BleClient bleClient) {
        this.bleClient = bleClient;

    }


    /**
     * 设置温度监听
     *
     * @param onTempChangeListener
     */
    public void setOnTempChangeListener(OnTempChangeListener onTempChangeListener) {
        this.tempListener = onTempChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the starting angle for the first move. The pressed image shows only when
                // the touch lands in the ring from 70 px out to 25 px inside the dial image's
                // unscaled radius.
                float startX = event.getX();
                float startY = event.getY();


                //按下时计算角度值
                lastAngle = touchAngle(startX, startY);
                if (distanceFromCenter(startX, startY) > 70) {

                    double outerRadius = dialWidth / 2 - 25;
                    if (distanceFromCenter(startX, startY) < outerRadius) {
                        pressed = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every move marks the view pressed, even outside the ring. The angle changes only
                // between 90 px and 5 px inside the radius. Moves outside leave lastAngle
                // unchanged, so the first move back inside applies the whole arc travelled in the
                // meantime.
                dragging = true;
                pressed = true;
                float moveX = event.getX();
                float moveY = event.getY();

                if (distanceFromCenter(moveX, moveY) > 90 && distanceFromCenter(moveX, moveY) < (dialWidth / 2 - 5)) {
                    showUnit = true;
                    float angleNow = touchAngle(moveX, moveY);

                    float delta =  angleNow - lastAngle ;
                    //跨过0度线时修正角度差
                    if ( delta < -270) {
                        // A move from 355 to 5 degrees gives delta -350, corrected to +10; a move
                        // from 5 to 355 gives 350, corrected to -10.
                        delta = 360 + delta;
                    } else if (delta > 270) {
                        delta = delta - 360;
                    }
                    if (maxLimitEnabled) {

                        // At 60 or more, a move is applied only if its raw touch angle is smaller
                        // than lastAngle. lastAngle is updated only once the value falls below 60;
                        // otherwise the event is consumed with no redraw.
                        if (value >= 60) {
                            //达到上限后只允许往回拨
                            if (angleNow < lastAngle) {
                                addAngle(delta);
                                if (value < 60) {
                                    lastAngle = angleNow;
                                    invalidate();
                                    return true;
                                }
                            }
                            return true;
                        }
                    }
                    addAngle(delta);


                    lastAngle = angleNow;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The 180 set here for 60 is replaced a few lines down by the angle computed from
                // value.
                if (maxLimitEnabled) {
                    if (value >= 60) {
                        value = 60;
                        angle = 180;
                        ToastUtils.showToast(context, "已达极限值60W");
                    }

                }

                needSend = true;
                // Snaps the dial to the start of its gear: with step 6 and minValue 15, a drag to
                // 100 degrees gives value 19, and the angle becomes 6 * 4 * 3.6 = 86.4.
                angle = step * (value - minValue) * 3.6f;
                tempListener.onTempChanged(value);
                pressed = false;
                dragging = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * The parameter is a change in angle, added to the current one.
     */
    private void addAngle(float angleNow) {
        angle += angleNow;
        // The angle is clamped to one turn, and the value stays between minValue and maxValue.
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        // Degrees become ticks, which are truncated and then become whole gears. With step 4 and
        // minValue 15, 100 degrees gives 27 ticks, 27 / 4 = 6, value 21; 300 degrees gives 83 / 4
        // + 15 = 35, capped at maxValue 30. Because angle is never negative, value never drops
        // below minValue.
        value = Math.min((int) (angle / 3.6f) / step + minValue, maxValue);
    }

    /**
     * 返回指定点的角度（触摸点与中心相连，与水平线右端的夹角）
     *
     * @param xTouch
     * @param yTouch
     * @return 角度（度）
     */
    private float touchAngle(float xTouch, float yTouch) {
        // Measured from the square's centre, clockwise on screen because y grows downward: right
        // of centre is 0, below is 90, left is 180, and above approaches 270. On the vertical line
        // through the centre the result is 90 below and -90 otherwise, including the centre
        // itself; the wrap correction in onTouchEvent absorbs that 360-degree jump.
        float x = xTouch - viewWidth / 2;
        float y = yTouch - viewHeight / 2;
        double result;
        if (x != 0) {
            float xyTan = Math.abs(y / x);
            if (x > 0) {
                result = y >= 0 ? Math.atan(xyTan) : 2 * Math.PI - Math.atan(xyTan);
            } else {
                result = y >= 0 ? Math.PI - Math.atan(xyTan) : Math.atan(xyTan) + Math.PI;
            }
        } else {
            result = y > 0 ? Math.PI / 2 : -Math.PI / 2;
        }

        return (float) (result * 180d / Math.PI);
    }

    /**
     * Takes the centre from the full width and height with integer halves, while touchAngle uses
     * the square's side; the two agree when the view is square.
     */
    private double distanceFromCenter(float x, float y) {
        return Math.sqrt((getWidth() / 2 - x) * (getWidth() / 2 - x) + (getHeight() / 2 - y) * ((getHeight() / 2 - y)));
    }
}
