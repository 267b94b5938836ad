/*
 * Stores and reads chat messages in a "message" table, with one DAO per uid served from the static
 * get cache. Messages are grouped by cindex and identified by mid; hasMessage checks that pair
 * before insertMessage adds a row or updateMessage rewrites one. Read methods build a where clause
 * from cindex plus an optional condition and sort by stime, then _id, descending, so results run
 * from newest to oldest. messageConverter flattens a Message, including its Body, into
 * ContentValues for writes, and cursorConverter rebuilds a Message and a fresh Body from each row.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDAO extends OrmDAO {

	/**
	 * Cache keyed by uid; nothing removes entries, so each uid keeps one DAO.
	 */
	private static final Map<String, MessageDAO> DAOS = new HashMap<String, MessageDAO>();

	public static MessageDAO get(String uid) {

		if (DAOS.containsKey(uid)) {
			return DAOS.get(uid);
		} else {
			MessageDAO dao = new MessageDAO(uid);
			DAOS.put(uid, dao);
			return dao;
		}
	}

	private String uid;

	private MessageDAO(String uid) {

		this.uid = uid;
	}

	@Override
	protected SQLiteOpenHelper getHelper(Context context) {

		// Built with this DAO's uid on each call, so queries reach that uid's message store.
		return new MessageHelper(context, uid);
	}

	public long insertMessage(Context context, Message message) {

		// Skips a null message and any message whose cindex and mid pair already exists, returning
		// 0; otherwise the row id is returned and also set on the message.
		if (message != null && !hasMessage(context, message.getCindex(), message.getMid())) {

			long rowid = insertData(context, "message", message, messageConverter);

			message.setId(rowid);

			return rowid;
		} else {

			return 0;
		}
	}

	public int updateMessage(Context context, Message message) {

		if (message != null && hasMessage(context, message.getCindex(), message.getMid())) {

			return updateData(context, "message", message, messageConverter, "mid = '" + escape(message.getMid()) + "'");
		} else {

			return 0;
		}
	}

	public Message getLastMessage(Context context, String cindex) {

		// Returns the newest message of the conversation; _id breaks ties between messages that
		// share the same stime.
		return getData(context, "message", "cindex = '" + escape(cindex) + "'", "stime DESC,_id DESC", cursorConverter);
	}

	public List<Message> getMessageList(Context context, String cindex, long time, int limit) {

		// Pages backward in time: only messages strictly older than time are returned, and time 0
		// removes the upper bound by using Long.MAX_VALUE.
		return getMessageList(context, cindex, "stime < " + (time == 0 ? Long.MAX_VALUE : time), limit);
	}

	public List<Message> getMessageList(Context context, String cindex, String where, int limit) {

		where = "cindex = '" + escape(cindex) + "'" + (where == null ? "" : " and " + where);

		// A limit of 0 gives a null limit string and so no limit; a limit of 20 gives "0,20",
		// which is the first 20 rows from offset 0.
		String limits = limit == 0 ? null : "0," + limit;

		return getDataList(context, "message", where, "stime DESC,_id DESC", limits, cursorConverter);
	}

	public List<Message> getMessageList(Context context, String where, int limit) {

		String limits = limit == 0 ? null : "0," + limit;

		// where is used as given, with no cindex filter and no escaping.
		return getDataList(context, "message", where, "stime DESC,_id DESC", limits, cursorConverter);
	}

	public int getMessageCount(Context context) {

		return getCount(context, "message", null);
	}

	public int getMessageCount(Context context, String cindex) {

		return getCount(context, "message", "cindex = '" + escape(cindex) + "'");
	}

	public int clearMessage(Context context) {

		// A null where removes every message of every conversation.
		return deleteData(context, "message", null);
	}

	public int clearMessage(Context context, String cindex) {

		return deleteData(context, "message", "cindex = '" + escape(cindex) + "'");
	}

	public int delateMessage(Context context, Message message) {
		
		// Matches on mid only, so every row sharing that mid is deleted whatever its cindex; a
		// null message throws NullPointerException here.
		return deleteData(context, "message", "mid = '" + escape(message.getMid()) + "'");
	}
	
	public boolean hasMessage(Context context, String cindex, String mid) {

		return hasData(context, "message", "cindex = '" + escape(cindex) + "' and mid = '" + escape(mid) + "'");
	}

	// 转义单引号，用于拼接到SQL字符串常量中
	private static String escape(String value) {

		// A null value becomes the text null, and a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}

	private Converter<Message, Cursor> cursorConverter = new Converter<Message, Cursor>() {

		@Override
		public Message convert(Cursor cursor) {

			Message message = new Message();
			message.setId(readLong("_id", cursor));
			message.setUid(readString("uid", cursor));
			message.setMid(readString("mid", cursor));
			message.setMtype(readString("mtype", cursor));
			message.setSid(readString("sid", cursor));
			message.setSname(readString("sname", cursor));
			message.setStime(readLong("stime", cursor));
			message.setRid(readString("rid", cursor));
			message.setRtype(readString("rtype", cursor));
			message.setRtime(readLong("rtime", cursor));
			// A Body is always created on read, so callers get a body object even when content and
			// ext are empty.
			Message.Body body = new Message.Body();
			body.setContent(readString("content", cursor));
			body.setExt(readString("ext", cursor));
			message.setBody(body);
			message.setCindex(readString("cindex", cursor));
			// Stored flags come back true only for the value 1.
			message.setUnread(readInt("unread", cursor) == 1);
			message.setReceived(readInt("received", cursor) == 1);
			message.setStatus(readInt("status", cursor));

			return message;
		}
	};

	private Converter<ContentValues, Message> messageConverter = new Converter<ContentValues, Message>() {

		@Override
		public ContentValues convert(Message message) {

			ContentValues values = new ContentValues();
			values.put("uid", message.getUid());
			values.put("mid", message.getMid());
			values.put("mtype", message.getMtype());
			values.put("sid", message.getSid());
			values.put("sname", message.getSname());
			values.put("stime", message.getStime());
			values.put("rid", message.getRid());
			values.put("rtype", message.getRtype());
			values.put("rtime", message.getRtime());
			// A null body is written as empty strings for both content and ext.
			values.put("content", message.getBody() == null ? "" : message.getBody().getContent());
			values.put("ext", message.getBody() == null ? "" : message.getBody().getExt());
			values.put("cindex", message.getCindex());
			values.put("unread", message.isUnread() ? 1 : 0);
			values.put("received", message.isReceived() ? 1 : 0);
			values.put("status", message.getStatus());
			// timestamp is set to the current time on every insert and update.
			values.put("timestamp", System.currentTimeMillis());

			return values;
		}
	};

}
