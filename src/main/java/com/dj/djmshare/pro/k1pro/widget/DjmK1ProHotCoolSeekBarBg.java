/*
 * Draws one of nine bitmaps centred in the view: the neutral image, or for mode 1 (cool) or 2
 * (hot) the image for level 0 to 3. setState stores the mode and level and posts a redraw; onDraw
 * first scales every bitmap to the view width when the view is narrower than the neutral image,
 * then centres the chosen one. Mode 1 or 2 with a level outside 0 to 3 draws nothing, while any
 * other mode value shows the neutral image.
 */
package com.dj.djmshare.pro.k1pro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;

/**
 * @describe k1pro 主页 制冷、加热 模式
 */
public class DjmK1ProHotCoolSeekBarBg extends View {
    private int mode = 0; // 模式 control：0中间 ， 1：制冷 2：加热
    private int level = 0; // 级别 0-3, 4个阶段
    private float centerX, centerY;
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * All nine are decoded when the view is built, and onDraw replaces each with its scaled copy.
     */
    private Bitmap neutralBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_cool_hot_0);
    private Bitmap coolBitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_cool_0);
    private Bitmap coolBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_cool_1);
    private Bitmap coolBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_cool_2);
    private Bitmap coolBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_cool_3);

    private Bitmap hotBitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_hot_0);
    private Bitmap hotBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_hot_1);
    private Bitmap hotBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_hot_2);
    private Bitmap hotBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.djm_k1pro_main_home_hot_3);

    public DjmK1ProHotCoolSeekBarBg(Context context) {
        super(context);
        initBitmaps();
    }

    public DjmK1ProHotCoolSeekBarBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    private void initBitmaps() {

    }

    /**
     * 画Bitmap到中心点
     * @param canvas
     * @param bitmap
     */
    private void drawBitmapAtCenter(Canvas canvas, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Offsets by half the bitmap size so its centre lands on (centerX, centerY): a 600 × 82
        // bitmap in a 600 × 100 view is drawn at (0, 9).
        matrix.postTranslate((centerX - bitmap.getWidth() / 2.0f),(centerY - bitmap.getHeight() / 2.0f));
        canvas.setDrawFilter(drawFilter);//设置图像模糊锯齿
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /* 根据状态绘制，若超过四个位置，则需要调整代码*/
    public void setState(int mode, int level) {
        // No range check here; postInvalidate queues the redraw on the UI thread, so this also
        // works when called from another thread.
        this.mode = mode;
        this.level = level;
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float getWidth = getWidth();
        float getHeight = getHeight();
        try {
            // Only the neutral bitmap's width is tested; once scaled it equals the view width, so
            // later draws skip this. Each image becomes as wide as the view, with height a fixed
            // share of the width: at 600 px, round(46.6) = 47 for the neutral image and
            // round(81.55) = 82 for the others. At zero width the first createScaledBitmap throws,
            // nothing is replaced and the next draw tries again.
            if (getWidth() < neutralBitmap.getWidth()) {
                neutralBitmap = Bitmap.createScaledBitmap(neutralBitmap,getWidth() ,  Math.round(0.077669f *getWidth()), true);
                coolBitmap0 = Bitmap.createScaledBitmap(coolBitmap0,getWidth() ,  Math.round(0.135922f *getWidth()), true);
                coolBitmap1 = Bitmap.createScaledBitmap(coolBitmap1,getWidth() ,  Math.round(0.135922f *getWidth()), true);
                coolBitmap2 = Bitmap.createScaledBitmap(coolBitmap2,getWidth() ,  Math.round(0.135922f *getWidth()), true);
                coolBitmap3 = Bitmap.createScaledBitmap(coolBitmap3,getWidth() ,  Math.round(0.135922f *getWidth()), true);

                hotBitmap0 = Bitmap.createScaledBitmap(hotBitmap0,getWidth() ,  Math.round(0.135922f *getWidth()), true);
                hotBitmap1 = Bitmap.createScaledBitmap(hotBitmap1,getWidth() ,  Math.round(0.135922f *getWidth()), true);
                hotBitmap2 = Bitmap.createScaledBitmap(hotBitmap2,getWidth() ,  Math.round(0.135922f *getWidth()), true);
                hotBitmap3 = Bitmap.createScaledBitmap(hotBitmap3,getWidth() ,  Math.round(0.135922f *getWidth()), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.info("getWidth-----------" + getWidth);
        LogUtil.info("getHeight----------" + getHeight);
        // 确定中心坐标
        centerX = getWidth * 0.5f;
        centerY = getHeight * 0.5f;
        LogUtil.info("XPoint-------------原点的X坐标----------" + centerX);
        LogUtil.info("YPoint-------------原点的Y坐标----------" + centerY);
        if (mode == 1) {
            switch (level) {
                case 0:
                    drawBitmapAtCenter(canvas, coolBitmap0);
                    break;
                case 1:
                    drawBitmapAtCenter(canvas, coolBitmap1);
                    break;
                case 2:
                    drawBitmapAtCenter(canvas, coolBitmap2);
                    break;
                case 3:
                    drawBitmapAtCenter(canvas, coolBitmap3);
                    break;
            }
        } else if (mode == 2) {
            switch (level) {
                case 0:
                    drawBitmapAtCenter(canvas, hotBitmap0);
                    break;
                case 1:
                    drawBitmapAtCenter(canvas, hotBitmap1);
                    break;
                case 2:
                    drawBitmapAtCenter(canvas, hotBitmap2);
                    break;
                case 3:
                    drawBitmapAtCenter(canvas, hotBitmap3);
                    break;
            }
        } else {
            drawBitmapAtCenter(canvas, neutralBitmap);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
