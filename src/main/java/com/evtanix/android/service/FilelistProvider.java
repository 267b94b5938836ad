/*
 * Exposes two SQLite tables, "filelist" and "version", through a content provider, mapping each
 * URI to a table with a static UriMatcher. Code 1 addresses all filelist rows, code 2 one filelist
 * row by the numeric _id in the second path segment, and code 3 the version table. One writable
 * database is opened in onCreate and reused by every operation. Delete, insert and update notify
 * resolver observers of the URI they changed.
 */
package com.evtanix.android.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.FileDbHelper;

public class FilelistProvider extends ContentProvider{

	public static final Uri CONTENT_URI = Uri.parse("content://com.evtanix.plat.android.file/file");
	public static final Uri VERSION_URI = Uri.parse("content://com.evtanix.plat.android.file/file/version");
	private static final UriMatcher URI_MATCHER;
	
	private FileDbHelper dbHelper;
	private SQLiteDatabase database;
	
	static{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.evtanix.plat.android.file", "file", 1);
		// # matches only numeric segments, so "file/version" never falls into code 2 and goes to
		// code 3.
		URI_MATCHER.addURI("com.evtanix.plat.android.file", "file/#", 2);
		URI_MATCHER.addURI("com.evtanix.plat.android.file", "file/version", 3);
	}
	
	@Override
	public boolean onCreate() {
		this.dbHelper = new FileDbHelper(getContext());
		this.database = this.dbHelper.getWritableDatabase();
		return this.database != null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount = 0;
		switch(URI_MATCHER.match(uri)){
		case 1:
			deleteCount = this.database.delete("filelist", selection, selectionArgs);
			break;
		case 2:
			String listId = uri.getPathSegments().get(1);
			// The id condition is combined with any caller selection, so file/5 with selection
			// "name=?" deletes where "_id=5 AND (name=?)".
			deleteCount = this.database.delete("filelist", "_id=" + listId
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : ""), selectionArgs);
			break;
		case 3:
			deleteCount = this.database.delete("version", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch(URI_MATCHER.match(uri)){
		case 1:
		    type = "vnd.android.cursor.dir/vnd.hexin.file";
			break;
		case 2:
			type = "vnd.android.cursor.item/vnd.hexin.file";
			break;
		case 3:
			type = "vnd.android.cursor.dir/vnd.hexin.file";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the whole-table filelist URI accepts inserts; single-row and version URIs are
		// rejected.
		if(URI_MATCHER.match(uri) != 1){
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues cv;
	    if (values != null) {
			cv = new ContentValues(values);
		} else {
			cv = new ContentValues();
		}
		long rowId = this.database.insert("filelist", null, cv);
		if(rowId > 0){
			 Uri filelistUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			 getContext().getContentResolver().notifyChange(filelistUri, null);
	         return filelistUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch(URI_MATCHER.match(uri)){
		case 1:
		    queryBuilder.setTables("filelist");
		    break;
		case 2:
			queryBuilder.setTables("filelist");
			queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case 3:
			queryBuilder.setTables("version");
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		String orderBy;
		// Without a sort order, rows come back ordered by _id ascending.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id";
		} else {
			orderBy = sortOrder;
		}
		Cursor cursor = queryBuilder.query(this.database, projection, selection, selectionArgs, null, null, orderBy);
		// Registers the cursor on the queried URI so it is told of the notifyChange calls made by
		// the write methods.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updateCount = 0;
		switch(URI_MATCHER.match(uri)){
		case 1:
			updateCount = this.database.update("filelist", values, selection, selectionArgs);
			break;
		case 2:
			String listId = uri.getPathSegments().get(1);
			// As in delete, the row id is ANDed with the caller's selection.
			updateCount = this.database.update("filelist", values, "_id=" + listId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		case 3:
			updateCount = this.database.update("version", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

}
