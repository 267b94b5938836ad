/*
 * Holds the database version and name parts, together with the table and column names for
 * conversations, messages, key-value properties and stored receiver payloads. The names are shared
 * as constants so every query uses the same names.
 */
package com.evtanix.imsdk.msg.persistence.constant;

public interface Constant {

    // db config
    int DB_VERSION = 1;
    /**
     * Two parts of the database file name.
     */
    String DB_NAME_PREFIX = "hxim_";
    String DB_NAME_LATER = "message.db";
    String DB_TIMESTAMP = "timestamp";

    // conversation
    String CONVERSATION_TABLE = "conversation";

    /**
     * Conversation columns; uid keeps each user's rows apart within the table.
     */
    String CONVERSATION_UID = "uid";
    String CONVERSATION_CID = "cid";
    String CONVERSATION_RID = "rid";
    String CONVERSATION_RNAME = "rname";
    String CONVERSATION_RTYPE = "rtype";
    String CONVERSATION_RAVATAR = "ravatar";
    String CONVERSATION_RDEVICE = "rdevice";
    String CONVERSATION_UNREMIND = "unremind";
    String CONVERSATION_TOP = "top";
    String CONVERSATION_LASTTIME = "lasttime";
    String CONVERSATION_UNREAD = "unread";
    String CONVERSATION_DRAFT = "draft";
    String CONVERSATION_STATUS = "status";
    String CONVERSATION_EXTRAS = "extras";

    // message
    String MESSAGE_TABLE = "message";

    /**
     * Message columns; cindex holds the cid of the conversation the message belongs to.
     */
    String MESSAGE_UID = "uid";
    String MESSAGE_MID = "mid";
    String MESSAGE_STIME = "stime";
    String MESSAGE_RTIME = "rtime";
    String MESSAGE_CINDEX = "cindex";
    String MESSAGE_SID = "sid";
    String MESSAGE_SNAME = "sname";
    String MESSAGE_RID = "rid";
    String MESSAGE_RTYPE = "rtype";
    String MESSAGE_MTYPE = "mtype";
    String MESSAGE_BODY_CONTENT = "content";
    String MESSAGE_BODY_EXT = "ext";
    String MESSAGE_UNREAD = "unread";
    String MESSAGE_STATUS = "status";
    String MESSAGE_RECEIVED = "received";

    //properties
    String PROPERTY_TABLE = "property";

    String PROPERTY_KEY = "key";
    String PROPERTY_PROPERTY = "property";

    // receiver
    String RECEIVER_TABLE = "receiver";

    /**
     * This column is named "rid", the same as the rid columns in the conversation and message
     * tables.
     */
    String RECEIVER_ID = "rid";
    String RECEIVER_PAYLOAD = "payload";
    String RECEIVER_TIME = "time";

}
