/*
 * Turns a uri string into a file path. A "file:" uri gives its path part. A "content:" uri is
 * queried through the application's content resolver for the MediaStore DATA column of the first
 * row. Any other string, or a content uri with no cursor or no row, comes back unchanged.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evtanix.plat.android.HexinApplication;

public class FileUtil {

    /**
     * The file path of a "content:" or "file:" uri; a plain path is returned as given.
     */
    public static String getRealPath(String uri) {
        if (uri.startsWith("file:")) {
            return Uri.parse(uri).getPath();
        }
        if (uri.startsWith("content:")) {
            Cursor cursor = HexinApplication.getInstance().getContentResolver().query(Uri.parse(uri),
                    new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    // The finally block closes the cursor on every path, including the early
                    // return inside the try.
                    cursor.close();
                }
            }
        }
        return uri;
    }
}
