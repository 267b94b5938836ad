/*
 * Copies a prebuilt SQLite database out of the app's assets into the app's databases directory and
 * keeps one open connection to it. open() derives that directory from the files directory and
 * copies the asset if no file is there yet. It then opens the file through an SQLiteOpenHelper and
 * checks that all four required tables exist. If the check fails, it closes the helper, copies the
 * asset over the file again and reopens it. query, rawQuery and execSql all run on the connection
 * that open() stores, and close() releases it.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetDatabaseHelper {
    private String dbName;
    private Context context;
    /**
     * Set by open() to the databases path ending in a separator. LegacyOpenHelper's wrapper
     * context reads it, so open() must set it before building either helper.
     */
    String dbDirectory = null;
    /**
     * Null until open() gets a writable database. It is briefly reset to null while the asset is
     * copied again.
     */
    private SQLiteDatabase database;

    /**
     * checkTables requires that the count of matching tables equals this array's length, which is
     * 4. Adding a name here makes any existing file without that table fail the check, so open()
     * overwrites it with the asset.
     */
    public static final String[] requiredTables = {"hx_searchlog", "hx_stocklist", "hx_version", "hx_newslog"};

    public AssetDatabaseHelper(Context context, String dbName) {
        this.dbName = dbName;
        this.context = context;
    }

    /**
     * Returns 0 when the opened file already had every required table. Returns 1 when it did not,
     * or could not be opened, and was replaced by a fresh copy of the asset, which discards any
     * rows written before.
     */
    public int open() {
        String appDir = context.getFilesDir().getAbsolutePath();
        // Cuts the path at its last "files", so /data/data/pkg/files becomes /data/data/pkg/ and
        // the next line yields /data/data/pkg/databases/.
        appDir = appDir.substring(0, appDir.lastIndexOf("files"));
        dbDirectory = appDir + "databases" + File.separator;

        // Copying before any helper opens the path means the first open finds the prebuilt tables
        // rather than an empty database created by the helper.
        if (!dbFileExists(dbDirectory)) {
            copyDatabaseFromAssets(dbDirectory);
        }

        boolean checkOk = false;
        int returnValue = -1;

        SQLiteDatabase openedDb;
        SQLiteOpenHelper helper;
        // On API level 7 (ECLAIR_MR1) and below, the legacy helper supplies its own
        // openOrCreateDatabase. Newer levels get the full path as the helper's database name.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            helper = new LegacyOpenHelper(context);

        } else {


            // Version 2: a file stored at version 1 goes through onUpgrade, which drops
            // hx_stocklist. checkTables then counts only 3 of 4 tables, and open() replaces the
            // file with the asset. onCreate runs for a new, unversioned file and adds nothing.
            helper = new SQLiteOpenHelper(context, dbDirectory+dbName, null, 2) {
                @Override
                public void onCreate(SQLiteDatabase db) {

                }
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int version) {
                    if (version > oldVersion) {
                        dropStockList(db);
                    }
                }
            };
        }

        // getWritableDatabase runs onCreate or onUpgrade before returning, so the table check sees
        // the database as it is after any upgrade.
        openedDb = helper.getWritableDatabase();
        if (openedDb != null) {
            checkOk = checkTables(openedDb);
            database = openedDb;
        }

        if (!checkOk) {
            returnValue = 1;
            if (openedDb != null) {
                Cursor cur = null;
                StringBuilder names = new StringBuilder();
                cur = openedDb.rawQuery("select name from sqlite_master where type='table'", null);
                if (cur != null && cur.moveToFirst()) {
                    names.append(cur.getString(0));
                    while (cur.moveToNext()) {
                        names.append(',');
                        names.append(cur.getString(0));
                    }
                }
                if (cur != null) {
                    cur.close();
                }
            }

            // The helper's connection is closed before the file under it is overwritten, and the
            // same helper then reopens the new copy. The reopened copy is not checked again.
            helper.close();
            database = null;
            copyDatabaseFromAssets(dbDirectory);
            database = helper.getWritableDatabase();
        } else {
            returnValue = 0;
        }
        return returnValue;
    }

    private void dropStockList(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS hx_stocklist");
    }

    private boolean dbFileExists(String dbDirectory) {
        // Relies on the directory string already ending in a separator, which open() guarantees.
        return new File(dbDirectory + dbName).exists();
    }

    /**
     * Always returns 0. Errors while closing are printed, not rethrown, and the database field
     * keeps its reference.
     */
    public int close() {
        if (database != null) {
            try {
                database.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Throws with the SQL text when the database is not open. Call open first.
     */
    public Cursor query(String sql) {
        if (database == null) {
            throw new NullPointerException("AndroidDatabaseAdapter query() db==null sql=" + sql);
        }
        return database.rawQuery(sql, null);
    }

    /**
     * Same as query without the null check, so calling it before open() fails with a plain
     * NullPointerException that carries no SQL.
     */
    public Cursor rawQuery(String sql) {
        Cursor c = null;
        c = database.rawQuery(sql, null);
        return c;
    }
    /**
     * Returns 0 whether or not the statement ran. Only disk I/O errors are caught and printed;
     * other SQLite errors reach the caller.
     */
    public int execSql(String sql) {

        try {
            database.execSQL(sql);
        } catch (SQLiteDiskIOException ex) {
            ex.printStackTrace();
        }
        return 0;

    }

    /**
     * Builds "select count(type) from sqlite_master where type='table' and name in
     * ('hx_searchlog', 'hx_stocklist', 'hx_version', 'hx_newslog')". The first three names are
     * followed by "', " and the last is closed with "')". The method returns true only when the
     * count equals 4.
     */
    private boolean checkTables(SQLiteDatabase dataBase) {
        boolean equalFlag = false;
        StringBuilder sb = new StringBuilder();
        sb.append("select count(type) from sqlite_master where type='table' and name in (");
        int c = 0;
        Cursor cursor = null;
        int len = AssetDatabaseHelper.requiredTables.length - 1;
        for (int i = 0; i < AssetDatabaseHelper.requiredTables.length; i++) {

            sb.append("'").append(AssetDatabaseHelper.requiredTables[i]);
            if (i < len) {
                sb.append("', ");
            } else {
                sb.append("')");
            }
        }
        try {
            cursor = dataBase.rawQuery(sb.toString(), null);
            if (cursor != null) {
                // An empty cursor counts as 0 tables, so the check fails.
                c = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
            }
            if (c == AssetDatabaseHelper.requiredTables.length) {
                equalFlag = true;
            }
        } catch (NullPointerException e) {
            sb = new StringBuilder();
            sb.append("AndroidDatabaseAdapter checkTables");
            sb.append(" dataBase=").append(dataBase);
            sb.append(",c=").append(cursor);
            sb.append(", count=").append(c);
            sb.append(", equalFlag=").append(equalFlag);
            throw new NullPointerException(sb.toString());
        }
        return equalFlag;
    }

    /**
     * Copy the database file from the folder of assets.
     *
     * @return false if the directory is empty or an exception happens, otherwise true
     */
    private boolean copyDatabaseFromAssets(String dbDirectory) {
        if (dbDirectory == null || dbDirectory.length() == 0) {
            return false;
        }

        File file = new File(dbDirectory);
        // this dir must be existed
        if (!file.exists()) {
            // mkdir creates only the last level. The parent is the app directory that open()
            // derived from the files directory.
            file.mkdir();
        }
        InputStream is = null;
        BufferedOutputStream bin = null;
        int length = 0;
        int step = 0;
        // the asset named hexin.png holds the prebuilt database file
        try {
            is = context.getAssets().open("hexin.png");
            step = 1;
            // FileOutputStream truncates an existing file, so the copy replaces the whole database
            // rather than merging into it.
            bin = new BufferedOutputStream(new FileOutputStream(dbDirectory + dbName));
            // step records progress for the error path: 0 before the asset opens, 1 once it is
            // open, 2 once the output file exists, 3 after the first chunk is written.
            step = 2;
            byte[] b = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((length = is.read(b)) > 0) {
                step = 3;
                bin.write(b, 0, length);
            }
            // The finally block still runs after this return, so the output is flushed and closed
            // before the helper opens the file.
            return true;
        } catch (IOException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("DB copyDataFromAsset error step=").append(step);
            sb.append(",");
            if (step != 0) {
                if (step == 1) {
                    sb.append(dbDirectory + dbName);
                } else {
                    sb.append("length=").append(length);
                }
            }
            sb.append(",").append(e.toString());

            e.printStackTrace();
        } finally {
            try {
                if (bin != null) {
                    bin.flush();
                    bin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * An inner class, so its wrapper context reads dbDirectory from the enclosing instance. Its
     * openOrCreateDatabase ignores the name it receives and opens hexin.db inside dbDirectory,
     * creating the directory and file if needed. Because its onUpgrade is empty, this path never
     * drops hx_stocklist.
     */
    public class LegacyOpenHelper extends SQLiteOpenHelper {
        public LegacyOpenHelper(Context context) {
            super(new ContextWrapper(context) {
                @Override
                public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
                    File dir = new File(dbDirectory);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    return SQLiteDatabase.openDatabase(dbDirectory + "/hexin.db", null, SQLiteDatabase.CREATE_IF_NECESSARY);
                }
            }, dbDirectory+dbName, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }



}
