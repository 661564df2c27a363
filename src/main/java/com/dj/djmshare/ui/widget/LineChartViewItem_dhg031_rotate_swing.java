/*
 * Draws a time chart with one labelled Y tick and a stepped line through the points given to
 * setData. Each onDraw takes every position, stroke width and text size from the view's height and
 * rebuilds the paints from them. It then draws the axes, the single grid line, arrowheads and
 * titles, followed by the steps. scaleX and scaleY read the origin and scales stored by the latest
 * onDraw, so they only map correctly after a draw.
 */
package com.dj.djmshare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.record.bean.Points;

import java.util.List;

public class LineChartViewItem_dhg031_rotate_swing extends View
{
	//画笔笔画
	private float axisStrokeWidth;
	private float lineStrokeWidth;
	private float titleTextSize;
	private float tickTextSize;


	private float axisOverhang;
	private float gridOffset;
	private float arrowWidth;
	private float labelOffsetX;
	private float arrowLength;
	private float titleOffsetY;
	private float tickLabelOffsetY;


	//定义Paint对象
	private Paint axisPaint;
	private Paint gridPaint;
	private Paint linePaint;
	private Paint titleTextPaint;
	private Paint tickTextPaint;


	//坐标原点
	private float originX;
	private float originY;

	//坐标刻度的长度
	private float xScale;
	private float yScale;

	//坐标的长度
	private float xAxisLength;
	private float yAxisLength;

	//坐标轴刻度标签
	private String[] xLabels;
	private String[] yLabels;

	private List<Points> points;    // 折线的转折点数据集


	private void drawPolyline(Canvas canvas)
	{
		if (points.size() > 1)
		{
			// Each pair of points makes a step: a level segment at point i-1's value out to point
			// i's time, then a vertical segment to point i's value. For (0,0) then (300,1), the
			// line runs flat along the X axis to one tick and then rises to the "1" grid line.
			for (int i = 1; i < points.size(); i++)
			{
				canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
						scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
				canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
						scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
			}
		}
	}

	public LineChartViewItem_dhg031_rotate_swing(Context context)
	{
		super(context);

		initLabels();
	}

	public LineChartViewItem_dhg031_rotate_swing(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLabels();
	}


	private void initLabels()
	{

		// HardCode，指定要显示的数据
		xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
		// Only index 1 is drawn: one label "1" and one grid line, one yScale (a third of the
		// height) above the origin.
		yLabels = new String[]{"", "1"};

	}

	/**
	 * Built in onDraw after the height-based sizes are set. These paints use no transfer mode, so
	 * lines simply paint over what is beneath them.
	 */
	private void initPaints()
	{
		// 坐标轴
		axisPaint = new Paint();
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));

		//网格线
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(axisStrokeWidth);
		gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FFCCCCCC));

		//绘制波形图笔
		linePaint = new Paint();
		linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineStrokeWidth);
		linePaint.setFilterBitmap(false);


		//绘制标题笔
		titleTextPaint = new Paint();
		titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		titleTextPaint.setAntiAlias(true);
		titleTextPaint.setTextSize(titleTextSize);
		titleTextPaint.setFilterBitmap(false);


		//绘制刻度标签笔
		tickTextPaint = new Paint();
		tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		tickTextPaint.setAntiAlias(true);
		tickTextPaint.setTextSize(tickTextSize);
		tickTextPaint.setFilterBitmap(false);


	}

	private void drawXAxis(Canvas canvas)
	{

		//x轴
		canvas.drawLine(originX,
				originY,
				originX + xAxisLength + axisOverhang,
				originY,
				axisPaint);

		//绘制X刻度标签字
		tickTextPaint.setTextAlign(Paint.Align.CENTER);
		for ( int i = 0 ; i < xLabels.length ; ++i )
		{
			// Label i sits i xScale steps right of the origin. With scaleX's 300 units per step,
			// "30" marks 1800 units.
			canvas.drawText(xLabels[ i ], originX + i * xScale, originY + tickLabelOffsetY, tickTextPaint);
		}

		//x轴箭头上面箭头
		canvas.drawLine(originX + xAxisLength,
				originY, originX + xAxisLength - arrowLength,
				originY - arrowWidth, axisPaint);

		//x轴箭头下面箭头
		canvas.drawLine(originX + xAxisLength, originY + axisOverhang,
				originX + xAxisLength - arrowLength,
				originY + axisOverhang + arrowWidth, axisPaint);

		//绘制X轴标题
		titleTextPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(getContext().getString(R.string.djm_smy_record_Time), originX + xAxisLength + labelOffsetX, originY + titleOffsetY, titleTextPaint);
	}

	private void drawYAxis(Canvas canvas)
	{
		//y轴
		canvas.drawLine(originX,
				originY - yAxisLength - axisOverhang,
				originX,
				originY,
				axisPaint);

		//绘制Y刻度标签字
		tickTextPaint.setTextAlign(Paint.Align.RIGHT);
		// Runs once, for index 1, since index 0 is the unlabelled origin.
		for ( int i = 1 ; i < yLabels.length ; ++i )
		{
			canvas.drawText(yLabels[ i ],
					originX - labelOffsetX,
					originY - i * yScale + arrowLength,
					tickTextPaint);

			//为y刻度画网格线
			canvas.drawLine(originX + gridOffset, originY - i * yScale,
					originX + xAxisLength,
					originY - i * yScale,
					gridPaint);
		}

		//y轴箭头左侧
		canvas.drawLine(originX, originY - yAxisLength,
				originX - arrowWidth, originY - yAxisLength + arrowLength,
				axisPaint);

		//y轴箭头右侧
		canvas.drawLine(originX + axisOverhang, originY - yAxisLength,
				originX + axisOverhang + arrowWidth, originY - yAxisLength + arrowLength,
				axisPaint);

		//绘制Y轴标题
		titleTextPaint.setTextAlign(Paint.Align.CENTER);
		// The Y title is a single space, so this positions a title but shows nothing visible.
		canvas.drawText(" ", originX, originY - yAxisLength - titleOffsetY, titleTextPaint);

	}

	// 每个X刻度对应300个单位，超出X轴长度时截断到末端
	public float scaleX(float xValue)
	{
		// With height 100, x=900 maps to 24.9 + 27.4*900/300 = 107.1. Beyond about 2042 units
		// (1.865/0.274 ticks), x is pinned to the axis end.
		float temp = originX + xScale * xValue / 300;
		if (temp > originX + xAxisLength)
		{
			return originX + xAxisLength;
		} else
		{
			return temp;
		}
	}

	public float scaleY(float yValue)
	{
		// Linear with no cap: with height 100, originY is 88.8 and yScale is 33.3. So y=1 maps to
		// 55.5 on the grid line, y=2 to 22.2, and y=3 to -11.1, above the top of the view.
		return originY - yValue * yScale;
	}

	//自定义组件把内容画到自定义View上
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// View高
		float viewHeight = getHeight();
		float viewWidth = getWidth();

		LogUtil.info("getWidth-----------" + viewWidth);
		LogUtil.info("getHeight----------" + viewHeight);
		// 初始化各个位置参数----------
		originX = 0.249f * viewHeight;
		// Every value is a fraction of the height, and width is only logged. The X axis ends 2.114
		// heights from the left edge.
		originY = 0.888f * viewHeight;
		xScale = 0.274f * viewHeight;
		yScale = 0.333f * viewHeight;
		xAxisLength = 1.865f * viewHeight;
		yAxisLength = 0.755f * viewHeight;
		axisStrokeWidth = 0.005f * viewHeight;
		lineStrokeWidth = 0.007f * viewHeight;
		titleTextSize = 0.099f * viewHeight;
		tickTextSize = 0.075f * viewHeight;


		axisOverhang = 0.0025f * viewHeight;
		gridOffset = axisStrokeWidth;
		arrowWidth = 0.015f * viewHeight;
		labelOffsetX = 0.0249f * viewHeight;
		arrowLength = 0.0298f * viewHeight;
		titleOffsetY = 0.0373f * viewHeight;
		tickLabelOffsetY = 0.087f * viewHeight;

		//打印各种属性长度
		LogUtil.info("XPoint-------------原点的X坐标----------" + originX);
		LogUtil.info("YPoint-------------原点的Y坐标----------" + originY);
		LogUtil.info("XScale-------------X的刻度长度----------" + xScale);
		LogUtil.info("YScale-------------Y的刻度长度----------" + yScale);
		LogUtil.info("XLength------------X轴的长度------------" + xAxisLength);
		LogUtil.info("YLength------------Y轴的长度------------" + yAxisLength);
		LogUtil.info("strokeWidth_01-----轴线宽度-------------" + axisStrokeWidth);
		LogUtil.info("strokeWidth_02-----折线宽度-------------" + lineStrokeWidth);
		LogUtil.info("textSize_01--------时间，强度文本大小---" + titleTextSize);
		LogUtil.info("textSize_02--------刻度文本大小---------" + tickTextSize);
		LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
		LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
		LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
		LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
		LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
		LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
		LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + tickLabelOffsetY);

		// Paints must be rebuilt from the sizes just computed before anything is drawn. The axes
		// go first so the line is drawn over them.
		initPaints();
		drawXAxis(canvas);
		drawYAxis(canvas);

		// Before setData supplies a list, only the axes appear. A list with fewer than two points
		// also draws no line.
		if (points != null)
		{
			drawPolyline(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void setData(List<Points> points)
	{
		// A null argument keeps the previous list, but a redraw is still requested.
		if (points != null)
		{
			this.points = points;
		}
		invalidate();
	}
}
