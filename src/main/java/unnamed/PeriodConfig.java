package unnamed;

/**
 * The K-line period and indicator the chart pages show, and the draw counts of their units
 * (-1 none saved).
 */
public class PeriodConfig {
    /** Day K-lines. */
    public static final int DEFAULT_PERIOD = 5;

    private int period = DEFAULT_PERIOD;
    private int techId = 7101;
    private String pageId;
    private int mainDrawCount = -1;
    private int secondaryDrawCount = -1;
    private int timeshareDrawCount = -1;

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getDefaultPeriod() {
        return DEFAULT_PERIOD;
    }

    public int getTechId() {
        return techId;
    }

    /** The statistics page id of the chart page shown; none kept. */
    public String getPageId() {
        return pageId;
    }

    /** The period a market's K-lines open with: the one last chosen. */
    public int getPeriodId(String market) {
        return period;
    }

    public int getMainDrawCount() {
        return mainDrawCount;
    }

    public int getSecondaryDrawCount() {
        return secondaryDrawCount;
    }

    public int getTimeshareDrawCount() {
        return timeshareDrawCount;
    }
}
