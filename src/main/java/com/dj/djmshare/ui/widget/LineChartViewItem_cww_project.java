/*
 * Draws a step chart on a fixed grid with X ticks 0 to 30 and two named Y rows, and places the
 * plotted values on those rows. Every onDraw derives all geometry from the view's height and
 * rebuilds the paints with the new stroke widths and text sizes. It then draws the X axis, the Y
 * axis with its grid lines, and finally the step line and dots when points have been supplied.
 * setData stores the list and requests a redraw, and toPixelX and toPixelY are the value-to-pixel
 * mapping that both plotting methods share.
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

public class LineChartViewItem_cww_project extends View {
	private String[] xLabels ; // X轴标签
	private String[] yLabels ; // Y轴标签

	/**
	 * Null until setData is given a non-null list, and while null onDraw draws only the axes. The
	 * list is held as passed, so changes made to it later appear at the next redraw.
	 */
	private List<Points> points; // 折线的点

	private float originX;// 原点的X坐标
	private float originY;// 原点的Y坐标
	private float xScale;// X的刻度长度
	private float yScale;// Y的刻度长度

	private float xAxisLength;// X轴的长度
	private float yAxisLength;// Y轴的长度
	
	private float axisStrokeWidth;// 轴线宽度
	private Paint axisPaint;// 轴线画笔
	private float lineStrokeWidth;// 折线宽度
	private Paint linePaint;// 折线画笔
	private Paint pointPaint;// 点画笔
	
	private float titleTextSize;// 标题文本大小
	private Paint titlePaint;// 标题画笔

	private float labelTextSize;// 刻度文本大小
	private Paint labelPaint;// 刻度画笔

	private float axisExtension;// 轴线延伸的长度
	private float pointRadius;// 圆点半径
	private float gridStartOffset;// 网格线起点偏移量
	private Paint gridPaint;// 网格线画笔
	
	private float arrowWidth;// 箭头宽度
	private float labelOffsetX;// 刻度文本的水平偏移量
	private float arrowLength;// 箭头长度
	private float titleOffsetY;// 标题偏移量

	private float labelOffsetY;// X刻度文本的垂直偏移量

	/**
	 * One dot per point at its mapped position. onDraw calls this after drawPolyline, so the dots
	 * sit on top of the line.
	 */
	private void drawPoints(Canvas canvas) {
		if (points.size() > 0) {
			for (int i = 0; i < points.size(); i++) {
				float x = toPixelX(points.get(i).getX());
				float y = toPixelY(points.get(i).getY());
				canvas.drawCircle(x, y, pointRadius, pointPaint);
			}
		}
	}

	/**
	 * Draws a step line. For each pair it draws a horizontal segment at the previous value's
	 * height out to the current point's X, then a vertical segment at that X to the current value.
	 * A single point draws nothing. Example: (0,0) then (600,1) gives a flat run along the first
	 * row to x = 600, then a rise to the second row.
	 */
	private void drawPolyline(Canvas canvas) {
		if (points.size() > 1) {
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(toPixelX(points.get(i - 1).getX()),
						toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()),
						toPixelY(points.get(i - 1).getY()), linePaint);
				canvas.drawLine(toPixelX(points.get(i).getX()),
						toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()),
						toPixelY(points.get(i).getY()), linePaint);
			}
		}
	}
	
	/**
	 * Index 0 is blank and never drawn because the Y loop starts at 1. Entries 1 and 2 label the
	 * two grid rows that toPixelY maps the values 0 and 1 onto. The strings are read once, at
	 * construction.
	 */
	private void initLabels() {
		xLabels = new String[] {"0","5","10","15","20","25","30"};
		yLabels = new String[] {"",getContext().getString(R.string.djm_Treatment),getContext().getString(R.string.djm_Disinfect)};
	}

	/**
	 * Must run after onDraw has computed axisStrokeWidth, lineStrokeWidth and the text sizes,
	 * because the paints take those values when built. New Paint objects are created on every
	 * draw.
	 */
	private void initPaints() {
		axisPaint = new Paint();
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
		
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(axisStrokeWidth);
		gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

		linePaint = new Paint();// 声明画笔
		linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));// 设置画笔颜色
		linePaint.setAntiAlias(true);// 抗锯齿
		linePaint.setStrokeWidth(lineStrokeWidth);// 画笔的宽度
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 混合模式
		linePaint.setFilterBitmap(false);// 关闭位图过滤
		
		pointPaint = new Paint();// 声明画笔
		pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));// 设置画笔颜色
		pointPaint.setAntiAlias(true);// 抗锯齿
		pointPaint.setStrokeWidth(lineStrokeWidth);// 画笔的宽度
		pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 混合模式
		pointPaint.setFilterBitmap(false);// 关闭位图过滤

		titlePaint = new Paint();// 声明画笔
		titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));// 设置画笔颜色
		titlePaint.setAntiAlias(true);// 抗锯齿
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 混合模式
		titlePaint.setFilterBitmap(false);// 关闭位图过滤

		labelPaint = new Paint();// 声明画笔
		labelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));// 设置画笔颜色
		labelPaint.setAntiAlias(true);// 抗锯齿
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 混合模式
		labelPaint.setFilterBitmap(false);// 关闭位图过滤
	}

	private void drawXAxis(Canvas canvas) {
		// The axis runs axisExtension past xAxisLength. Tick labels are centered on originX + i *
		// xScale, so the seventh label at 6 * xScale (1.644 × height) still lies within the 1.865
		// × height axis.
		canvas.drawLine(originX, originY, originX + xAxisLength + axisExtension,
				originY, axisPaint);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xLabels.length; i++) {
			canvas.drawText(xLabels[i], originX + i * xScale, originY + labelOffsetY,
					labelPaint);
		}

		// 箭头
		canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength
				- arrowLength, originY - arrowWidth, axisPaint);
		canvas.drawLine(originX + xAxisLength, originY + axisExtension, originX
				+ xAxisLength - arrowLength, originY + axisExtension + arrowWidth,
				axisPaint);

		// The axis title is left-aligned past the arrow tip, labelOffsetX to the right and
		// titleOffsetY below the axis.
		titlePaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength
				+ labelOffsetX, originY +  titleOffsetY, titlePaint);
	}

	private void drawYAxis(Canvas canvas) {
		canvas.drawLine(originX, originY - yAxisLength - axisExtension, originX,
				originY, axisPaint);

		// labelPaint is shared with drawXAxis, so each method sets its own alignment before
		// drawing text.
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 1; i < yLabels.length; i++) {
			// Label baselines sit arrowLength below their grid line. Grid lines start
			// gridStartOffset right of the Y axis and stop at the X axis end, without the
			// extension.
			canvas.drawText(yLabels[i], originX - labelOffsetX, originY - yScale
					* i + arrowLength, labelPaint);
			canvas.drawLine(originX + gridStartOffset, originY - i * yScale, originX
					+ xAxisLength, originY - i * yScale, gridPaint);
		}

		// 箭头
		canvas.drawLine(originX, originY - yAxisLength, originX - arrowWidth,
				originY - yAxisLength + arrowLength, axisPaint);
		canvas.drawLine(originX + axisExtension, originY - yAxisLength, originX
				+ axisExtension + arrowWidth, originY - yAxisLength + arrowLength,
				axisPaint);

		titlePaint.setTextAlign(Paint.Align.CENTER);
		// The axis title is centered on the Y axis, titleOffsetY above its top.
		canvas.drawText(getContext().getString(R.string.project), originX, originY - yAxisLength
				- titleOffsetY, titlePaint);
	}

	/**
	 * One xScale tick spans 300 data units, and any result past the end of the X axis is pinned
	 * there; negative values are not clamped. Height 100: originX is 24.9 and xScale is 27.4, so x
	 * = 600 gives 79.7. The axis end at 211.4 is reached at about x = 2042.
	 */
	public float toPixelX(float x) {
		float pix_x = originX + xScale * x / 300;
		if (pix_x > originX + xAxisLength) {
			pix_x = originX + xAxisLength;
		}
		return pix_x;
	}

	/**
	 * Value 0 lands on the first grid row and 1 on the second, with no clamping. Height 100:
	 * originY is 88.8 and yScale is 33.3, so 0 maps to 55.5 and 1 to 22.2, exactly the two grid
	 * lines.
	 */
	public float toPixelY(float y) {
		float pix_y = originY - (y + 1) * yScale;
		return pix_y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Only the height drives the layout; the width is logged but unused. The drawing reaches
		// past 2.1 × height to the right, plus the title.
		float SlaveHeight = this.getWidth();
		float mySlaveWidth = this.getHeight();
		LogUtil.info("getWidth-----------" + SlaveHeight);
		LogUtil.info("getHeight----------" + mySlaveWidth);
		// Every size is a fixed fraction of the height, recomputed on each draw so the chart
		// follows resizes.
		originX = 0.249f * mySlaveWidth;// 原点的X坐标
		originY = 0.888f * mySlaveWidth;// 原点的Y坐标
		xScale = 0.274f * mySlaveWidth;// X的刻度长度
		yScale = 0.333f * mySlaveWidth;// Y的刻度长度

		xAxisLength = 1.865f * mySlaveWidth;// X轴的长度
		yAxisLength = 0.755f * mySlaveWidth;// Y轴的长度

		axisStrokeWidth = 0.005f * mySlaveWidth;// 轴线宽度

		lineStrokeWidth = 0.007f * mySlaveWidth;// 折线宽度

		titleTextSize = 0.099f * mySlaveWidth;// 标题文本大小

		labelTextSize = 0.075f * mySlaveWidth;// 刻度文本大小

		pointRadius = 0.015f * mySlaveWidth;// 圆点半径

		axisExtension = 0.0025f * mySlaveWidth;// 轴线延伸的长度

		gridStartOffset = axisStrokeWidth;// 网格线起点偏移量

		arrowWidth = pointRadius;// 箭头宽度

		labelOffsetX = 0.0249f * mySlaveWidth;// 刻度文本的水平偏移量

		arrowLength = 0.0298f * mySlaveWidth;// 箭头长度

		titleOffsetY = 0.0373f * mySlaveWidth;// 标题偏移量
		labelOffsetY = 0.087f * mySlaveWidth;// X刻度文本的垂直偏移量

		LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
		LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
		LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
		LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
		LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
		LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
		LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
		LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
		LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
		LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
		LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
		LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisExtension);
		LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridStartOffset);
		LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
		LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
		LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
		LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
		LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + labelOffsetY);

		// Paints are built only after all the sizes above are set. Axes are drawn before the data
		// so that the line and dots lie over the grid.
		initPaints();
		drawXAxis(canvas);
		drawYAxis(canvas);

		if (points != null) {
			drawPolyline(canvas);
			drawPoints(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A null list leaves the previous points in place, but a redraw is still requested.
	 */
	public void setData(List<Points> data) {
		if (data != null) {
			// 有传入数据的时候，更新points
			this.points = data;
		}
		invalidate();
	}

	public LineChartViewItem_cww_project(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabels();
	}

	public LineChartViewItem_cww_project(Context context) {
		super(context);
		initLabels();
	}
}
