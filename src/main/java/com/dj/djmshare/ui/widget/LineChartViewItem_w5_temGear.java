/*
 * Draws a fixed-scale step chart of a list of Points on an Android View. Each onDraw first derives
 * every position, size and stroke width as a fraction of the view height, then builds the paints
 * from those sizes, then draws the x axis, then the y axis with its grid, and, once data has been
 * set, the step line and the point markers. setData stores the list and requests a redraw. scaleX
 * and scaleY are the mapping from data values to pixels that both data-drawing methods share.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.List;

/**
 * w5的折线图用到的控件类
 */
public class LineChartViewItem_w5_temGear extends View{

//===========================================================
	private List<Points> dataPoints;
	
	/**
	 * These paints stay null until the first onDraw calls initPaints. They are rebuilt on every
	 * draw because their stroke widths and text sizes depend on the current height.
	 */
	private Paint axisPaint;
	private Paint gridPaint;
	private Paint linePaint;
	private Paint pointPaint;
	private Paint titlePaint;
	private Paint tickLabelPaint;
	
	// x坐标刻度值
	private String[] xLabels ;
	
	// y坐标刻度值
	private String[] yLabels;
	
	// 绘制轴线线宽
	private float axisStrokeWidth;
	
	// 绘制折线线宽
	private float lineStrokeWidth;
	
	// 绘制时间，强度的文本大小
	private float titleTextSize;
	
	// 刻度的文本大小
	private float tickTextSize;
	
	// 绘制点的半径
	private float pointRadius;
	
	//================================
	
	// 原点坐标
	private float originX;
	/**
	 * The origin, scale, length and offset fields are all zero until onDraw sets them, so scaleX
	 * and scaleY return 0 if they are called before the first draw.
	 */
	private float originY;
	
	// 刻度长度
	private float xScale;
	/**
	 * xScale is the pixel width of one x label step, and yScale is the pixel height of one grid
	 * step.
	 */
	private float yScale;
	
	// 坐标轴长度
	private float xAxisLength;
	private float yAxisLength;
	
	// 周边留白
	private float marginLeft;
	
	// 网格线起点与y轴的间距
	private float gridLineOffset;
	
	// 箭头长度
	private float tickLineDistance;
	
	
	// 刻度值与轴线的间距
	private float labelOffsetX;
	private float labelOffsetY;
	
	// 标题与轴线交点的间距
	private float titleOffset;
	
	// x轴刻度值的高度
	private float xValueHeight;


//===============================================================（构造方法部分）
	/**
	 * 功能：从布局文件实例化时使用。
	 * @param context
	 * @param attrs
	 */
	public LineChartViewItem_w5_temGear(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The labels are set once here, because they do not depend on size; every other layout
		// value is recomputed by onDraw.
		initLabels();
	}

	/**
	 * 功能：在java代码中需要实例化的时候使用。
	 * @param context
	 */
	public LineChartViewItem_w5_temGear(Context context) {
		super(context);

		initLabels();
	}

//===============================================================
	
	/**
	 * 功能：坐标初始化参数。
	 */
	private void initLabels() {
		// 组合xy轴显示文本。
		xLabels = new String[]{"0", "10", "20", "30", "40", "50", "60"};
		yLabels = new String[]{"", "2", "4", "6", "8", "10"};
	}
	
	/**
	 * 功能：设置画笔参数。
	 */
	private void initPaints() {
		// 设置坐标轴画笔
		axisPaint = new Paint();
		// This must run after onDraw has set axisStrokeWidth, lineStrokeWidth, titleTextSize and
		// tickTextSize, because each paint copies those values when it is created.
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
		
		// 设置网格画笔
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(axisStrokeWidth);
		gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));
		
		// 设置折线画笔
		linePaint = new Paint();
		linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
		linePaint.setAntiAlias(true);       //抗锯齿
		linePaint.setStrokeWidth(lineStrokeWidth);
		// The LIGHTEN blend used on the line, point and text paints keeps the lighter of the
		// source and destination colours wherever they overlap.
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		linePaint.setFilterBitmap(false);
		
		
		//设置绘制点画笔
		pointPaint = new Paint();
		pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
		pointPaint.setAntiAlias(true);       //抗锯齿
		pointPaint.setStrokeWidth(lineStrokeWidth);
		pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		pointPaint.setFilterBitmap(false);
		
		// 设置坐标轴标题画笔
		titlePaint = new Paint();
		titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		titlePaint.setAntiAlias(true);       //抗锯齿
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		titlePaint.setFilterBitmap(false);

		// 设置刻度标签画笔
		tickLabelPaint = new Paint();
		tickLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		tickLabelPaint.setAntiAlias(true);       //抗锯齿
		tickLabelPaint.setTextSize(tickTextSize);
		tickLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		tickLabelPaint.setFilterBitmap(false);
	}
	
	/**
	 * 功能：绘制x轴参数，包括：x轴线、箭头、刻度值
	 * @param canvas
	 */
	private void drawXAxis(Canvas canvas) {
		//绘制x坐标轴线
		canvas.drawLine(originX, originY, originX + xAxisLength + marginLeft , originY, axisPaint);
		
		//刻度值
		tickLabelPaint.setTextAlign(Paint.Align.CENTER);
		// The seven labels sit at whole multiples of xScale from the origin. At a height of 200 px
		// they fall at 49.8, 104.6 and so on up to 378.6 px, with baselines xValueHeight (17.4 px)
		// below the axis.
		for (int i = 0 ; i < xLabels.length ; i++) {
			canvas.drawText(xLabels[i], originX + i * xScale, originY+xValueHeight, tickLabelPaint);
		}


		//箭头
		canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - labelOffsetY, originY - tickLineDistance, axisPaint);
		// Together with the stroke above, this forms the arrow tip. Both strokes reach back
		// labelOffsetY along the axis; the upper one slants up, and this one starts marginLeft
		// lower and slants down.
		canvas.drawLine(originX + xAxisLength, originY + marginLeft, originX + xAxisLength - labelOffsetY, originY + marginLeft + tickLineDistance,axisPaint);


		//绘制标题
		titlePaint.setTextAlign(Paint.Align.LEFT);
		// The time title starts labelOffsetX to the right of the x axis end and sits titleOffset
		// below the axis line.
		canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelOffsetX, originY + titleOffset, titlePaint);
	}

	/**
	 * 功能：绘制y轴参数，包括：y轴线、网格、箭头、刻度值
	 * @param canvas
	 */
	private void drawYAxis(Canvas canvas) {
		//绘制y坐标轴线
		canvas.drawLine(originX, originY - yAxisLength - marginLeft, originX, originY, axisPaint);
		
		//绘制网格和刻度值
		tickLabelPaint.setTextAlign(Paint.Align.RIGHT);
		// The loop starts at 1 because index 0 is the empty origin label, so no label or grid line
		// is drawn on the x axis itself and five grid lines result.
		for (int i = 1 ; i < yLabels.length; i++) {
			// The right-aligned labels end labelOffsetX to the left of the y axis, and the
			// baseline is lowered by labelOffsetY so the text sits beside its grid line rather
			// than above it.
			canvas.drawText(yLabels[i], originX - labelOffsetX, originY - yScale * i + labelOffsetY, tickLabelPaint);
			// Grid lines start gridLineOffset (one axis stroke width) right of the y axis and end
			// at the x axis arrow tip.
			canvas.drawLine(originX + gridLineOffset , originY - yScale * i, originX + xAxisLength, originY - yScale * i, gridPaint);
		}

		//箭头
		canvas.drawLine(originX, originY - yAxisLength, originX - tickLineDistance, originY - yAxisLength + labelOffsetY, axisPaint);
		// This mirrors the x axis arrow: the stroke above goes down-left from the axis top, and
		// this one is shifted right by marginLeft and goes down-right.
		canvas.drawLine(originX + marginLeft, originY - yAxisLength, originX + marginLeft + tickLineDistance,originY - yAxisLength + labelOffsetY,axisPaint);

		//绘制标题
		titlePaint.setTextAlign(Paint.Align.LEFT);
		// The title is placed a fixed 20 px left of the y axis, an offset that does not scale with
		// the height, and titleOffset above the axis top.
		canvas.drawText(getContext().getString(R.string.djm_operation_main_level), originX-20, originY - yAxisLength - titleOffset, titlePaint);
	}

	/**
	 * 功能：横坐标X转换。
	 * @param x
	 * @return
	 */
	public float scaleX(float x) {
		float pixelX = 0;
		// 600 data units make one label step, so each label unit covers 60 data units. At height
		// 200, x = 1800 gives 49.8 + 54.8 × 3 = 214.2 px, on the label 30.
		pixelX = originX + xScale * x/600;
		// Values past the axis end are pinned to originX + xAxisLength (422.8 px at height 200).
		// Negative x is not limited and lands left of the y axis.
		return pixelX > originX + xAxisLength ? originX + xAxisLength : pixelX;
	}
 
	/**
	 * 功能：纵坐标Y转换。
	 * @param y
	 * @return
	 */
	public float scaleY(float y) {
		float pixelY = 0;
		// Values above 10 are drawn on the top grid line. Negative values are not limited and fall
		// below the x axis.
		if (y > 10) {
			y = 10;
		}
		// 显示的值为上报值的一半
		pixelY = originY - y / 2 * yScale;
		// Halving y lines the raw value up with the labels, which step by 2. For example, y = 4
		// moves up 2 grid steps to the line labelled 4: 177.6 − 2 × 26.64 = 124.32 px at height
		// 200.
		return pixelY;
	}
	
	/**
	 * 功能：用于绘制折线。
	 * @param canvas
	 */
	private void drawPolyline(Canvas canvas) {
		// At least two points are needed. Each pair is joined as a step: a horizontal segment at
		// the previous point's height out to the current x, then a vertical segment to the current
		// height.
		if (dataPoints.size() > 1) {
			// Points are joined in list order, so x values that are not ascending produce segments
			// that run backwards.
			for (int i = 1 ; i < dataPoints.size() ; i++) {
				canvas.drawLine(scaleX(dataPoints.get(i - 1).getX()) , scaleY(dataPoints.get(i - 1).getY()),
						            scaleX(dataPoints.get(i).getX()) , scaleY(dataPoints.get(i - 1).getY()),
							  linePaint);
				canvas.drawLine(scaleX(dataPoints.get(i).getX()) , scaleY(dataPoints.get(i - 1).getY()),
						            scaleX(dataPoints.get(i).getX()) , scaleY(dataPoints.get(i).getY()),
							  linePaint);
			}
		}
	}
	
	
	/**
	 * 功能：用于绘制折线的点。
	 * @param canvas
	 */
	private void drawPoints(Canvas canvas) {
		// This draws one circle of pointRadius per point. An empty list draws nothing.
		if (dataPoints.size() > 0) {
			for (int i = 0 ; i < dataPoints.size() ; i++) {
				canvas.drawCircle(scaleX(dataPoints.get(i).getX()), 
						          scaleY(dataPoints.get(i).getY()) ,
						          pointRadius,
						          pointPaint);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 获取控件宽度和高度
		float width = getWidth();
		float height = getHeight();
		// The width is only logged. Every size below is a multiple of the height, so the height
		// alone sets the chart's horizontal extent: at 200 px the x axis line reaches about 423
		// px.
		LogUtil.d(   "getWidth-----------" + width);
		LogUtil.d(   "getHeight----------" + height);

		// 初始化所有参数
		// 适配逻辑：获取控件的高度，乘以比例值

        //原点坐标
		originX = 0.249f * height;
		// At height 200 the origin is (49.8, 177.6).
		originY = 0.888f * height;

        //刻度长度
		xScale = 0.274f * height;
		yScale = 0.1332f * height;

		// 坐标轴长度
		xAxisLength = 1.865f * height;
		// The y axis (0.755h) reaches above the top grid line, which sits at 5 × 0.1332h = 0.666h,
		// leaving room for the arrow.
		yAxisLength = 0.755f * height;
		
		// 周边留白
		marginLeft = 0.0025f * height;
		
		// 轴线线宽
		axisStrokeWidth = 0.005f * height;
		
		// 折线线宽
		lineStrokeWidth = 0.007f * height;
		
		// "时间" "强度" 的文字大小
		titleTextSize = 0.099f * height;
		
		// 刻度值文字大小
		tickTextSize = 0.075f * height;
		
		// 圆点半径
		pointRadius = 0.015f * height;
		
		// 网格线起点间距，与轴线线宽相同
		gridLineOffset = axisStrokeWidth;
		
		// 箭头长度，与圆点半径相同
		tickLineDistance = pointRadius;
		
		// 刻度值与轴线的横向间距
		labelOffsetX = 0.0249f * height;
		
		// 刻度值与轴线的纵向间距
		labelOffsetY = 0.0298f * height;
		
		// 标题与轴线交点的纵向间距
		titleOffset = 0.0373f * height;
		
		// x轴刻度值的高度
		xValueHeight = height * 0.087f;
		
		// 日志打印参数
		LogUtil.d( "XPoint-------------原点的X坐标----------" + originX);
		LogUtil.d( "YPoint-------------原点的Y坐标----------" + originY);
		LogUtil.d( "XScale-------------X的刻度长度----------" + xScale);
		LogUtil.d( "YScale-------------Y的刻度长度----------" + yScale);
		LogUtil.d( "XLength------------X轴的长度------------" + xAxisLength);
		LogUtil.d( "YLength------------Y轴的长度------------" + yAxisLength);
		LogUtil.d( "strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
		LogUtil.d( "strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
		LogUtil.d( "textSize_01--------时间，强度文本大小---" + titleTextSize);
		LogUtil.d( "textSize_02--------刻度文本大小---------" + tickTextSize);
		LogUtil.d( "textSize_03--------圆点半径-------------" + pointRadius);
		LogUtil.d( "auxiliarySize_01--------辅助尺寸--------" + marginLeft);
		LogUtil.d( "auxiliarySize_02--------辅助尺寸--------" + gridLineOffset);
		LogUtil.d( "auxiliarySize_06--------辅助尺寸--------" + tickLineDistance);
		LogUtil.d( "auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
		LogUtil.d( "auxiliarySize_12--------辅助尺寸--------" + labelOffsetY);
		LogUtil.d( "auxiliarySize_15--------辅助尺寸--------" + titleOffset);
		LogUtil.d( "auxiliarySize_35--------辅助尺寸--------" + xValueHeight);
		
		// 初始化画笔参数
		initPaints();
		
		// 绘制x轴
		drawXAxis(canvas);
		
		// 绘制y轴
		drawYAxis(canvas);
		
		// 绘制折线
		if (dataPoints != null) {
			// The line is drawn before the points so that the circles cover its joints. Both are
			// skipped until a non-null list has been set.
			drawPolyline(canvas);
			drawPoints(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measurement is left to View's default behaviour.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 界面传入的图表数据，为null时保留原有数据。
	 * @param points
	 */
	public void setData(List<Points> points) {
		if (points != null) {
			// The list is kept by reference, so later changes to the caller's list appear on the
			// next redraw.
			this.dataPoints = points;
		}
		
		// Because this call sits outside the null check, a null argument still triggers a redraw
		// with the previous data.
		invalidate();
	}
}
