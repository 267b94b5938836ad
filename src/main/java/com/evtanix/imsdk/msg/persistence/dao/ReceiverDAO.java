/*
 * Holds binary payloads by receiver id in a "receiver" table, with one DAO per uid from the static
 * get cache. write upserts raw bytes after checking has, writeObj first turns an object into bytes
 * with Java serialization, and read and readObj reverse these steps. Each write stamps a time
 * column, which arrange uses to delete entries five seconds old or more, so a payload can vanish
 * once that age is reached and arrange runs.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ReceiverDAO extends OrmDAO {

	private static final Map<String, ReceiverDAO> DAOS = new HashMap<String, ReceiverDAO>();

	/**
	 * Returns the cached DAO for uid, creating one on first use; nothing removes entries.
	 */
	public static ReceiverDAO get(String uid) {

		if (DAOS.containsKey(uid)) {
			return DAOS.get(uid);
		} else {
			ReceiverDAO dao = new ReceiverDAO(uid);
			DAOS.put(uid, dao);
			return dao;
		}
	}

	private String uid;

	private ReceiverDAO(String uid) {

		this.uid = uid;
	}

	@Override
	protected SQLiteOpenHelper getHelper(Context context) {

		return new MessageHelper(context, uid);
	}

	public void write(Context context, String receiverId, byte[] payload) {

		// Upsert keyed by rid: an existing row gets the new payload and a new time, and otherwise
		// a row is inserted.
		if (has(context, receiverId)) {
			
			updateData(context, "receiver", new ReceiverData(receiverId, payload), receiverDataConverter, "rid = '" + escape(receiverId) + "'");
		} else {
			
			insertData(context, "receiver", new ReceiverData(receiverId, payload), receiverDataConverter);
		}
	}
	
	public <O> void writeObj(Context context, String receiverId, O payload) {
		
		// If serialization fails, toByteArray returns null, and a null payload is then written.
		write(context, receiverId, toByteArray(payload));
	}

	public byte[] read(Context context, String receiverId) {

		ReceiverData receiverData = getData(context, "receiver", "rid = '" + escape(receiverId) + "'", null, cursorConverter);

		// Returns null when no row matches rid.
		return receiverData == null ? null : receiverData.payload;
	}

	public <O> O readObj(Context context, String receiverId) {
		
		// A missing row and bytes that fail to deserialize both yield null; the cast to O is
		// unchecked, so a wrong type shows up as a ClassCastException where the caller assigns the
		// result.
		return toObject(read(context, receiverId));
	}
	
	/**
	 * 删除写入时间超过5s的订阅数据
	 */
	public int arrange(Context context) {
		
		// With the clock at 100000 ms, rows whose time is 95000 or less are deleted; the count
		// comes back from deleteData.
		return deleteData(context, "receiver", "time <= " + (System.currentTimeMillis() - 5000));
	}

	public boolean has(Context context, String receiverId) {

		return hasData(context, "receiver", "rid = '" + escape(receiverId) + "'");
	}

	// 转义单引号，用于拼接到SQL字符串常量中
	private static String escape(String value) {

		// A null id becomes the text null, and a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}

	private byte[] toByteArray(Object obj) {

		byte[] array = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oss = new ObjectOutputStream(baos);
			oss.writeObject(obj);
			oss.flush();
			// The stream is flushed before the buffer is read so that all serialized bytes are in
			// it.
			array = baos.toByteArray();

			oss.close();
			baos.close();
		} catch (Exception e) {

		}

		return array;
	}

	private <O> O toObject(byte[] array) {

		Object obj = null;

		try {
			// A null array throws inside the try, so the method returns null instead of failing.
			ByteArrayInputStream bais = new ByteArrayInputStream(array);
			ObjectInputStream iss = new ObjectInputStream(bais);
			obj = iss.readObject();

			iss.close();
			bais.close();
		} catch (Exception e) {

		}

		return (O) obj;
	}

	private Converter<ReceiverData, Cursor> cursorConverter = new Converter<ReceiverData, Cursor>() {

		@Override
		public ReceiverData convert(Cursor cursor) {

			return new ReceiverData(readString("rid", cursor), readBytes("payload", cursor));
		}
	};

	private Converter<ContentValues, ReceiverData> receiverDataConverter = new Converter<ContentValues, ReceiverData>() {

		@Override
		public ContentValues convert(ReceiverData receiverData) {

			ContentValues values = new ContentValues();
			values.put("rid", receiverData.receiverId);
			values.put("payload", receiverData.payload);
			// time drives the five-second expiry in arrange; timestamp comes from a separate read
			// of the clock.
			values.put("time", System.currentTimeMillis());
			values.put("timestamp", System.currentTimeMillis());

			return values;
		}
	};

	class ReceiverData {

		private String receiverId;
		private byte[] payload;

		public ReceiverData(String receiverId, byte[] payload) {

			this.receiverId = receiverId;
			this.payload = payload;
		}
	}

}
