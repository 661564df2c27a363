/*
 * A custom View draws a rotary dial whose angle maps to an integer value shown with a "W" unit,
 * and it sends that value over BLE. Drags inside a ring around the dial feed angle changes into
 * rotate, which derives the value. On release the angle snaps back to the value, the listener is
 * told, and pendingSend is set. The next onDraw then writes a command through bleClient if the
 * value differs from lastValue. setValue and setRange set the state from outside, and setValue
 * also updates lastValue so that value is not sent back. The listener must be set before a release
 * or reset, and the client before a changed value is drawn.
 */
package com.dj.djmshare.ui.k16_u.widget;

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
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;

import protocol.CommandUtil;

public class K16UControlView extends View {

    /**
     * Set through setBleClient. onDraw dereferences it whenever a pending value differs from
     * lastValue, so a null client at that point throws a NullPointerException.
     */
    BleClient bleClient;

    private PaintFlagsDrawFilter drawFilter;

    /**
     * The current dial value. It is derived from angle during drags and is clamped to at most
     * maxValue, but a value passed to setValue or setRange is stored as given.
     */
    private int value = 0;
    /**
     * The value last sent by onDraw or set by setValue. A pending send is skipped when value still
     * equals it.
     */
    private int lastValue = 0;
    private int minValue = 15;
    private int maxValue = 30;
    /**
     * Both are set to the shorter side of the view, so (centerX - w) / 2 centres a bitmap of width
     * w inside the top-left square of that size.
     */
    private int centerX, centerY;
    private Paint backgroundPaint, bitmapPaint, hintPaint, valuePaint, unitPaint;

    /**
     * angle is the dial rotation in degrees and is kept between 0 and 360 by rotate. lastAngle is
     * the touch angle from the previous event, used to compute drag deltas.
     */
    private float bgWidth, bgHeight, norWidth, norHeight, angle,lastAngle;

    /**
     * These field initializers run after the View super constructor has finished, so getResources
     * is already usable when the bitmaps are decoded.
     */
    private Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
    private Bitmap norBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
    private Bitmap preScrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);
    private Bitmap slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);

    private boolean touched, scrolling;
    /**
     * The number of value units covered by 100 steps of 3.6 degrees; one value unit takes scale *
     * 3.6 degrees. With the default 4, one unit is 14.4 degrees, so a full turn covers 25 units
     * above minValue.
     */
    private int scale = 4;
    private boolean showUnit = true;
    private TempChangeListener listener;
    private Context context;
    /**
     * Static, so it is shared by every instance. While it is set, values of 60 and above can only
     * be turned down, and a release caps the value at 60.
     */
    public static boolean limitEnabled = false;
    /**
     * Set by reset and by touch release, and cleared by the next onDraw after it has sent the
     * value, or skipped sending because the value had not changed.
     */
    private boolean pendingSend = false;


    public K16UControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public K16UControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Returns false, so every draw method and the touch ring take the unscaled branch, and
     * getScreenInches is not consulted there.
     */
    private boolean isLargeScreen(Context context) {
        return false;
    }


    /**
     * The other two constructors delegate here, so initPaints runs once per instance before any
     * drawing.
     */
    public K16UControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private double getScreenInches() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        // 屏幕尺寸
        double screenInches = 0;

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // The diagonal in inches, from pixel counts divided by the dots per inch on each axis. For
        // example, 1200 px at 200 dpi and 1600 px at 200 dpi give sqrt(36 + 64) = 10.
        screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));

        return screenInches;
    }



    /**
     * Also records bgWidth and bgHeight. drawSlideButton's largest-screen branch reads them, so
     * onDraw draws the background before the slider.
     */
    private void drawBackground(Canvas canvas) {
        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();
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
            matrix.postTranslate((centerX - bgWidth) / 2, (centerY - bgHeight) / 2);

        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bgBitmap, matrix, backgroundPaint);
    }


    /**
     * Records norWidth. The touch handlers derive their ring radii from it, so it stays 0 until
     * this method has drawn at least once.
     */
    private void drawNormalPallet(Canvas canvas) {
        norWidth = norBitmap.getWidth();
        norHeight = norBitmap.getHeight();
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
        LogUtil.infoDetail("test",getWidth()+"-----------------getWidth-----------");
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(norBitmap, matrix, bitmapPaint);
    }

    private void drawSlideButton(Canvas canvas) {
        int slideWidth = slideBitmap.getWidth();
        int slideHeight = slideBitmap.getHeight();
        Matrix matrix = new Matrix();
        // The matrix is built as translate-back, rotate, then translate-forward, which spins the
        // bitmap by angle about its own centre. It is then moved into the centred square.
        matrix.setTranslate(slideWidth / 2, slideHeight / 2);
        matrix.preRotate(angle + 0);
        matrix.preTranslate(-slideWidth / 2, -slideHeight / 2);

        if (isLargeScreen(context)) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((centerX - slideWidth * 1.2f) / 2, (centerY - slideHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((centerX - slideWidth * 1.4f) / 2, (centerY - slideHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((centerX - bgWidth * 1.6f) / 2, (centerY - bgHeight * 1.6f) / 2);
            }
        } else {
            matrix.postTranslate((centerX - slideWidth) / 2, (centerY - slideHeight) / 2);
        }


        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, bitmapPaint);
    }

    private void drawPreScroll(Canvas canvas) {
        int preWidth = preScrollBitmap.getWidth();
        int preHeight = preScrollBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setTranslate(preWidth / 2, preHeight / 2);
        // Two degrees are added to the rotation of the pressed image.
        matrix.preRotate(angle + 2);
        matrix.preTranslate(-preWidth / 2, -preHeight / 2);

        if (isLargeScreen(context)) {
            if (getScreenInches() < 8) {
                matrix.postScale(1.2f, 1.2f);
                matrix.postTranslate((centerX - preWidth * 1.2f) / 2, (centerY - preHeight * 1.2f) / 2);
            } else if (getScreenInches() < 9) {
                matrix.postScale(1.4f, 1.4f);
                matrix.postTranslate((centerX - preWidth * 1.4f) / 2, (centerY - preHeight * 1.4f) / 2);
            } else if (getScreenInches() < 10) {
                matrix.postScale(1.6f, 1.6f);
                matrix.postTranslate((centerX - preWidth * 1.6f) / 2, (centerY - preHeight * 1.6f) / 2);
            } else if (getScreenInches() < 11) {
                matrix.postScale(2f, 2f);
                matrix.postTranslate((centerX - preWidth * 2) / 2, (centerY - preHeight * 2) / 2);
            }
        } else {
            matrix.postTranslate((centerX - preWidth) / 2, (centerY - preHeight) / 2);
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(preScrollBitmap, matrix, bitmapPaint);
    }

    /**
     * The text is centred on the middle of the whole view, while the bitmaps are centred in the
     * top-left square.
     */
    private void drawValue(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();
        float valueWidth = valuePaint.measureText(value + "");
        // valueHeight is half of (-ascent - descent), and drawText uses half of it again as the
        // baseline.
        float valueHeight = -(fontMetrics.ascent + fontMetrics.descent) / 2;

        // The gradient runs from the lower-left to the upper-right of the text box and is mirrored
        // beyond it. The same shader is applied to the "W" so both share one colour ramp.
        LinearGradient linearGradient = new LinearGradient(0, valueHeight, valueWidth, -valueHeight,
                new int[]{Color.rgb(0x25, 0xb7, 0xaa), Color.rgb(232, 121, 7)},
                new float[]{0, 1}, Shader.TileMode.MIRROR);
        valuePaint.setShader(linearGradient);
        unitPaint.setShader(linearGradient);
        if (showUnit) {
            // The horizontal offsets depend on the digit count, so the unit lands further right
            // for wider numbers: 45 dp for three or more digits, 30 dp for two and 15 dp for one.
            if (value > 99) {
                canvas.drawText(value + "", -valueWidth / 2 - dp(10), valueHeight / 2, valuePaint);
                canvas.drawText("W", -valueWidth / 2 + dp(45), valueHeight / 2, unitPaint);
            } else if (value > 9) {
                canvas.drawText(value + "", -valueWidth / 2 - dp(5), valueHeight / 2, valuePaint);
                canvas.drawText("W", -valueWidth / 2 + dp(30), valueHeight / 2, unitPaint);
            } else {
                canvas.drawText(value + "", -valueWidth / 2 - dp(5), valueHeight / 2, valuePaint);
                canvas.drawText("W", -valueWidth / 2 + dp(15), valueHeight / 2, unitPaint);
            }
        } else {
            canvas.drawText(value + "", -valueWidth / 2 - dp(5), valueHeight / 2, valuePaint);
        }
        canvas.restore();
    }

    private void initPaints() {
        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(sp(25));
        hintPaint.setColor(Color.parseColor("#E4A07E"));
        hintPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        // Adds anti-aliasing and bitmap filtering to every canvas this filter is set on, which
        // smooths the rotated bitmaps.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        bitmapPaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(sp(33));
        valuePaint.setColor(Color.parseColor("#ffffff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(sp(20));
        unitPaint.setColor(Color.parseColor("#294149"));

    }

    /**
     * Both helpers convert through the display metrics and truncate the result to an int.
     */
    private int sp(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Adds the drag delta to angle, clamps angle to 0..360, then derives value from it.
     */
    private void rotate(float degree) {
        angle += degree;
        if (angle < 0)
            angle = 0;
        else if (angle > 360)
            angle = 360;
        // The division by scale is an integer division and truncates toward zero. With defaults,
        // angle 180 gives (int) 50 / 4 = 12, + 15 = 27. Angle 360 gives 100 / 4 = 25, + 15 = 40,
        // which is clamped to 30. A scale of 0 makes this throw ArithmeticException.
        value = (int) (angle / 3.6f) / scale + minValue;
        if (value > maxValue)
            value = maxValue;
    }

    /**
     * The angle is recomputed from value 0. With the defaults this would be (0 - 15) * 4 * 3.6 =
     * -216, so it is held at 0. The listener must be set before this is called.
     */
    public void reset() {
        value = 0;
        angle = 80f;
        // Because lastValue is left unchanged, the next onDraw sends 0 unless the last sent value
        // was already 0.
        pendingSend = true;
        angle = Math.max(0, (value - minValue) * scale * 3.6f);
        listener.onTempChanged(value);
        scrolling = false;
        touched = false;
        invalidate();
    }

    /**
     * The number and the angle follow the value. Because lastValue is updated too, the next onDraw
     * does not send this value.
     */
    public void setValue(int value,boolean showUnit) {
        this.showUnit = showUnit;
        this.value = value;
        // The angle is not clamped here. With the defaults, a value of 10 gives (10 - 15) * 4 *
        // 3.6 = -72, and the slider is drawn at that rotation.
        angle = (value - minValue) * scale * 3.6f;
        this.lastValue = value;
        invalidate();
    }

    public void setRange(int minValue, int maxValue, int value) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
        // Integer division. For 15 to 30 this gives 100 / 15 = 6. Equal bounds divide by zero and
        // throw ArithmeticException, and a span over 100 yields 0, which later makes rotate throw
        // as well.
        this.scale = 100 / (this.maxValue - this.minValue);
        angle = (value - minValue) * this.scale * 3.6f;
        invalidate();
    }

    /**
     * Measured from the centre of the whole view, unlike angleAt, which measures from the centre
     * of the top-left square.
     */
    private double distanceFromCenter(float x, float y) {
        return Math.sqrt((x - getWidth() / 2) * (x - getWidth() / 2) +
                (y - getHeight() / 2) * (y - getHeight() / 2));
    }

    /**
     * Returns the touch direction in degrees, from 0 up to below 360, growing clockwise on screen
     * because y points down. For example, an offset of (10, -10) gives atan 45 degrees and 360 -
     * 45 = 315.
     */
    private float angleAt(float x, float y) {

        double angle;

        // centerX / 2 is half the shorter side, which is where the bitmaps are centred.
        x -= centerX / 2;
        y -= centerY / 2;

        double tan, atan;
        if (x != 0) {
            tan = Math.abs(y / x);
            atan = Math.atan(tan);
            if (x > 0)
                if (y >= 0)
                    angle = atan;
                else
                    angle = 2 * Math.PI - atan;
            else if (y >= 0)
                angle = Math.PI - atan;
            else
                angle = Math.PI + atan;
        } else {
            // Straight above the centre or exactly on it, the result is -90 rather than 270.
            if (y > 0)
                angle = Math.PI / 2;
            else
                angle = -(Math.PI / 2);
        }
        return (float) (angle * 180 / Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order matters: the pallet, either pressed or normal, goes first, then the
        // background over it, then the slider, and the value text on top.
        super.onDraw(canvas);
        if (scrolling) {
            drawPreScroll(canvas);
        } else {
            drawNormalPallet(canvas);
        }
        drawBackground(canvas);
        drawSlideButton(canvas);
        // Sending happens at draw time, so a release or reset sends at most one command per frame,
        // and only if the value changed since the last send or setValue.
        if (pendingSend) {
            if (value != lastValue) {
                bleClient.writeData(CommandUtil.buildCommand(value));
                LogUtil.infoDetail("test", CommandUtil.toHexString(CommandUtil.buildCommand(value)) + "-------------tempcor");
                lastValue = value;
            }
            pendingSend = false;
        }
        drawValue(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the dial in a square sized to the shorter side, so a non-square view leaves spare
        // space to the right or below.
        centerX = centerY = Math.min(h, w);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the starting angle for ACTION_MOVE deltas. The pressed image is shown
                // only when the press falls between 70 px and norWidth / 2 - 25 from the view
                // centre.
                lastAngle = angleAt(x, y);
                float colorBig;
                if (distanceFromCenter(x, y) > 70) {
                    colorBig = norWidth / 2 - 25;
                    if (distanceFromCenter(x, y) < colorBig) {
                        scrolling = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touched = true;
                scrolling = true;
                float smallW;
                float smallD = 0;
                if (isLargeScreen(context)) {
                    if (getScreenInches() < 8) {
                        smallW = norWidth * 1.5f;
                        smallD = smallW / 2 - 5;
                    } else if (getScreenInches() < 9) {
                        smallW = norWidth * 2f;
                        smallD = smallW / 2 - 5;
                    } else if (getScreenInches() < 10) {
                        smallW = norWidth * 2f;
                        smallD = smallW / 2 - 5;
                    }
                } else {
                    // In the unscaled case this equals norWidth / 2 - 5, so colorBigW below is the
                    // same value whichever branch is taken.
                    smallD = norWidth / 2 - 5;
                }
                float colorBigW;
                if (getScreenInches() < 8) {
                    colorBigW = norWidth / 2 - 5;
                } else {
                    colorBigW = smallD;
                }
                // Drags count only within this ring. Moves outside it still set scrolling but
                // leave the value and lastAngle unchanged.
                if (distanceFromCenter(x, y) > 90 && distanceFromCenter(x, y) < colorBigW) {
                    showUnit = true;
                    float currentAngle = angleAt(x, y);
                    float delta = currentAngle - lastAngle;
                    // Unwraps a crossing of the 0/360 seam. For example, going from 350 to 5 gives
                    // -345, which becomes +15.
                    if (delta < -270)
                        delta += 360;
                    else if (delta > 270)
                        delta -= 360;
                    // At 60 or above, only a turn toward a smaller angle is applied. lastAngle is
                    // kept until the value drops below 60, so the delta keeps growing from the
                    // same start point.
                    if (limitEnabled && value >= 60) {
                        //限制开启了,值大于60了，只能减小温度
                        if (currentAngle < lastAngle) {
                            if (!limitEnabled && x > 95) {
                            } else if (limitEnabled && x == 95) {
                            }
                            rotate(delta);
                            if (value < 60) {
                                lastAngle = currentAngle;
                                invalidate();
                            }
                        }
                    } else {
                        rotate(delta);
                        lastAngle = currentAngle;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Caps a limited value at 60. The angle set here is replaced just below by one
                // derived from the value.
                if (limitEnabled && value >= 60) {
                    value = 60;
                    angle = 180;
                    ToastUtils.showToast(context, "已达极限值60W");
                }
                pendingSend = true;
                // Snaps the slider to the exact angle of the integer value. With defaults, 27
                // gives (27 - 15) * 4 * 3.6 = 172.8 degrees.
                angle = (value - minValue) * scale * 3.6f;
                // Called on every release or cancel, even with no change, so the listener must be
                // set before the first touch ends.
                listener.onTempChanged(value);
                scrolling = false;
                touched = false;
                invalidate();
                break;
        }
        return true;
    }

    public void setBleClient(BleClient client) {
        this.bleClient = client;
    }

    public void setOnTempChangeListener(TempChangeListener listener) {
        this.listener = listener;
    }

    public interface TempChangeListener {
        void onTempChanged(int temp);
    }

}
