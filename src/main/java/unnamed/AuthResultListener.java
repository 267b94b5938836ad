/*
 * Receives the outcome of an auth request: completion, or an error text.
 */
package unnamed;

public interface AuthResultListener {
    void onFinish();
    void onError(String code);
}
