/*
 * Creates the per-user SQLite store for messaging data: each uid gets its own database file, and
 * on first open four tables are created (property, message, conversation, receiver), each with one
 * index on its lookup column. Every statement uses IF NOT EXISTS, so running onCreate against a
 * file that already holds these tables leaves them unchanged. The schema is at version 1.
 */
package com.evtanix.imsdk.msg.persistence.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息数据库创建
 */
public class MessageHelper extends SQLiteOpenHelper {

    /**
     * The uid is placed inside the file name, so uid "42" opens "hxim__42_message.db" and
     * different users never share tables. The null argument selects the default cursor factory,
     * and 1 is the schema version SQLiteOpenHelper compares against the stored one.
     */
    public MessageHelper(Context context, String uid) {
        super(context, "hxim__" + uid + "_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Key/value rows: key is required, while property and timestamp may be null.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS property (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "key TEXT NOT NULL," +
                        "property TEXT, " +
                        "timestamp INTEGER" +
                        ");");

        // Indexes key so that lookups by key avoid scanning the whole property table.
        db.execSQL(
                "CREATE INDEX IF NOT EXISTS PROPERTY_CINDEX ON property(key);");

        // Every column except timestamp is NOT NULL, so an insert must supply all of them (an
        // empty string rather than null) or SQLite rejects the row. Send and receive times are
        // stored as TEXT, while unread, received and status are integers.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS message (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "uid TEXT NOT NULL," +
                        "mid TEXT NOT NULL," +
                        "mtype TEXT NOT NULL," +
                        "sid TEXT NOT NULL," +
                        "sname TEXT NOT NULL," +
                        "stime TEXT NOT NULL," +
                        "rid TEXT NOT NULL," +
                        "rtype TEXT NOT NULL," +
                        "rtime TEXT NOT NULL," +
                        "content TEXT NOT NULL," +
                        "ext TEXT NOT NULL," +
                        "cindex TEXT NOT NULL," +
                        "unread INTEGER NOT NULL," +
                        "received INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "timestamp INTEGER" +
                        ");");

        // Speeds up queries that filter or group messages by cindex.
        db.execSQL(
                "CREATE INDEX IF NOT EXISTS MESSAGE_CINDEX ON message(cindex);");

        // As with message, only timestamp may be null; top, unremind, unread, lasttime and status
        // are integers.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS conversation (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "uid TEXT NOT NULL," +
                        "cid TEXT NOT NULL," +
                        "rid TEXT NOT NULL," +
                        "rtype TEXT NOT NULL," +
                        "rname TEXT NOT NULL," +
                        "ravatar TEXT NOT NULL," +
                        "rdevice TEXT NOT NULL," +
                        "draft TEXT NOT NULL," +
                        "extras TEXT NOT NULL," +
                        "top INTEGER NOT NULL," +
                        "unremind INTEGER NOT NULL," +
                        "unread INTEGER NOT NULL," +
                        "lasttime INTEGER NOT NULL," +
                        "status INTEGER NOT NULL," +
                        "timestamp INTEGER" +
                        ");");

        // The index name says CINDEX, but it is built over the cid column.
        db.execSQL(
                "CREATE INDEX IF NOT EXISTS CONVERSATION_CINDEX ON conversation(cid);");

        // Holds raw bytes in payload, keyed by rid, together with a required time value.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS receiver (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "rid INTEGER NOT NULL," +
                        "payload BLOB NOT NULL," +
                        "time INTEGER NOT NULL," +
                        "timestamp INTEGER" +
                        ");");

        db.execSQL(
                "CREATE INDEX IF NOT EXISTS RECEIVER_CINDEX ON receiver(rid);");
    }

    /**
     * SQLiteOpenHelper calls this only when the version passed to the constructor is higher than
     * the stored one; with the version fixed at 1 it is not reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
