package unnamed;

/** How the x axis of a several-day intraday grid is cut: the points each day has. */
public class GridDivisions {
    private final int[] dayPoints;

    public GridDivisions(int[] dayPoints) {
        this.dayPoints = dayPoints;
    }

    /** The x fractions (0..1) where a day ends, the last day left out. */
    public float[] getBoundaries() {
        int total = 0;
        for (int p : dayPoints) {
            total += p;
        }
        float[] bounds = new float[Math.max(dayPoints.length - 1, 0)];
        int sum = 0;
        for (int i = 0; i < bounds.length; i++) {
            sum += dayPoints[i];
            bounds[i] = total == 0 ? 0 : (float) sum / total;
        }
        return bounds;
    }
}
