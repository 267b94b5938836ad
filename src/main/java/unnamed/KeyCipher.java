/*
 * Applies RC4 to a byte range in place, building the cipher state again from the copied key on
 * every call.
 */
package unnamed;

/**
 * RC4 stream cipher over a byte range in place; the same call encrypts and decrypts.
 */
public class KeyCipher {

    private final byte[] key;

    public KeyCipher(byte[] key) {
        this.key = key.clone();
    }

    /**
     * Each call restarts the keystream from its first byte, so data encrypted in one call must be
     * decrypted in one call over the same length.
     */
    public void crypt(byte[] buf, int off, int len, boolean encrypt) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // The key must be non-empty; a key shorter than 256 bytes repeats cyclically through i
            // % key.length.
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        for (int n = 0, i = 0, j = 0; n < len; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            buf[off + n] ^= (byte) s[(s[i] + s[j]) & 0xff];
        }
    }
}
