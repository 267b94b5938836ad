/*
 * Performs an HTTP GET for a web page and answers with a JSON result through onActionCallBack.
 * onEventAction checks the message, and parseMessage fills the host and paramsMap fields. A
 * ThreadPool task then runs doHttp, which builds the URL with buildUrl, reads a 200 body and
 * replies through getResponseJsonObj. Every failure replies with code -1. HttpPostFunc overrides
 * only doHttp, so these shared fields carry state from parseMessage to the worker task for both
 * request kinds.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ThreadPool;

/**
 * 
 * 类描述：增加HTTP请求 请求回调
 * 
 */
public class HttpGetFunc extends BaseJavaScriptInterface {

	private static final String HOST= "host";
	private static final String PARAMS = "params";
	private static final String CODE = "code";
	private static final String CONTENT = "content";
	private static final int CODE_PARAMS_ERROR = -1;
	protected static final int TIME_OUT = 5000;
	
	/**
	 * parseMessage writes host and paramsMap, and the pool thread reads them later, so an event
	 * arriving before the previous task runs replaces them.
	 */
	protected String host = null;
	protected HashMap<String, String> paramsMap = new HashMap<String, String>();

	@Override
	public void onEventAction(WebView webview, String key, String msg) {
		super.onEventAction(webview, key, msg);
		
		// 参数为空
		if (msg == null || "".equals(msg)) {
			// The error reply has the form {"code":"-1","content":""}.
			onActionCallBack(getResponseJsonObj(null, CODE_PARAMS_ERROR));
			return;
		}
		
		boolean parseMessage = parseMessage(msg);
		// 参数不正确
		if (!parseMessage) {
			onActionCallBack(getResponseJsonObj(null, CODE_PARAMS_ERROR));
			return;
		}
		
		// 进行网络请求
		ThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// doHttp returns false when host is empty or the request threw; only then is the
				// -1 reply sent here. A true result means doHttp has already replied.
				boolean status = doHttp();
				if(!status){
					onActionCallBack(getResponseJsonObj(null, CODE_PARAMS_ERROR));
				}
			}
		});
	}
	/**
	 * 解析Message
	 * @param msg
	 * @return
	 */
	private boolean parseMessage(String msg) {
		if(msg == null || "".equals(msg)){
			return false;
		}
		try {
			JSONObject json = new JSONObject(msg);
			// A missing host becomes "", which doHttp treats as a failure.
			host = json.optString(HOST);
			paramsMap.clear();
			JSONObject jsonObjs = json.optJSONObject(PARAMS);
			if(jsonObjs != null){
				Iterator<String> keys = jsonObjs.keys();
				while(keys.hasNext()){
					String next = keys.next().toString();
					// optString turns numbers and nested objects into their text, so every
					// parameter is stored as a string.
					String value = jsonObjs.optString(next);
					if(next != null && value != null){
						paramsMap.put(next, value);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * 进行网络请求
	 */
	protected boolean doHttp(){
		boolean requestStatus = false;
		if(host != null && !"".equals(host)){
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpRequest = new HttpGet(buildUrl());
				BasicHttpParams httpParams = new BasicHttpParams();
				httpRequest.setParams(httpParams);
				HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
				HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);

				HttpResponse httpResponse = httpClient.execute(httpRequest);
				String result = null;
				// A non-200 status replies with that status and empty content; for example, 404
				// gives {"code":"404","content":""}.
				int code = httpResponse.getStatusLine().getStatusCode();
				if (code == 200 && httpResponse.getEntity() !=null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					InputStream is = httpResponse.getEntity().getContent();
					byte[] bytes = new byte[1024];
					int len = -1;
					while ((len = is.read(bytes)) != -1) {
						baos.write(bytes, 0, len);
					}
					is.close();
					// The body bytes are decoded with the platform default charset.
					result = new String(baos.toByteArray());
				}
				onActionCallBack(getResponseJsonObj(result, code));
				requestStatus = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases the connection on both success and failure.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return requestStatus;
	}
	
	/**
	 * Appends '?' or '&' depending on whether host already has a query, then URL-encoded pairs in
	 * HashMap order. For example, a host ending in "?x=1" with {a:"b c"} gains "&a=b+c".
	 */
	private String buildUrl() throws UnsupportedEncodingException {
		if (paramsMap.isEmpty()) {
			return host;
		}
		StringBuilder url = new StringBuilder(host);
		url.append(host.indexOf('?') < 0 ? '?' : '&');
		boolean first = true;
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			if (!first) {
				url.append('&');
			}
			first = false;
			url.append(URLEncoder.encode(entry.getKey(), "utf-8"));
			url.append('=');
			url.append(URLEncoder.encode(entry.getValue(), "utf-8"));
		}
		return url.toString();
	}
	
	protected JSONObject getResponseJsonObj(String content,int code){
		JSONObject json = new JSONObject();
		
		if(content == null){
			content = "";
		}
		
		try {
			json.put(CODE, ""+code);
			String encode = URLEncoder.encode(content,"utf-8");
			// URLEncoder writes a space as '+' and a literal plus as %2B, so this rewrite affects
			// only spaces: "a b+c" becomes "a%20b%2Bc".
			encode = encode.replaceAll("[+]", "%20");
			json.put(CONTENT, encode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

}
