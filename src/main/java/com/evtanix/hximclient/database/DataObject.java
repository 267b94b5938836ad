package com.evtanix.hximclient.database;

import android.content.ContentValues;

/**
 * Two-way mapping between an object and a ContentValues row.
 */
public interface DataObject {

    /**
     * write object data to contentvalues
     */
    public ContentValues writeValues();

    /**
     * Fills this object's fields from the given row.
     */
    public void writeObject(ContentValues values);
}
