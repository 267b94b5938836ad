/*
 * Draws the image into a view-sized ARGB_8888 bitmap, clips it to a circle, a rounded rectangle,
 * or a rounded body with a triangular tail, and paints the result in onDraw. onDraw reuses the
 * bitmap held by bitmapCache while it is alive, not recycled and the same size as the view, and
 * otherwise rebuilds it through drawToBitmap. In circle or rounded-rectangle mode a mask from
 * createRoundArea is kept in roundMask and applied with DST_IN. In tail mode the static
 * canvasTriangle fills a path and composites the picture with SRC_IN. Setting any new image
 * recycles the cached bitmap, so the next draw rebuilds it.
 */
package com.evtanix.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import java.lang.ref.WeakReference;

import unnamed.AppResources;

/**
 * 
 * 圆角、圆形或三角尾图片控件
 */
public class RoundImageView extends ImageView {

	private Paint paint; // 图片画笔

	/**
	 * Holds the last composited bitmap; because the reference is weak, the bitmap can be collected
	 * between draws, and onDraw then rebuilds it.
	 */
	private WeakReference<Bitmap> bitmapCache; // 缓存被处理的位图,并使用弱引用

	/**
	 * Opaque inside the chosen shape and transparent outside; it is only recreated when the view
	 * size changes or it has been recycled.
	 */
	private Bitmap roundMask; // 圆形遮罩位图

	/**
	 * DST_IN keeps the already drawn picture only where the mask is opaque, scaling its alpha by
	 * the mask's alpha.
	 */
	private Xfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN); // 显示交叉模式

	/**
	 * Exactly 0 selects the circle (see isCircle); any other value is used as both the x and y
	 * radius of the rounded rectangle.
	 */
	private float cornerRadius = 0; // 缺省为圆形即0圆角

	private float borderWidth = 3; // 边框宽度

	private int borderColor = 0xffefeeee; // 边框颜色

	private boolean showBorder = false; // 是否显示边框

	/**
	 * Percent from 0 to 100; onDraw maps it to 0..255 as borderAlpha*255/100, so 30 gives 7650/100
	 * = 76.
	 */
	private int borderAlpha = 30;// 边框透明度

	private boolean triangleMode = false; // 是否三角尾模式

	private float arrowTop = 15; // 三角在整个图上距上端距离

	private float arrowWidth = 15; // 三角宽度

	private float arrowHeight = 20;// 三角高度

	/**
	 * Values for arrowDirection; with any other value canvasTriangle paints no path, so SRC_IN
	 * leaves its output fully transparent.
	 */
	public final static int ARROW_DIRECT_RIGHT = 0;

	public final static int ARROW_DIRECT_LEFT = 1;

	private int arrowDirection = ARROW_DIRECT_RIGHT; // 三角箭头方向

	private float triangleCornerRadius = 0; // 圆角

	/**
	 * Bitmaps whose width or height is at most this value are returned by canvasTriangle without
	 * clipping.
	 */
	private float triangleMinSize = 0;// 最小尺寸

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		// 以下是使用attribute扩展属性
		float dimension = getResources().getDimension(
				R.dimen.dimen_1_5dp);
		// Values are read by position in the styleable array; index 0 is read with getFloat, so
		// the corner radius is a raw number rather than a converted dimension.
		TypedArray array = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.RoundImage);
		cornerRadius = array.getFloat(0, 0);
		borderWidth = array.getDimension(2, dimension);
		// Without the attribute, the border colour comes from the current theme.
		borderColor = array.getColor(3,
				ThemeManager.getColor(getContext(),
						R.color.userinfo_avatar_border_color));
		borderAlpha = array.getInteger(4, 30);
		showBorder = array.getBoolean(1, false);
		triangleMode = array.getBoolean(5, false);
		arrowTop = array.getDimension(6, 15);
		arrowHeight = array.getDimension(8, 20);
		arrowWidth = array.getDimension(7, 15);
		arrowDirection = array.getInteger(9, ARROW_DIRECT_RIGHT);
		triangleCornerRadius = array.getDimension(10, 0);
		triangleMinSize = array.getDimension(11, 0);
		array.recycle();
	}

	/**
	 * With null attrs, every field takes the fallback given in the delegated constructor; the
	 * Paint created there is replaced here by an equivalent one.
	 */
	public RoundImageView(Context context) {
		this(context, null);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = bitmapCache == null ? null : bitmapCache.get();
		// 被回收后检查
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != getWidth()
				|| bitmap.getHeight() != getHeight()) {
			// drawToBitmap also stores the new bitmap in bitmapCache, so later draws at the same
			// size skip this step.
			bitmap = drawToBitmap();
		}
		if (bitmap != null) {
			// The paint is reset because the border branch below leaves stroke style, colour and
			// alpha on it.
			paint.reset();
			paint.setAntiAlias(true);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			// The border is only drawn in circle mode; its radius is inset by half the stroke so
			// the stroke stays inside the bitmap, e.g. 100x80 with width 3 gives radius 40 - 1.5 =
			// 38.5.
			if (isCircle() && borderWidth > 0 && showBorder) {// 只有圆形可以绘制边框
				paint.reset();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(borderWidth);
				paint.setColor(borderColor);
				paint.setAlpha(borderAlpha * 255 / 100);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2 - borderWidth / 2, paint);
			}
		}
	}

	/**
	 * 调用canvas绘制到bitmap
	 */
	private Bitmap drawToBitmap() {
		// Returns null when there is no drawable, and onDraw then paints nothing.
		Bitmap bitmap = null;
		Drawable drawable = getDrawable();
		if (drawable != null) {
			int width = getWidth();
			int height = getHeight();
			// Sized to the view's current width and height; Bitmap.createBitmap rejects a width or
			// height of 0.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmapCache = new WeakReference<Bitmap>(bitmap);
			if (bitmap == null || bitmap.isRecycled()) {
				return bitmap;
			}
			Canvas canvas = new Canvas(bitmap);
			// The drawable is stretched to the whole view, so its own scaling inside the view does
			// not affect the result.
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			if (triangleMode) {
				// canvasTriangle returns a new ARGB_4444 bitmap (or the same one below the minimum
				// size), and the cache is pointed at whatever it returns.
				bitmap = canvasTriangle(bitmap, arrowDirection, arrowTop, arrowHeight, arrowWidth, triangleCornerRadius,
						triangleMinSize);
				bitmapCache = new WeakReference<Bitmap>(bitmap);
			} else {
				// The mask is reused while it is not recycled and matches the view size;
				// recycleCache does not touch it.
				if (roundMask == null || roundMask.isRecycled() || roundMask.getWidth() != width
						|| roundMask.getHeight() != height) {
					// The mask is rebuilt only on a size change, so a corner radius changed after
					// the first draw is not picked up until then.
					roundMask = createRoundArea(width, height);
				}
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setXfermode(xferMode);
				canvas.drawBitmap(roundMask, 0, 0, paint);
				paint.setXfermode(null);
			}
		}
		return bitmap;
	}

	/**
	 * 创建圆角矩形位图样板
	 * 
	 * @return
	 */
	public Bitmap createRoundArea(int width, int height) {
		// The paint keeps its default opaque colour, so the mask's alpha is fully opaque inside
		// the shape and 0 elsewhere.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);// 抗锯齿
		if (isCircle()) {
			// The circle is inset by half the border width even when no border is shown, e.g.
			// 100x100 with width 3 gives centre (50,50) and radius 48.5.
			canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2 - borderWidth / 2, paint);
		} else {
			canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
		}
		return bitmap;
	}

	/**
	 * 设置图片后解除原有关联控件大小的图片缓存
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Recycling first makes the next onDraw rebuild from the new image instead of reusing the
		// old composite.
		recycleCache();
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		recycleCache();
		super.setImageResource(resId);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		recycleCache();
		super.setImageDrawable(drawable);
	}

	/**
	 * 是否是圆形
	 * 
	 * @return
	 */
	private boolean isCircle() {
		// Exact float comparison: any nonzero radius, however small, means rounded rectangle.
		return cornerRadius == 0;
	}

	/**
	 * 回收缓存
	 */
	private void recycleCache() {
		// Only the composited bitmap is recycled; roundMask and the drawable's own bitmap are left
		// alone.
		if (bitmapCache != null) {
			Bitmap bitmap = bitmapCache.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmapCache = null;
		}
	}

	/**
	 * 通过原位图做三角尾裁剪
	 * 
	 * @param bitmap
	 * @param arrowDirection
	 *            三角方向
	 * @param arrowTop
	 *            三角位置(从原位图顶部算起)
	 * @param arrowHeight
	 *            三角的高度
	 * @param arrowWidth
	 *            三角的宽度
	 * @param triangleCornerRadius
	 *            圆角半径
	 * @param triangleMinSize
	 *            小于等于此，不做裁剪
	 * @return
	 */
	public static Bitmap canvasTriangle(Bitmap bitmap, int arrowDirection, float arrowTop, float arrowHeight,
			float arrowWidth, float triangleCornerRadius, float triangleMinSize) {
		// 底图小于等于最小尺寸时不做裁剪
		if (bitmap.getWidth() <= triangleMinSize || bitmap.getHeight() <= triangleMinSize) {
			return bitmap;
		}
		// The output uses ARGB_4444, so colour depth is lower than the ARGB_8888 source drawn by
		// drawToBitmap.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);// 抗锯齿
		// The canvas starts fully transparent, so everything outside the path stays invisible
		// after the SRC_IN step.
		canvas.drawARGB(0, 0, 0, 0);// 利用透明画布创建Bitmap,所以去除背景色
		// Only the alpha of this colour matters, because SRC_IN later replaces the colour with the
		// source pixels.
		paint.setColor(0xff424242);
		int width_ = bitmap.getWidth();
		int height_ = bitmap.getHeight();
		float cornerDiamter = triangleCornerRadius * 2;
		if (arrowDirection == ARROW_DIRECT_RIGHT) {
			// The body spans x 0..width-arrowWidth and the tip sits at the right edge; with width
			// 200, arrowWidth 15, arrowTop 15 and arrowHeight 20, the base runs from (185,15) to
			// (185,35) and the tip is at (200,25).
			Path path = new Path();// from left top
			// On an empty path arcTo starts a new contour at the arc's start, here the left edge
			// at the top-left corner.
			path.arcTo(new RectF(0, 0, cornerDiamter, cornerDiamter), 180, 90);
			path.lineTo(width_ - triangleCornerRadius, 0);
			path.arcTo(new RectF(width_ - cornerDiamter - arrowWidth, 0, width_ - arrowWidth, cornerDiamter), 270, 90);
			path.lineTo(width_ - arrowWidth, arrowTop);
			path.lineTo(width_, arrowTop + arrowHeight / 2);
			path.lineTo(width_ - arrowWidth, arrowTop + arrowHeight);
			path.lineTo(width_ - arrowWidth, height_ - triangleCornerRadius);
			path.arcTo(new RectF(width_ - arrowWidth - cornerDiamter, height_ - cornerDiamter, width_ - arrowWidth,
					height_), 0, 90);
			path.lineTo(cornerDiamter, height_);
			path.arcTo(new RectF(0, height_ - cornerDiamter, cornerDiamter, height_), 90, 90);
			path.close();// 封闭
			canvas.drawPath(path, paint);
		}

		if (arrowDirection == ARROW_DIRECT_LEFT) {
			// Mirrors the right-hand case: the body spans x arrowWidth..width and the tip touches
			// x 0 at arrowTop + arrowHeight/2.
			Path path = new Path();// from arrow bottom
			path.moveTo(arrowWidth, arrowTop + arrowHeight);
			path.lineTo(0, arrowTop + arrowHeight / 2);
			path.lineTo(arrowWidth, arrowTop);
			path.arcTo(new RectF(arrowWidth, 0, arrowWidth + cornerDiamter, cornerDiamter), 180, 90);
			path.lineTo(width_ - triangleCornerRadius, 0);
			path.arcTo(new RectF(width_ - cornerDiamter, 0, width_, cornerDiamter), 270, 90);
			path.lineTo(width_, arrowTop);
			path.lineTo(width_, height_ - triangleCornerRadius);
			path.arcTo(new RectF(width_ - cornerDiamter, height_ - cornerDiamter, width_,
					height_), 0, 90);
			path.lineTo(arrowWidth + triangleCornerRadius, height_);
			path.arcTo(new RectF(arrowWidth, height_ - cornerDiamter, arrowWidth + cornerDiamter, height_), 90, 90);
			path.close();// 封闭
			canvas.drawPath(path, paint);
		}

		// 使用 SRC_IN,只保留路径区域内的原图
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps source pixels only where the path was painted; the same rect for source and
		// destination draws the bitmap 1:1.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
