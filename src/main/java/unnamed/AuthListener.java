/*
 * Callback that receives an authentication result as a boolean flag.
 */
package unnamed;

public interface AuthListener {
    void onAuthSuccess(boolean success);
}
