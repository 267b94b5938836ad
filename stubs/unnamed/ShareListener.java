package unnamed;

/** Stand-in for the QQ open SDK's UI listener (not served): result of a login or request. */
public interface ShareListener {
    void onComplete(Object response);

    void onError(ShareError error);

    void onCancel();
}
