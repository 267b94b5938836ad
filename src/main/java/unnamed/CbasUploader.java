package unnamed;

import com.evtanix.performancemonitor.PerformanceMonitorContext;

/**
 * The performance monitor's context for this app: its reports carry the last usage (CBAS)
 * record that BehaviorLogger handed over.
 */
public class CbasUploader extends PerformanceMonitorContext {
    private static String lastRecord;

    public static void upload(String record) {
        lastRecord = record;
    }

    @Override
    public String provideCBASInfo() {
        return lastRecord;
    }
}
