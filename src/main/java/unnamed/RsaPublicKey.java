package unnamed;

import java.math.BigInteger;

/**
 * A number of an RSA public key (modulus or exponent), from big-endian bytes.
 */
public class RsaPublicKey extends BigInteger {

    public RsaPublicKey(int signum, byte[] magnitude) {
        super(signum, magnitude);
    }

    public RsaPublicKey(byte[] value) {
        super(value);
    }
}
