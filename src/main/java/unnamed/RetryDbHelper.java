/*
 * Creates and versions fileretry.db, which holds a single table, fileretrylist, that
 * RetryDbController reads and writes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class RetryDbHelper extends SQLiteOpenHelper implements BaseColumns {

	public RetryDbHelper(Context context) {
		super(context, "fileretry.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// retrytimes, networktype, downloadstatus and lastdownloadtime all default to 0, so an
		// insert that omits retrytimes starts the count at 0.
		String createsiteretrylist = "CREATE TABLE fileretrylist (_id"
				+ " integer primary key autoincrement,filename text,path text,"
				+ "siteurl text,notificationname text,notificationpic"
				+ " text,retrytimes integer default 0 ,networktype"
				+ " integer default 0,downloadstatus integer default 0,lastdownloadtime"
				+" integer default 0)";
		db.execSQL(createsiteretrylist);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so all stored retry rows are
		// lost.
		db.execSQL("DROP TABLE IF EXISTS fileretrylist");
		onCreate(db);
	}
}
