/*
 * Stores byte files in a "store" directory under the app's private files directory. It also
 * records, in a private SharedPreferences file named file_store, the app version that last stamped
 * them. write and read move whole files by name, clear removes both the files and the version
 * entries, and updateVersion sets both version keys to APP_VERSION. Write failures are only
 * logged, and read reports any failure as null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A second, plain copy of session files (champions.dat) with the app version that wrote them.
 */
public class FileStore {

    static final String APP_VERSION = "GJ037.08.212.10.32";

    private final File dir;
    private final SharedPreferences versions;

    public FileStore(Context context) {
        dir = new File(context.getFilesDir(), "store");
        versions = context.getSharedPreferences("file_store", Context.MODE_PRIVATE);
    }

    public void write(byte[] data, String name) {
        // The result of mkdirs is ignored, so if the directory cannot be made the failure shows up
        // as the IOException caught below.
        dir.mkdirs();
        // FileOutputStream truncates an existing file of the same name, so each write replaces the
        // whole copy.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        } catch (IOException e) {
            Logger.error("FileStore", "write " + name + ": " + e);
        }
    }

    public byte[] read(String name) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the length at this moment, and the loop below fills it even
        // when a read returns fewer bytes.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                // If the stream ends before the buffer is full (the file got shorter than its
                // length said), null is returned rather than a partly filled array.
                if (r < 0) {
                    return null;
                }
                n += r;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory does not exist yet, for example before the first
        // write, so the loop then runs zero times.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        versions.edit().clear().commit();
    }

    /** Both copies were written by this app version. */
    public void updateVersion() {
        versions.edit().putString("file_version", APP_VERSION).putString("store_version", APP_VERSION).commit();
    }

    public String getFileVersion() {
        // Null until updateVersion has run, and again after clear.
        return versions.getString("file_version", null);
    }

    public String getStoreVersion() {
        return versions.getString("store_version", null);
    }
}
