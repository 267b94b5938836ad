package unnamed;

/**
 * Singleton that centralizes creation and cleanup of core
 * application managers.
 */
public class ManagerRegistry {

    private static ManagerRegistry instance;
    private SessionData sessionData;
    private BaseController controller;

    private ManagerRegistry() {
        // prevent instantiation
    }

    /**
     * Returns the singleton instance of the registry.
     */
    public static ManagerRegistry getInstance() {
        if (instance == null) {
            instance = new ManagerRegistry();
        }
        return instance;
    }

    private void clearFields() {
        sessionData = null;
        controller = null;
    }

    /**
     * Releases all held managers and resets the singleton for reuse.
     */
    public static void release() {
        if (instance != null) {
            instance.clearFields();
        }
        // allow garbage collection and create a new instance next time
        instance = null;
    }

    /**
     * Provides the session data, creating it if necessary.
     */
    public static SessionData getSessionData() {
        final ManagerRegistry registry = getInstance();
        if (registry.sessionData == null) {
            registry.sessionData = new SessionData();
        }
        return registry.sessionData;
    }

    /**
     * Provides the main controller for the application, creating it if necessary.
     */
    public static BaseController getController() {
        final ManagerRegistry registry = getInstance();
        if (registry.controller == null) {
            registry.controller = new AppFrame();
        }
        return registry.controller;
    }
}
