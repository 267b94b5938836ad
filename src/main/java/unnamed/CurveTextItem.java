package unnamed;

/** One entry of a legend: a label, the series it shows and its value text at the cursor. */
public class CurveTextItem {
    private final String label;
    private final int seriesId;
    private final int color;
    private String value;

    public CurveTextItem(String label, int seriesId, int color) {
        this.label = label;
        this.seriesId = seriesId;
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public int getColor() {
        return color;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
