package unnamed;

/** Drops what the pages left behind when the app exits. */
public class ExitCleanup {

    public static void run() {
        ControllerCache.release();
        InstanceIdManager.clearAll();
    }
}
