/*
 * Draws its text as usual and then, while the tip is VISIBLE, a red circle in the top right
 * corner; setRedTipVisibility redraws at once, and the tip starts hidden.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView with a red dot at its top right corner, drawn while the tip is View.VISIBLE. */
public class RedTipTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int redTipVisibility = INVISIBLE;

    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF0000);
    }

    public void setRedTipVisibility(int visibility) {
        redTipVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redTipVisibility == VISIBLE) {
            float radius = 4 * getResources().getDisplayMetrics().density;
            // The circle touches the top and right edges: at density 2 the radius is 8px and the
            // centre is at (width - 8, 8). INVISIBLE and GONE both hide it.
            canvas.drawCircle(getWidth() - radius, radius, radius, paint);
        }
    }
}
