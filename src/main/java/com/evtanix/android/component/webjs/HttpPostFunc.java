/*
 * Same web-triggered HTTP flow as HttpGetFunc, but doHttp sends a POST. It inherits message
 * parsing, thread-pool dispatch and the JSON reply. Only the request differs: host is used
 * unchanged as the URL, and paramsMap is sent as a UTF-8 form-encoded body. Reading the response
 * and reporting code and content match the GET version.
 */
package com.evtanix.android.component.webjs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * 
 * 类描述：HTTP Post请求
 * 
 */
public class HttpPostFunc extends HttpGetFunc{
	@Override
	protected boolean doHttp(){
		boolean requestStatus = false;
		if(host != null && !"".equals(host)){
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpRequest = new HttpPost(host);
				BasicHttpParams httpParams = new BasicHttpParams();
				httpRequest.setParams(httpParams);
				// Each paramsMap entry becomes one form field; for example, {a:"b c"} gives the
				// body "a=b+c", and an empty map gives an empty body.
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				Set<String> keySet = paramsMap.keySet();
				for(String key : keySet){
					params.add(new BasicNameValuePair( key, paramsMap.get(key)));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpRequest.setEntity(entity);
				
				// The same 5000 ms connect and read timeouts as the GET request apply.
				HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
				HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);

				HttpResponse httpResponse = httpClient.execute(httpRequest);
				String result = null;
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
					result = new String(baos.toByteArray());
				}
				// Non-200 statuses reply with that code and empty content; returning true tells
				// the caller a reply has already been sent.
				onActionCallBack(getResponseJsonObj(result, code));
				requestStatus = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return requestStatus;
	}
}
