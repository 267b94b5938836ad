/*
 * Process-wide singleton map from string keys to objects, so code outside the main framework can
 * share instances. putObject ignores empty keys and null values, so getObject returns null both
 * for an absent key and for an empty one. The backing Hashtable synchronizes each single call.
 */
package com.evtanix.bull.module;

import android.text.TextUtils;

import java.util.Hashtable;

/**
 * 统一管理系统内的对象 提供统一的 get set方法，可以方便在主框架外部进行引用
 * 
 * 采用单例
 *
 */
public class ObjectBridge {
	// 单例
	private static ObjectBridge mInstance = null;

	private Hashtable<String, Object> mObjectMTable = new Hashtable<String, Object>();

	public synchronized static ObjectBridge getInstance() {
		if (mInstance == null) {
			mInstance = new ObjectBridge();
		}
		return mInstance;
	}

	/**
	 * 单例的构造函数
	 */
	private ObjectBridge() {
	}

	/**
	 * 放入一个Object
	 * 
	 * @param key
	 * @param obj
	 */
	public void putObject(String key, Object obj) {
		if (!TextUtils.isEmpty(key) && obj != null) {
			mObjectMTable.put(key, obj);
		}
	}

	public Object getObject(String key) {
		return TextUtils.isEmpty(key) ? null : mObjectMTable.get(key);
	}

	public boolean contains(String key) {
		return TextUtils.isEmpty(key) ? false : mObjectMTable.containsKey(key);
	}

	/**
	 * Hashtable.contains(Object) searches the stored values, not the keys.
	 */
	public boolean contains(Object obj) {
		return obj == null ? false : mObjectMTable.contains(obj);
	}

}
