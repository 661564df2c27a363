/*
 * Draws a step chart of samples on an Android View with a y range of 0 to 100. Each onDraw derives
 * every position and size from the view height, rebuilds the paints and draws the x axis, then the
 * y axis with grid lines, then the data on top. toPixelX and toPixelY use the origin and scale
 * fields set by onDraw, so they are only meaningful after a layout pass. labelStep is shared: setX
 * derives it from the labels, toPixelX sets it to 10 and drawXAxis uses it to offset labels.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.ArrayList;
import java.util.List;

public class LineChartViewItem_x06_powerRm extends View {
	private float arrowWidth; //原始辅助尺寸-----auxiliarySize_06--------辅助尺寸--------

	private float dataStrokeWidth;
	private float tickHeight; //原始辅助尺寸-----auxiliarySize_04--------辅助尺寸--------
	private float axisLabelOffset; //原始辅助尺寸-----auxiliarySize_05--------辅助尺寸--------
	private float labelHalfWidth; //原始辅助尺寸-----auxiliarySize_03--------辅助尺寸--------
	private float axisStrokeWidth;
	private float labelBaseline; //原始辅助尺寸-----auxiliarySize_30--------辅助尺寸--------
	private float labelTextSize;
	private float axisTitleTextSize;
	private float yLabelOffset; //原始辅助尺寸-----auxiliarySize_35--------辅助尺寸--------

	private String[] xLabels;
	private String[] yLabels;
	private float pointX;
	/**
	 * Selects the label-offset branch in drawXAxis. It is 0 until setX computes it from the first
	 * two labels, and each toPixelX call sets it to 10. Because data is drawn after the x axis,
	 * the value from plotting only affects the next frame.
	 */
	private float labelStep = 0f; // 坐标X轴标尺间隔

	private Paint dataLinePaint;
	private Paint axisPaint;
	private Paint titlePaint;
	private Paint tickLabelPaint;
	private Paint axisTitlePaint;

	private Path path;
	/**
	 * Stored by reference from setShowItemData. Its size is read on every draw, and with fewer
	 * than two points no line is drawn.
	 */
	private List<Points> dataPoints;
	Points point;
	private Typeface typeface;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 数据Y值转换为像素Y坐标，最大为100
	public float toPixelY(float yData) {
		// Values above 100 are clamped, and one yScale step spans 10 data units, matching the
		// labels 10 … 100. For example, at height 400 (originY 355.2, yScale 27.2) a value of 50
		// maps to 355.2 - 5 * 27.2 = 219.2, and 150 is drawn like 100, at 83.2. Negative values
		// are not clamped.
		float result = 0;
		if (yData > 100) {
			yData = 100;
		}
		result = originY - yData /10 * yScale;
		return result;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float viewWidth = getWidth(); // 自定义View的宽度
		float viewHeight = getHeight(); // 自定义View的高度
        LogUtil.info("getWidth-----------"+viewWidth);
        LogUtil.info("getHeight----------"+viewHeight);

		// Every layout value is recomputed on each draw from the current height; for a label count
		// other than seven, the x scale is derived from the axis length as in setX.
		originX = 0.249f * viewHeight; // 原点的X坐标
		originY = 0.888f * viewHeight; // 原点的Y坐标
		xScale = 0.298f * viewHeight; //X的刻度长度
		// With 0.068 of the height per step, 11 * 0.068 = 0.748 is still below the 0.755 axis
		// length, so drawYAxis runs i = 0 to 11. yLabels has only 11 entries, so at i = 11 the
		// access throws and the catch skips that step's label and line.
		yScale = 0.068f * viewHeight; //Y的刻度长度
		xAxisLength = 1.865f * viewHeight; // X轴的长度
		yAxisLength = 0.755f * viewHeight; // Y轴的长度
		// For example, with 13 labels at height 400 the tick spacing becomes (746 - 5) / 13 = 57
		// px, instead of 119.2 px.
		if (xLabels.length != 7) {
			xScale = (xAxisLength-5) / xLabels.length;
		}
		axisStrokeWidth = 0.005f * viewHeight; // 轴的宽度   原始辅助尺寸-----strokeWidth_01-----轴线宽度-------------
		dataStrokeWidth = 0.0075f * viewHeight; // 折线的宽度  原始辅助尺寸-----strokeWidth_02-----折线宽度-------------
		labelTextSize = 0.075f * viewHeight; // 刻度文本大小   原始辅助尺寸-----textSize_02--------刻度文本大小---------
		axisTitleTextSize = 0.0298f * viewHeight; // 轴文字大小 原始辅助尺寸-----textSize_03--------轴文字大小-----------
		xTickSize = 0.005f * viewHeight; // 原始辅助尺寸-----auxiliarySize_02-----------------
		labelHalfWidth = 0.0075f * viewHeight; // 原始辅助尺寸------auxiliarySize_03-----------------
		tickHeight = 0.01f * viewHeight; // 原始辅助尺寸-----auxiliarySize_04 箭头与轴线之间的距离----------
		axisLabelOffset = 0.0125f * viewHeight; // 原始辅助尺寸------auxiliarySize_05------
		arrowWidth = 0.015f * viewHeight; // 原始辅助尺寸---auxiliarySize_06 箭头相对于X轴的宽度----------
		labelBaseline = 0.075f * viewHeight; //原始辅助尺寸-----auxiliarySize_30--------辅助尺寸----------------
		yLabelOffset = 0.117f * viewHeight; //原始辅助尺寸-----auxiliarySize_35--------辅助尺寸----------------


		LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
		LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
		LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
		LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
		LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
		LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
		LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
		LogUtil.info("strokeWidth_02-----折线宽度-------------" + dataStrokeWidth);
		LogUtil.info("textSize_02--------刻度文本大小---------" + labelTextSize);
		LogUtil.info("textSize_03--------轴文字大小-----------" + axisTitleTextSize);
		LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + xTickSize);
		LogUtil.info("auxiliarySize_03--------辅助尺寸--------" + labelHalfWidth);
		LogUtil.info("auxiliarySize_04--------辅助尺寸--------" + tickHeight);
		LogUtil.info("auxiliarySize_05--------辅助尺寸--------" + axisLabelOffset);
		LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
		LogUtil.info("auxiliarySize_30--------辅助尺寸--------" + labelBaseline);
		LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + yLabelOffset);

		// Paints depend on the sizes computed above, so they are recreated each frame. This also
		// covers the two-argument constructor, which never builds them.
		initPaints();

		drawXAxis(canvas);
		drawYAxis(canvas);

		path = new Path();

		drawData(canvas);

	}

	private void initPaints() {

		dataLinePaint = new Paint();
		dataLinePaint.setStrokeWidth(dataStrokeWidth);
		dataLinePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));

		dataLinePaint.setAntiAlias(true);

		axisPaint = new Paint();
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(Color.rgb(95, 96, 96));

		titlePaint = new Paint();
		titlePaint.setColor(Color.rgb(179, 179, 179));
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(labelTextSize);
		titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		titlePaint.setFilterBitmap(false);
		titlePaint.setTypeface(typeface);

		tickLabelPaint = new Paint();
		tickLabelPaint.setColor(Color.rgb(179, 179, 179));
		tickLabelPaint.setAntiAlias(true);
		tickLabelPaint.setTextSize(labelTextSize);
		tickLabelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		tickLabelPaint.setFilterBitmap(false);

		axisTitlePaint = new Paint();
		axisTitlePaint.setColor(Color.BLACK);
		axisTitlePaint.setAntiAlias(true);
		axisTitlePaint.setStrokeWidth(axisStrokeWidth);
		axisTitlePaint.setTextSize(axisTitleTextSize);
		axisTitlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		axisTitlePaint.setFilterBitmap(false);
	}

	/**
	 * Only the title is drawn when xLabels is empty. Labels go labelBaseline below the axis at
	 * originX + i * xScale, moved left by labelHalfWidth for low indices and by xScale / 4 beyond
	 * them. The cut-off index shrinks as labelStep rises: a step of 1 covers indices 0 to 9, and a
	 * step of 10 covers only 0 and 1.
	 */
	private void drawXAxis(Canvas canvas) {
		// x axis
		if (xLabels.length > 0) {
			canvas.drawLine(originX, originY, originX + xAxisLength, originY, axisPaint);

			for (int i = 0; i < xLabels.length; i++) {

				canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowWidth, originY + tickHeight, axisPaint); // 箭头
				canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - arrowWidth, originY - tickHeight, axisPaint);

				if(labelStep <= 0.5f){
					canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelBaseline, tickLabelPaint);

				}else if(labelStep <= 1){
					if (i <= 9) {
						canvas.drawText(xLabels[i], originX + i * xScale - labelHalfWidth, originY + labelBaseline, tickLabelPaint);
					} else {
						canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelBaseline, tickLabelPaint);
					}
				}else if(labelStep <= 2){
					if (i <= 4) {
						canvas.drawText(xLabels[i], originX + i * xScale - labelHalfWidth, originY + labelBaseline, tickLabelPaint);
					} else {
						canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelBaseline, tickLabelPaint);
					}
				}else if(labelStep <= 3){
					if (i <= 3) {
						canvas.drawText(xLabels[i], originX + i * xScale - labelHalfWidth, originY + labelBaseline, tickLabelPaint);
					} else {
						canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelBaseline, tickLabelPaint);
					}
				}else if(labelStep <= 4){
					if (i <= 2) {
						canvas.drawText(xLabels[i], originX + i * xScale - labelHalfWidth, originY + labelBaseline, tickLabelPaint);
					} else {
						canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelBaseline, tickLabelPaint);
					}
				}else{
					if (i <= 1) {
						canvas.drawText(xLabels[i], originX + i * xScale - labelHalfWidth, originY + labelBaseline, tickLabelPaint);
					} else {
						canvas.drawText(xLabels[i], originX + i * xScale - xScale / 4, originY + labelBaseline, tickLabelPaint);
					}
				}
			}
		}
		String xTitle = getResources().getString(R.string.x_axis);
		canvas.drawText(xTitle, originX + xAxisLength + axisLabelOffset, originY + axisLabelOffset, titlePaint);

	}

	/**
	 * Climbs the axis in yScale steps while below yAxisLength, drawing yLabels[i] left of the axis
	 * and a grid line across the chart at each step. The step at i = 0 overlaps the x axis.
	 */
	private void drawYAxis(Canvas canvas) {
		// y axis
		canvas.drawLine(originX, originY - yAxisLength, originX, originY, axisPaint); // 主轴线
		for (int i = 0; yScale * i < yAxisLength; i++) {
			// Exceptions are silently dropped, so a failing step leaves out both its label and its
			// grid line.
			try {
                LogUtil.info("---auxiliarySize_35-----" + yLabelOffset);
				canvas.drawText(yLabels[i], originX - yLabelOffset, originY -yScale * i + axisLabelOffset, tickLabelPaint); // 绘制Y刻度文本

				canvas.drawLine(originX, originY - yScale * i, originX + xAxisLength, originY - yScale * i, axisPaint); // Y轴上的刻度线

			} catch (Exception ex) {
			}

		}

		canvas.drawLine(originX, originY - yAxisLength, originX + axisLabelOffset, originY - yAxisLength + arrowWidth, axisPaint); // 箭头
		canvas.drawLine(originX, originY - yAxisLength, originX - tickHeight, originY - yAxisLength + arrowWidth, axisPaint);
		//Y轴右上方title
        canvas.drawText(getContext().getString(R.string.djm_record_item_cbxdy_power_w), originX - yLabelOffset, originY - yAxisLength - axisLabelOffset, titlePaint); // 绘制Y轴文本

	}

	/**
	 * Draws a staircase through consecutive pairs: a horizontal segment at the earlier value to
	 * the later x, then a vertical segment to the later value. For example, (600, 20) then (1200,
	 * 60) stays at 20 between ticks 1 and 2, then rises to 60.
	 */
	private void drawData(Canvas canvas) {

		if(dataPoints.size()>1){
			for (int i = 1; i < dataPoints.size(); i++) {
				canvas.drawLine(toPixelX(dataPoints.get(i - 1).getX()), toPixelY(dataPoints.get(i - 1).getY()), toPixelX(dataPoints.get(i).getX()), toPixelY(dataPoints.get(i - 1).getY()), dataLinePaint);
				canvas.drawLine(toPixelX(dataPoints.get(i).getX()), toPixelY(dataPoints.get(i - 1).getY()), toPixelX(dataPoints.get(i).getX()), toPixelY(dataPoints.get(i).getY()), dataLinePaint);

			}
		}


	}

	/**
	 * 600 data units make one tick spacing; for example, x = 3000 maps to originX + 5 * xScale,
	 * under label "50" with the defaults. x is not clamped.
	 */
	private float toPixelX(float xData){
		labelStep = 10f;
		pointX = originX + xScale * xData  / 600;
		return pointX;
	}


	public LineChartViewItem_x06_powerRm(Context context) {
		super(context);
		initialize(context);
		initPaints();
	}

	private void initialize(Context context) {
		point = new Points();

		dataPoints = new ArrayList<Points>();
		xLabels = new String[]{"0", "10", "20", "30","40","50","60"};
		// The empty first label leaves the origin unnumbered. Entries 1 to 10 sit one yScale step
		// apart, matching the 10 units per step in toPixelY.
		yLabels = new String[]{"","10", "20", "30","40","50","60", "70", "80", "90","100"};

	}

	/**
	 * Keeps the caller's list as is and does not request a redraw, so the chart updates only on a
	 * later draw.
	 */
	public void setShowItemData(List<Points> data) {
		this.dataPoints = data;
	}

	/**
	 * Constructor used for layout inflation; it leaves paint creation to onDraw.
	 */
	public LineChartViewItem_x06_powerRm(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	/**
	 * xValues needs at least two entries that parse as numbers, or this throws. The next onDraw
	 * recomputes the scale, from the current axis length for a label count other than seven.
	 */
	public void setX(String[] xValues) {
		this.xLabels = xValues;
		xScale = (xAxisLength-5) / xValues.length;

		labelStep = Float.parseFloat(xLabels[1]) - Float.parseFloat(xLabels[0]);


		invalidate();
	}

	// 原点的X坐标
	private  float originX;

	// 原点的Y坐标
	private  float originY;

	//X的刻度长度
	private  float xScale;

	//Y的刻度长度
	private  float yScale;

    // X轴的长度
	private  float xAxisLength;

	// Y轴的长度
	private  float yAxisLength;

	// 原始辅助尺寸-----auxiliarySize_02--------辅助尺寸--------
	private float xTickSize;
}
