/*
 * Draws an icon scaled into a box placed by gravity, with optional centred text, and reports taps.
 * drawAt sets the position, and it takes the size from the layout parameters when width or height
 * is unset. The padded draw overload also stores gravity and a touch margin, which onTouchEvent
 * adds around the box and getContentWidth/Height add to the size. The offsets shift both drawing
 * and hit testing, and a tap reports the marker type as its action code.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.plat.android.HexinApplication;

/**
 * A small button or label drawn on a chart: an icon and/or a text in its box, reporting its
 * action to its listener when tapped.
 */
public class CurveMarkerView extends ChartElement {
    private String text;
    private int iconRes;
    private Bitmap icon;
    private int iconSize;
    /**
     * Centre unless setGravity or the padded draw overload changes it.
     */
    private int gravity = Gravity.CENTER;
    private boolean collapsible;
    private int offsetX;
    private int offsetY;
    /**
     * Set only by the padded draw overload; the tap area extends by these on each side.
     */
    private int touchPaddingX;
    private int touchPaddingY;

    public CurveMarkerView() {
        layoutParams = new CurveGroup.LayoutParams();
        paint.setAntiAlias(true);
    }

    public void setText(String text) {
        this.text = text;
    }

    /** View.VISIBLE, INVISIBLE or GONE. */
    public void setVisibleState(int state) {
        setVisibility(state);
    }

    /** The kind of marker, which is also the action it reports. */
    public void setMarkerType(int markerType) {
        // onTouchEvent passes this code to the listener.
        this.actionCode = markerType;
    }

    public void setIconRes(int res) {
        // Decodes only when the id changes, so repeated calls with the same id reuse the bitmap; 0
        // or no application clears the icon.
        if (res != iconRes) {
            iconRes = res;
            icon = res == 0 || HexinApplication.getInstance() == null ? null
                    : BitmapFactory.decodeResource(HexinApplication.getInstance().getResources(), res);
        }
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** A tool bar button that hides when the bar folds. */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public int getContentWidth() {
        // Adds the padding once, though the tap area extends it on both sides.
        return width + touchPaddingX;
    }

    public int getContentHeight() {
        return height + touchPaddingY;
    }

    /** Draws at top/left, in its layout size when it has none. */
    public void drawAt(int top, int left, Canvas canvas) {
        this.top = top;
        this.left = left;
        // The layout size is used only when either dimension is unset; a size already set is kept.
        if (width <= 0 || height <= 0) {
            width = layoutParams.width;
            height = layoutParams.height;
        }
        draw(canvas);
    }

    /** Draws at top/left with the icon placed by gravity; the padding widens where it takes taps. */
    public void draw(int top, int left, Canvas canvas, int paddingX, int paddingY, int gravity) {
        // Gravity and padding stay stored for later draws and taps.
        this.gravity = gravity;
        touchPaddingX = paddingX;
        touchPaddingY = paddingY;
        drawAt(top, left, canvas);
    }

    @Override
    protected void draw(int baseX, int baseY, Canvas canvas) {
        // The base coordinates are not used; the marker draws at its own left and top.
        draw(canvas);
    }

    public void draw(Canvas canvas) {
        if (visibility != View.VISIBLE) {
            return;
        }
        int x = left + offsetX;
        int y = top + offsetY;
        if (icon != null) {
            // iconSize caps the icon inside the box, and 0 fills the box. Example: with a 60x40
            // box, iconSize 32 and centre gravity, a 32x32 icon sits 14 from the left and 4 from
            // the top.
            int w = iconSize > 0 ? Math.min(iconSize, width) : width;
            int h = iconSize > 0 ? Math.min(iconSize, height) : height;
            Rect box = new Rect();
            Gravity.apply(gravity, w, h, new Rect(x, y, x + width, y + height), box);
            canvas.drawBitmap(icon, null, box, paint);
        }
        if (text != null && text.length() > 0) {
            paint.setColor(com.evtanix.android.theme.ThemeManager.getCurveColor("white"));
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics m = paint.getFontMetrics();
            // Subtracting half of ascent plus descent (ascent is negative) puts the text's middle
            // on the box centre. Example: ascent -30 and descent 8 put the baseline 11 below the
            // centre.
            canvas.drawText(text, x + width / 2f, y + height / 2f - (m.ascent + m.descent) / 2, paint);
            // Left alignment is put back so later text drawn with this paint is not centred.
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lift inside the box, widened by the padding, counts; down and move events return
        // false and go on to other handlers.
        if (visibility == View.VISIBLE && listener != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= left + offsetX - touchPaddingX && event.getX() <= left + offsetX + width + touchPaddingX
                && event.getY() >= top + offsetY - touchPaddingY && event.getY() <= top + offsetY + height + touchPaddingY) {
            listener.onTouchAction(this, actionCode, event);
            return true;
        }
        return false;
    }
}
