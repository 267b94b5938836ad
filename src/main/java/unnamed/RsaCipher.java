/*
 * Encrypts with RSA PKCS#1 v1.5 under a public key built from a modulus and exponent; call init
 * before encrypt.
 */
package unnamed;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding under the server's public key.
 */
public class RsaCipher {

    private PublicKey key;

    public void init(boolean forEncryption, BigInteger modulus, BigInteger exponent) {
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        } catch (GeneralSecurityException e) {
            // Any failure building the key surfaces unchecked, so callers need not catch it.
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] encrypt(byte[] buffer, int offset, int length) throws GeneralSecurityException {
        // The input slice must be at most the modulus size less 11 bytes of padding.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(buffer, offset, length);
    }
}
