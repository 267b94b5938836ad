/*
 * Collects rows as ContentValues (taken from DataModel objects, single value sets or whole lists)
 * and inserts them all in one call through the table's DataHandler. Each put skips null and
 * returns this for chaining.
 */
package com.evtanix.hximclient.database;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class DataBatchInser{

	private List<ContentValues>contentValues = new ArrayList<ContentValues>();
	private DataTable mDataTable;
	
	public DataBatchInser(DataTable table) {
		mDataTable = table;
	}
	
	public DataBatchInser put(DataModel mdl){
		if(mdl != null) 
			contentValues.add(mdl.getValues());
		return this;
	}
	
	public DataBatchInser put(ContentValues values){
		if(values != null) 
			contentValues.add(values);
		return this;
	}
	
	public DataBatchInser putAll(List<ContentValues>lists){
		if(lists != null) 
			contentValues.addAll(lists);
		return this;
	}
	
	public long commit(){
		long ret;
		DataHandler handler = mDataTable.getDataHandler();
		ret=handler.insertListByContentValues(contentValues);
		// Empties the buffer after the insert so the same builder can be reused; if the insert
		// throws, this line is not reached and the rows stay queued.
		contentValues.removeAll(contentValues);
		return ret;
	}
	
}
