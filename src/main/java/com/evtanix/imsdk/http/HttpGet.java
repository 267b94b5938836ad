/*
 * Runs HTTP or HTTPS GET requests on HttpHandler's shared thread pool and hands the outcome back
 * through an Android Handler. Each static get overload builds a DoGet holding the url, encoding
 * and cookie, and doGet queues the work. On HTTP 200 the worker reads the body and takes cookie
 * and charset from the response headers; it then posts a Success or Error Message. The Handler
 * calls the listener's success with body, encoding and cookie, or calls error, and swallows
 * anything the listener throws.
 */
package com.evtanix.imsdk.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * GET方式请求Http服务
 */
class HttpGet {

    /**
     * Delegates to the platform's default HostnameVerifier, so a connection using it checks
     * hostnames the same way as one without it.
     */
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * 开始GET请求
     * @param url
     * @param onHttpListener
     */
    public static void get(String url, OnHttpListener onHttpListener){
        // The encoding stays at the utf-8 default and no cookie is preset.
        DoGet getHttp = new DoGet(url);

        getHttp.doGet(onHttpListener);

    }

    /**
     * 开始GET请求
     * @param url
     * @param encode
     * @param onHttpListener
     */
    public static void get(String url,String encode, OnHttpListener onHttpListener){
        DoGet getHttp = new DoGet(url,encode);

        getHttp.doGet(onHttpListener);

    }

    /**
     * 开始GET请求
     * @param url
     * @param encode
     * @param cookie
     * @param onHttpListener
     */
    public static void get(String url, String encode, String cookie, OnHttpListener onHttpListener){
        DoGet getHttp = new DoGet(url,encode,cookie);

        getHttp.doGet(onHttpListener);

    }

    /**
     * 将流转成字节数组
     * @param inStream
     * @param encode
     * @return
     */
    private static byte[] inputStream2bytes(InputStream inStream, String encode) {
        // Read errors are rethrown unchecked, so the caller reports the request as failed.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        // Reads in 1 KB chunks until read returns -1 at end of stream, writing only the len bytes
        // actually read each time.
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }

            outSteam.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        byte[] data = outSteam.toByteArray();

        return data;
    }

    /**
     * One instance per request. The worker thread writes its fields and the Handler reads them.
     * The Handler is bound to the Looper of the thread that creates the DoGet, so that thread must
     * have a Looper and is the one that receives the callbacks.
     */
    static class DoGet {

        // 成功标识
        final int Success = 1;
        // 错误标识
        final int Error = 2;

        private OnHttpListener Listener;
        private String url;
        /**
         * Default charset; a charset= value in the Content-Type header overwrites it, and the
         * final value is passed to success.
         */
        private String encode = "utf-8";
        /**
         * Sent as the Cookie header, then replaced by the response's Set-Cookie values when the
         * request succeeds.
         */
        private String cookie;

        public DoGet(String url){
            this.url = url;
        }

        public DoGet(String url, String encode){
            this.encode = encode;
            this.url = url;
        }

        public DoGet(String url, String encode, String cookie){
            this.encode = encode;
            this.url = url;
            this.cookie = cookie;
        }

        /**
         * 开始GET请求...
         * @param receiver
         */
        public void doGet(final OnHttpListener receiver) {
            this.Listener = receiver;

            HttpHandler.executorService().execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection httpConnection = null;
                    HttpsURLConnection httpsConnection = null;
                    Object objReturn = null;
                    // Starts as Error, so any path that does not reach the success branch reports
                    // a failure.
                    int state = Error;
                    try {
                        URL mURL = new URL(url);

                        // The case-insensitive scheme check picks the HTTPS type; both kinds end
                        // up in httpConnection for the shared setup below.
                        if (url.toLowerCase().startsWith("https")) {
                            httpsConnection = (HttpsURLConnection) mURL.openConnection();
                            httpConnection = httpsConnection;
                        } else {
                            httpConnection = (HttpURLConnection) mURL.openConnection();
                        }

                        //设置COOKIE
                        httpConnection.addRequestProperty("Cookie", cookie);

                        //设置超时时间
                        httpConnection.setConnectTimeout(5000);
                        //设置读取时间
                        httpConnection.setReadTimeout(5000);
                        //设置连接方式
                        httpConnection.setRequestMethod("GET");
                        //设置可读
                        httpConnection.setDoInput(true);
                        httpConnection.connect();
                        //获取响应码
                        final int code = httpConnection.getResponseCode();

                        //请求成功了
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream in = httpConnection.getInputStream();

                            Map<String, List<String>> headers = httpConnection.getHeaderFields();
                            String cookies = cookie;

                            // Header names are compared in exact case only, and the null key that
                            // holds the status line never matches.
                            for(String key : headers.keySet()){

                                // 取到Set-Cookie后继续处理其余响应头
                                if ("Set-Cookie".equals(key)){
                                    // A Set-Cookie list prints as "[a=1, b=2]" and the brackets
                                    // are stripped to "a=1, b=2"; without this header the request
                                    // cookie is kept.
                                    cookies = headers.get(key).toString();
                                    cookies = cookies.replace("[","").replace("]","");
                                    continue;
                                }

                                if ("Content-Type".equals(key)){
                                    // For "[text/html; charset=GBK]", indexOf finds charset=, the
                                    // substring from +8 gives "GBK]", and dropping the bracket
                                    // leaves "GBK".
                                    int indexOf = headers.get(key).toString().indexOf("charset=");
                                    if (indexOf != -1) {
                                        encode = headers.get(key).toString().substring(indexOf+8).replace("]","");
                                    }
                                }
                            }
                            // Written back to the field so the Handler passes the updated cookie
                            // to success.
                            cookie = cookies;

                            byte[] data = inputStream2bytes(in, encode);
                            objReturn = data;
                            state = Success;
                        } else {
                            // Any code other than 200, even another 2xx such as 204, becomes an
                            // HttpServiceError carrying that code.
                            objReturn = new HttpServiceError(code);
                            state = Error;
                        }
                    } catch (Exception ex) {
                        objReturn = ex;
                        state = Error;
                    }finally {
                        try{
                            // Exceptions here, including a null connection when building the URL
                            // failed, are ignored so the result Message is still posted.
                            httpConnection.disconnect();
                        }catch (Exception e){}
                    }

                    // Hands off to the Handler's thread: what carries Success or Error, and obj
                    // carries the byte[] body or the failure object.
                    Message message = handler.obtainMessage();
                    message.what = state;
                    message.obj = objReturn;
                    message.sendToTarget();
                }
            });
        }

        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case Success:
                        if (Listener != null) {
                            byte[] buff = (byte[]) message.obj;
                            try {
                                // Exceptions thrown by the listener are swallowed, so they never
                                // escape handleMessage.
                                Listener.success(buff,encode,cookie);
                            } catch (Exception e) {}
                        }
                        break;
                    case Error:
                        if (Listener != null) {
                            Exception e = (Exception) message.obj;
                            try {
                                // The failure object is wrapped in an HttpError, and listener
                                // exceptions are swallowed here too.
                                Listener.error(new HttpError(e));
                            } catch (Exception ex) {
                            }
                        }
                        break;
                }
            }

        };

    }

}
