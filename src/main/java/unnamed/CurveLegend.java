package unnamed;

import com.evtanix.android.component.curve.view.CurveScale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The text lines of a curve (legend, head, floater): each item shows its series' value at an index. */
public class CurveLegend {
    private final List<CurveTextItem> items = new ArrayList<CurveTextItem>();
    private String title;
    private int titleColor;

    public void addItem(CurveTextItem item) {
        items.add(item);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public List<CurveTextItem> getTextItems() {
        return items;
    }

    /**
     * Sets each item's value to its series' value at index ("--" when none): the time (series 1) as
     * the date axis shows it, volume (13) and open interest (65) whole, others in the data's precision.
     */
    public void update(int index, ChartData data) {
        for (CurveTextItem item : items) {
            ChartData.GraphSeries series = data == null ? null : data.getSeries(item.getSeriesId());
            double[] values = series == null ? null : series.getValues();
            if (values == null || index < 0 || index >= values.length || ChartData.isNullValue(values[index])) {
                item.setValue("--");
            } else if (item.getSeriesId() == 1) {
                item.setValue(CurveScale.timeLabel((long) values[index]));
            } else {
                boolean whole = item.getSeriesId() == 13 || item.getSeriesId() == 65;
                item.setValue(String.format(Locale.US, "%." + (whole ? 0 : data.getPrecision()) + "f", values[index]));
            }
        }
    }
}
