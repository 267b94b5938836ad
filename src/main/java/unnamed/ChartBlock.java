/*
 * Draws one text line from the element's left and top: an optional title, then each legend item as
 * label:value (-- for a null value) in its own colour. The title comes from the model, else from
 * the name set by the last onTechChange. Gravity, offsets and an optional grey border adjust the
 * placement, and drawValues separately spreads plain strings evenly across a width.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

import com.evtanix.android.theme.ThemeManager;

import java.util.List;

/**
 * The text line over a curve: the indicator's title and its legend items ("label value" in the
 * items' colours) at the cursor or the latest point.
 */
public class ChartBlock extends ChartElement implements TechCurveUnit.TechChangeListener {
    private CurveLegend model;
    /**
     * Fallback title, replaced on every indicator change and used only when the model has no
     * title.
     */
    private String techTitle;
    private int gravity = Gravity.LEFT;
    private int offsetX;
    private int offsetY;
    private boolean showBorder;
    private boolean clickable;
    private boolean focusable;

    public ChartBlock() {
        paint.setAntiAlias(true);
    }

    public CurveLegend getTextModel() {
        return model;
    }

    public void setModel(CurveLegend model) {
        this.model = model;
    }

    @Override
    public void onTechChange(int techId) {
        techTitle = CurveAxisUtil.getTechName(techId);
    }

    /** Gravity.LEFT (the default) or Gravity.RIGHT of the text in the line; other values as left. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /** Taps on the line open the indicator's help (the graph reports them). */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    @Override
    protected void draw(int baseX, int baseY, Canvas canvas) {
        // Ignores the base coordinates; the line is placed from its own left and top.
        draw(canvas);
    }

    public void draw(Canvas canvas) {
        if (visibility != View.VISIBLE) {
            return;
        }
        float x = left + offsetX;
        // Baseline for text whose box starts offsetY below top: one font height down, raised by
        // the descent so descenders stay inside the box.
        float baseline = top + offsetY + getFontHeight() - paint.descent();
        if (showBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ThemeManager.getCurveColor("grey"));
            // The border spans the full width and one font height plus offsetY above and below.
            canvas.drawRect(left, top, left + width, top + getFontHeight() + 2 * offsetY, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        String title = model != null && model.getTitle() != null ? model.getTitle() : techTitle;
        // The whole line is built here only to measure it for right alignment; the drawing below
        // repeats the same pieces.
        StringBuilder all = new StringBuilder();
        if (title != null) {
            all.append(title).append(' ');
        }
        if (model != null) {
            for (CurveTextItem item : model.getTextItems()) {
                all.append(item.getLabel()).append(':').append(item.getValue() == null ? "--" : item.getValue()).append(' ');
            }
        }
        if (gravity == Gravity.RIGHT) {
            // Right gravity ends the text at the right edge: with width 200 and text measuring 80,
            // drawing starts 120 past left.
            x = left + width - paint.measureText(all.toString());
        }
        if (title != null) {
            // A title colour of 0 counts as unset and falls back to the theme's white.
            paint.setColor(model != null && model.getTitleColor() != 0 ? model.getTitleColor() : ThemeManager.getCurveColor("white"));
            canvas.drawText(title, x, baseline, paint);
            // The advance includes the separating space, matching the string measured above.
            x += paint.measureText(title + " ");
        }
        if (model != null) {
            for (CurveTextItem item : model.getTextItems()) {
                String text = item.getLabel() + ":" + (item.getValue() == null ? "--" : item.getValue());
                paint.setColor(item.getColor());
                canvas.drawText(text, x, baseline, paint);
                x += paint.measureText(text + " ");
            }
        }
    }

    /** Writes the values in a row across width, after the title. */
    public void drawValues(Canvas canvas, List<String> values, int width) {
        if (values == null || values.isEmpty()) {
            return;
        }
        // Each value gets an equal slot: 3 values across 300 pixels start at left, left+100 and
        // left+200.
        float step = (float) width / values.size();
        paint.setColor(ThemeManager.getCurveColor("white"));
        for (int i = 0; i < values.size(); i++) {
            canvas.drawText(values.get(i), left + i * step, top + getFontHeight() - paint.descent(), paint);
        }
    }
}
