/*
 * Draws a time chart whose Y ticks are four named modes. Each onDraw takes every position, stroke
 * width and text size from the view's height and rebuilds the paints from those sizes. It then
 * draws the axes with tick labels, grid lines, arrowheads and titles. Once setData has supplied a
 * list, it also joins the points as steps and marks each one with a dot. scaleX and scaleY read
 * the origin and scales stored by the latest onDraw, so they only map correctly after a draw.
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

public class LineChartViewItem_dbj_frequency extends View
{
	//画笔笔画
	private float axisStrokeWidth;
	private float lineStrokeWidth;
	private float titleTextSize;
	private float tickTextSize;
	private float pointRadius;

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
	private Paint pointPaint;


	//坐标原点
	private float originX;
	private float originY;

	//坐标刻度的长度
	private float xScale;
	/**
	 * Pixels per tick: xScale spans one X label step, which is 300 data units in scaleX, and
	 * yScale spans one mode level in scaleY.
	 */
	private float yScale;

	//坐标的长度
	private float xAxisLength;
	private float yAxisLength;

	//坐标轴刻度标签
	private String[] xLabels;
	private String[] yLabels;

	/**
	 * Stays null until setData receives a non-null list. The reference is kept, not copied, so
	 * later changes to that list show up on the next redraw.
	 */
	private List<Points> points;    // 折线的转折点数据集

	//绘图方法
	private void drawPoints(Canvas canvas)
	{
		// Called after drawPolyline so each dot is painted over the line ends that meet at it.
		if (points.size() > 0)
		{
			for (int i = 0; i < points.size(); i++)
			{
				//x和y坐标
				float pointX = scaleX(points.get(i).getX());
				float pointY = scaleY(points.get(i).getY());
				canvas.drawCircle(pointX, pointY, pointRadius, pointPaint);
			}
		}
	}

	private void drawPolyline(Canvas canvas)
	{
		if (points.size() > 1)
		{
			// Draws a step rather than a diagonal: point i-1's value is held level until point i's
			// time, then a vertical segment jumps to point i's value. For (0,1) then (600,3), this
			// gives a flat line at mode 1 out to x=600 and a rise to mode 3 there.
			for (int i = 1; i < points.size(); i++)
			{
				canvas.drawLine(scaleX(points.get(i - 1).getX()), scaleY(points.get(i - 1).getY()),
						scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()), linePaint);
				canvas.drawLine(scaleX(points.get(i).getX()), scaleY(points.get(i - 1).getY()),
						scaleX(points.get(i).getX()), scaleY(points.get(i).getY()), linePaint);
			}
		}
	}

	public LineChartViewItem_dbj_frequency(Context context)
	{
		super(context);

		initLabels();
	}

	public LineChartViewItem_dbj_frequency(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLabels();
	}


	private void initLabels()
	{

		// HardCode，指定要显示的数据
		xLabels = new String[]{"0", "5", "10", "15", "20", "25", "30"};
		// Index 0 is the unlabelled origin. Indices 1 to 4 are drawn 1 to 4 yScale steps above it,
		// which matches scaleY capping values at 4.
		yLabels = new String[]{"", getContext().getString(R.string.djm_dbj_record_zxt_mode_01), getContext().getString(R.string.djm_dbj_record_zxt_mode_02)
				,getContext().getString(R.string.djm_dbj_record_zxt_mode_03), getContext().getString(R.string.djm_dbj_record_zxt_mode_04)};

	}

	/**
	 * Must run after onDraw has computed the stroke widths and text sizes, since the paints take
	 * those values when built.
	 */
	private void initPaints()
	{
		// 坐标轴
		axisPaint = new Paint();
		axisPaint.setStrokeWidth(axisStrokeWidth);
		axisPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF878787));

		//网格线
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(axisStrokeWidth);
		gridPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF424242));

		//绘制波形图笔
		linePaint = new Paint();
		linePaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF4DB3B3));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineStrokeWidth);
		// LIGHTEN keeps the lighter of the new and existing colour in each channel, so the line
		// never darkens what is already drawn beneath it.
		linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		linePaint.setFilterBitmap(false);


		//绘制波形图点笔
		pointPaint = new Paint();
		pointPaint.setColor(getContext().getResources().getColor(R.color.djm_text_e87907));
		pointPaint.setAntiAlias(true);
		pointPaint.setStrokeWidth(lineStrokeWidth);
		pointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		pointPaint.setFilterBitmap(false);


		//绘制标题笔
		titleTextPaint = new Paint();
		titleTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		titleTextPaint.setAntiAlias(true);
		titleTextPaint.setTextSize(titleTextSize);
		titleTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		titleTextPaint.setFilterBitmap(false);


		//绘制刻度标签笔
		tickTextPaint = new Paint();
		tickTextPaint.setColor(getContext().getResources().getColor(R.color.DJM_C_FF999999));
		tickTextPaint.setAntiAlias(true);
		tickTextPaint.setTextSize(tickTextSize);
		tickTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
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
			// Label i sits i xScale steps right of the origin. Since scaleX maps 300 units per
			// step, the label "5" marks 300 units and "30" marks 1800.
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
		for ( int i = 1 ; i < yLabels.length ; ++i )
		{
			// The baseline is lowered by arrowLength so the right-aligned text sits on its grid
			// line rather than wholly above it.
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
		canvas.drawText(getContext().getString(R.string.djm_smy_record_Frequency), originX, originY - yAxisLength - titleOffsetY, titleTextPaint);

	}

	// 每个X刻度对应300个单位，超出X轴长度时截断到末端
	public float scaleX(float xValue)
	{
		// With a 100 px height, xScale is 27.4 and originX is 24.9, so x=600 maps to 24.9 +
		// 27.4*600/300 = 79.7, two ticks from the origin.
		float temp = originX + xScale * xValue / 300;
		// The axis is 1.865/0.274, about 6.8 ticks long, so any x above roughly 2042 units is
		// pinned to the axis end.
		if (temp > originX + xAxisLength)
		{
			return originX + xAxisLength;
		} else
		{
			return temp;
		}
	}

	// 大于等于5的值按4绘制
	public float scaleY(float yValue)
	{
		float temp = yValue;
		// With height 100, y=7 becomes 4 and maps to 88.8 - 4*16.65 = 22.2, on the top label's
		// line. Values below 5 are not limited, so a negative one lands below the X axis.
		if (yValue >= 5)
		{
			temp = 4;
		}

		return originY - temp * yScale;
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
		// Width is only logged. The X axis ends 0.249+1.865 = 2.114 heights from the left, so a
		// narrower view cuts off the axis end and its title.
		originY = 0.888f * viewHeight;
		xScale = 0.274f * viewHeight;
		yScale = 0.1665f * viewHeight;
		xAxisLength = 1.865f * viewHeight;
		yAxisLength = 0.755f * viewHeight;

		axisStrokeWidth = 0.005f * viewHeight;
		lineStrokeWidth = 0.007f * viewHeight;
		titleTextSize = 0.099f * viewHeight;
		tickTextSize = 0.075f * viewHeight;
		pointRadius = 0.015f * viewHeight;

		axisOverhang = 0.0025f * viewHeight;
		gridOffset = axisStrokeWidth;
		arrowWidth = pointRadius;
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
		LogUtil.info("textSize_03--------圆点半径-------------" + pointRadius);
		LogUtil.info("auxiliarySize_01--------辅助尺寸--------" + axisOverhang);
		LogUtil.info("auxiliarySize_02--------辅助尺寸--------" + gridOffset);
		LogUtil.info("auxiliarySize_06--------辅助尺寸--------" + arrowWidth);
		LogUtil.info("auxiliarySize_10--------辅助尺寸--------" + labelOffsetX);
		LogUtil.info("auxiliarySize_12--------辅助尺寸--------" + arrowLength);
		LogUtil.info("auxiliarySize_15--------辅助尺寸--------" + titleOffsetY);
		LogUtil.info("auxiliarySize_35--------辅助尺寸--------" + tickLabelOffsetY);



		// Paints are rebuilt from the sizes just computed. The axes and grid go down before the
		// data, so the line and dots are drawn over them.
		initPaints();
		drawXAxis(canvas);
		drawYAxis(canvas);

		// Before setData has given a list, only the axes appear. An empty list also draws nothing,
		// because both helpers check the size.
		if (points != null)
		{
			drawPolyline(canvas);
			drawPoints(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	public void setData(List<Points> points)
	{
		// A null argument keeps the previously set list, but the view is still redrawn.
		if (points != null)
		{
			this.points = points;
		}
		invalidate();
	}
}
