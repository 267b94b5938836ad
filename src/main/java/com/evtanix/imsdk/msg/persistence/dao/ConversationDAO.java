/*
 * Stores and queries conversation records in a "conversation" table, with one DAO instance per uid
 * obtained through the static get cache. Each public method builds a SQL where clause, quoting cid
 * values through escape, and hands it with the table name and a converter to the inherited OrmDAO
 * helpers. Writes go through conversationConverter, which flattens a Conversation into
 * ContentValues, and reads go through cursorConverter, which rebuilds one from a cursor row.
 * Insert and update first call hasConversation, so an insert proceeds only for a new cid and an
 * update only for an existing one.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationDAO extends OrmDAO {

	/**
	 * Cache of DAOs keyed by uid; nothing removes entries, so each uid keeps one instance for the
	 * life of the process.
	 */
	private static final Map<String, ConversationDAO> DAOS = new HashMap<String, ConversationDAO>();

	/**
	 * Returns the cached DAO for uid, creating and storing one on the first request, so repeated
	 * calls with the same uid yield the same object.
	 */
	public static ConversationDAO get(String uid) {

		if (DAOS.containsKey(uid)) {
			return DAOS.get(uid);
		} else {
			ConversationDAO dao = new ConversationDAO(uid);
			DAOS.put(uid, dao);
			return dao;
		}
	}

	private String uid;

	private ConversationDAO(String uid) {

		this.uid = uid;
	}

	@Override
	protected SQLiteOpenHelper getHelper(Context context) {

		// A helper is built with this DAO's uid on each call, so every query runs against the uid
		// passed to get.
		return new MessageHelper(context, uid);
	}

	public long insertConversation(Context context, Conversation conversation) {

		// A null conversation, or one whose cid already has a row, is skipped, and 0 is returned
		// instead of a row id.
		if (conversation != null && !hasConversation(context, conversation.getCid())) {

			long rowid = insertData(context, "conversation", conversation, conversationConverter);

			// Copies the new row id back onto the caller's object so that later updates or lookups
			// can use it.
			conversation.setId(rowid);

			return rowid;
		} else {

			return 0;
		}
	}

	public int updateConversation(Context context, Conversation conversation) {

		// Updates only when a row with this cid exists; the converter rewrites every mapped
		// column, not just the changed ones.
		if (conversation != null && hasConversation(context, conversation.getCid())) {

			return updateData(context, "conversation", conversation, conversationConverter,
					"cid = '" + escape(conversation.getCid()) + "'");
		} else {

			return 0;
		}
	}

	public List<Conversation> getConversationList(Context context) {

		// Pinned conversations (top = 1) come first, and within each group the newest lasttime
		// comes first.
		return getDataList(context, "conversation", null, "top DESC,lasttime DESC", null, cursorConverter);
	}

	public List<Conversation> getConversationList(Context context, String where) {

		// where is passed through unchanged, so callers must quote any values in it themselves.
		return getDataList(context, "conversation", where, "top DESC,lasttime DESC", null,
				cursorConverter);
	}

	public Conversation getConversation(Context context, String cid) {

		return getData(context, "conversation", "cid = '" + escape(cid) + "'", null, cursorConverter);
	}

	public int deleteConversation(Context context, String cid) {

		return deleteData(context, "conversation", "cid = '" + escape(cid) + "'");
	}

	public int clearConversation(Context context) {

		// A null where deletes every row in the table.
		return deleteData(context, "conversation", null);
	}

	public boolean hasConversation(Context context, String cid) {

		return hasData(context, "conversation", "cid = '" + escape(cid) + "'");
	}

	public int getConversationCount(Context context) {

		return getCount(context, "conversation", null);
	}

	public int getConversationCount(Context context, String cid) {

		return getCount(context, "conversation", "cid = '" + escape(cid) + "'");
	}

	public int clearUnreadCount(Context context) {

		ContentValues values = new ContentValues();
		values.put("unread", 0);

		// Resets the unread counter of every conversation to 0, since where is null.
		return updateData(context, "conversation", values, null);
	}

	public int clearUnreadCount(Context context, String where) {

		ContentValues values = new ContentValues();
		values.put("unread", 0);

		return updateData(context, "conversation", values, where);
	}

	// 转义单引号，用于拼接到SQL字符串常量中
	private static String escape(String value) {

		// String.valueOf turns a null value into the text null, so a null cid matches the literal
		// 'null'; a value a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}

	private Converter<Conversation, Cursor> cursorConverter = new Converter<Conversation, Cursor>() {

		@Override
		public Conversation convert(Cursor cursor) {

			Conversation conversation = new Conversation();
			conversation.setId(readLong("_id", cursor));
			conversation.setUid(readString("uid", cursor));
			conversation.setCid(readString("cid", cursor));
			conversation.setRid(readString("rid", cursor));
			conversation.setRtype(readString("rtype", cursor));
			conversation.setRname(readString("rname", cursor));
			conversation.setRavatar(readString("ravatar", cursor));
			conversation.setRdevice(readString("rdevice", cursor));
			conversation.setDraft(readString("draft", cursor));
			conversation.setExtras(readString("extras", cursor));
			// Booleans are stored as integers, so only 1 reads back as true and any other value
			// reads as false.
			conversation.setTop(readInt("top", cursor) == 1);
			conversation.setUnremind(readInt("unremind", cursor) == 1);
			conversation.setUnread(readInt("unread", cursor));
			conversation.setLasttime(readLong("lasttime", cursor));
			conversation.setStatus(readInt("status", cursor));

			return conversation;
		}
	};

	private Converter<ContentValues, Conversation> conversationConverter = new Converter<ContentValues, Conversation>() {

		@Override
		public ContentValues convert(Conversation conversation) {

			ContentValues values = new ContentValues();
			values.put("cid", conversation.getCid());
			values.put("uid", conversation.getUid());
			values.put("rid", conversation.getRid());
			values.put("rtype", conversation.getRtype());
			values.put("rname", conversation.getRname());
			values.put("ravatar", conversation.getRavatar());
			values.put("rdevice", conversation.getRdevice());
			values.put("draft", conversation.getDraft());
			values.put("extras", conversation.getExtras());
			values.put("top", conversation.isTop() ? 1 : 0);
			values.put("unremind", conversation.isUnremind() ? 1 : 0);
			values.put("unread", conversation.getUnread());
			values.put("lasttime", conversation.getLasttime());
			values.put("status", conversation.getStatus());
			// timestamp records the time of each write and is set afresh on every insert or
			// update.
			values.put("timestamp", System.currentTimeMillis());

			return values;
		}
	};

}
