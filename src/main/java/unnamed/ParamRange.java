package unnamed;

/**
 * One adjustable indicator parameter: key, default and inclusive bounds.
 */
public class ParamRange {

    public final String name;
    public final int defaultValue;
    public final int minValue;
    public final int maxValue;

    public ParamRange(String name, int defaultValue, int minValue, int maxValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
}
