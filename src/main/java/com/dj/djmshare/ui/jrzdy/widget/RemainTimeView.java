/*
 * Draws a circular countdown ring in which progressValue out of progressMax sets how much of the
 * ring is filled, with the value shown in the middle as hours:minutes:seconds. setProgress stores
 * the two numbers and requests a redraw. Each onDraw then recomputes every size from the view's
 * smaller side, rebuilds the paints, draws the background ring and the gradient progress arc from
 * 12 o'clock clockwise, and draws the formatted time text. getProgressRatio supplies the fill
 * fraction for both the gradient stop and the arc sweep.
 */
package com.dj.djmshare.ui.jrzdy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.util.DateFormatUtils;
import app.util.LogUtil;

import com.dj.djmshare.R;

public class RemainTimeView extends View {

    private Paint bgPaint, progressPaint, textPaint;

    // 尺寸参数 (全部按比例计算)
    private float ringWidth;         // 圆环线宽
    private float radius;            // 圆半径
    private float textSize;          // 文字大小
    private float centerX, centerY;  // 圆心坐标

    /**
     * progressValue is read as seconds by the text formatter, and progressMax is its full-ring
     * value, 900 until setProgress replaces it.
     */
    private int progressValue = 0;
    private Context context;
    private int progressMax = 900;

    public RemainTimeView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stroke widths come from ringWidth, so this must run after onDraw has computed the sizes; it
     * builds new Paint objects on every draw.
     */
    private void initPaints() {
        // 背景圆环画笔
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(context.getResources().getColor(R.color.DJM_C_FF2B454D));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(ringWidth);

        // 进度圆环画笔 - 【使用渐变色】
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(context.getResources().getColor(R.color.djm_text_e87907)); // 备用颜色
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);

        // 文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }

    /**
     * 设置剩余时间和总时间
     */
    public void setProgress(int progress, int progressMax) {
        this.progressValue = progress;
        this.progressMax = progressMax;
        // postInvalidate queues a redraw, so setProgress can be called from a thread other than
        // the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1. 获取中心点
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;

        // 2. 核心比例计算

        float viewSize = getWidth() > getHeight() ? getHeight() : getWidth();
        // Example: a 200x300 view gives viewSize 200, so radius 92.6, ringWidth 13.8 and textSize
        // 27.6, which keeps the stroked ring inside the square.
        radius = viewSize * 0.463f;      // 圆半径 = 控件尺寸 * 46.3%
        ringWidth = viewSize * 0.069f;    // 圆环线宽 = 控件尺寸 * 6.9%
        textSize = viewSize * 0.138f;     // 文字大小 = 控件尺寸 * 13.8%

        // 初始化画笔
        initPaints();

        LogUtil.debug("TAG", "-------------- getWidth() ----------- " + getWidth());
        LogUtil.debug("TAG", "-------------- getHeight() ---------- " + getHeight());
        LogUtil.debug("TAG", "-------------- mXCenter ------------- " + centerX);
        LogUtil.debug("TAG", "-------------- mYCenter ------------- " + centerY);
        LogUtil.debug("TAG", "-------------- mStrengthRadius ------ " + radius);
        LogUtil.debug("TAG", "-------------- mRingWidth ----------- " + ringWidth);
        LogUtil.debug("TAG", "-------------- textSize_03 ---------- " + textSize);

        //---------------------圆环背景--------------------------------------

// 绘制背景圆环
        RectF rectF = new RectF();
        rectF.left = centerX - radius;
        rectF.top = centerY - radius;
        rectF.right = centerX - radius + radius * 2;
        rectF.bottom = centerY - radius + radius * 2;
        canvas.drawArc(rectF, 0, 360, false, bgPaint);

        //---------------------圆环背景 end--------------------------------------


        //---------------------圆环进度--------------------------------------
// 【渐变色】按进度显示：起点到进度处渐变，之后为同一颜色
        int[] colors = new int[]{context.getResources().getColor(R.color.DJM_C_FF9D5000), context.getResources().getColor(R.color.DJM_C_FFFFC600), context.getResources().getColor(R.color.DJM_C_FFFFC600)};

        Matrix matrix = new Matrix();
        matrix.setRotate(-90, centerX, centerY); // 渐变起点与圆弧起点 -90° 对齐

        RectF rectF2 = new RectF();
        rectF2.left = centerX - radius;
        rectF2.top = centerY - radius;
        rectF2.right = centerX - radius + radius * 2;
        rectF2.bottom = centerY - radius + radius * 2;


        // 构建渐变
        SweepGradient sweepGradient = new SweepGradient(
                centerX,
                centerY,
                colors,
                new float[]{0f, getProgressRatio(progressValue, progressMax), 1.0f} // 进度分界点
        );
        // The colour stops {0, ratio, 1} blend from the first colour at the arc start to the
        // second at the progress point, and the third stop repeats the second so the rest stays
        // flat; the -90 degree rotation moves the gradient's 0 degree origin from 3 o'clock to the
        // top, where the arc starts.
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);


        //以下判断：
        //如果进度前面不足半圆，按原先逻辑
        //如果进度超过半圆，前面一小段显示圆形（短一点），
        if (getProgressRatio(progressValue, progressMax) * 360 < 0.5f * 360) {
            // Below half the ring (ratio 0.3 gives a 108 degree sweep) the arc uses a round cap,
            // and the round start cap also bulges backward past 12 o'clock.
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            // Redrawing the background from 180 to 270 degrees with its default butt cap paints
            // over that bulge, so the start edge looks square.
            canvas.drawArc(rectF2, -90, getProgressRatio(progressValue, progressMax) * 360, false, progressPaint);

            // 重新绘制 180°~270° 段的背景圆环
            canvas.drawArc(rectF, 180, 90, false, bgPaint);
        } else {
            // From half onward (ratio 0.5 gives exactly 180 degrees, so it lands here), a
            // square-capped arc is drawn first.
            progressPaint.setStrokeCap(Paint.Cap.BUTT);
            canvas.drawArc(rectF2, -90, getProgressRatio(progressValue, progressMax) * 360, false, progressPaint);

            // 圆环靠近结束地方，改为圆角
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            // A second round-capped arc, starting 5 degrees later and 5 degrees shorter, ends at
            // the same point and rounds only the leading end, because its round start cap falls on
            // top of the square arc.
            canvas.drawArc(rectF2, -85, getProgressRatio(progressValue, progressMax) * 360 - 5, false, progressPaint);
        }

        //---------------------圆环进度 end--------------------------------------


        //---------------------中间的数字--------------------------------------
        // 【渐变色】按文字比例，从黄色到橙色
        int[] textColors = new int[]{context.getResources().getColor(R.color.DJM_C_FFFFC600), context.getResources().getColor(R.color.DJM_C_FF9D5000)};
        float[] positions = new float[]{0f, 1.0f};

        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);


        // 文字宽度（用于渐变范围）
        float textWidth = textPaint.measureText(String.valueOf(progressValue));
        // The text gradient runs horizontally across the measured width centred on centerX, so it
        // fades from the first colour at the left edge to the second at the right.
        float startX = centerX - textWidth / 2;
        float endX = centerX + textWidth / 2;
        // 横向渐变
        LinearGradient linearGradient = new LinearGradient(
                startX, getHeight(), endX, getHeight(),
                textColors, positions, Shader.TileMode.CLAMP
        );
        // Adding 0.3 of the text size to centerY moves the baseline down so the digits sit roughly
        // centred in the ring.
        textPaint.setShader(linearGradient);
        // 将秒时间数转成 时:分:秒 格式
        String formatDuration = DateFormatUtils.formatDurationHms(progressValue);
        // 绘制数字（按比例居中）
        canvas.drawText(formatDuration, centerX, centerY + textSize * 0.3f, textPaint);

    }


    public RemainTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RemainTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * The ratio is cut to four decimals by truncation, not rounding: 300/900 = 0.33333 becomes
     * 3333 then 0.3333. A progressMax of 0 gives an infinite or NaN ratio under float division.
     */
    public float getProgressRatio(int TOTAL_SECONDS, int progressMax) {
        float ratio = TOTAL_SECONDS / (float) progressMax;
        return (int) (ratio * 10000) / 10000f;

    }

}
