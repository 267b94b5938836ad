/*
 * Lazily builds one shared scheduled executor of four core daemon threads, all named ThreadPool,
 * and hands the same instance out through getInstance, getExecutor and getScheduler. Creation and
 * shutdown are synchronized on the class. Shutdown nulls the field so the next getInstance builds
 * a fresh pool, while a caller still holding the old reference has its new submissions rejected.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/** The app's shared background pool (also the scheduler); made again after shutdown. */
public class ThreadPool {
    private static final int CORE_POOL_SIZE = 4;
    private static ScheduledThreadPoolExecutor executor;

    public static synchronized ScheduledThreadPoolExecutor getInstance() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ThreadPool");
                    // Daemon threads do not keep the JVM alive when only pool work is left.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    public static ScheduledThreadPoolExecutor getExecutor() {
        return getInstance();
    }

    public static ScheduledThreadPoolExecutor getScheduler() {
        return getInstance();
    }

    public static void cancel(Future<?> future, boolean mayInterrupt) {
        if (future != null) {
            future.cancel(mayInterrupt);
        }
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
