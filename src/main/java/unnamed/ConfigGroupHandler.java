package unnamed;

/** Takes one group of the server's remote configuration (ConfigGroupManager), as JSON text. */
public interface ConfigGroupHandler {
    void onReceiveGroup(String groupString);
}
