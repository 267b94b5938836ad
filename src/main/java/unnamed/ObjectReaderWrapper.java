package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The stream a cache file is read from through {@link ObjectSerializer}.
 */
public class ObjectReaderWrapper extends DataInputStream {
    public ObjectReaderWrapper(InputStream in) {
        super(in);
    }
}
