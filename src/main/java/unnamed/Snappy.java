package unnamed;

/**
 * Whether snappy-java's native codec works here; the client tells the server so in its
 * FunClientSupport flags (HardwareInfo).
 */
public class Snappy {

    public static final boolean isSupportSnappy = probe();

    private static boolean probe() {
        try {
            byte[] packed = org.xerial.snappy.Snappy.compress(new byte[]{1, 2, 3});
            return org.xerial.snappy.Snappy.uncompress(packed).length == 3;
        } catch (Throwable e) {
            return false;
        }
    }
}
