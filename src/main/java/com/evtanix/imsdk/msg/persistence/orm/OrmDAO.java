/*
 * Generic helpers for the SDK's SQLite tables. A subclass supplies getHelper. Every method runs
 * exactly one insert, update, query, delete or count and closes the helper in a finally block, so
 * no database stays open between calls. Converters turn an object into ContentValues for writes,
 * and a Cursor row into an object for reads; the read* helpers serve those row converters.
 */
package com.evtanix.imsdk.msg.persistence.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access shared by the DAOs: each call opens the subclass's helper, runs one statement and
 * closes it again. Rows and objects are mapped by Converters.
 */
public abstract class OrmDAO {

    protected abstract SQLiteOpenHelper getHelper(Context context);

    protected <T> long insertData(Context context, String table, T data, Converter<ContentValues, T> converter) {
        SQLiteOpenHelper helper = getHelper(context);
        try {
            // insert returns the new row id, or -1 when SQLite reports an error.
            return helper.getWritableDatabase().insert(table, null, converter.convert(data));
        } finally {
            helper.close();
        }
    }

    protected <T> int updateData(Context context, String table, T data, Converter<ContentValues, T> converter, String where) {
        return updateData(context, table, converter.convert(data), where);
    }

    protected int updateData(Context context, String table, ContentValues values, String where) {
        SQLiteOpenHelper helper = getHelper(context);
        try {
            // where is literal SQL with no bound arguments, and a null where updates every row;
            // the result is the number of rows changed.
            return helper.getWritableDatabase().update(table, values, where, null);
        } finally {
            helper.close();
        }
    }

    protected <T> T getData(Context context, String table, String where, String orderBy, Converter<T, Cursor> converter) {
        // Reuses the list query with limit "1"; an empty result gives null, so callers must check.
        List<T> list = getDataList(context, table, where, orderBy, "1", converter);
        return list.isEmpty() ? null : list.get(0);
    }

    protected <T> List<T> getDataList(Context context, String table, String where, String orderBy, String limit,
                                      Converter<T, Cursor> converter) {
        List<T> list = new ArrayList<>();
        SQLiteOpenHelper helper = getHelper(context);
        try {
            // All columns are selected; the cursor closes before the helper through the nested
            // finally blocks.
            Cursor cursor = helper.getReadableDatabase().query(table, null, where, null, null, null, orderBy, limit);
            try {
                while (cursor.moveToNext()) {
                    list.add(converter.convert(cursor));
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return list;
    }

    protected int deleteData(Context context, String table, String where) {
        SQLiteOpenHelper helper = getHelper(context);
        try {
            // A null where deletes every row; the result is the number of rows removed.
            return helper.getWritableDatabase().delete(table, where, null);
        } finally {
            helper.close();
        }
    }

    protected boolean hasData(Context context, String table, String where) {
        return getCount(context, table, where) > 0;
    }

    protected int getCount(Context context, String table, String where) {
        SQLiteOpenHelper helper = getHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // queryNumEntries counts rows matching where, or all rows when where is null; the long
            // is narrowed to int.
            return (int) DatabaseUtils.queryNumEntries(db, table, where);
        } finally {
            helper.close();
        }
    }

    protected String readString(String column, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException for an absent column instead of
        // reading index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected int readInt(String column, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected long readLong(String column, Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected byte[] readBytes(String column, Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndexOrThrow(column));
    }

    public interface Converter<R, S> {
        /**
         * R is the result and S the source, e.g. ContentValues from an object, or an object from a
         * Cursor positioned on one row.
         */
        R convert(S source);
    }
}
