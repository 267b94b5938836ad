/*
 * Produces a darkened copy of a bitmap by drawing it through a color matrix that scales red, green
 * and blue by 0.8 and leaves alpha unchanged. The Paint and ColorMatrix are kept and reused across
 * calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.lang.ref.SoftReference;

public class DimmingEffect {
	private float scale;
	private Paint paint;
	private ColorMatrix colorMatrix;

	public DimmingEffect() {
		super();
		this.scale = 0.8f;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public Bitmap scaleBitmap(Bitmap bitmap) {
		// The result always has the source's size and uses ARGB_8888, whatever the source's
		// config.
		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		if (colorMatrix == null) {
			colorMatrix = new ColorMatrix();
		}
		colorMatrix.reset();

		float saturationScale = scale;
		// Each color channel is multiplied by 0.8; a red value of 200 becomes 160, and alpha stays
		// the same.
		colorMatrix.setScale(saturationScale, saturationScale, saturationScale, 1);

		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		SoftReference<Bitmap> sbitmap = new SoftReference<Bitmap>(ret);
		// ret is still strongly held here, so get() returns the new bitmap.
		return sbitmap.get();
	}
}
