/*
 * Callback for being told that the application is exiting; it takes no arguments.
 */
package unnamed;

public interface AppExitListener {

    public void onAppExit();
}
