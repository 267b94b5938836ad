package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.evtanix.plat.android.HexinApplication;

/**
 * The cover an indicator graph shows over content that needs payment: a picture (a drawable
 * resource; 0 none) inside the graph's box less the margins. A tap on it opens the indicator's
 * help.
 */
public class CursorListener extends ChartElement {
    private int coverRes;
    private Bitmap cover;
    private final Rect content = new Rect();

    public void setCurrentIndex(int drawableRes) {
        if (drawableRes != coverRes) {
            coverRes = drawableRes;
            cover = drawableRes == 0 || HexinApplication.getInstance() == null ? null
                    : BitmapFactory.decodeResource(HexinApplication.getInstance().getResources(), drawableRes);
        }
        visibility = cover == null ? android.view.View.GONE : android.view.View.VISIBLE;
    }

    /** Draws the cover in the graph's coordinates; left/top place the tap area on the page. */
    public void drawCursor(int left, int top, int width, int height, int widthMargin, int heightMargin, Canvas canvas) {
        if (cover == null) {
            content.setEmpty();
            return;
        }
        content.set(widthMargin, heightMargin, width - widthMargin, height - heightMargin);
        canvas.drawBitmap(cover, null, content, paint);
        content.offset(left, top);
    }

    public int getContentWidth() {
        return content.width();
    }

    public int getContentHeight() {
        return content.height();
    }

    public int getContentLeft() {
        return content.left;
    }

    public int getContentTop() {
        return content.top;
    }
}
