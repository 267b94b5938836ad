/*
 * Records failed file downloads in the fileretrylist table so they can be retried later, and
 * prunes rows older than five days. A lazily created singleton holds the application context and a
 * RetryDbHelper. Each public method is synchronized, opens the database through the helper, does
 * its work and closes the database in finally, replacing the shared database field on every call.
 * saveRetryInfo chains queryRetryTimes with insert, update or delete inside one transaction. A row
 * is keyed by the pair of path and siteurl.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;

public class RetryDbController {

	private Context context;
	private SQLiteDatabase database;
	private RetryDbHelper dbHelper;
	/**
	 * Cleared by release(), so the next getInstance() call builds a new controller with a new
	 * helper.
	 */
	private static RetryDbController instance = null;

	private RetryDbController() {
		context = HexinApplication.getInstance();
		dbHelper = new RetryDbHelper(context);
	}

	public static RetryDbController getInstance() {
		if (instance == null)
			instance = new RetryDbController();
		return instance;
	}

	/**
	 * After this call, the controller's dbHelper is null, so methods must not be called on an
	 * instance obtained before the release.
	 */
	public synchronized void release() {
		try {
			if (dbHelper != null) dbHelper.close();
			if (database != null) database.close();
			dbHelper = null;
			database = null;
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isDatabaseOpen(SQLiteDatabase database) {
		if (database == null || !database.isOpen()) {
			Log.d("FileRetryDbController", "数据库没有打开");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 保存文件下载信息到retry表
	 * @param systeninfo
	 */
	public synchronized void saveRetryInfo(EQSiteInfoBean systeninfo) {

		if (systeninfo != null) {
			database = dbHelper.getWritableDatabase();
			if (isDatabaseOpen(database)) {
				try {
					database.beginTransaction();
					//未设置网络类型时默认为1
					if (systeninfo.getNetworkType() == 0) systeninfo.setNetworkType(1);
					
					int retryTimes = queryRetryTimes(systeninfo, database);
					
					Log.d("FileRetryDbController", "retryTiems:" + retryTimes);

					// With retryTimes = 6 the row is deleted. The count goes from insert at 0,
					// through six updates to 6, to deletion on the eighth save of the same path
					// and siteurl pair.
					if (retryTimes > 5) { //已经重试了6次了 就删除这条记录
						deleteRetryRecord(systeninfo, database);
						Log.i("FileRetryDbController", "has retry five times need to delete retry info");
					} else if (retryTimes > -1) {//已经保存过了
						updateRetryInfo(retryTimes, systeninfo, database);
						Log.i("FileRetryDbController", "has save download info to db,need to update the retry times");
					} else if (retryTimes <= -1) {//没有保存过
						// A result of -1 means no row exists, and the new row starts with
						// retrytimes at its schema default of 0.
						insertRetryInfo(systeninfo, database);
						Log.i("FileRetryDbController", "has not save the file download info ,save to the db");
					}
					// Marks the transaction successful before ending it, so the insert, update or
					// delete is committed.
					database.setTransactionSuccessful();
					database.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) database.close();
				}
			} else {
				Log.d("FileRetryDbController", "数据库没有打开");
			}
		}
	}

	/**
	 * 删除过期的信息 
	 */
	public synchronized void deleteExpiredRecords() {
		database = dbHelper.getWritableDatabase();
		if (isDatabaseOpen(database)) {
			try {
				// 5 days is 432,000,000 ms, which fits in an int, so the product does not overflow
				// before the subtraction.
				long firsttime = System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000;
				String whereClause = "lastdownloadtime" + "<" + firsttime;
				database.delete("fileretrylist", whereClause, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null) database.close();
			}
		}
	}

	/**
	 * 删除重试信息
	 * @param systeninfo
	 */
	public synchronized void deleteRetryInfo(EQSiteInfoBean systeninfo) {
		// Goes through deleteRetryRecord, so a bean whose downloadStatus is 0 deletes nothing.
		if (systeninfo != null) {
			database = dbHelper.getWritableDatabase();
			if (isDatabaseOpen(database)) {
				try {
					deleteRetryRecord(systeninfo, database);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null) database.close();
				}
			}
		}
	}

	/**
	 * 需要更新下载重试的信息
	 * @param systeminfo
	 */
	private boolean updateRetryInfo(int retryTimes, EQSiteInfoBean systeminfo, SQLiteDatabase database) {
		boolean updateSuc = false;
		// Returns false, and writes nothing, when the status is 0 or no row matched the path and
		// siteurl.
		if (systeminfo.getDownloadStatus() != 0) {
			String wherecaluse = buildWhereClause(systeminfo);
			ContentValues retrycontentValues = new ContentValues();
			int retrytimes = retryTimes + 1;
			retrycontentValues.put("retrytimes", retrytimes);
			retrycontentValues.put("downloadstatus", systeminfo.getDownloadStatus());
			retrycontentValues.put("networktype", systeminfo.getNetworkType());
			retrycontentValues.put("lastdownloadtime", System.currentTimeMillis());
			int updatenum = database.update("fileretrylist", retrycontentValues, wherecaluse, new String[] {systeminfo.getPath(),systeminfo.getSiteUrl() });
			if (updatenum > 0) {
				updateSuc = true;
			}
		}
		return updateSuc;
	}

	/**
	 * The argument is not read. The two placeholders are bound in order to path and then siteurl.
	 */
	private String buildWhereClause(EQSiteInfoBean systeminfo) {
		String wherecaluse = "";

		wherecaluse = "path" + "=? and " + "siteurl" + "=?";

		return wherecaluse;
	}

	/**
	 * 保存下载记录
	 * @param systeminfo
	 */
	private boolean insertRetryInfo(EQSiteInfoBean systeminfo, SQLiteDatabase database) {

		ContentValues cValue = new ContentValues();
		cValue.put("filename", systeminfo.getFileName());
		cValue.put("path", systeminfo.getPath());
		cValue.put("notificationname", systeminfo.getNotificationName());
		cValue.put("notificationpic", systeminfo.getNotificationPic());
		cValue.put("siteurl", systeminfo.getSiteUrl());
		cValue.put("downloadstatus", systeminfo.getDownloadStatus());
		cValue.put("networktype", systeminfo.getNetworkType());
		cValue.put("lastdownloadtime", System.currentTimeMillis());
		
		long insertresult = database.insert("fileretrylist", null, cValue);
		// insert returns -1 on failure, which maps to false.
		boolean insertBoo = insertresult >= 0 ? true : false;
		Log.d("FileRetryDbController", "insertEqSiteFileBeanInfoToDB:" + insertBoo);

		return insertBoo;
	}
	/**
	 * 删除重试记录
	 */
	private boolean deleteRetryRecord(EQSiteInfoBean systeminfo, SQLiteDatabase database) {

		boolean isDeleteSuc = false;

		// Errors are caught here, so a failed delete inside saveRetryInfo does not roll back the
		// transaction.
		if (systeminfo.getDownloadStatus() != 0) {

			try {
				String wherecase = "";
				wherecase = "path" + "=? and " + "siteurl" + "=?";
				Log.d("FileRetryDbController", "deleteTheRetryFilesFromRetryDb wherecase:" + wherecase);
				int delete = database.delete("fileretrylist", wherecase, new String[] {systeminfo.getPath(),systeminfo.getSiteUrl() });
				if (delete > 0) {
					isDeleteSuc = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isDeleteSuc;
	}
	
	/**
	 * Returns null when the database cannot be opened and an empty list when no row matches. It
	 * returns at most limit rows that are less than five days old and have networktype >= nettype,
	 * in no specified order; retrytimes is not copied into the beans.
	 */
	public synchronized ArrayList<EQSiteInfoBean> queryRetryList(int limit, int nettype) {
		ArrayList<EQSiteInfoBean> retrys = null;
		final long days = 5 * 24 * 60 * 60 * 1000;
		final String name = "fileretrylist";

		database = dbHelper.getReadableDatabase();
		if (isDatabaseOpen(database)) {
			retrys = new ArrayList<EQSiteInfoBean>();
			try {
				// Both values are numbers appended straight into the SQL text, so no selection
				// arguments are needed.
				String selection = new StringBuilder("lastdownloadtime")
				.append(">=")
				.append(System.currentTimeMillis() - days)
				.append(" and ").append("networktype").append(" >=")
				.append(nettype).toString();
				String orderBy = null;
				String groupBy = null;
				String havingBy = null;

				String limititem = "" + limit;
				Log.i("FileRetryDbController","selection:" + selection);
				Cursor cursor = database.query(name, null, selection, null, groupBy,
						havingBy, orderBy, limititem);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						EQSiteInfoBean systeminfo = new EQSiteInfoBean(cursor.getString(cursor.getColumnIndex("siteurl")),
								cursor.getString(cursor.getColumnIndex("path")), cursor.getString(cursor.getColumnIndex("filename")));
						systeminfo.setNotificationName(cursor.getString(cursor.getColumnIndex("notificationname")));
						systeminfo.setNotificationPic(cursor.getString(cursor.getColumnIndex("notificationpic")));
						systeminfo.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("downloadstatus")));
						systeminfo.setNetworkType(cursor.getInt(cursor.getColumnIndex("networktype")));
						retrys.add(systeminfo);
					}
					if (cursor != null) cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null) database.close();
			}
		}
		return retrys;
	}
	
	/**
	 * 五天内有重试数据需要下载,返回true
	 * @return
	 */
	public synchronized boolean hasRecentRetry() {
		boolean rect = false;
		final long days = 5 * 24 * 60 * 60 * 1000;
		final String name = "fileretrylist";

		database = dbHelper.getReadableDatabase();
		if (isDatabaseOpen(database)) {
			try {
				String selection = new StringBuilder("lastdownloadtime")
				.append(">=")
				.append(System.currentTimeMillis() - days).toString();
				String orderBy = null;
				String groupBy = null;
				String havingBy = null;
				String limitItem = null;
				Cursor cursor = database.query(name, null, selection, null, groupBy,
						havingBy, orderBy, limitItem);
				if (cursor != null) {
					// Walks every matching row, though the first one already settles the result.
					while (cursor.moveToNext()) {
						rect = true;
					}
					if (cursor != null) cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null) database.close();
			}
		}
		return rect;
	}

	/**
	 * Returns -1 when no row matches or the query throws. If duplicate rows exist, only the first
	 * row's count is read.
	 */
	private int queryRetryTimes(EQSiteInfoBean siteInfoBean, SQLiteDatabase database) {
		int retryTiems = -1;
		try {
			Cursor cursor = database.query("fileretrylist", new String[] { "retrytimes" }, "path" + "=? and "
					+ "siteurl" + "=?", new String[] { siteInfoBean.getPath(), siteInfoBean.getSiteUrl() }, null, null,
					null);

			if (cursor != null && cursor.moveToFirst()) {
				retryTiems = cursor.getInt(cursor.getColumnIndex("retrytimes"));
			} else {
				retryTiems = -1; //首次下载，当前就不存在下载信息
			}
			if (cursor != null) cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retryTiems;
	}

}
