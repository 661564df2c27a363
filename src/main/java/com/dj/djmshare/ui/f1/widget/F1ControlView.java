/*
 * Implements a circular power dial: dragging a finger around the view's centre turns an angle
 * clamped to 0..360 degrees, which addAngle maps to a power step, 3.6 degrees per step with the
 * default scale. onTouchEvent tracks the angle between events. On release it snaps the angle back
 * to the current power and reports that power to the listener. onDraw draws the pallet image (a
 * scroll image while dragging), then the background groove, the rotated slide button and the power
 * text, while setPower moves the dial from code. palletWidth, set when the idle pallet is drawn,
 * bounds the touch radii, so touch handling depends on an earlier draw.
 */
package com.dj.djmshare.ui.f1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.util.LogUtil;
import app.util.MathUtil;

import com.dj.djmshare.R;

public class F1ControlView extends View {
	//宽度
	private int size;
	//当前档位
	private int power = 0;
	//档位起始值(实际显示档位需要加上它)
	private int powerOffset = 0;
	//最大档位
	private int maxPower = 100;
	//默认一个档位一格角度
	private int scale = 1;
	//画笔
	private Paint bgPaint;
	private Paint textPaint;
	private Paint pointerPaint;
	//图片绘制参数
	private PaintFlagsDrawFilter drawFilter;
	//监听
	private OnTempChangeListener tempChangeListener;

	//图片
	private Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_f1_pallet_bg_dis);
	/**
	 * These bitmaps and bgBitmap above are decoded when the view is constructed and may be
	 * replaced with scaled-down copies in onDraw.
	 */
	private Bitmap palletBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_f1_pallet_nor);
	private Bitmap scrollBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_f1_pallet_pre_scroll);
	private Bitmap slideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.djm_f1_btn_pallet_slide);
	//角度
	private float angle;
	private int centerY;

	/**
	 * Called on ACTION_UP and ACTION_CANCEL with power, powerOffset included; setPower does not
	 * call it.
	 */
	public interface OnTempChangeListener {
		/**
		 * 档位改变
		 * @param power 实际显示的档位
		 */
		void onTempChange(int power);
	}

	private Context context;

	/**
	 * The one- and two-argument constructors chain to the three-argument one, which stores the
	 * context and creates the paints; the later context assignments repeat that.
	 */
	public F1ControlView(Context context) {
		this(context, null);
		this.context = context;
	}

	public F1ControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public F1ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPaints();
	}

	private void initPaints() {
		bgPaint = new Paint();
		// Enables anti-aliasing and bitmap filtering; each bitmap draw method sets it on the
		// canvas before drawing.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		pointerPaint = new Paint();
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// 33sp is converted to pixels for the current display; the colour is parsed from the hex
		// string once here.
		textPaint.setTextSize(spToPx(33f));
		textPaint.setColor(Color.parseColor("#eb1313"));
	}

	/**
	 * 获取屏幕对角线的长度，单位：英寸
	 */
	private double getScreenInches() {
		// Diagonal from pixel counts over physical dpi: 1080 px at 420 xdpi and 1920 px at 420
		// ydpi give about 2.57 and 4.57 inches, so sqrt(6.61 + 20.9) is about 5.25. Recomputed on
		// each call.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
		double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
		return Math.sqrt(x + y);
	}

	// 布局大小改变
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// The drawing area is the full view: size holds the width and centerY the height, so the
		// dial, the text and the touch centre all sit at the view's centre.
		size = w;
		centerY = h;
	}

	//当前离按下点的角度（只记录一个角度，用于计算移动的角度，进而算出power）
	private float lastTouchAngle;

	// 是否是滑动
	private boolean isDragging;

	// 是否移动
	private boolean hasMoved;

	// 调整角度（加减角度，并且不能超出范围）
	private void addAngle(float diff) {
		// 累加
		angle += diff;
		// 小于0，初始值赋给它
		if (angle < 0)
			angle = 0;
		// 大于360度，最大值赋给它
		else if (angle > 360)
			angle = 360;
		// 由之前的功率和角度关系，角度转化为power
		power = (int) (angle / 3.6f) / scale + powerOffset;
	}

	// 获得离中心点动的距离
	private double distanceFromCenter(float x, float y) {
		// 开方算离中心点的长度
		return Math.sqrt((x - getWidth() / 2) * (x - getWidth() / 2) + (y - getHeight() / 2) * (y - getHeight() / 2));
	}

	// 计算按下的角度
	private float calcAngle(float evX, float evY) {
		// 角度
		float result = 0;
		// 转化为XY坐标轴
		float x = evX - size / 2;
		// Halving size and centerY gives the view's centre, the same one distanceFromCenter uses.
		float y = evY - centerY / 2;
		// 弧度
		double angle = 0;
		// 除数不为0
		if (x != 0) {
			// atan of |y/x| gives the angle within the quadrant, and the branches fold it into
			// 0..360 measured clockwise on screen, because y grows downward: 10 px right and 10 px
			// below the centre gives 45, 10 px right and 10 px above gives 315. With x at 0 the
			// result is 90 below the centre and -90 above or on it.
			angle = Math.atan(Math.abs(y / x));
			// 第一象限
			if (x > 0 && y >= 0)
				angle = angle;
			// 第四象限
			else if (x > 0 && y < 0)
				angle = Math.PI * 2 - angle;
			// 第二象限
			else if (y >= 0)
				angle = Math.PI - angle;
			// 第三象限
			else
				angle = Math.PI + angle;
			// XY轴
		} else {
			// y为正，90度
			if (y > 0)
				angle = Math.PI / 2;
			else
				// -90度
				angle = -Math.PI / 2;
		}
		// 最终角度
		result = (float) (angle * 180 / Math.PI);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			// 手指按下
			case MotionEvent.ACTION_DOWN:
				// 获取按下时的X
				float evX = event.getX();
				// 获取按下时的Y
				float evY = event.getY();
				//获取本次按下事件最后停止的角度
				lastTouchAngle = calcAngle(evX, evY);
				// A press starts a drag only between 70 px from the centre and 25 px inside half
				// the pallet width, taken from the last idle draw; presses elsewhere still record
				// lastTouchAngle, so a later move measures from there.
				if(distanceFromCenter(evX, evY) > 70) {
					float r = (palletWidth / 2) - 25;
					if(distanceFromCenter(evX, evY) < r) {
						isDragging = true;
						invalidate();
					}
				}
				break;
			// 手指抬起
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Snaps the angle to the start of the current step: power 50 with offset 0 and
				// scale 1 gives 180 degrees, dropping any fraction of a step. The listener must be
				// set before the first release, since it is called without a null check.
				angle = (power-powerOffset) * scale * 3.6f;//当前档位通知回调
				tempChangeListener.onTempChange(power);
				isDragging = false;
				hasMoved = false;
				invalidate();
				break;
			// 手指移动
			case MotionEvent.ACTION_MOVE:
				// Any move sets dragging, even in a gesture that began outside the press ring, so
				// the next draw uses the scroll pallet.
				hasMoved = true;
				isDragging = true;
				float evx = event.getX();
				float evy = event.getY();

				//根据屏幕尺寸算出可滑动的最大半径
				float r = 0;
				// isLargeScreen returns false, so r here is palletWidth / 2 - 5, and the check
				// below sets the same value for screens under 8 inches.
				if (isLargeScreen(context)) {//大屏处理
					if (getScreenInches() < 8.0) {//8寸
						r = (palletWidth * 1.5f) / 2 - 5;
					} else if (getScreenInches() < 9) {
						r = palletWidth * 2 / 2 - 5;
					} else if (getScreenInches() < 10) {
						r = palletWidth * 2 / 2 -5;
					}
				} else {
					r = palletWidth / 2 - 5;
				}
				if (getScreenInches() < 8.0) {//8寸
					r = (palletWidth) / 2 - 5;
				}
				// Moves are applied only between 90 px from the centre and r; outside that band
				// lastTouchAngle is kept, so the next accepted move measures from the last
				// accepted point.
				if(distanceFromCenter(evx, evy) > 90 && distanceFromCenter(evx, evy) < r) {
					float tempAngle = calcAngle(evx, evy);
					float diff = tempAngle - lastTouchAngle;
				// Going from 350 to 5 degrees gives a raw diff of -345, which becomes +15.
				if (diff < -270) {
					//第四象限到第一象限，还有第二象限到第三象限，产生的临界点角度，补360使环形回绕
					diff += 360;
				} else if (diff > 270) {
					//第一象限到第四象限，还有第三象限到第二象限，产生的临界点角度，补360使环形回绕
					diff -= 360;
				}
					// Below power 100 every move goes through addAngle, which clamps angle to
					// 0..360 and sets power to (int)(angle / 3.6) / scale + powerOffset: with
					// scale 1 and offset 0, 180 degrees gives 50, 359 gives 99, and only exactly
					// 360 reaches 100.
					if(power < 100) {//未到最大档位
						//调整角度
						addAngle(diff);
						lastTouchAngle = tempAngle;
						invalidate();
					} else {//已到最大档位
						// At power 100 only moves to a smaller angle than the last one are
						// applied; each evx branch applies diff the same way, and lastTouchAngle
						// advances only once power falls below 100.
						if(tempAngle < lastTouchAngle){//只允许往回滑动
							if (evx > 95) {
								addAngle(diff);
							} else if (evx == 95 ) {
								addAngle(diff);
							} else {
								addAngle(diff);
							}
							if(power < 100) {
								lastTouchAngle = tempAngle;
								invalidate();
							}
						}
					}
				}
				break;
		}
		// Consumes every event so the view keeps receiving the gesture's later moves and its
		// release.
		return true;
	}

	// 绘制文本
	private void drawPowerText(Canvas canvas) {
		canvas.save();
		// The origin moves to the view centre so the text centres horizontally at -textWidth / 2.
		// The number shown is power scaled by 0.1 and rounded up, so 45 shows 5 and 100 shows 10.
		// The baseline sits a quarter of -(ascent + descent) below centre: ascent -30 and descent
		// 8 give 5.5 px.
		canvas.translate(getWidth() / 2, getHeight() / 2);
		//档位变换
		String powerText = String.valueOf((int) Math.ceil(MathUtil.multiply(power, 0.1)));
		//文本宽度
		float textWidth = textPaint.measureText(powerText);
		//中心点画
		canvas.drawText(powerText, -textWidth / 2, -(textPaint.ascent() + textPaint.descent()) / 2 / 2, textPaint);
		canvas.restore();
	}

	private int spToPx(float value) {
		// Uses the display metrics, so the result follows the user's font scale.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	// 绘制底盘、背景、滑动按钮、档位文本
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		try {
			// Bitmaps are rescaled only when wider than the view; each keeps its own proportions
			// at the ratio of view width to background width, and the scaled copies replace the originals.
			if(w < bgBitmap.getWidth() ) {
				// View width 300 and background width 400 give ratio 0.75, so every bitmap shrinks
				// to three quarters; the new background is 300 wide, so later draws skip this
				// until the view gets narrower.
				float w1 = w;
				float scale = w1 / bgBitmap.getWidth();
				bgBitmap = scaleBitmap(bgBitmap, scale);
				palletBitmap = scaleBitmap(palletBitmap, scale);
				scrollBitmap = scaleBitmap(scrollBitmap, scale);
				slideBitmap = scaleBitmap(slideBitmap, scale);
			}
		} catch ( Exception e ){
			e.printStackTrace();
		}
		// Draw order sets the layering: pallet or scroll pallet first, then the background groove
		// over it, the slide button, and the text on top.
		if (isDragging) {
			drawScrollPallet(canvas);
		} else {  //空闲状态
			drawPallet(canvas);
		}
		drawBackground(canvas);
		drawSlideButton(canvas);
		drawPowerText(canvas);
	}
	/**
	 * Both sides use the same ratio, rounded to whole pixels, with filtering on.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
				Math.round(bitmap.getHeight() * ratio), true);
	}
	/**
	 * Set by drawPallet from the current pallet bitmap and read by onTouchEvent for its radius
	 * limits; it stays 0 until the first idle draw.
	 */
	private float palletWidth;
	private float palletHeight;
	private void drawPallet(Canvas canvas) {
		palletWidth = palletBitmap.getWidth();
		palletHeight = palletBitmap.getHeight();
		Matrix matrix = new Matrix();
		if (isLargeScreen(context)) {
			if (getScreenInches() < 8.0) {
				matrix.postScale(1.2F, 1.2F);
				matrix.postTranslate((size - (palletWidth * 1.2F)) / 2,
						(centerY - palletHeight * 1.2f) / 2);
			} else if (getScreenInches() < 9.0) {
				matrix.postScale(1.4F, 1.4F);
				matrix.postTranslate((size - palletWidth * 1.4F) / 2,
						(centerY - palletHeight * 1.4F) / 2);
			} else if (getScreenInches() < 10.0) {
				matrix.postScale(1.6F, 1.6F);
				matrix.postTranslate((size - palletWidth * 1.6F) / 2,
						(centerY - palletHeight * 1.6F) / 2);
			}
		} else {
			// With isLargeScreen false the pallet is drawn unscaled and centred, since size and
			// centerY hold the full width and height.
			matrix.postTranslate((size - palletWidth) / 2, (centerY - palletHeight) / 2);
		}
		LogUtil.infoDetail("test", getWidth() + "-----------------getWidth-----------"  +"");
		canvas.setDrawFilter(drawFilter);
		canvas.drawBitmap(palletBitmap, matrix, pointerPaint);
	}
	private float bgWidth;
	private float bgHeight;

	private void drawBackground(Canvas canvas) {
		//背景凹槽图尺寸
		bgWidth = bgBitmap.getWidth();
		bgHeight = bgBitmap.getHeight();
		//参数对象
		Matrix matrix = new Matrix();
		if (isLargeScreen(context)) {
			if (getScreenInches() < 8.0) {
				matrix.postScale(1.2F, 1.2F);
				matrix.postTranslate((size - (bgWidth * 1.2F)) / 2,
						(centerY - bgHeight * 1.2f) / 2);
			} else if (getScreenInches() < 9.0) {
				matrix.postScale(1.4F, 1.4F);
				matrix.postTranslate((size - bgWidth * 1.4F) / 2,
						(centerY - bgHeight * 1.4F) / 2);
			} else if (getScreenInches() < 10.0) {
				matrix.postScale(1.6F, 1.6F);
				matrix.postTranslate((size - bgWidth * 1.6F) / 2,
						(centerY - bgHeight * 1.6F) / 2);
			}
		} else {
			matrix.postTranslate((size - bgWidth) / 2, (centerY - bgHeight) / 2);
		}
		canvas.setDrawFilter(drawFilter);//设置绘制过滤器（抗锯齿、位图过滤）
		//背景灰色凹槽
		canvas.drawBitmap(bgBitmap, matrix, bgPaint);//绘制图
	}


	//绘制滑动按钮
	private void drawSlideButton(Canvas canvas) {
		int w = slideBitmap.getWidth();
		int h = slideBitmap.getHeight();
		//滑动按钮绕图片中心旋转
		Matrix matrix = new Matrix();
		// Translate, rotate, then pre-translate back rotates the button by angle degrees about its
		// own centre before the post-translate centres it in the view; angle 90 gives a quarter
		// turn clockwise. w / 2 is integer division, so odd sizes pivot half a pixel off.
		matrix.setTranslate(w/2,h/2);
		//旋转
		matrix.preRotate(angle+0 );
		matrix.preTranslate(-w/2 ,-h/2 );
		if (isLargeScreen(context)) {
			if (getScreenInches() < 8.0) {
				matrix.postScale(1.2F, 1.2F);
				matrix.postTranslate((size - (w * 1.2F)) / 2,
						(centerY - h * 1.2f) / 2);
			} else if (getScreenInches() < 9.0) {
				matrix.postScale(1.4F, 1.4F);
				matrix.postTranslate((size - w * 1.4F) / 2,
						(centerY - h * 1.4F) / 2);
			} else if (getScreenInches() < 10.0) {
				matrix.postScale(1.6F, 1.6F);
				matrix.postTranslate((size - bgWidth * 1.6F) / 2,
						(centerY - bgHeight * 1.6F) / 2);
			}
		} else {
			matrix.postTranslate((size - w) / 2, (centerY - h) / 2);
		}
		canvas.setDrawFilter(drawFilter);
		canvas.drawBitmap(slideBitmap, matrix, pointerPaint);
	}
	private void drawScrollPallet(Canvas canvas) {
		// Drawn only while isDragging; unlike drawPallet it leaves palletWidth unchanged.
		int w = scrollBitmap.getWidth();
		int h = scrollBitmap.getHeight();
		Matrix matrix = new Matrix();
		//绕图片中心旋转，多偏2度
		matrix.setTranslate(w/2, h/2);
		matrix.preRotate(angle + 2);
		matrix.preTranslate(-w/2,-h/2);
		if (isLargeScreen(context)) {
			if (getScreenInches() < 8.0) {
				matrix.postScale(1.2F, 1.2F);
				matrix.postTranslate((size - (w * 1.2F)) / 2,
						(centerY - h * 1.2f) / 2);
			} else if (getScreenInches() < 9.0) {
				matrix.postScale(1.4F, 1.4F);
				matrix.postTranslate((size - w * 1.4F) / 2,
						(centerY - h * 1.4F) / 2);
			} else if (getScreenInches() < 10.0) {
				matrix.postScale(1.6F, 1.6F);
				matrix.postTranslate((size - w * 1.6F) / 2,
						(centerY - h * 1.6F) / 2);
			} else if (getScreenInches() < 11.0) {
				matrix.postScale(2F, 2F);
				matrix.postTranslate((size - w * 2) / 2,
						(centerY - h * 2) / 2);
			}
		} else {
			matrix.postTranslate((size - w) / 2, (centerY - h) / 2);
		}
		canvas.setDrawFilter(drawFilter);//图片的柔化设置
		canvas.drawBitmap(scrollBitmap, matrix, pointerPaint);
	}

	// 设置监听
	public void setOnTempChangeListener(OnTempChangeListener l) {
		// Replaces any earlier listener; only one is kept.
		tempChangeListener = l;
	}

	// 设置档位
	public void setPower(int power) {
		// Sets power directly without clamping or calling the listener, then derives the angle:
		// power 30 with offset 0 and scale 1 gives 108 degrees.
		this.power = power;

			this.angle = (power - powerOffset) * scale * 3.6f;

		invalidate();
	}

	/**
	 * Returns false for any context, so every caller takes its plain branch.
	 */
	private boolean isLargeScreen(Context context) {
		return false;
	}
}
