/*
 * Builds one row through a DataModel bound to the table using chainable puts, then inserts it
 * through the table's DataHandler on commit.
 */
package com.evtanix.hximclient.database;

import android.content.ContentValues;

public class DataInser {
	
	private DataTable mDataTable;
	private DataModel mDataModel;
	
	public DataInser(DataTable table) {
		mDataTable = table;
		mDataModel = new DataModel(table);
	}

	public DataInser put(String key, Object value){
		mDataModel.put(key, value);
		return this;
	}
	
	public DataInser putAll(ContentValues values){
		mDataModel.putAll(values);
		return this;
	}
	
	public long commit(){
		long ret;
		DataHandler handler = mDataTable.getDataHandler();
		ret=handler.insert(mDataModel);
		// The model is cleared after the insert, so the next puts start a fresh row.
		mDataModel.removeAll();
		return ret;
	}
}
