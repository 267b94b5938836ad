package com.evtanix.imsdk.http;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static front for HTTP calls. Every method logs under the tag "HTTP" and forwards to HttpPost or
 * HttpGet.
 */
public class HttpHandler {
	
	/**
	 * Five threads are shared by all GET requests, and further requests wait in the queue. The
	 * pool is never shut down.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	private HttpHandler(){}
	
	public static ExecutorService executorService(){
		return executorService;
	}
	
	/**
	 * 开启一个POST请求
	 * @param url
	 * @param params
	 * @param receiver
	 */
	public static void post(final String url, final Map<String, String> params , final OnHttpListener receiver){
		
		Log.d("HTTP", "POST:"+url);

		// HttpPost.post takes files before header, the reverse of this class's parameter order.
		HttpPost.post(url, params, null, null, receiver);
	}
	
	/**
	 * 开启一个POST请求
	 * @param url
	 * @param params
	 * @param header
	 * @param receiver
	 */
	public static void post(final String url, final Map<String, String> params , final Map<String, String> header , final OnHttpListener receiver){
		
		Log.d("HTTP", "POST:"+url);

		HttpPost.post(url, params, null, header, receiver);
	}
	
	/**
	 * 开启一个POST请求
	 * @param url
	 * @param params
	 * @param header
	 * @param files
	 * @param receiver
	 */
	public static void post(final String url, final Map<String, String> params , final Map<String, String> header , final Map<String, HttpFile> files , final OnHttpListener receiver){
		 
		Log.d("HTTP", "POST:"+url);

		// files and header swap places here to match HttpPost's parameter order.
		HttpPost.post(url, params, files, header, receiver);
	}

	/**
	 * 开启一个POST请求
	 * @param url
	 * @param params
	 * @param header
	 * @param files
	 * @param encode
	 * @param receiver
	 */
	public static void post(final String url, final Map<String, String> params , final Map<String, String> header, final Map<String, HttpFile> files, String encode, final OnHttpListener receiver){

		Log.d("HTTP", "POST:"+url);

		HttpPost.post(url, params, files, header, encode, receiver);
	}

	/**
	 * 开启一个POST请求
	 * @param url
	 * @param params
	 * @param header
	 * @param files
	 * @param encode
	 * @param cookie
	 * @param receiver
	 */
	public static void post(final String url, final Map<String, String> params , final Map<String, String> header, final Map<String, HttpFile> files, String encode, String cookie, final OnHttpListener receiver){

		Log.d("HTTP", "POST:"+url);

		HttpPost.post(url, params, files, header, encode, cookie, receiver);
	}
	
	/**
	 * 开启一个GET请求
	 * @param url
	 * @param receiver
	 */
	public static void get(final String url, final OnHttpListener receiver){
		
		Log.d("HTTP", "GET:"+url);

		// GET results arrive through a Handler made on the calling thread, so call these from a
		// thread with a Looper.
		HttpGet.get(url,receiver);
	}
	
	/**
	 * 开启一个GET请求
	 * @param url
	 * @param encode
	 * @param receiver
	 */
	public static void get(final String url, final String encode, final OnHttpListener receiver){
		
		Log.d("HTTP", "GET:"+url);

		HttpGet.get(url, encode, receiver);
	}

	/**
	 * 开启一个GET请求
	 * @param url
	 * @param encode
	 * @param cookie
	 * @param receiver
	 */
	public static void get(final String url, final String encode, final String cookie, final OnHttpListener receiver){

		Log.d("HTTP", "GET:"+url);

		HttpGet.get(url, encode, cookie, receiver);
	}

}
