/*
 * Plots a Points series as a stepped line over a labelled x axis and a y axis with a grid, all
 * sized from the view height. onDraw sets the dimensions, then builds the paints from them. It
 * then draws the x axis, then the y axis and grid, and finally the data if a list has been given.
 * setData supplies the list and triggers the redraw. scaleX and scaleY convert data values with
 * the spacing from the latest draw.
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

public class LineChartViewItem_jbs_frequency extends View {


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
	 * Horizontal gap used for the right-aligned y labels and for the x-axis title; set from the
	 * height on each draw.
	 */
	private float labelOffset;
	/**
	 * Moves y labels down toward their grid lines; the arrowheads reuse it as an offset.
	 */
	private float labelBaselineOffset ;

	//横纵坐标名称偏移
	private float titleOffset;

	//横坐标刻度偏移
	private float xLabelOffset;

	/**
	 * Built fresh in initPaints on each draw, since their widths and text sizes come from the
	 * height.
	 */
	private Paint axisPaint;
	private Paint gridPaint;
	private Paint linePaint;
	private Paint titleTextPaint;
	private Paint scaleTextPaint;

	/**
	 * Assigned only through setData with a non-null list; no copy is made.
	 */
	private List<Points> points;

	private String[] xLabels;
	private String[] yLabels;

	/**
	 * The label arrays are fixed here; size-dependent state waits for onDraw, since the height is
	 * unknown before layout.
	 */
	public LineChartViewItem_jbs_frequency(Context context) {
		super(context);
		initLabels();
	}

	public LineChartViewItem_jbs_frequency(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabels();
	}

	/**
	 * Each neighbouring pair gives two segments: flat at the earlier y up to the later x, then
	 * upright to the later y. For (5000,4) then (10000,8), the line runs flat at 4 to 10000, then
	 * rises to 8. Lists shorter than two draw nothing.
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

		xLabels = new String[]{"0", "5000",  "10000",
				"15000", "20000"};

		// The blank first entry is skipped by the loop in drawYAxis, so labels 2 to 16 sit on
		// eight grid lines above the origin; the top one is at 8 × 0.086 = 0.688 times the height,
		// below the 0.755 axis length.
		yLabels = new String[]{"", "2", "4",
				"6", "8", "10", "12", "14", "16"};
	}

	/**
	 * Reads axisStrokeWidth, lineStrokeWidth and the text sizes, so onDraw calls it only after
	 * setting them.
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
		// The shared scaleTextPaint arrives RIGHT-aligned from the last drawYAxis call, so it is
		// centred again for the x labels.
		scaleTextPaint.setTextAlign(Paint.Align.CENTER);

		for(int i = 0; i < xLabels.length; i++){
			// Five labels spaced 0.423 × height apart; the last lands at 1.692 × height, short of
			// the 1.865 axis length.
			canvas.drawText(xLabels[i], originX + i * xScale, originY + xLabelOffset, scaleTextPaint);
		}

		//X轴箭头，分别向左上和左下画线
		canvas.drawLine(originX + xAxisLength, originY, originX + xAxisLength - labelBaselineOffset, originY - arrowLength, axisPaint);
		canvas.drawLine(originX + xAxisLength, originY + axisMargin, originX + xAxisLength - labelBaselineOffset, originY + axisMargin + arrowLength, axisPaint);
		titleTextPaint.setTextAlign(Paint.Align.LEFT);

		canvas.drawText(getContext().getString(R.string.djm_jbs_record_Times), originX + xAxisLength + labelOffset, originY + titleOffset, titleTextPaint);

	}

	private void drawYAxis(Canvas canvas){
		canvas.drawLine(originX, originY - yAxisLength - axisMargin, originX, originY, axisPaint);
		scaleTextPaint.setTextAlign(Paint.Align.RIGHT);

		for(int i = 1; i < yLabels.length; i++){

			canvas.drawText(yLabels[i], originX - labelOffset, originY - i * yScale + labelBaselineOffset, scaleTextPaint);

			//每个纵坐标对应的线
			canvas.drawLine(originX + gridStartOffset, originY - i * yScale, originX + xAxisLength, originY - i * yScale, gridPaint);
		}

		//Y轴箭头，分别向左下，右下方画线
		canvas.drawLine(originX, originY - yAxisLength, originX - arrowLength, originY - yAxisLength + labelBaselineOffset, axisPaint);
		canvas.drawLine(originX + axisMargin, originY - yAxisLength, originX + axisMargin + arrowLength, originY - yAxisLength + labelBaselineOffset, axisPaint);
		titleTextPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getContext().getString(R.string.djm_jbs_record_Frequency), originX, originY - yAxisLength - titleOffset, titleTextPaint);
	}


	//X坐标的缩放倍数，每个刻度对应5000，超出X轴长度时截断
	public float scaleX(float x){
		// One tick spacing is 5000 data units, and the pixel result is capped at the x-axis end.
		// With height 200, originX 49.8 and xScale 84.6, x = 7500 maps to 49.8 + 126.9 = 176.7;
		// any x above about 22045 stops at 422.8.
		return originX + ( x * xScale) / 5000 > originX + xAxisLength ? originX + xAxisLength : originX + (x * xScale) / 5000;
	}

	//Y坐标的缩放倍数，每个刻度对应2
	public float scaleY(float y){
		// One tick spacing is 2 units, not capped. With height 200, originY 177.6 and yScale 17.2,
		// y = 5 maps to 177.6 − 43 = 134.6.
		return originY - (y / 2 * yScale);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Only the height drives the sizes below; the width is just logged.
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
		xScale = py * 0.423F;
		//Y的刻度长度
		yScale = py * 0.086F;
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

		LogUtil.d("XPoint-------------原点的X坐标----------" + originX);
		LogUtil.d("YPoint-------------原点的Y坐标----------" + originY);
		LogUtil.d("XScale-------------X的刻度长度----------" + xScale);
		LogUtil.d("YScale-------------Y的刻度长度----------" + yScale);
		LogUtil.d("XLength------------X轴的长度------------" + xAxisLength);
		LogUtil.d("YLength------------Y轴的长度------------" + yAxisLength);
		LogUtil.d("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
		LogUtil.d("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
		LogUtil.d("textSize_01--------时间，强度文本大小---" + titleTextSize);
		LogUtil.d("textSize_02--------刻度文本大小---------" + scaleTextSize);
		LogUtil.d("auxiliarySize_01--------辅助尺寸--------" + axisMargin);
		LogUtil.d("auxiliarySize_02--------辅助尺寸--------" + gridStartOffset);
		LogUtil.d("auxiliarySize_06--------辅助尺寸--------" + arrowLength);
		LogUtil.d("auxiliarySize_10--------辅助尺寸--------" + labelOffset);
		LogUtil.d("auxiliarySize_12--------辅助尺寸--------" + labelBaselineOffset);
		LogUtil.d("auxiliarySize_15--------辅助尺寸--------" + titleOffset);
		LogUtil.d("auxiliarySize_35--------辅助尺寸--------" + xLabelOffset);

		initPaints();

		// The axes come before the data so the series line is drawn over the grid.
		drawXAxis(canvas);
		drawYAxis(canvas);

		if(points != null) drawData(canvas);

	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * A null argument leaves the stored list unchanged, yet the view is still invalidated.
	 */
	public void setData(List<Points> points){
		if(points != null) this.points = points;
		invalidate();
	}

}
