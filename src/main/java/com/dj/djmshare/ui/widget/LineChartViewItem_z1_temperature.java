/*
 * Draws a temperature-over-time step chart: two axes with arrowheads and titles, numeric tick
 * labels, horizontal grid lines, and a staircase line through the points given to setData. Each
 * onDraw first recomputes every layout size from the view's height, then rebuilds the paints from
 * those sizes, draws the X axis, then the Y axis, and finally the staircase if data exists.
 * toScreenX and toScreenY turn data values into pixels from the origin and scale fields, so they
 * only give useful results after onDraw has set them.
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

public class LineChartViewItem_z1_temperature extends View {

	private  float originX;  //原点的X坐标
	private  float originY;  //原点的Y坐标
	private  float xScale;  //X的刻度长度
	private  float yScale;  //Y的刻度长度
	private  float xLength;  //X轴的长度
	private  float yLength;  //Y轴的长度

	private  float axisStrokeWidth; //轴线宽
	private  float lineStrokeWidth;  //折线宽度
	private  float titleTextSize;  //标题字体大小
	private  float tickTextSize;  //刻度字体大小

	private  float auxiliaryLength;//轴线延伸及箭头平移的辅助尺寸

	private float tickOffset; //横向网格线起点相对Y轴的偏移量

	private float arrowLength; //箭头的长度

	private float labelOffsetX; //Y轴刻度文字与X轴标题的横向偏移量

	private float labelOffsetY; //Y轴刻度文字的纵向偏移量，也用作箭头的宽度

	private float titleOffsetY; //标题的Y轴偏移量

	private  float xLabelOffsetY; //X轴刻度字体偏移量

	/**
	 * Stays null until setData gets a non-null list; the caller's list is kept by reference.
	 */
	private List<Points> points;
	private Paint axisPaint; //轴线的画笔
	private Paint gridPaint; //网格线的画笔
	private Paint linePaint; //折线的画笔
	private Paint titlePaint; //标题字体的画笔（X轴标题，y轴标题）
	private Paint tickPaint; //刻度字体（X轴刻度，y轴刻度）的画笔

	private String[] xLabels; //x轴的刻度值
	private String[] yLabels; //y轴的刻度值

	public LineChartViewItem_z1_temperature(Context context) {
		super(context);

		initLabels();

	}
	public LineChartViewItem_z1_temperature(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLabels();

	}

	/**
	 * Builds a staircase: for each consecutive pair the line runs horizontally at the previous Y
	 * to the new X, then vertically to the new Y. With (0,20) then (600,30) it goes right one X
	 * tick at height 20, then up one Y tick. Fewer than two points draws nothing.
	 */
	private void drawStepLine(Canvas canvas) {
		if (points.size() > 1) {
			for (int i = 1; i < points.size(); i++) {
				canvas.drawLine(toScreenX(points.get(i - 1).getX()), toScreenY(points.get(i - 1).getY()),
						toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()),
						linePaint);
				canvas.drawLine(toScreenX(points.get(i).getX()), toScreenY(points.get(i - 1).getY()),
						toScreenX(points.get(i).getX()), toScreenY(points.get(i).getY()),
						linePaint);
			}
		}
	}

	private void initLabels(){
		xLabels = new String[] { "0", "10","20","30","40","50","60"};
		// Index 0 is empty because drawYAxis starts at k = 1, leaving the origin to the X axis's
		// "0".
		yLabels = new String[] { "", "10","20","30","40","50","60"};

	}
	/**
	 * Stroke widths and text sizes are read from fields that onDraw assigns, so this must run
	 * after those assignments; new paints are created on every draw.
	 */
	private void initPaints(){
		//轴线
		axisPaint = new Paint();
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

		//网格线
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(axisStrokeWidth);
		gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

		//折线
		linePaint = new Paint();
		linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineStrokeWidth);
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		linePaint.setFilterBitmap(false);

		//标题字体
		titlePaint = new Paint();
		titlePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		titlePaint.setAntiAlias(true);
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		titlePaint.setFilterBitmap(false);

		//刻度字体（X轴刻度，y轴刻度）
		tickPaint = new Paint();
		tickPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		tickPaint.setAntiAlias(true);
		tickPaint.setTextSize(tickTextSize);
		tickPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		tickPaint.setFilterBitmap(false);

	}
	private void drawXAxis(Canvas canvas) {

		//X轴
		canvas.drawLine(originX, originY, originX + xLength+auxiliaryLength, originY, axisPaint);

		//刻度
		tickPaint.setTextAlign(Paint.Align.CENTER);
		// Tick j is centered j * xScale right of the origin. tickPaint is shared with drawYAxis,
		// which switches it to RIGHT, so the alignment is reset on every call.
		for (int j = 0; j < xLabels.length; j++) {
			canvas.drawText(xLabels[j], originX+ j * xScale, originY + xLabelOffsetY, tickPaint);
		}
		//箭头
		canvas.drawLine(originX+ xLength, originY, originX + xLength -labelOffsetY, originY - arrowLength, axisPaint);
		canvas.drawLine(originX+ xLength, originY+auxiliaryLength, originX + xLength -labelOffsetY, originY+auxiliaryLength + arrowLength, axisPaint);


		//标题
		titlePaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xLength+ labelOffsetX, originY + titleOffsetY, titlePaint);

	}
	private void drawYAxis(Canvas canvas) {


		//Y轴
		canvas.drawLine(originX, originY  - yLength-auxiliaryLength, originX, originY, axisPaint);

		//刻度
		tickPaint.setTextAlign(Paint.Align.RIGHT);
		for (int k = 1; k < yLabels.length; k++) {
			// The baseline is pushed down by labelOffsetY so each label lines up with its grid
			// line rather than sitting wholly above it.
			canvas.drawText(yLabels[k], originX - labelOffsetX, originY - yScale * k+labelOffsetY, tickPaint);
			canvas.drawLine(originX + tickOffset, originY - yScale * k, originX+xLength, originY - yScale * k, gridPaint);//横向网格线
		}
		//箭头
		canvas.drawLine(originX, originY  -yLength, originX -arrowLength, originY-yLength+labelOffsetY, axisPaint);
		canvas.drawLine(originX+auxiliaryLength, originY  -yLength, originX +auxiliaryLength+arrowLength, originY-yLength+labelOffsetY, axisPaint);


		//标题
		titlePaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getContext().getString(R.string.djm_rmj_temperature), originX, originY  -yLength-titleOffsetY, titlePaint);
	}

	/**
	 * One X tick spans 600 data units, so x = 1200 lands under label "20". Results past the axis
	 * end are clamped to originX + xLength, about 6.8 ticks (about 4084 units).
	 */
	public float toScreenX(float x) {
		float sx = originX + x * xScale/600;
		return sx > originX + xLength ? originX + xLength: sx;
	}

	/**
	 * One Y tick spans 10 units, so y = 35 sits 3.5 ticks above the origin. There is no clamp:
	 * values above about 67 go past yLength.
	 */
	public float toScreenY(float y) {
		float sy = originY - y / 10 * yScale;
		return sy;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// screenHeight is only logged; every size below scales with getHeight(), held in
		// screenWidth. For a 300 px tall view: originX 74.7, originY 266.4, xScale 82.2, yScale
		// 33.6, xLength 559.5.
		float screenHeight = getWidth();
		float screenWidth= getHeight();
		LogUtil.info("getWidth-----------"+screenHeight);
		LogUtil.info("getHeight----------"+screenWidth);
		originX=screenWidth*0.249f;
		originY=screenWidth*0.888f;
		xScale=screenWidth*0.274f;
		yScale=screenWidth*0.112f;
		xLength=screenWidth*1.865f;
		yLength=screenWidth*0.755f;
		axisStrokeWidth=screenWidth*0.005f;
		lineStrokeWidth=screenWidth*0.007f;
		titleTextSize=screenWidth*0.099f;
		tickTextSize=screenWidth*0.075f;
		auxiliaryLength=screenWidth*0.0025f;
		tickOffset=axisStrokeWidth;
		arrowLength=screenWidth*0.015f;
		labelOffsetX=screenWidth*0.0249f;
		labelOffsetY=screenWidth*0.0298f;
		titleOffsetY=screenWidth*0.0373f;
		xLabelOffsetY=screenWidth*0.087f;

		LogUtil.info("XPoint-------------原点的X坐标----------"+originX);
		LogUtil.info("YPoint-------------原点的Y坐标----------"+originY);
		LogUtil.info("XScale-------------X的刻度长度----------"+xScale);
		LogUtil.info("YScale-------------Y的刻度长度----------"+yScale);
		LogUtil.info("XLength------------X轴的长度------------"+xLength);
		LogUtil.info("YLength------------Y轴的长度------------"+yLength);
		LogUtil.info("strokeWidth_01-----轴线宽度-------------"+axisStrokeWidth);
		LogUtil.info("strokeWidth_02-----折线宽度-------------"+lineStrokeWidth);
		LogUtil.info("textSize_01--------时间，强度文本大小---"+ titleTextSize);
		LogUtil.info("textSize_02--------刻度文本大小---------"+ tickTextSize);
		LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+ auxiliaryLength);
		LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+ tickOffset );
		LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+ arrowLength);
		LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+ labelOffsetX);
		LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+ labelOffsetY);
		LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+ titleOffsetY);
		LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+ xLabelOffsetY);


		// Paints must be built from the sizes just set and before any drawing; the staircase comes
		// last so it lies over the grid.
		initPaints();
		//绘制坐标系
		drawXAxis(canvas);
		drawYAxis(canvas);
		if(points!=null){
			//绘制阶梯图
			drawStepLine(canvas);

		}


	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);



	}


	/**
	 * A null list keeps the previous data, but a redraw is still requested.
	 */
	public void setData(List<Points> list){
		if(list!=null){
			this.points=list;
		}

		invalidate();
	}

}
