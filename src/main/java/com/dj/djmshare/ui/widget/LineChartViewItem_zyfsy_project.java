/*
 * Draws a mode-over-time chart: axes with time ticks 0–40 on X and five mode names from string
 * resources on Y, horizontal grid lines, a staircase line through the data and a dot on each
 * point. setData copies the incoming points into a new list, capping every Y at 5 so nothing rises
 * above the top label, and requests a redraw. onDraw sizes everything from the view's height,
 * rebuilds the paints, draws both axes, then the staircase, then the dots over it. toScreenX and
 * toScreenY read the origin and scale fields that onDraw assigns.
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

import java.util.ArrayList;
import java.util.List;

public class LineChartViewItem_zyfsy_project extends View {

	private float originX;  //原点的X坐标
	private float originY;  //原点的Y坐标
	private float xScale;  //X的刻度长度
	private float yScale;  //Y的刻度长度
	private float xLength;  //X轴的长度
	private float yLength;  //Y轴的长度

	private float axisStrokeWidth; //轴线宽
	private float lineStrokeWidth;  //折线宽度
	private float titleTextSize;  //标题字体大小
	private float tickTextSize;  //刻度字体大小
	private float pointRadius;  //圆点半径

	private float auxiliaryLength;//轴线延伸及箭头平移的辅助尺寸

	private float tickOffset; //横向网格线起点相对Y轴的偏移量

	private float arrowLength; //箭头的长度

	private float labelOffsetX; //Y轴刻度文字与X轴标题的横向偏移量

	private float labelOffsetY; //Y轴刻度文字的纵向偏移量，也用作箭头的宽度

	private float titleOffsetY; //标题的Y轴偏移量

	private float xyOffsetY; //X轴刻度字体偏移量

	/**
	 * Null until setData gets a non-null list; it then holds copies with Y capped at 5, never the
	 * caller's list.
	 */
	private List<Points> points;
	private Paint axisPaint; //轴线的画笔
	private Paint gridPaint; //网格线的画笔
	private Paint linePaint; //折线的画笔
	private Paint pointPaint; //圆点的画笔
	private Paint titlePaint; //标题字体的画笔（X轴标题，y轴标题）
	private Paint tickPaint; //刻度字体（X轴刻度，y轴刻度）的画笔

	private String[] xLabels; //x轴的刻度值
	private String[] yLabels; //y轴的刻度值

	public LineChartViewItem_zyfsy_project(Context context) {
		super(context);

		initLabels();

	}
	public LineChartViewItem_zyfsy_project(Context context, AttributeSet attrs) {
		super(context, attrs);

		initLabels();

	}
	/**
	 * Draws a dot of pointRadius at every point, including a single one; an empty list draws
	 * nothing.
	 */
	private void drawPoints(Canvas canvas) {
		if(points.size()>0){
			for(int i=0;i<points.size();i++){
				canvas.drawCircle(toScreenX(points.get(i).getX()), toScreenY(points.get(i).getY()), pointRadius, pointPaint);
			}
		}


	}
	/**
	 * Staircase: for each consecutive pair, a horizontal run at the previous Y to the new X, then
	 * a vertical step to the new Y. Points (0,1) and (600,3) give a run two X ticks long at mode
	 * 1, then a rise to mode 3. Needs at least two points.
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
		xLabels = new String[] { "0", "5","10","15","20","25","30","35","40"};
		// Index 0 is empty because drawYAxis starts at k = 1; entries 1–5 line up with Y values
		// 1–5 through toScreenY.
		yLabels = new String[] { "", getContext().getString(R.string.djm_zyfsy_record_zxt_mode_01),
				getContext().getString(R.string.djm_zyfsy_record_zxt_mode_02),
				getContext().getString(R.string.djm_zyfsy_record_zxt_mode_03),
				getContext().getString(R.string.djm_zyfsy_record_zxt_mode_04),
				getContext().getString(R.string.djm_zyfsy_record_zxt_mode_05)};

	}
	/**
	 * Sizes come from fields that onDraw assigns, so this must run after them; all paints are
	 * recreated on every draw.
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

		//圆点
		pointPaint = new Paint();
		// Paint's default FILL style makes drawCircle draw solid dots.
		pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
		pointPaint.setAntiAlias(true);
		pointPaint.setStrokeWidth(lineStrokeWidth);
		pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		pointPaint.setFilterBitmap(false);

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
		// Labels step by 5 per tick, so nine ticks span 8 * xScale; tickPaint is shared with
		// drawYAxis, so CENTER is set again here.
		for (int j = 0; j < xLabels.length; j++) {
			canvas.drawText(xLabels[j], originX+ j * xScale, originY + xyOffsetY, tickPaint);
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
			// Right-aligned labelOffsetX left of the axis, baseline lowered by labelOffsetY to
			// line up with its grid line.
			canvas.drawText(yLabels[k], originX - labelOffsetX, originY - yScale * k+labelOffsetY, tickPaint);
			// Grid lines start one axis stroke width (tickOffset) right of the Y axis and end at
			// the X axis length.
			canvas.drawLine(originX + tickOffset, originY - yScale * k, originX+xLength, originY - yScale * k, gridPaint);//横向网格线
		}
		//箭头
		canvas.drawLine(originX, originY  -yLength, originX -arrowLength, originY-yLength+labelOffsetY, axisPaint);
		canvas.drawLine(originX+auxiliaryLength, originY  -yLength, originX +auxiliaryLength+arrowLength, originY-yLength+labelOffsetY, axisPaint);


		//标题
		titlePaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getContext().getString(R.string.project), originX, originY  -yLength-titleOffsetY, titlePaint);
	}

	/**
	 * One X tick spans 300 units, so x = 600 falls under label "10". Results past the axis end
	 * clamp to originX + xLength, about 8.3 ticks (about 2498 units).
	 */
	public float toScreenX(float x) {
		float sx = originX + x * xScale/300;
		return sx > originX + xLength ? originX + xLength: sx;
	}

	/**
	 * Each unit is a whole tick: y = 3 sits on the third mode label. After setData the maximum is
	 * 5, i.e. 5 * yScale, which stays inside yLength.
	 */
	public float toScreenY(float y) {
		float sy = originY - y * yScale;
		return sy;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// screenHeight is only logged; every size below scales with getHeight(), held in
		// screenWidth. For a 300 px tall view: xScale 67.2, yScale 39.96, pointRadius 4.5.
		float screenHeight = getWidth();
		float screenWidth= getHeight();
		LogUtil.info("getWidth-----------"+screenHeight);
		LogUtil.info("getHeight----------"+screenWidth);
		originX=screenWidth*0.249f;
		originY=screenWidth*0.888f;
		xScale=screenWidth*0.224f;
		yScale=screenWidth*0.1332f;
		xLength=screenWidth*1.865f;
		yLength=screenWidth*0.755f;
		axisStrokeWidth=screenWidth*0.005f;
		lineStrokeWidth=screenWidth*0.007f;
		titleTextSize=screenWidth*0.099f;
		tickTextSize=screenWidth*0.075f;
		pointRadius=screenWidth*0.015f;
		auxiliaryLength=screenWidth*0.0025f;
		tickOffset=axisStrokeWidth;
		arrowLength=screenWidth*0.015f;
		labelOffsetX=screenWidth*0.0249f;
		labelOffsetY=screenWidth*0.0298f;
		titleOffsetY=screenWidth*0.0373f;
		xyOffsetY=screenWidth*0.087f;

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
		LogUtil.info("textSize_03--------圆点半径-------------"+ pointRadius);
		LogUtil.info("auxiliarySize_01--------辅助尺寸--------"+ auxiliaryLength);
		LogUtil.info("auxiliarySize_02--------辅助尺寸--------"+ tickOffset );
		LogUtil.info("auxiliarySize_06--------辅助尺寸--------"+ arrowLength);
		LogUtil.info("auxiliarySize_10--------辅助尺寸--------"+ labelOffsetX);
		LogUtil.info("auxiliarySize_12--------辅助尺寸--------"+ labelOffsetY);
		LogUtil.info("auxiliarySize_15--------辅助尺寸--------"+ titleOffsetY);
		LogUtil.info("auxiliarySize_35--------辅助尺寸--------"+ xyOffsetY);


		// Paints are built from the sizes just set; dots are drawn after the staircase so they sit
		// on top of its corners.
		initPaints();
		//绘制坐标系
		drawXAxis(canvas);
		drawYAxis(canvas);
		// Before the first non-null setData, only the empty axes are drawn.
		if(points!=null){
			//绘制阶梯图
			drawStepLine(canvas);
			//绘制圆点
			drawPoints(canvas);
		}


	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);



	}


	/**
	 * A null list keeps the previous data but still triggers a redraw.
	 */
	public void setData(List<Points> list){
		if(list!=null){
			List<Points> clampedPoints=new ArrayList<Points>();
			for(int i=0;i<list.size();i++){
				// Y of exactly 5 is kept; anything larger, such as 7, becomes 5, so the line never
				// passes the top label. Lower values, including negatives, are copied unchanged.
				if(list.get(i).getY()<=5){
					clampedPoints.add(new Points(list.get(i).getX(),list.get(i).getY()));
				}else{
					clampedPoints.add(new Points(list.get(i).getX(),5));
				}
			}
			this.points=clampedPoints;
		}

		invalidate();
	}

}
