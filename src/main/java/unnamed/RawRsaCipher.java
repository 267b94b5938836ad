package unnamed;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Raw RSA ("RSA/ECB/NoPadding", as Android's default "RSA" cipher) with an X.509 public key given
 * as Base64 text.
 */
public class RawRsaCipher {

    private PublicKey publicKey;

    public void setPublicKey(String base64Key) throws Exception {
        byte[] encoded = java.util.Base64.getMimeDecoder().decode(base64Key);
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] encrypt(PublicKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
