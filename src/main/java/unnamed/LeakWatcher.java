/*
 * Detects objects that stay reachable too long while the leak check preference is on. watch wraps
 * each object in a LeakReference registered with a reference queue and keyed by a random UUID in a
 * concurrent map. A runnable on a dedicated handler thread forces GC, drops keys whose references
 * the queue reports, and flags watches older than 30 seconds; flagged descriptions cause a heap
 * dump and a LeakAlertTask posted to the main thread. The check repeats every 10 seconds while
 * watches remain.
 */
package unnamed;

import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evtanix.plat.android.HexinApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.ReferenceQueue;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LeakWatcher {

    private static LeakWatcher instance;
    private Set<String> ignoredClasses;
    private ReferenceQueue<LeakReference> refQueue;
    private Set<String> leakedDescriptions;
    private HandlerThread workThread;
    private Handler workHandler;
    private Handler mainHandler;
    private Runnable checkRunnable;

    private ConcurrentHashMap<String, LeakReference> watches;

    /**
     * Read once from a stored preference when the class loads; while false, watch and
     * scheduleCheck do nothing and the check stops rescheduling itself.
     */
    public static boolean enabled = false;
    static {
        enabled = SharedPrefs.getBoolean(HexinApplication.getInstance(),
                "_sp_check_leak", "check_leak", false);
    }

    /**
     * Each line of the ignoreClass.txt asset is an exact class name to skip, compared with
     * getClass().getName(); a missing asset leaves the set empty.
     */
    void loadIgnoredClasses() {
        ignoredClasses = new HashSet<String>();
        InputStream in = null;
        try {
            in = HexinApplication.getInstance().getAssets()
                    .open("ignoreClass.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    ignoredClasses.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private LeakWatcher() {
        loadIgnoredClasses();
        refQueue = new ReferenceQueue<LeakReference>();
        leakedDescriptions = new HashSet<String>();
        workThread = new HandlerThread("leak");
        // The thread has to be started before its looper is requested, since getLooper returns
        // null for a thread that is not alive.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        watches = new ConcurrentHashMap<String, LeakReference>();
        // Drains collected references, checks the rest, and re-posts itself every 10 seconds while
        // enabled and watches remain; once the map is empty it stops until watch adds a first
        // entry again.
        checkRunnable = new Runnable() {

            @Override
            public void run() {
                removeGcedRefs();
                checkLeaks();
                if (enabled && watches.size() != 0)
                    workHandler.postDelayed(this, 10000);
            }
        };
    }

    public static LeakWatcher getInstance() {
        if (instance == null) {
            instance = new LeakWatcher();
        }

        return instance;
    }

    boolean isIgnored(Object object) {
        if (object == null)
            return true;
        return ignoredClasses.contains(object.getClass().getName());
    }

    /**
     * Null and ignored objects are skipped. Only the watch that brings the map size to 1 schedules
     * a check, so later watches do not push back a pending check.
     */
    public void watch(Object object) {
        if (!enabled)
            return;
        if (isIgnored(object))
            return;
        String key = UUID.randomUUID().toString();
        LeakReference watch = new LeakReference(object, refQueue, key,
                System.currentTimeMillis());
        watches.put(key, watch);

        Logger.error("LEAKANALYSIS", "addwatch:" + watch.description);

        if (watches.size() == 1) {
            scheduleCheck();
        }
    }

    void runGc() {
        System.gc();
        System.runFinalization();
    }

    void removeGcedRefs() {
        LeakReference watch;
        // poll does not block; the loop ends as soon as the queue is empty.
        while ((watch = (LeakReference) refQueue.poll()) != null) {
            watches.remove(watch.key);
        }
    }

    public void scheduleCheck() {
        if (enabled) {
            workHandler.removeCallbacks(checkRunnable);
            workHandler.postDelayed(checkRunnable, 10000);
        }
    }

    public void cancelCheck() {
        workHandler.removeCallbacks(checkRunnable);
    }

    /**
     * Runs only from the check runnable on the worker thread. The description set is filled by
     * checkWatch, used for the heap dump and the alert, then cleared; the alert gets a text
     * snapshot taken before the clear.
     */
    private void checkLeaks() {
        runGc();
        removeGcedRefs();
        // Removing entries in checkWatch during this loop is allowed by ConcurrentHashMap's weakly
        // consistent iterator.
        for (Map.Entry<String, LeakReference> entry : watches.entrySet()) {
            checkWatch(entry.getValue());
        }
        if (leakedDescriptions.size() != 0) {
            dumpHeap();
            LeakAlertTask alertTask = new LeakAlertTask(
                    leakedDescriptions.toString());
            mainHandler.post(alertTask);
            leakedDescriptions.clear();
        }
    }

    private void checkWatch(LeakReference watch) {
        // An object still reachable more than 30 seconds after watch is reported once and dropped.
        // Example: with a check 10 s after watching and every 10 s after, the 30 s check sees
        // exactly 30000 ms, not more, so the report comes at about 40 s.
        if (System.currentTimeMillis() - watch.watchStartTime > 30000) {
            Logger.error("LEAKANALYSIS", "findleak:" + watch.description);
            leakedDescriptions.add(watch.description);
            watches.remove(watch.key);
        }
    }

    /**
     * The file goes under Android/data/<package>/dump on external storage; dump failures are only
     * printed.
     */
    void dumpHeap() {
        String pkgName = HexinApplication.getInstance().getPackageName();
        File heapDumpDir = new File(Environment.getExternalStorageDirectory()
                + "/" + "Android" + "/" + "data" + "/" + pkgName + "/" + "dump"
                + "/");
        if (!heapDumpDir.exists()) {
            heapDumpDir.mkdirs();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yy_MM_dd_HH_mm_ss");
        // The file name embeds the description set as text, e.g.
        // "[a.B@1f]_yy_MM_dd_HH_mm_ss.hprof". A set too long for a file name is replaced by the
        // leak count, e.g. "leak_5_yy_MM_dd_HH_mm_ss.hprof".
        String leaks = leakedDescriptions.toString();
        if (leaks.length() > 200) {
            leaks = "leak_" + leakedDescriptions.size();
        }
        String fileName = heapDumpDir.getAbsolutePath() + "/"
                + leaks + "_"
                + simpleDateFormat.format(new Date()) + ".hprof";

        try {
            Debug.dumpHprofData(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
