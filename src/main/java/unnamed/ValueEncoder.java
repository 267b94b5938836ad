package unnamed;

import java.security.MessageDigest;

/** Derives a stable hex string from a device's unique id, one per kind (1 imei, 2 imsi, 3 mac). */
public class ValueEncoder {

    public static String encode(String value, int kind) {
        StringBuilder hex = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((value + ":" + kind).getBytes("UTF-8"));
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }
}
