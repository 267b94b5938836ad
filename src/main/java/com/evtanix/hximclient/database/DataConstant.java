/*
 * Gives the default database file name and table name for the preferences store; the private
 * constructor stops instantiation.
 */
package com.evtanix.hximclient.database;

public class DataConstant {
	
	public static final String DEFAULT_PREFERENCES_DATABASE_NAME = "data_preferces_database.db";
	public static final String DEFAULT_PREFERENCES_TABLE_NAME = "default_preferces";
	
	private DataConstant(){
		
	}
	
}
