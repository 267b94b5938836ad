/*
 * Reports the storage type of one column in the cursor's current row by asking the SQLiteCursor's
 * CursorWindow. The codes 0 to 4 match the Cursor.FIELD_TYPE_* values, and -1 means no check
 * matched.
 */
package com.evtanix.hximclient.database;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;

public class DataCompat {

	protected final static int FIELD_TYPE_NULL = 0;
	protected final static int FIELD_TYPE_INTEGER = 1;
	protected final static int FIELD_TYPE_FLOAT = 2;
	protected final static int FIELD_TYPE_STRING = 3;
	protected final static int FIELD_TYPE_BLOB = 4;
	
	public static int getType(Cursor cursor, int index){
		int t;
		// The cast works only for SQLiteCursor instances; any other Cursor type throws
		// ClassCastException here.
		CursorWindow window = ((SQLiteCursor)cursor).getWindow();
		int p = cursor.getPosition();
		if(window.isNull(p, index)){
			t = FIELD_TYPE_NULL;
		}else if(window.isLong(p, index)){
			t = FIELD_TYPE_INTEGER;
		}else if(window.isFloat(p, index)){
			t = FIELD_TYPE_FLOAT;
		}else if(window.isString(p, index)){
			t = FIELD_TYPE_STRING;
		}else if(window.isBlob(p, index)){
			t = FIELD_TYPE_BLOB;
		}else{
			t = -1;
		}
		return t;
	}
}
