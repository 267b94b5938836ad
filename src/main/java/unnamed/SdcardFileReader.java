/*
 * Reads a named file from the app's external files directory into one byte array. Null stands for
 * every failure: no directory, no regular file, an early end of stream or an I/O error.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads a file the app keeps on external storage (its external files directory). */
public class SdcardFileReader {
    private final Context context;

    public SdcardFileReader(Context context) {
        this.context = context;
    }

    public byte[] readFile(String name) {
        File dir = context.getExternalFilesDir(null);
        File file = dir != null ? new File(dir, name) : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked for, so this loops until the buffer
            // sized from file.length() is full.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
