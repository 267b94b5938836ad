/*
 * Samples CPU load on the background handler's thread. start posts this runnable after one
 * interval, and each run reads the first line of the system and process stat files. From the
 * second reading on, each run stores the busy share of all CPU time and this process's share since
 * the previous reading, keyed by wall-clock time. Only the ten newest samples are kept, and
 * getCpuRate joins those in a time range. stop removes the pending post, and the running flag,
 * read under the same lock, keeps a run already under way from posting again.
 */
package unnamed;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * While started, reads the device's (/proc/stat) and this process's (/proc/self/stat) CPU time
 * every interval on the background handler, and tells the busy shares between two times.
 */
public class CpuSampler implements Runnable {
    /**
     * removeEldestEntry drops the oldest insertion once an eleventh sample is put, so the map
     * never grows past this size.
     */
    private static final int MAX_SAMPLES = 10;
    private final long interval;
    private final Handler handler = BackgroundHandler.getHandler();
    private long lastTotal;
    private long lastIdle;
    private long lastApp;
    private boolean running;
    private final LinkedHashMap<Long, String> samples = new LinkedHashMap<Long, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, String> eldest) {
            return size() > MAX_SAMPLES;
        }
    };

    public CpuSampler(long interval) {
        this.interval = interval;
    }

    public void start() {
        // Zero marks that there is no previous reading, so the first run after a start only
        // records baselines and makes no share over a stale gap.
        lastTotal = 0;
        synchronized (this) {
            running = true;
            // Removing first keeps a second start from queuing a second chain of runs.
            handler.removeCallbacks(this);
            handler.postDelayed(this, interval);
        }
    }

    public void stop() {
        synchronized (this) {
            running = false;
            handler.removeCallbacks(this);
        }
    }

    private static String[] readStat(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line = reader.readLine();
            // An empty file gives an empty array, which makes the index reads in run throw and be
            // caught there.
            return line == null ? new String[0] : line.trim().split("\\s+");
        } finally {
            reader.close();
        }
    }

    @Override
    public void run() {
        try {
            String[] cpu = readStat("/proc/stat");
            String[] app = readStat("/proc/self/stat");
            long total = 0;
            // Index 0 is the label, so summing starts at 1; the sum is the total CPU time, and
            // index 4 below is the idle counter.
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            long idle = Long.parseLong(cpu[4]);
            // Fields 13 and 14 are the process's user and system time, in the same ticks as the
            // system counters.
            long appTime = Long.parseLong(app[13]) + Long.parseLong(app[14]);
            // total > lastTotal keeps delta above zero. Example: delta 200, idle up 150 and app
            // time up 20 give "cpu:25% app:10%"; integer division truncates.
            if (lastTotal != 0 && total > lastTotal) {
                long delta = total - lastTotal;
                String rate = "cpu:" + (100 * (delta - (idle - lastIdle)) / delta) + "% app:"
                        + (100 * (appTime - lastApp) / delta) + "%";
                synchronized (samples) {
                    samples.put(System.currentTimeMillis(), rate);
                }
            }
            lastTotal = total;
            lastIdle = idle;
            lastApp = appTime;
        } catch (IOException | RuntimeException e) {
            // no /proc on this system: no CPU figures
        }
        // Posting again under the lock means a stop that ran during the read wins.
        synchronized (this) {
            if (running) {
                handler.postDelayed(this, interval);
            }
        }
    }

    /** The CPU shares sampled between start and end, one per line. */
    public String getCpuRate(long start, long end) {
        StringBuilder sb = new StringBuilder();
        synchronized (samples) {
            for (Map.Entry<Long, String> entry : samples.entrySet()) {
                // Both ends are inclusive, and entries come in insertion order, oldest first.
                if (entry.getKey() >= start && entry.getKey() <= end) {
                    sb.append(entry.getValue()).append("\r\n");
                }
            }
        }
        return sb.toString();
    }
}
