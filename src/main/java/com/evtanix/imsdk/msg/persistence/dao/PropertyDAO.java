/*
 * Keeps string key/value pairs in a "property" table, with one DAO per uid from the static get
 * cache. setProperty chooses between update and insert by calling hasProperty first, so each key
 * written through it maps to a single row. Reads go through cursorConverter into the inner
 * PropertyData holder, and getPropertys collects every row into a map.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyDAO extends OrmDAO {

	// 存储key-value

	private static final Map<String, PropertyDAO> DAOS = new HashMap<String, PropertyDAO>();

	/**
	 * Returns the cached DAO for uid, creating one on first use; nothing removes entries.
	 */
	public static PropertyDAO get(String uid) {

		if (DAOS.containsKey(uid)) {
			return DAOS.get(uid);
		} else {
			PropertyDAO dao = new PropertyDAO(uid);
			DAOS.put(uid, dao);
			return dao;
		}
	}

	private String uid;

	public PropertyDAO(String uid) {

		this.uid = uid;
	}

	@Override
	protected SQLiteOpenHelper getHelper(Context context) {

		// Built with this DAO's uid on each call.
		return new MessageHelper(context, uid);
	}

	public void setProperty(Context context, String key, String property) {

		// Upsert: an existing key has its value and timestamp rewritten, and a new key gets a
		// fresh row.
		if (hasProperty(context, key)) {

			updateData(context, "property", new PropertyData(key, property), propertyDataConverter, "key = '" + escape(key) + "'");
		} else {

			insertData(context, "property", new PropertyData(key, property), propertyDataConverter);
		}
	}

	public String getProperty(Context context, String key) {

		// A missing key yields the empty string.
		return getProperty(context, key, "");
	}

	public String getProperty(Context context, String key, String defaultProperty) {

		PropertyData propertyData = getData(context, "property", "key = '" + escape(key) + "'", null, cursorConverter);

		// The default is returned only when no row matches the key.
		return propertyData == null ? defaultProperty : propertyData.property;
	}

	public Map<String, String> getPropertys(Context context) {

		Map<String, String> propertyMap = new HashMap<String, String>();

		List<PropertyData> propertyDataList = getDataList(context, "property", null, null, null, cursorConverter);
		for (int i = 0; i < propertyDataList.size(); i++) {

			// If two rows share a key, the later one in the list overwrites the earlier map entry.
			propertyMap.put(propertyDataList.get(i).key, propertyDataList.get(i).property);
		}

		return propertyMap;
	}

	public void deleteProperty(Context context, String key) {

		deleteData(context, "property", "key = '" + escape(key) + "'");
	}

	public void clearProperty(Context context) {

		// A null where deletes all properties.
		deleteData(context, "property", null);
	}

	public boolean hasProperty(Context context, String key) {

		return hasData(context, "property", "key = '" + escape(key) + "'");
	}

	public int getPropertyCount(Context context) {

		return getCount(context, "property", null);
	}

	// 转义单引号，用于拼接到SQL字符串常量中
	private static String escape(String value) {

		// A null key becomes the text null, and a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}

	private Converter<PropertyData, Cursor> cursorConverter = new Converter<PropertyData, Cursor>() {

		@Override
		public PropertyData convert(Cursor cursor) {

			return new PropertyData(readString("key", cursor), readString("property", cursor));
		}
	};

	private Converter<ContentValues, PropertyData> propertyDataConverter = new Converter<ContentValues, PropertyData>() {

		@Override
		public ContentValues convert(PropertyData propertyData) {

			ContentValues values = new ContentValues();
			values.put("key", propertyData.key);
			values.put("property", propertyData.property);
			// timestamp records the time of the latest write to this key.
			values.put("timestamp", System.currentTimeMillis());

			return values;
		}
	};

	/**
	 * Plain holder for one row; the outer class reads its private fields directly.
	 */
	class PropertyData {

		private String key;
		private String property;

		public PropertyData(String key, String property) {

			this.key = key;
			this.property = property;
		}
	}

}
