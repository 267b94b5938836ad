/*
 * Draws a translucent box of legend lines beside the cursor. onCursorVisible switches the element
 * between VISIBLE and GONE, shownItems picks and orders the model's items by drawIds, and draw
 * sizes the box to the widest line and writes each item in its own colour.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The K-line info box shown while the cursor is on: the head items (date, open, high, low, close,
 * volume...) of the point under the cursor, one per line.
 */
public class InfoPanel extends ChartElement implements CurveUnit.CursorVisibleListener {
    private CurveLegend model;
    private int[] drawIds;
    private int textPadding;

    public InfoPanel(Context context) {
        // Starts hidden until the cursor listener reports a visible cursor.
        visibility = View.GONE;
        paint.setAntiAlias(true);
    }

    public CurveLegend getTextModel() {
        return model;
    }

    public void setModel(CurveLegend model) {
        this.model = model;
    }

    /** The series ids whose items show, in this order; null all. */
    public void setDrawIds(int[] drawIds) {
        this.drawIds = drawIds;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    @Override
    public void onCursorVisible(boolean visible) {
        visibility = visible ? View.VISIBLE : View.GONE;
    }

    /** The items of the model that show, in draw id order. */
    static List<CurveTextItem> shownItems(CurveLegend model, int[] drawIds) {
        List<CurveTextItem> shown = new ArrayList<CurveTextItem>();
        if (model == null) {
            return shown;
        }
        if (drawIds == null) {
            shown.addAll(model.getTextItems());
            return shown;
        }
        for (int id : drawIds) {
            for (CurveTextItem item : model.getTextItems()) {
                // Ids with no item are skipped. A repeated id takes the next item of that series
                // not yet shown, so drawIds {5, 5} with two series-5 items lists both.
                if (item.getSeriesId() == id && !shown.contains(item)) {
                    shown.add(item);
                    break;
                }
            }
        }
        return shown;
    }

    @Override
    protected void draw(int baseX, int baseY, Canvas canvas) {
        List<CurveTextItem> items = shownItems(model, drawIds);
        if (items.isEmpty()) {
            return;
        }
        float lineHeight = getFontHeight() + textPadding;
        float boxWidth = 0;
        for (CurveTextItem item : items) {
            boxWidth = Math.max(boxWidth, paint.measureText(item.getLabel() + " " + item.getValue()));
        }
        // Box width is the widest label-value line plus padding on both sides.
        boxWidth += 2 * textPadding;
        paint.setStyle(Paint.Style.FILL);
        // Caps the alpha byte of the theme grey at 0xCC and keeps its RGB, so the curves show
        // through the box.
        paint.setColor(ThemeManager.getCurveColor("grey") & 0xCCFFFFFF);
        // Height is one lineHeight per item plus one more padding. Example: font 20, padding 4 and
        // 3 items give 24 * 3 + 4 = 76.
        canvas.drawRect(left, top, left + boxWidth, top + lineHeight * items.size() + textPadding, paint);
        float y = top + textPadding;
        for (CurveTextItem item : items) {
            // y is the bottom of the current line; subtracting descent puts the text's lowest
            // point on it.
            y += lineHeight;
            paint.setColor(item.getColor());
            canvas.drawText(item.getLabel() + " " + (item.getValue() == null ? "--" : item.getValue()),
                    left + textPadding, y - paint.descent(), paint);
        }
    }
}
