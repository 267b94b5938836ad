package unnamed;

/**
 * Base64 text of bytes, on one line.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
