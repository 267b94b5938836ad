/*
 * SQLite helper for file.db with two tables: filelist, one row per downloadable file with its
 * metadata, state and app version, and version, seeded with one row holding version 0 and protocol
 * 1. Android calls onCreate on the first open and onUpgrade when DATABASE_VERSION is raised.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class FileDbHelper extends SQLiteOpenHelper implements BaseColumns {
    
    private static final int DATABASE_VERSION = 1;
    
    private static final String DATABASE_NAME = "file.db";
    
    public FileDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase ddb) {
        ddb.execSQL(
                "CREATE TABLE filelist (_id integer primary key autoincrement,"
                        + "filename text," + "path text," + "type text,"
                        + "option text," + "purpose text," + "url text,"
                        + "tip text," + "state text," + "appversion text)");
        ddb.execSQL("CREATE TABLE version (_id integer primary key autoincrement,"
                + "version text," + "protocol text)");
        ddb.execSQL("INSERT INTO version(version,protocol) VALUES( 0,1)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase ddb, int oldVersion, int newVersion) {
        // An upgrade drops both tables and rebuilds them, so no stored file record or version
        // survives a schema bump.
        ddb.execSQL("DROP TABLE IF EXISTS filelist");
        ddb.execSQL("DROP TABLE IF EXISTS version");
        onCreate(ddb);
    }
    
}
