package unnamed;

import java.io.InputStream;

/**
 * Turns a fetched feed into its struct; null when it cannot be read.
 */
public interface StructParser {
    InfoStruct parse(InputStream in);
}
