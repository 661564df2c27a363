/*
 * A round dial view that turns a circular drag into a whole value between minTemp and maxTemp,
 * draws it in the middle, and passes it to a BleClient and a listener. onTouchEvent maps each
 * touch point to degrees with touchAngle, feeds the change since lastAngle to addAngle, which
 * clamps angle and derives temperature, and calls invalidate so onDraw repaints. On release it
 * snaps angle to the chosen value, notifies the listener and sets pendingSend, and the next onDraw
 * writes a CommandUtil command only if temperature differs from sentTemperature. setBleClient and
 * setOnTempChangeListener must be called before the first release or reset, because those paths
 * call both directly.
 */
package com.dj.djmshare.ui.xdy.widget;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.util.LogUtil;
import app.util.ToastUtils;

import com.dj.djmshare.R;
import com.dj.djmshare.bluetooth.BleClient;

import protocol.CommandUtil;

public class TempControlView extends View {
    private Context context;
    // View宽度
    private int viewWidth;
    // View高度
    private int viewHeight;
    // 默认宽度
    int defaultWidth = 270;
    // 默认高度
    int defaultHeight = 270;
    private Paint labelPaint;
    private Paint bgPaint;
    private Paint bitmapPaint;
    private Paint valuePaint;
    private Paint unitPaint;
    //设置抗锯齿
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Static, so one setting applies to every instance of this view. When it is true, a drag that
     * has reached 60 only moves down, and a release at or above 60 is held at 60 with a toast.
     */
    public static boolean limitEnabled = false;
    // 滑动按钮相对滑动背景的角度
    private float angle;
    // 是否被触摸
    private boolean touched;
    // 是否正在旋转
    private boolean dragging;
    // 上次触摸位置的角度
    private float lastAngle;
    //当前温度
    private int temperature = 0;
    /**
     * Last value written to the BLE client. onDraw compares temperature with it, so a release that
     * ends on the same value sends nothing. setTemperature also sets it, so a value set from code
     * is not sent back.
     */
    private int sentTemperature = 0;
    //    温度范围最小值
    private int minTemp = 15;
    //    温度范围最大值
    private int maxTemp = 30;
    //    温度刻度间距
    private int scale = 4;
    // 滑动背景宽度
    private float bgWidth;

    private float bgHeight;

    // 默认背景资源图片
    private Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_bg_dis);
    // 正常光标背景
    private Bitmap norBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_nor);
    // 光标背景
    private Bitmap scrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_pallet_pre_scroll);

    // 滑动按钮
    private Bitmap slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_xdy_btn_pallet_slide);
    // 正常光标背景宽度
    private float norWidth;
    // 正常光标背景高度
    private float norHeight;

    /**
     * Controls whether the "W" suffix is drawn after the number. setTemperature sets it from its
     * argument, and any accepted drag turns it back on.
     */
    private boolean showUnit = true;

    private OnTempChangeListener tempListener;
    BleClient bleClient;

    /**
     * Set by a release and by reset, then read and cleared by the next onDraw, so the command goes
     * out during drawing, at most once per draw.
     */
    private boolean pendingSend = false;   // 标记是否需要发送指令

    public TempControlView(Context context) {
        this(context, null);
        this.context = context;
    }

    public TempControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The one- and two-argument constructors delegate here, so the paints are built once whichever
     * constructor is used. Their later assignment of context stores the same value again.
     */
    public TempControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    //    设置蓝牙client
    public void setBleClient(BleClient bleClient) {
        this.bleClient = bleClient;
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.tempListener = listener;
    }

    /**
     * 方法名：addAngle
     * 功能：触摸移动时角度
     * 传参：rotation 角度
     */
    private void addAngle(float rotation) {
        // The angle is clamped to 0..360, so the dial never wraps past its ends, and the
        // temperature stays between minTemp and maxTemp.
        angle += rotation;
        if (angle < 0) {
            angle = 0;
        } else if (angle > 360) {
            angle = 360;
        }
        temperature = Math.min((int) (angle / 4.5f) / scale + minTemp, maxTemp);
    }

    /**
     * Straight-line distance of a point from the centre of the full view bounds. onTouchEvent
     * compares it with pixel radii to accept only touches on the ring band. getWidth() / 2 is
     * integer division.
     */
    private double distanceFromCenter(float x, float y) {
        return Math.sqrt((x - getWidth() / 2) * (x - getWidth() / 2) + (y - getHeight() / 2)
                * (y - getHeight() / 2));
    }

    /**
     * 方法名:touchAngle
     * 功能:根据触摸位置计算弧度
     * 传参:x、y 触摸位置的坐标
     */
    private float touchAngle(float x, float y) {
        // Returns the direction in degrees measured clockwise from the right of the centre,
        // because screen y grows downward: right is 0, below is 90, left is 180 and above is 270.
        // For example, an offset of (10, -10) is right and above, giving 2π - atan(1) = 315
        // degrees. The centre comes from the square viewWidth and viewHeight.
        double result = 0;
        // 以容器中心为原点,计算象限
        x = x - (viewWidth / 2);
        y = y - (viewHeight / 2);

        if (x != 0) {
            double div = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0) {
                    result = Math.atan(div);
                } else {
                    result = 2 * Math.PI - Math.atan(div);
                }
            } else {
                if (y >= 0) {
                    result = Math.PI - Math.atan(div);
                } else {
                    result = Math.PI + Math.atan(div);
                }
            }
        } else {
            if (y > 0) {
                result = Math.PI / 2;
            } else {
                result = -(Math.PI / 2);
            }
        }
        return (float) (result * 180 / Math.PI);
    }

    // 绘制温度盘背景
    private void drawBackground(Canvas canvas) {
//		计算背景图片的宽高
        bgWidth = bgBitmap.getWidth();
        bgHeight = bgBitmap.getHeight();
//		创建一个图片变换对象
        Matrix matrix = new Matrix();
        // Because preTranslate below is concatenated before this scale, each bitmap point is first
        // moved to centre the bitmap in the square, then scaled by ratio about the view centre.
        matrix.preScale(ratio, ratio, getWidth() / 2, getHeight() / 2);
//		将默认缩小像素除以2，得到将要平移的像素矩阵。
        matrix.preTranslate((viewWidth - bgWidth) / 2, (viewHeight - bgHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bgBitmap, matrix, bgPaint);
    }

    // 绘制正常光标背景
    private void drawNormalRing(Canvas canvas) {
//		计算背景图片的宽高
        norWidth = norBitmap.getWidth();
        // norWidth, stored just above on every draw of this ring, is the outer limit of the touch
        // band in onTouchEvent. touched starts false, so the first onDraw comes here; until then
        // norWidth is 0 and no touch is accepted.
        norHeight = norBitmap.getHeight();
//		创建一个图片变换对象
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio, getWidth() / 2, getHeight() / 2);
//		将默认缩小像素除以2，得到将要平移的像素矩阵。
        matrix.preTranslate((getWidth() - norWidth) / 2, (getHeight() - norHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(norBitmap, matrix, bitmapPaint);
    }

    // 图片缩放比例
    float ratio = 1;

    // 绘制可滑动按钮
    private void drawSlideButton(Canvas canvas) {
        int slideButtonWidth = slideBitmap.getWidth();
        int slideButtonHeight = slideBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Taken together, these calls move the bitmap's centre to the origin, scale it, rotate it
        // by angle and move it back, so the button turns about its own centre. The post translate
        // then centres it in the square, and positive angles turn clockwise, the same way
        // touchAngle grows.
        matrix.setTranslate(slideButtonWidth / 2, slideButtonHeight / 2);
        matrix.preRotate(0 + angle);//旋转圆圈角度
        matrix.preScale(ratio, ratio);
        matrix.preTranslate(-slideButtonWidth / 2, -slideButtonHeight / 2);
        matrix.postTranslate((viewWidth - slideButtonWidth) / 2, (viewHeight - slideButtonHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(slideBitmap, matrix, bitmapPaint);
    }

    // 绘制光标图片
    private void drawScrollRing(Canvas canvas) {
        int circleSelectWidth = scrollBitmap.getWidth();
        int circleSelectHeight = scrollBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Built like the slide button, with rotate and scale in the other order, which gives the
        // same result for an equal x and y scale. It also adds a fixed extra 2 degrees to angle.
        matrix.setTranslate(circleSelectWidth / 2, circleSelectHeight / 2);
        matrix.preScale(ratio, ratio);
        matrix.preRotate(angle + 2);
        matrix.preTranslate(-circleSelectWidth / 2, -circleSelectHeight / 2);
        matrix.postTranslate((viewWidth - circleSelectWidth) / 2, (viewHeight - circleSelectHeight) / 2);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(scrollBitmap, matrix, bitmapPaint);
    }


    // 绘制当前温度
    private void drawTemperature(Canvas canvas) {
//上下渐变渲染字体
        canvas.save();//保存画布
        canvas.translate(getWidth() / 2, getHeight() / 2);//canvas的原始位置是在左上角，我们将画布的坐标系原点移动到画布的中心

        // Width of the digits in pixels. It is used both to centre them horizontally and as the
        // span of the colour gradient.
        float tempWidth = valuePaint.measureText(temperature + "");//获取文字的长度

        // ascent is negative and descent positive, so this is a negative offset from the baseline
        // to the middle of the glyphs. drawText below puts the baseline at -textCenter / 2, a
        // little below the centre.
        float textCenter = (valuePaint.ascent() + valuePaint.descent()) / 2;//文字相对基线的垂直中心

        // The gradient runs across the digits from left to right and from -textCenter to
        // textCenter. It is shared by the value and unit paints, so the unit carries the same
        // colours.
        Shader shader = new LinearGradient(0,-textCenter,tempWidth,textCenter,
                new int[]{Color.rgb(37,183,170),Color.rgb(232,121,7)},
                new float[]{0,1}, Shader.TileMode.MIRROR);//渲染valuePaint
        valuePaint.setShader(shader);
        unitPaint.setShader(shader);
//显示内容
        if(showUnit){
            // Values above 9 have at least two digits, so the unit goes 35dp right of -tempWidth /
            // 2 instead of 15dp. Both offsets are fixed amounts, not taken from tempWidth.
            if(temperature>9){
                canvas.drawText(temperature+"",-tempWidth/2 - dpToPx(5) ,-textCenter/2,valuePaint);
                canvas.drawText("W",-tempWidth/2 + dpToPx(35),-textCenter/2,unitPaint);
            }else {
                canvas.drawText(temperature+"",-tempWidth/2 - dpToPx(5) ,-textCenter/2,valuePaint);
                canvas.drawText("W",-tempWidth/2 + dpToPx(15),-textCenter/2,unitPaint);
            }
        }else {
            canvas.drawText(temperature+"",-tempWidth/2 - dpToPx(5) ,-textCenter/2,valuePaint);
        }
        canvas.restore();//恢复画布
    }

    // 初始化绘制Paint
    private void initPaints() {
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(sp2px(25));
        labelPaint.setColor(Color.parseColor("#E4A07E"));
        labelPaint.setAntiAlias(true);


        bgPaint = new Paint();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint = new Paint();

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(sp2px(33));
        valuePaint.setColor(Color.parseColor("#ffffff"));

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(sp2px(20));
        unitPaint.setColor(Color.parseColor("#294149"));

    }

    /**
     * Converts scaled pixels with the current display metrics and truncates the result, so text
     * sizes follow the user's font scale.
     */
    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Truncates rather than rounds: with density 2.75, 5dp gives 13.75 and returns 13.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public void reset() {
        // The value goes to 0 and a send is queued, so the next onDraw writes 0 unless 0 was the
        // last value sent. The listener is told at once, and the dial goes back to its start with
        // the normal ring.
        temperature = 0;
        angle = 4 * 20;
        pendingSend = true;  // 触发延迟发送
        // This overwrites the value set two lines above, so only this one takes effect. With
        // temperature 0 and minTemp 15 the angle would be negative, so it is held at 0, the
        // start of the dial.
        angle = Math.max(0, (0 - minTemp) * scale * 4.5f);  // 计算新位置
        tempListener.onTempChanged(temperature);
        touched = false;
        dragging = false;
        invalidate();
    }


    /**
     * Shows a value set from code, with angle clamped to 0..360; for example, 20 with minTemp 15
     * and scale 4 gives 5 * 4 * 4.5 = 90 degrees. sentTemperature takes the same value and
     * pendingSend is left alone, so no command is sent and the listener is not called.
     */
    public void setTemperature(int aTemperature, boolean show) {
        showUnit = show;
        this.temperature = aTemperature;
        angle = Math.max(0, Math.min(360, (temperature - minTemp) * scale * 4.5f));
        this.sentTemperature = aTemperature;
        invalidate();
    }

    /**
     * Replaces the range and the current value, then recomputes scale and angle. sentTemperature,
     * pendingSend and showUnit are left as they were.
     */
    public void setRange(int aMinTemp, int aMaxTemp, int aTemperature) {
        this.minTemp = aMinTemp;
        this.maxTemp = aMaxTemp;
        this.temperature = aTemperature;
        // The dial has 360/4.5=80 ticks, spread over the range. The integer division needs
        // maxTemp > minTemp, or an equal pair divides by zero. For example 15..30 gives 80/15=5,
        // not 5.33, so maxTemp lies at 337.5 degrees and the end of the dial is held at maxTemp by
        // addAngle. A range wider than 80 keeps one tick per unit and reaches only minTemp+80.
        this.scale = Math.max(1, 80 / (maxTemp - minTemp));
        // Not clamped here. For example, setRange(0, 40, 20) gives scale 2 and angle 20 * 2 * 4.5
        // = 180 degrees, half way round.
        angle = (temperature - minTemp) * scale * 4.5f;
        invalidate();
    }

    // 绘制
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scroll ring is drawn while a finger is on the band or moving, and the normal ring
        // otherwise. It is drawn first, so the background and button paint over it.
        if (touched) {
            // 绘制光标图片
            drawScrollRing(canvas);
        } else {
            // 绘制正常光标背景
            drawNormalRing(canvas);
        }
        // 绘制温度盘背景图片
        drawBackground(canvas);
        // 绘制可滑动按钮图片
        drawSlideButton(canvas);
        // pendingSend is cleared even when the value has not changed, so each release or reset
        // causes at most one write. buildCommand runs a second time only for the hex log.
        if (pendingSend) {
            if (temperature != sentTemperature) {
                // 温度有变化时发送指令
                bleClient.writeData(CommandUtil.buildCommand(temperature));
                LogUtil.infoDetail("test",CommandUtil.toHexString(CommandUtil.buildCommand(temperature)) + "-------------tempcor");
                sentTemperature = temperature;
            }
            pendingSend = false;   // 关闭标记
        }
        // 绘制当前温度
        drawTemperature(canvas);
    }

    // 测量
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Any mode other than EXACTLY, including AT_MOST and UNSPECIFIED, falls back to 270 by
        // 270. These defaults are raw pixels, not dp.
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        int width, height;
        //测量宽度
        if (widthMeasureMode == MeasureSpec.EXACTLY) {
            width = widthMeasureSize;
        } else {
            width = defaultWidth;
        }
        //测量高度
        if (heightMeasureMode == MeasureSpec.EXACTLY) {
            height = heightMeasureSize;
        } else {
            height = defaultHeight;
        }
        setMeasuredDimension(width, height);
    }

    // 变换
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 本次View宽高
        viewWidth = Math.min(h, w);
        // Both sides of the square used by drawing and touchAngle take the shorter side of the
        // view.
        viewHeight = viewWidth;

        // The background is sized to fill the view width plus a tenth of its own width: a 300
        // pixel bitmap gives a target of 300 + 30 = 330, so a 660 pixel wide view gives ratio 2.
        // This uses getWidth(), not the square side.
        float targetWidth = bgBitmap.getWidth() + bgBitmap.getWidth() / 10;
        ratio = (getWidth() / (float) (targetWidth));
        Log.i("test","------ratio------"+ratio);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared without masking, so secondary-pointer events, which carry
        // pointer bits, fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                // lastAngle is set on every down, even outside the band, so the first move
                // measures its rotation from where the finger landed.
                lastAngle = touchAngle(downX, downY);
                // 触摸位置在圆环范围内时进入触摸状态
                if (distanceFromCenter(downX, downY) > 70) {
                    // A down turns on the scroll ring only between 70 pixels and norWidth / 2 - 25
                    // pixels from the centre. norWidth is the unscaled bitmap width.
                    if (distanceFromCenter(downX, downY) < (norWidth / 2) - 25) {
                        touched = true;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Any move marks the view as touched, but the angle only changes between 90 pixels
                // and norWidth / 2 - 5 pixels from the centre.
                dragging = true;
                touched = true;
                float moveX = event.getX();
                float moveY = event.getY();
                if (distanceFromCenter(moveX, moveY) > 90 && distanceFromCenter(moveX, moveY) < (norWidth / 2) - 5) {
                    showUnit = true;
                    float moveAngle = touchAngle(moveX, moveY);
                    // A jump of more than 270 degrees is taken as a crossing of the 0/360 line:
                    // lastAngle 355 and moveAngle 5 give -350, corrected to +10, a small clockwise
                    // step.
                    float rotation = moveAngle - lastAngle;
                    if (rotation < -270) {
                        rotation += 360;
                    } else if (rotation > 270) {
                        rotation -= 360;
                    }
                    // With the limit on and the value at 60 or more, only moves toward a smaller
                    // angle are applied. lastAngle only follows the finger once the value has
                    // fallen below 60.
                    if (limitEnabled && temperature >= 60) {
                        if (moveAngle < lastAngle) {
                            if (limitEnabled || moveX > 95) {
                                addAngle(rotation);
                            }
                            if (temperature < 60) {
                                lastAngle = moveAngle;
                                invalidate();
                            }
                        }
                    } else {
                        addAngle(rotation);
                        lastAngle = moveAngle;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel are handled alike, so a cancelled gesture also queues its
                // value and notifies the listener.
                if (limitEnabled && temperature >= 60) {
                    temperature = 60;
                    angle = 40 * 4.5f;
                    ToastUtils.showToast(context, "已达极限值60W");
                }
                pendingSend = true;

                // Snaps the button to the start of the chosen step. With minTemp 15 and scale 4, a
                // drag to 100 degrees gives (int)(100 / 4.5) = 22, 22 / 4 = 5, so the temperature
                // is 20 and the angle becomes 5 * 4 * 4.5 = 90.
                angle = (temperature - minTemp) * scale * 4.5f;  // 计算新位置
                tempListener.onTempChanged(temperature);
                touched = false;
                dragging = false;
                invalidate();
                break;

            default:
                break;
        }
        // Every event is consumed, including a down outside the band, so the rest of the gesture
        // keeps coming to this view.
        return true;
    }


    /**
     * Called with the final value on release, cancel and reset, not on each move.
     */
    public interface OnTempChangeListener {
        void onTempChanged(int temperature);
    }

}
