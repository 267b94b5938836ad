/*
 * Draws a single bitmap rotated about its own center, adding or subtracting 20 degrees on each
 * draw while rotating and asking for another draw 80 ms later. startRotate sets the flag and
 * forces one draw, which starts this self-repeating loop. stopRotate only clears the flag, so the
 * loop ends after the draw in progress. Detaching from the window recycles the bitmap, and onDraw
 * decodes it again if the view is drawn later.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.android.moneyshot.R;

/**
 * 显示图片旋转动画的视图<br>
 * 本视图只是显示一个图片资源，旋转图片，然后提供旋转和停止旋转的方法。<br>
 * Notes:本类持有Bitmap对象，从窗口移除时会回收该Bitmap。
 * 
 *
 */
public class RotateLoadingView extends View {
	/** 上下文对象 */
	private Context context;
	/** 绘制过滤器 */
	private PaintFlagsDrawFilter drawFilter;
	/** 矩阵 */
	private Matrix matrix;
	/** 位图 */
	private Bitmap bitmap;
	/** 每帧旋转的角度 */
	private final int angleStep = 20;
	/** 旋转方向。true 为顺时针，false 为逆时针 */
	private boolean clockWise = true;
	/** 是否正在旋转 */
	private boolean rotating;
	/** 帧时间间隔  */
	private int frameInterval = 80;

	/** 角度值  */
	private int angle = 0;

	public RotateLoadingView(Context context) {
		super(context);
		init(context);
	}

	public RotateLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/** 初始化   */
	private void init(Context context) {
		this.context = context;
		matrix = new Matrix();
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		bitmap = BitmapFactory.decodeResource(getResources(),
				getImageResourceId());
	}

	/**
	 * 获取源图片资源<br>
	 * 
	 * @return 源图片资源
	 */
	private int getImageResourceId() {
		return R.drawable.waiting;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Decodes again after recycleBitmap, so the view can be attached and drawn again after a
		// detach.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					getImageResourceId());
		}
		// 设置旋转角度
		matrix.setRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		canvas.setDrawFilter(drawFilter);
		// 绘制图片
		canvas.drawBitmap(bitmap, matrix, null);
		// 递增角度
		if (rotating) {
			// The angle has no bound and keeps growing or shrinking; a rotation matrix gives the
			// same result for any multiple of 360.
			angle = clockWise ? angle + angleStep : angle - angleStep;
			// 延时循环
			postInvalidateDelayed(frameInterval);
		}
	}

	/** 开始旋转。<br>不会重置角度，将从当前角度继续旋转  */
	public void startRotate() {
		// The guard keeps a second start from forcing a draw while the loop is already running.
		if (!rotating) {
			rotating = true;
			invalidate();
		}
	}

	/** 停止旋转  */
	public void stopRotate() {
		rotating = false;
	}

	/** 回收Bitmap  */
	private void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRotate();
		// Stops first so that no further draw is scheduled for the bitmap being recycled.
		recycleBitmap();
	}

	/**
	 * 设置加载方向
	 * @param isClockWise true 顺时针，false 逆时针
	 */
	public void setIsClockWise(boolean isClockWise) {
		this.clockWise = isClockWise;
	}

}
