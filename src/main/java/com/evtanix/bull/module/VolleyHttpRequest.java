/*
 * Lazily created singleton holding one Volley RequestQueue for the app. getRequestQueue returns
 * null until initVolley has been called with a non-null context.
 */
package com.evtanix.bull.module;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 基于Volley 结构要求结构中 requestQueue应该全局使用一个
 * 
 *
 */
public class VolleyHttpRequest {

	private static VolleyHttpRequest mInstance = null;

	private RequestQueue mRequestQueue = null;

	private VolleyHttpRequest() {

	}

	/**
	 * 单例模式
	 * @return
	 */
	public static synchronized VolleyHttpRequest getInstance() {
		if (mInstance == null) {
			mInstance = new VolleyHttpRequest();
		}

		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
	
	/**
	 * 初始化volley框架
	 */
	public void initVolley(Context context) {
		if (context != null) {
			// Each call builds a new queue and replaces the previous one; a null context leaves
			// the current queue as it is.
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}
}
