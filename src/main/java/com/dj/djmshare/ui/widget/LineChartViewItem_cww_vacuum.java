/*
 * Draws a step line over a fixed grid whose X ticks run 0 to 30 and whose Y grid has ten rows
 * labelled 10 to 100. Each onDraw derives all geometry from the view's height, rebuilds the paints
 * with the new sizes, and draws both axes with grid lines. It then draws the step line if points
 * exist. setData swaps in a list and requests a redraw, and toPixelX and toPixelY map data values
 * to pixels for the line.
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

public class LineChartViewItem_cww_vacuum extends View {
	private String[] xLabels ; // X轴标签
	private String[] yLabels ; // Y轴标签
	
	/**
	 * Null until setData gets a non-null list; until then only the axes and grid are drawn.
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

	private float titleTextSize;// 标题文本大小
	private Paint titlePaint;// 标题画笔

	private float labelTextSize;// 刻度文本大小
	/**
	 * Used for both the X and the Y tick labels, so each axis method sets its own alignment before
	 * drawing.
	 */
	private Paint xLabelPaint;// 刻度画笔
	
	private float axisExtension;// 轴线延伸的长度
	private float gridStartOffset;// 网格线起点偏移量
	private Paint gridPaint;// 网格线画笔

	private float arrowWidth;// 箭头宽度
	private float yLabelOffsetX;// 刻度文本的水平偏移量
	private float arrowLength;// 箭头长度
	private float titleOffsetY;// 标题偏移量
	
	private float xLabelOffsetY;// X刻度文本的垂直偏移量

	/**
	 * Each pair of points gives two segments: a horizontal one at the previous value out to the
	 * current X, then a vertical one to the current value, so the line holds each value until the
	 * next point. Fewer than two points draw nothing, and no dots are drawn in this chart.
	 */
	private void drawPolyline(Canvas canvas) {
		if (points.size() > 1) {
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(toPixelX(points.get(i - 1).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), linePaint);
				canvas.drawLine(toPixelX(points.get(i).getX()), toPixelY(points.get(i - 1).getY()), toPixelX(points.get(i).getX()), toPixelY(points.get(i).getY()), linePaint);
			}
		}
	}
	
	
	/**
	 * Y index 0 is blank and skipped because the Y loop starts at 1. Index i labels the grid line
	 * i * yScale above the axis, which is where toPixelY puts the value 10 * i.
	 */
	private void initLabels() {
		xLabels = new String[] {"0","5","10","15","20","25","30"};
		yLabels = new String[] {"","10","20","30","40","50","60","70","80","90","100"};
	}

	/**
	 * Relies on onDraw having set the stroke widths and text sizes first. New paints are created
	 * on each draw.
	 */
	private void initPaints() {
		
		axisPaint = new Paint();
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));
		
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(axisStrokeWidth);
		gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));
		
		linePaint = new Paint();//声明画笔
		linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));//设置画笔颜色
		linePaint.setAntiAlias(true);//抗锯齿
		linePaint.setStrokeWidth(lineStrokeWidth);//画笔的宽度
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//混合模式
		linePaint.setFilterBitmap(false);//关闭位图过滤
		
		titlePaint = new Paint();//声明画笔
		titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));//设置画笔颜色
		titlePaint.setAntiAlias(true);//抗锯齿
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//混合模式
		titlePaint.setFilterBitmap(false);//关闭位图过滤
		
		xLabelPaint = new Paint();//声明画笔
		xLabelPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));//设置画笔颜色
		xLabelPaint.setAntiAlias(true);//抗锯齿
		xLabelPaint.setTextSize(labelTextSize);
		xLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));//混合模式
		xLabelPaint.setFilterBitmap(false);//关闭位图过滤
	}
	
	private void drawXAxis(Canvas canvas) {
		canvas.drawLine(originX, originY, 
				originX + xAxisLength + axisExtension,
				originY, axisPaint);
		xLabelPaint.setTextAlign(Paint.Align.CENTER);
		// Tick i is centered at originX + i * xScale, so the last tick at 6 * xScale stays within
		// the axis length.
		for (int i = 0; i < xLabels.length; i++) {
			canvas.drawText(xLabels[i], 
					originX + i * xScale,
					originY + xLabelOffsetY,
					xLabelPaint);
		}
		
		//箭头
		canvas.drawLine(originX + xAxisLength,
				originY,
				originX + xAxisLength - arrowLength,
				originY - arrowWidth,
				axisPaint);
		canvas.drawLine(originX + xAxisLength,
				originY + axisExtension,
				originX + xAxisLength - arrowLength,
				originY + axisExtension + arrowWidth,
				axisPaint);
		
		titlePaint.setTextAlign(Paint.Align.LEFT);
		// yLabelOffsetX also sets the gap between the X arrow tip and the axis title.
		canvas.drawText(getContext().getString(R.string.djm_smy_record_Time),
				originX + xAxisLength + yLabelOffsetX,
				originY + titleOffsetY,
				titlePaint);
	}
	
	private void drawYAxis(Canvas canvas) {
		canvas.drawLine(originX,
				originY - yAxisLength - axisExtension,
				originX,
				originY, axisPaint);
		
		xLabelPaint.setTextAlign(Paint.Align.RIGHT);
		// Ten labels and grid lines, for i = 1 to 10. The top one, at 10 * yScale (0.666 ×
		// height), stays below the Y arrow tip at 0.755 × height. Label baselines are lowered by
		// arrowLength relative to their line.
		for (int i = 1; i < yLabels.length; i++) {
			canvas.drawText(yLabels[i], 
					originX - yLabelOffsetX,
					originY - yScale * i + arrowLength,
					xLabelPaint);
			canvas.drawLine(originX + gridStartOffset,
					originY - i * yScale,
					originX + xAxisLength,
					originY - i * yScale,
					gridPaint);
		}
		
		//箭头
		canvas.drawLine(originX,
				originY - yAxisLength,
				originX - arrowWidth,
				originY - yAxisLength + arrowLength,
				axisPaint);
		canvas.drawLine(originX + axisExtension,
				originY - yAxisLength,
				originX + axisExtension + arrowWidth,
				originY - yAxisLength + arrowLength,
				axisPaint);
		
		titlePaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getContext().getString(R.string.vacuum), 
				originX,
				originY - yAxisLength - titleOffsetY,
				titlePaint);
	}
	
	/**
	 * 300 data units per X tick; results past the axis end are pinned to it, but negatives are
	 * not. Height 100: x = 900 gives 24.9 + 82.2 = 107.1.
	 */
	public float toPixelX(float x) {
		float pix_x = originX + xScale * x / 300;
		if (pix_x > originX + xAxisLength) {
			pix_x = originX + xAxisLength;
		}
		return pix_x;
	}

	/**
	 * Ten data units per grid row, so 100 reaches the top grid line. Values are not clamped, so
	 * anything above about 113 plots past the Y arrow tip. Height 100: y = 50 gives 88.8 - 33.3 =
	 * 55.5.
	 */
	public float toPixelY(float y) {
		float pix_y = originY - y / 10 * yScale;
		return pix_y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		// Layout uses only the height; the width is logged and ignored. The drawing reaches past
		// 2.1 × height to the right.
		float SlaveHeight = this.getWidth();
		float mySlaveWidth = this.getHeight();
		LogUtil.info("getWidth-----------" + SlaveHeight);
		LogUtil.info("getHeight----------" + mySlaveWidth);
		originX = 0.249f * mySlaveWidth;//原点的X坐标
		originY = 0.888f * mySlaveWidth;//原点的Y坐标
		xScale = 0.274f * mySlaveWidth;//X的刻度长度
		// At 0.0666 × height per row, ten rows fit inside the 0.755 × height Y axis.
		yScale = 0.0666f * mySlaveWidth;//Y的刻度长度

		xAxisLength = 1.865f * mySlaveWidth;//X轴的长度
		yAxisLength = 0.755f * mySlaveWidth;//Y轴的长度

		axisStrokeWidth = 0.005f * mySlaveWidth;//轴线宽度
		
		lineStrokeWidth =  0.007f * mySlaveWidth;//折线宽度
		
		titleTextSize = 0.099f * mySlaveWidth;//标题文本大小

		labelTextSize = 0.075f * mySlaveWidth;//刻度文本大小
		
		axisExtension = 0.0025f * mySlaveWidth;//轴线延伸的长度
		gridStartOffset = axisStrokeWidth;//网格线起点偏移量
		
		arrowWidth = 0.015f * mySlaveWidth;//箭头宽度
		
		yLabelOffsetX = 0.0249f * mySlaveWidth;//刻度文本的水平偏移量
		arrowLength = 0.0298f * mySlaveWidth;//箭头长度
		titleOffsetY = 0.0373f * mySlaveWidth;//标题偏移量
		xLabelOffsetY = 0.087f * mySlaveWidth;//X刻度文本的垂直偏移量
		
		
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
		LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisExtension);
        LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridStartOffset);
        LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
        LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + yLabelOffsetX);
        LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
        LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
        LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + xLabelOffsetY);
		
		// Paints must be rebuilt after the sizes above are set. Axes go first so that the data
		// line is drawn over the grid.
		initPaints();
		drawXAxis(canvas);
		drawYAxis(canvas);
		
		if (points != null) {
			drawPolyline(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * A null argument keeps the old points but still triggers a redraw.
	 */
	public void setData(List<Points> data) {
		if (data != null) {
			// 有传入数据的时候，更新points
			this.points = data;
		}
		invalidate();
	}

	public LineChartViewItem_cww_vacuum(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabels();
	}

	public LineChartViewItem_cww_vacuum(Context context) {
		super(context);
		initLabels();
	}
}
