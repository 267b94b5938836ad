/*
 * Stores received push messages in the SQLite table push_message and returns them by row id or
 * push id, or as a count for the current local day. open() must run first: it builds the helper at
 * schema version 4 and keeps the writable handle in the shared db field, which most methods test
 * through isOpen() before use. Rows carry their arrival time as epoch milliseconds in text form;
 * insertMessage writes it, and countToday and deleteBefore compare against it. refreshTodayRange
 * caches the bounds of the current day and deletes older rows when the clock leaves that range.
 * close() releases the handle and nulls it, so later calls see the database as closed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

public class PushDbHelper {
    /**
     * Null until open() and again after close(); isOpen() also checks that the handle has not been
     * closed underneath.
     */
    private SQLiteDatabase db;
    /**
     * Both start at 0, so the first refreshTodayRange call always sees now > todayEndMillis and
     * computes the range.
     */
    private long todayStartMillis, todayEndMillis;


    /**
     * Gives SQLiteOpenHelper the schema: a new file gets the table, and an upgrade drops and
     * rebuilds it, discarding every stored message.
     */
    class MyHelper extends SQLiteOpenHelper {

        MyHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createDb(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS push_message");
			createDb(db);
        }

        private void createDb(SQLiteDatabase db) {
        	String[][] columns = {
        		{"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"}
                ,{"content", "TEXT"}
                ,{"appid", "TEXT"}
                ,{"appmsg", "TEXT"}
                ,{"act", "TEXT"}
                ,{"pushid", "TEXT"}
                ,{"flag", "INTEGER"}
                ,{"time", "TEXT"}
                ,{"pushtitle", "TEXT"}
                ,{"tiptype", "TEXT"}
                ,{"uid", "TEXT"}
                ,{"notifyId", "INTEGER"}
            };
			StringBuilder sb = new StringBuilder("CREATE TABLE ");
			sb.append("push_message").append(" (");
			// first suppresses the separator before the first column, giving "CREATE TABLE
			// push_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, ...)".
			boolean first = true;
			for (int i = 0; i < columns.length; i++) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				sb.append(columns[i][0]).append(" ")
				.append(columns[i][1]);
			}
			sb.append(")");
			db.execSQL(sb.toString());
        }
        
    }

    
	/**
	 * opens the database; recreates the table if it is missing.
	 */
	public void open(Context context) {
		// getWritableDatabase compares 4 with the version stored in push.db: a new file triggers
		// onCreate and a lower stored version triggers onUpgrade.
		MyHelper helper = new MyHelper(context, "push.db", null, 4);
		db = helper.getWritableDatabase();
		//according to the onCreate and onUpgrade, this may not happen.
		if(!hasTable(db)) {
			// The legacy table sanMessage is dropped before the schema is created directly on this
			// handle.
			dropLegacyTable(db);
			helper.onCreate(db);
		}
    }
	
	/**
	 * Counts sqlite_master entries of type table named push_message and returns true only for
	 * exactly one; a null or empty cursor leaves num at 0, which gives false.
	 */
	private boolean hasTable(SQLiteDatabase db){
		int num = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("select count(type) from sqlite_master");
		sb.append(" where type='table'");
		sb.append(" and name in (");
		sb.append("'").append("push_message");
		sb.append("')");
		Cursor cursor = db.rawQuery(sb.toString(), null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		}
		return num == 1;
	}

	private void dropLegacyTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS sanMessage");
	}
	
	private boolean isOpen() {
		return db != null && db.isOpen();
	}
    

	/**
	 * Deletes rows whose time text is at or before the given millis. It does nothing when closed
	 * or when the database is locked, and it swallows every exception, so callers never see a
	 * failure.
	 */
	public void deleteBefore(long time){
    	try {
    		if (!isOpen()){
        		return;
        	}
        	String sql = "DELETE FROM push_message WHERE time <=  '" + time + "'";
        	
        	if(!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads())
        	try {
				db.execSQL(sql);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns an unread cursor over eleven columns of row id, in the positional order getMessage
	 * reads them, or null when closed; the caller must close it.
	 */
	public Cursor queryById(int id){
		Cursor result = null;
		if (!isOpen()){
    		return result;
    	}
		String sql =  "SELECT content, appid, appmsg, act, pushid, flag, time, pushtitle, tiptype,uid, notifyId FROM push_message WHERE _id = "
				+ id;
		result = db.rawQuery(sql, null);
		return result;
	}
	
    public void close() {
    	if(db!=null){
    		db.close();
    		db = null;
    	}
    }
    
    /*
     * 程序运行开始后只刷新一次，以后只有在当前不在今天的时间段里面才重新刷新。
     * 刷新时在数据库删除昨天零点以前的消息记录
     */
    public void refreshTodayRange(){
    	long now = System.currentTimeMillis();
    	// Recomputes only when now falls outside the cached day, so later calls on the same day
    	// neither recompute nor delete.
    	if(now>todayEndMillis||now<todayStartMillis){
    		Calendar calendar = Calendar.getInstance();
    		calendar.set(Calendar.HOUR_OF_DAY, 0);
    		calendar.set(Calendar.MINUTE, 0);
    		calendar.set(Calendar.SECOND, 0);
    		calendar.set(Calendar.MILLISECOND, 0);
    		todayStartMillis = calendar.getTimeInMillis();
    		
    		// The same calendar keeps today's date and moves to its last millisecond, so a start
    		// of 00:00:00.000 pairs with an end of 23:59:59.999.
    		calendar.set(Calendar.HOUR_OF_DAY, 23);
    		calendar.set(Calendar.MINUTE, 59);
    		calendar.set(Calendar.SECOND, 59);
    		calendar.set(Calendar.MILLISECOND, 999);
    		todayEndMillis = calendar.getTimeInMillis();
    		
    		//拿到昨天零点的millis
    		 calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-1);
    		 // The day has just been stepped back; on 1 January DAY_OF_YEAR becomes 0, which the
    		 // lenient default Calendar turns into 31 December of the previous year. Clearing the
    		 // time fields then yields yesterday's midnight.
    		 calendar.set(Calendar.HOUR_OF_DAY, 0);
    		 calendar.set(Calendar.MINUTE, 0);
    		 calendar.set(Calendar.SECOND, 0);
    		 calendar.set(Calendar.MILLISECOND, 0);
    		 long nowZero = calendar.getTimeInMillis();
    		 deleteBefore(nowZero);
    		
    	}
    }
    
    /**
     * Computes today's bounds afresh instead of reading the cached fields, so it works even if
     * refreshTodayRange never ran. It returns 0 when closed, when no rows match, or after a logged
     * exception.
     */
    public int countToday(){
	int result = 0;
    	if (!isOpen()){
    		return result;
    	}
    	long startTime,endTime;
    	Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		startTime = calendar.getTimeInMillis();
		
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		endTime = calendar.getTimeInMillis();
		
    	// BETWEEN is inclusive and compares text; for millisecond strings of equal length, such as
    	// 13 digits, text order matches numeric order.
    	String sql = "SELECT COUNT(_id) FROM push_message where time BETWEEN '" +startTime+"' AND '"+endTime+"'";
    	Cursor countCursor = null;
    	try {
    		countCursor = db.rawQuery(sql, null);
        	if (countCursor != null){
            	if (countCursor.moveToFirst()) {
                    result = countCursor.getInt(0);
                }
        	}
		} catch (Exception e) {
			Logger.error("AM_PUSH", "PushDbHelper_countToday():e=" + e);
		} finally {
			// Reached on every path, so the cursor is closed even after an exception.
			if (countCursor != null) {
				countCursor.close();
			}
		}
    	return result;
    }
    
    /**
     * Stamps the row with the current millis as text and returns the new _id narrowed to int. It
     * returns -1 when closed, and SQLiteDatabase.insert also yields -1 when the insert fails.
     */
    public int insertMessage(String pushDesc, String appid, String appMsg, String actKey, String pushid, int pushFlag,
    		String pushtitle,String tiptype,String uid,int notifyId) {
    	if(!isOpen()){
    		Logger.error("AM_PUSH", "PushDboperate_insertPushMessage:db is closed!");
    		return -1;
    	}
    	
        ContentValues values = new ContentValues();
        values.put("content", pushDesc);
        values.put("appid", appid);
        values.put("appmsg", appMsg);
        values.put("act", actKey);
        values.put("pushid", pushid);
        values.put("flag", pushFlag);
        values.put("time", System.currentTimeMillis()+"");
        values.put("pushtitle", pushtitle);
        values.put("tiptype", tiptype);
        values.put("uid", uid);
        values.put("notifyId", notifyId);
        
        // The nullColumnHack "content" only matters for an empty ContentValues, which cannot
        // happen here because eleven keys are always put.
        long inserRow = db.insert("push_message", "content", values);
        return (int)inserRow;
    }

    /**
     * Nothing is reported when the database is closed, when no row has this id, or when the
     * statement throws.
     */
    public void updateFlag(int id, int flag) {
    	if (!isOpen()){
    		return;
    	}
    	String sql = "UPDATE push_message SET flag = " + flag + " WHERE _id = " + id;
    	try {
    		db.execSQL(sql);
		} catch (SQLException e) {}
    }
    
    /**
     * Binds pushId as a parameter and returns the first matching _id, or -1 when none matches;
     * with duplicate push ids the query fixes no order.
     */
    public int findIdByPushId(String pushId){
    	int id;
    	String sql = "SELECT _id FROM push_message where pushid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(pushId)});
		if (cursor != null && cursor.moveToFirst()){
			id = cursor.getInt(0);
		} else {
			id = -1;
		}
		cursor.close();
    	return id;
    }
    
	/**
	 * Maps queryById's columns by position onto a new AppPushMessage, with the id taken from the
	 * argument. It returns null when the row is absent, the database is closed, or reading throws
	 * (logged).
	 */
	public AppPushMessage getMessage(int id){
		AppPushMessage message = null;
		try {
			Cursor cursor = queryById(id);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					message = new AppPushMessage();
					message.setId(id);
					message.setDesc(cursor.getString(0));
					message.setAppId(cursor.getString(1));
					message.setAppMsg(cursor.getString(2));
					message.setAction(cursor.getString(3));
					message.setPushId(cursor.getString(4));
					message.setFlag(cursor.getInt(5));
					message.setTime(cursor.getString(6));
					message.setPushTitle(cursor.getString(7));
					message.setTipType(cursor.getString(8));
					message.setUid(cursor.getString(9));
					message.setNotifyId(cursor.getInt(10));
				}
				cursor.close();
			}
		} catch (Exception e) {
			Logger.error("AM_PUSH", "PushDbOperate_getMessage():e=" + e);
		}
		
		return message;
	}  

}
