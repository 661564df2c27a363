/*
 * Draws its image as a filled circle. onMeasure squares the view to its shorter side and stores
 * half of it as the radius. onDraw turns the drawable into a bitmap, scales it so its shorter side
 * spans the diameter, and paints a circle with it through a bitmap shader. onDraw relies on radius
 * from an earlier measure pass; while radius is 0 the circle has no size.
 */
package com.dj.djmshare.ui.choose.ranking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * 圆形头像
 */

public class DjmRankingCircleImageView extends ImageView {

    /**
     * Rebuilt on every draw and holds the shader only for that pass.
     */
    private Paint paint;
    private float scale;
    private int radius;//半径

    public DjmRankingCircleImageView(Context context) {
        super(context);
    }

    public DjmRankingCircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DjmRankingCircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //获取drawable对象的方法，返回一个bitmap类型
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, so that bitmap is used directly without
        // drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // createBitmap rejects zero or negative sizes, so a drawable without an intrinsic
            // size is drawn at the view size, at least 1 pixel.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
            Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); //用来装饰画图的画布
            Canvas canvas = new Canvas(target);  //使用target来实例化了一个画布类
            drawable.setBounds(0, 0, w, h); //改变边界，可有效地移动图像
            drawable.draw(canvas);  //将指定的内容绘制在canvas上面
            return target;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is painted while no image is set. super.onDraw is
        // not called, so only the circle below is painted.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        paint = new Paint();

        //获取drawable对象，然后转化为bitmap格式
        Bitmap bitmap = drawableToBitmap(drawable);
        // A BitmapDrawable can hold no bitmap; in that case nothing is drawn.
        if (bitmap == null) {
            return;
        }

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // 缩放比例 = view宽度/min(bitmap的宽，bitmap的高)
        scale = radius * 2.0f / Math.min(bitmap.getHeight(), bitmap.getWidth());

        Matrix matrix = new Matrix();
        // Example: radius 50 and a 200x300 bitmap give scale 100/200 = 0.5, so the bitmap maps to
        // 100x150. The shader starts at the view's top-left, so the top 100 pixels show and the
        // bottom 50 are cut off rather than centred.
        matrix.setScale(scale, scale);

        shader.setLocalMatrix(matrix);

        //将绘制的bitmap加入画布中
        paint.setShader(shader);

        // Centred at (radius, radius) from the view's corner, so padding is not taken into
        // account.
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: 120x80 measures to 80x80 with radius 40. An odd size such as 81 also gives
        // radius 40, which leaves a 1 pixel strip.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        radius = size / 2;

        setMeasuredDimension(size, size);
    }

}
