/*
 * A Runnable that reschedules itself. start posts the first run after one interval, each run
 * records the thread's stack under the current time and posts the next, and stop removes the
 * pending post. Samples sit in an insertion-ordered LinkedHashMap capped at MAX_SAMPLES, and both
 * run and getThreadStacks lock that map.
 */
package unnamed;

import android.os.Handler;

import com.evtanix.performancemonitor.blockmonitor.BlockCanaryInternals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * While started, takes the watched thread's stack every interval on the background handler and
 * keeps the last 100 samples by time.
 */
public class StackSampler implements Runnable {
    private static final int MAX_SAMPLES = 100;
    private final Thread thread;
    private final long interval;
    private final Handler handler = BackgroundHandler.getHandler();
    /**
     * removeEldestEntry drops the oldest entry once a put makes the size 101, keeping 100. Two
     * samples taken in the same millisecond share a key, so the later one replaces the earlier.
     */
    private final LinkedHashMap<Long, String> samples = new LinkedHashMap<Long, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, String> eldest) {
            return size() > MAX_SAMPLES;
        }
    };

    public StackSampler(Thread thread, long interval) {
        this.thread = thread;
        this.interval = interval;
    }

    public void start() {
        // Removing first keeps repeated start calls from scheduling parallel sampling chains.
        handler.removeCallbacks(this);
        handler.postDelayed(this, interval);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : thread.getStackTrace()) {
            sb.append(element).append("\r\n");
        }
        synchronized (samples) {
            samples.put(System.currentTimeMillis(), sb.toString());
        }
        handler.postDelayed(this, interval);
    }

    /** The samples taken between start and end (milliseconds since the epoch), oldest first. */
    public ArrayList<String> getThreadStacks(long start, long end) {
        ArrayList<String> result = new ArrayList<String>();
        synchronized (samples) {
            for (Map.Entry<Long, String> entry : samples.entrySet()) {
                if (entry.getKey() >= start && entry.getKey() <= end) {
                    result.add(BlockCanaryInternals.TIME_FORMATTER.format(entry.getKey()) + "\r\n" + entry.getValue());
                }
            }
        }
        return result;
    }
}
