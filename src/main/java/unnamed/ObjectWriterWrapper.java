package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The stream a cache file is written to through {@link ObjectSerializer}.
 */
public class ObjectWriterWrapper extends DataOutputStream {
    public ObjectWriterWrapper(OutputStream out) {
        super(out);
    }
}
