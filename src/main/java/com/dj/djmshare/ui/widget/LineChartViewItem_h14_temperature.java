/*
 * Draws a stepped line chart with its axes, tick labels and horizontal grid lines onto the view's
 * Canvas. Each onDraw first sets every dimension as a fraction of the view height. It then builds
 * the paints from those sizes, draws the x axis, then the y axis with its grid, and draws the data
 * last. setData stores the Points list and requests a redraw. scaleX and scaleY turn data values
 * into pixels using the tick spacing set in onDraw, so their results only make sense after a draw
 * has run.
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

public class LineChartViewItem_h14_temperature extends View {


	//原点的X坐标
	private float originX;
	//原点的Y坐标
	private float originY;
	//X的刻度长度
	private float xScale;
	//Y的刻度长度
	private float yScale;
	//X轴的长度
	private float xAxisLength;
	//Y轴的长度
	private float yAxisLength;

	//轴线宽度
	private float axisStrokeWidth;
	//折线宽度
	private float lineStrokeWidth;

	//坐标轴名称文本大小
	private float titleTextSize;
	//刻度文本大小
	private float scaleTextSize;

	//辅助尺寸
	//轴线末端的延长量
	private float axisMargin ;
	//原点到1号标线的偏差
	private float gridStartOffset;
	//箭头长度
	private float arrowLength;

	/**
	 * Gap between the y axis and its right-aligned tick labels, and between the x-axis end and its
	 * title; set from the height on each draw.
	 */
	private float labelOffset;
	/**
	 * Moves y tick labels down toward their grid line; the arrowhead lines also use it as an
	 * offset.
	 */
	private float labelBaselineOffset ;

	//横纵坐标名称偏移
	private float titleOffset;

	//横坐标刻度偏移
	private float xLabelOffset;

	/**
	 * The paints are rebuilt by initPaints on every draw, because their stroke widths and text
	 * sizes follow the current height.
	 */
	private Paint axisPaint;
	private Paint gridPaint;
	private Paint linePaint;
	private Paint titleTextPaint;
	private Paint scaleTextPaint;

	/**
	 * Kept by reference from setData; while it is null, onDraw skips the data.
	 */
	private List<Points> points;

	private String[] xLabels;
	private String[] yLabels;

	/**
	 * Only the label arrays are set here; sizes and paints wait for onDraw, when the height is
	 * known.
	 */
	public LineChartViewItem_h14_temperature(Context context) {
		super(context);
		initLabels();
	}

	public LineChartViewItem_h14_temperature(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabels();
	}

	/**
	 * Draws steps, not slopes: for each pair of neighbouring points, a flat segment at the earlier
	 * y out to the later x, then an upright segment at the later x to the later y. For (0,10) then
	 * (600,20), it runs flat at 10 from 0 to 600, then rises to 20. A list of fewer than two
	 * points draws nothing.
	 */
	private void drawData(Canvas canvas){
		if (points.size() > 1) {
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(scaleX(points.get(i - 1).getX()),
						scaleY(points.get(i - 1).getY()),
						scaleX(points.get(i).getX()),
						scaleY(points.get(i - 1).getY()),
						linePaint);

				canvas.drawLine(scaleX(points.get(i).getX()),
						scaleY(points.get(i - 1).getY()),
						scaleX(points.get(i).getX()),
						scaleY(points.get(i).getY()),
						linePaint);
			}
		}
	}


	private void initLabels(){

		xLabels = new String[]{"0", "10",  "20",
				"30", "40",  "50","60"};

		// Index 0 is blank and drawYAxis starts at 1, so the origin gets no label and no grid
		// line; labels 10 to 60 sit on six grid lines.
		yLabels = new String[]{"", "10", "20",
				"30", "40", "50", "60"};
	}

	/**
	 * Must run after onDraw sets the size fields, since the stroke widths and text sizes are read
	 * from them.
	 */
	private void initPaints(){


		//轴线画笔
		axisPaint = new Paint();
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

		gridPaint = new Paint();
		gridPaint.setStrokeWidth(axisStrokeWidth);
		gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

		linePaint = new Paint();
		linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineStrokeWidth);
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		linePaint.setFilterBitmap(false);

		titleTextPaint = new Paint();
		titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		titleTextPaint.setAntiAlias(true);
		titleTextPaint.setTextSize(titleTextSize);
		titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		titleTextPaint.setFilterBitmap(false);

		scaleTextPaint = new Paint();
		scaleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		scaleTextPaint.setAntiAlias(true);
		scaleTextPaint.setTextSize(scaleTextSize);
		scaleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		scaleTextPaint.setFilterBitmap(false);
	}


	private void drawXAxis(Canvas canvas){
		//x轴距离原点还需要多走一段，因为要画箭头
		canvas.drawLine(originX, originY, originX + xAxisLength + axisMargin, originY, axisPaint);
		// scaleTextPaint is shared with drawYAxis, which leaves it RIGHT-aligned, so alignment is
		// set again here before use.
		scaleTextPaint.setTextAlign(Paint.Align.CENTER);

		for(int i = 0; i < xLabels.length; i++){
			// Label i sits i tick spacings right of the origin; the seventh is at 6 × 0.274 =
			// 1.644 times the height, inside the 1.865 axis length.
			canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, scaleTextPaint);
		}

		//X轴箭头，分别向左上和左下画线
		canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - labelBaselineOffset, originY - arrowLength, axisPaint);
		canvas.drawLine(originX + xAxisLength, originY + axisMargin, originX + xAxisLength - labelBaselineOffset, originY + axisMargin + arrowLength, axisPaint);
		titleTextPaint.setTextAlign(Paint.Align.LEFT);

		canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelOffset, originY + titleOffset, titleTextPaint);

	}

	private void drawYAxis(Canvas canvas){
		canvas.drawLine(originX, originY - yAxisLength - axisMargin, originX, originY, axisPaint);
		scaleTextPaint.setTextAlign(Paint.Align.RIGHT);

		for(int i = 1; i < yLabels.length; i++){

			//文本向左偏离坐标轴 labelOffset 个单位，向下 labelBaselineOffset 个单位。
			canvas.drawText(yLabels[i], originX - labelOffset, originY - i * yScale + labelBaselineOffset, scaleTextPaint);

			//每个纵坐标对应的线
			canvas.drawLine(originX + gridStartOffset, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
		}

		//Y轴箭头，分别向左下，右下方画线
		canvas.drawLine(originX, originY - yAxisLength, originX - arrowLength, originY - yAxisLength + labelBaselineOffset, axisPaint);
		canvas.drawLine(originX + axisMargin, originY - yAxisLength, originX + axisMargin + arrowLength, originY - yAxisLength + labelBaselineOffset, axisPaint);
		titleTextPaint.setTextAlign(Paint.Align.CENTER);

		canvas.drawText(getContext().getString(R.string.djm_rmj_temperature), originX, originY - yAxisLength - titleOffset, titleTextPaint);
	}


	//X坐标的缩放倍数，每个刻度对应600，超出X轴长度时截断
	public float scaleX(float x){
		// One tick spacing stands for 600 data units, and the result is capped at the x-axis end.
		// With height 200, originX is 49.8 and xScale 54.8, so x = 1200 maps to 49.8 + 109.6 =
		// 159.4; any x above about 4084 stops at 49.8 + 373 = 422.8.
		return originX + ( x * xScale) / 600 > originX + xAxisLength ? originX + xAxisLength : originX + (x * xScale) / 600;
	}

	//Y坐标的缩放倍数，每个刻度对应10
	public float scaleY(float y){
		// One tick spacing stands for 10 units, with no cap. With height 200, originY is 177.6 and
		// yScale 22.4, so y = 25 maps to 177.6 − 56 = 121.6.
		return originY - (y / 10 * yScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The width is only logged; every size below follows the height, so the chart's drawn
		// extent depends on height alone.
		float px = getWidth();
		float py = getHeight();

		LogUtil.d("getWidth-----------"+px);
		LogUtil.d("getHeight----------"+py);

		//所有尺寸都按视图高度计算
		//原点的X坐标
		originX = py * 0.249F;
		//原点的Y坐标
		originY = py * 0.888F;
		//X的刻度长度
		xScale = py * 0.274F;
		//Y的刻度长度
		yScale = py * 0.112F;
		//X轴的长度
		xAxisLength = py * 1.865F;
		//Y轴的长度
		yAxisLength = py * 0.755F;

		//轴线宽度
		axisStrokeWidth = py * 0.005F;
		//折线宽度
		lineStrokeWidth = py * 0.007F;

		//坐标轴名称文本大小
		titleTextSize = py * 0.099F;
		//刻度文本大小
		scaleTextSize = py * 0.075F;

		//辅助尺寸
		//轴线末端的延长量
		axisMargin = py * 0.0025F;
		//原点到1号标线的偏差
		gridStartOffset = axisStrokeWidth;
		//箭头长度
		arrowLength = py * 0.015F;

		labelOffset = py * 0.0249F;
		labelBaselineOffset = py * 0.0298F;

		//横纵坐标名称偏移
		titleOffset = py * 0.0373F;

		//横坐标刻度偏移
		xLabelOffset = py * 0.087F;

		LogUtil.d("XPoint-------------原点的X坐标----------"+originX);
		LogUtil.d("YPoint-------------原点的Y坐标----------"+originY);
		LogUtil.d("XScale-------------X的刻度长度----------"+xScale);
		LogUtil.d("YScale-------------Y的刻度长度----------"+yScale);
		LogUtil.d("XLength------------X轴的长度------------"+xAxisLength);
		LogUtil.d("YLength------------Y轴的长度------------"+yAxisLength);
		LogUtil.d("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
		LogUtil.d("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
		LogUtil.d("textSize_01--------时间，强度文本大小---"+titleTextSize);
		LogUtil.d("textSize_02--------刻度文本大小---------"+scaleTextSize);
		LogUtil.d("auxiliarySize_01--------辅助尺寸--------"+axisMargin);
		LogUtil.d("auxiliarySize_02--------辅助尺寸--------"+gridStartOffset);
		LogUtil.d("auxiliarySize_06--------辅助尺寸--------"+arrowLength);
		LogUtil.d("auxiliarySize_10--------辅助尺寸--------"+labelOffset);
		LogUtil.d("auxiliarySize_12--------辅助尺寸--------"+labelBaselineOffset);
		LogUtil.d("auxiliarySize_15--------辅助尺寸--------"+titleOffset);
		LogUtil.d("auxiliarySize_35--------辅助尺寸--------"+xLabelOffset);
		initPaints();

		// The axes and grid go first so the data line is painted over them.
		drawXAxis(canvas);
		drawYAxis(canvas);

		if(points != null) drawData(canvas);

	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * A null argument keeps the earlier list, but a redraw is still requested.
	 */
	public void setData(List<Points> points){
		if(points != null) this.points = points;
		invalidate();
	}

}
