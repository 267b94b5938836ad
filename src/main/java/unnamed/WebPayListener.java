package unnamed;

/**
 * Told when a pay flow started from a web page has been paid.
 */
public interface WebPayListener {
    void notifyPaySuccess();
}
