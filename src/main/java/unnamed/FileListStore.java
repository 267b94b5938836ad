/*
 * Keeps the update's download state in the filelist and version tables of a writable SQLite
 * database opened when the object is made. updateFileList inserts one row per file in state "0"
 * and records the first file's version. onFileDownloaded moves a finished file and marks its row
 * "1", and isDownloadComplete reports whether every row is "1". The single-value getters read the
 * row with the lowest _id; close releases the database.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtanix.bull.utils.BullUtils;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.Vector;

/**
 * The update's files and version in file.db (FileDbHelper): the file list being downloaded with
 * each file's state ("1" downloaded), and the version they install.
 */
public class FileListStore {
    private final SQLiteDatabase db = new FileDbHelper(HexinApplication.getInstance()).getWritableDatabase();

    private String first(String column) {
        // Ordered by _id and limited to one row, so only the first inserted file is read; an empty
        // table gives null.
        Cursor c = db.query("filelist", new String[] {column}, null, null, null, null, "_id", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Renames, or copies across storage volumes; a failed copy leaves no partial file. */
    private static boolean moveFile(File src, File dst) {
        // A rename fails across storage volumes, so a copy is tried next, but only while the
        // source still exists.
        if (src.renameTo(dst)) {
            return true;
        }
        if (!src.exists()) {
            return false;
        }
        if (!BullUtils.copyBundleITI(src.getPath(), dst.getPath())) {
            // A failed copy is removed so that no half-written file is left at the destination.
            dst.delete();
            return false;
        }
        // The source is deleted only after the copy succeeded.
        src.delete();
        return true;
    }

    public String getInstalledVersion() {
        Cursor c = db.query("version", new String[] {"version"}, null, null, null, null, "_id", "1");
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public Vector<FileEntry> updateFileList(Vector<FileEntry> fileList, String dir) {
        for (FileEntry entry : fileList) {
            entry.setPath(dir);
            ContentValues values = new ContentValues();
            values.put("filename", entry.getFileName());
            values.put("path", dir);
            values.put("type", entry.getType());
            values.put("option", entry.getOption());
            values.put("purpose", entry.getPurpose());
            values.put("url", entry.getUrl());
            values.put("tip", entry.getTip());
            // Each new row starts as not downloaded; onFileDownloaded later sets it to "1".
            values.put("state", "0");
            values.put("appversion", entry.getAppletVersion());
            // Rows are inserted, not replaced, so passing the same list twice leaves two rows per
            // file until clearRecords empties the table.
            db.insert("filelist", null, values);
        }
        if (!fileList.isEmpty()) {
            ContentValues version = new ContentValues();
            version.put("version", fileList.get(0).getAppletVersion());
            // With no where clause, every version row is rewritten. An empty list leaves the
            // version as it was.
            db.update("version", version, null, null);
        }
        return fileList;
    }

    public void clearRecords() {
        db.delete("filelist", null, null);
    }

    public void clearAll() {
        clearRecords();
        ContentValues version = new ContentValues();
        // The version is reset to "0" rather than deleted.
        version.put("version", "0");
        db.update("version", version, null, null);
    }

    public boolean isDownloadComplete() {
        Cursor c = db.query("filelist", new String[] {"state"}, null, null, null, null, null);
        try {
            // An empty table counts as not complete because any stays false; states "1" then "0"
            // return false at the second row.
            boolean any = false;
            while (c.moveToNext()) {
                any = true;
                if (!"1".equals(c.getString(0))) {
                    return false;
                }
            }
            return any;
        } finally {
            c.close();
        }
    }

    public String getFileName() {
        return first("filename");
    }

    public String getLocalFileName() {
        return first("filename");
    }

    public String getUpgradeType() {
        String purpose = first("purpose");
        // A missing row becomes "" so callers need no null check.
        return purpose == null ? "" : purpose;
    }

    /**
     * Marks the file downloaded and moves it to the external cache's "10jqka" folder, where the
     * installer takes it from, then tells the listener.
     */
    public void onFileDownloaded(String path, String name, FileListManager.DownloadProgressListener listener,
            Vector<FileEntry> fileList) {
        File external = HexinUtils.getExternalCacheDir();
        // Without an external cache dir the file stays where it is and is only marked downloaded.
        if (external != null) {
            File dir = new File(external, "10jqka");
            dir.mkdirs();
            if (!moveFile(new File(path, name), new File(dir, name))) {
                // On a failed move the row stays "0" and the listener is not told.
                return;
            }
        }
        ContentValues state = new ContentValues();
        state.put("state", "1");
        // The row is matched by file name, so every row with that name is marked.
        db.update("filelist", state, "filename=?", new String[] {name});
        if (listener != null) {
            // The listener gets the download path as it was passed in, not the "10jqka" folder.
            listener.onDownloadfinish(path, name);
        }
    }

    public void close() {
        db.close();
    }
}
