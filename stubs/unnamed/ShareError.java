package unnamed;

/** Stand-in for the QQ open SDK's UI error (not served). */
public class ShareError {
    public final int code;
    public final String message;

    public ShareError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
