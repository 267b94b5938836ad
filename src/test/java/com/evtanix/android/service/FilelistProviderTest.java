/*
 * Registers FilelistProvider under its authority, inserts one file row through the content
 * resolver, reads it back by the returned Uri and reads the version row.
 */
package com.evtanix.android.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilelistProviderTest {

    @Test
    public void storesAndListsUpdateFiles() {
        // Robolectric must register the provider under this authority before the resolver can
        // route CONTENT_URI to it.
        Robolectric.setupContentProvider(FilelistProvider.class, "com.evtanix.plat.android.file");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("filename", "hexin.db");
        values.put("state", "1");
        // insert returns the Uri of the new row, and a query on that Uri returns exactly the one
        // row.
        Uri row = resolver.insert(FilelistProvider.CONTENT_URI, values);
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("hexin.db", c.getString(c.getColumnIndex("filename")));
        }
        // No version has been stored in this test, and the version row reads "0".
        try (Cursor c = resolver.query(FilelistProvider.VERSION_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("0", c.getString(c.getColumnIndex("version")));
        }
    }
}
