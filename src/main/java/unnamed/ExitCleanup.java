package unnamed;

/** Drops what the pages left behind when the app exits; the next start builds a new AppFrame. */
public class ExitCleanup {

    public static void run() {
        ControllerCache.release();
        InstanceIdManager.clearAll();
        ManagerRegistry.release();
    }
}
