package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode over whole 8-byte blocks, in place. A 16-byte key is two-key triple DES
 * (K1 K2 K1), a 24-byte key three-key triple DES, an 8-byte key single DES.
 */
public class DesCipher {

    private SecretKeySpec keySpec;

    public DesCipher(byte[] key) {
        setKey(key);
    }

    public void setKey(byte[] key) {
        if (key.length == 8) {
            keySpec = new SecretKeySpec(key, "DES");
            return;
        }
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, key.length >= 24 ? 16 : 0, k, 16, 8);
        keySpec = new SecretKeySpec(k, "DESede");
    }

    /** Encrypts or decrypts len bytes (a multiple of 8; a shorter tail stays as it is). */
    public void crypt(byte[] buffer, int offset, int length, boolean encrypt) {
        int whole = length - length % 8;
        if (whole == 0) {
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance(keySpec.getAlgorithm() + "/ECB/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec);
            byte[] out = cipher.doFinal(buffer, offset, whole);
            System.arraycopy(out, 0, buffer, offset, whole);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void process(byte[] buffer, int offset, int length, boolean encrypt) {
        crypt(buffer, offset, length, encrypt);
    }
}
