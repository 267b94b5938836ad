/*
 * Tracks each request from record to markParsed using a TimedCounter per package id, and keeps the
 * counter of the last parsed reply for later readers. There is one shared instance, and every
 * method locks on it, so threads can record and mark at the same time.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Times each recorded request until its reply is parsed; the last timing rides in the trace
 * field of the next request head.
 */
public class FrameStats {

    private static final FrameStats instance = new FrameStats();

    private final Map<Integer, Integer> frames = new HashMap<Integer, Integer>();
    private final Map<Integer, TimedCounter> pending = new HashMap<Integer, TimedCounter>();
    private TimedCounter counter;

    public static FrameStats getInstance() {
        return instance;
    }

    public synchronized void record(int frameId, int packageId, int flags) {
        // Recording the same package id again replaces its frame id and restarts its timing.
        frames.put(packageId, frameId);
        pending.put(packageId, new TimedCounter(frameId, 1));
    }

    public synchronized void markParsed(int packageId) {
        frames.remove(packageId);
        TimedCounter parsed = pending.remove(packageId);
        // An id that was never recorded, or was already parsed, leaves the last counter unchanged.
        if (parsed != null) {
            parsed.recordHit();
            counter = parsed;
        }
    }

    public synchronized TimedCounter getCounter() {
        return counter;
    }

    public synchronized String getFrameTag(int packageId) {
        Integer frameId = frames.get(packageId);
        // With package 5 recorded for frame 2205 this gives "frame_2205", and after markParsed(5)
        // it gives "frame_-1".
        return "frame_" + (frameId == null ? -1 : frameId);
    }

    public synchronized void clear() {
        frames.clear();
        pending.clear();
        counter = null;
    }
}
