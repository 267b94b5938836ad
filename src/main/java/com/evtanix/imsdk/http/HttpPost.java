/*
 * Runs one HTTP POST on the shared executor and hands the outcome back through a Handler made on
 * the calling thread. The two shorter overloads fill in UTF-8 and no cookie, then call the full
 * one. Only status 200 counts as success: the whole response body, the encoding and a cookie
 * string go to success. Any other status, or any exception, goes to error wrapped in HttpError.
 */
package com.evtanix.imsdk.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * POST方式请求Http服务. Without files the params go form-encoded; with files the request is
 * multipart/form-data. Like HttpGet, the result comes back on the Looper of the calling thread.
 */
class HttpPost {

    /**
     * Defaults to "utf-8" and sends no cookie.
     */
    public static void post(String url, Map<String, String> params, Map<String, HttpFile> files, Map<String, String> header,
                            OnHttpListener receiver) {
        post(url, params, files, header, "utf-8", null, receiver);
    }

    public static void post(String url, Map<String, String> params, Map<String, HttpFile> files, Map<String, String> header,
                            String encode, OnHttpListener receiver) {
        post(url, params, files, header, encode, null, receiver);
    }

    /**
     * new Handler() binds to the calling thread's Looper and throws if that thread has none, so
     * post must be called from a Looper thread.
     */
    public static void post(final String url, final Map<String, String> params, final Map<String, HttpFile> files,
                            final Map<String, String> header, final String encode, final String cookie,
                            final OnHttpListener receiver) {
        final Handler handler = new Handler();
        HttpHandler.executorService().execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                Exception error = null;
                String cookies = cookie;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each time out after 5 seconds; a timeout lands in the catch
                    // and is reported as the error.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // The sent cookie is also what success receives, unless the reply carries
                    // Set-Cookie.
                    if (cookie != null) {
                        connection.addRequestProperty("Cookie", cookie);
                    }
                    // Caller headers go in first; a Content-Type among them is replaced below,
                    // because setRequestProperty overwrites existing values.
                    if (header != null) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            connection.addRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    OutputStream out;
                    // Form branch example: params {a:"1 2", b:"x"} give "a=1+2&b=x", because
                    // URLEncoder turns a space into '+'. Pairs follow map iteration order, and
                    // null or empty params send an empty body.
                    if (files == null || files.isEmpty()) {
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        out = connection.getOutputStream();
                        StringBuilder form = new StringBuilder();
                        if (params != null) {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), encode))
                                        .append('=').append(URLEncoder.encode(entry.getValue(), encode));
                            }
                        }
                        out.write(form.toString().getBytes(encode));
                    } else {
                        // A random UUID serves as the multipart boundary.
                        String boundary = UUID.randomUUID().toString();
                        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                        out = connection.getOutputStream();
                        if (params != null) {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(encode));
                            }
                        }
                        // Each file part is headed with its field name and HttpFile's name, then
                        // streamed from the local path. A missing file throws
                        // FileNotFoundException and fails the request.
                        for (Map.Entry<String, HttpFile> entry : files.entrySet()) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                                    + "\"; filename=\"" + entry.getValue().getFileName()
                                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(encode));
                            InputStream in = new FileInputStream(entry.getValue().getFilePath());
                            try {
                                copy(in, out);
                            } finally {
                                // The file stream is closed even when the copy fails part-way.
                                in.close();
                            }
                            out.write("\r\n".getBytes(encode));
                        }
                        // The closing boundary ends with "--".
                        out.write(("--" + boundary + "--\r\n").getBytes(encode));
                    }
                    out.close();
                    // getResponseCode completes the request and reads the status line.
                    int code = connection.getResponseCode();
                    // Any other code, such as 201 or 204, becomes an HttpServiceError carrying
                    // that code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        List<String> setCookie = connection.getHeaderFields().get("Set-Cookie");
                        if (setCookie != null) {
                            // List.toString joins values with ", ", so ["a=1", "b=2"] becomes
                            // "a=1, b=2" once the brackets are stripped.
                            cookies = setCookie.toString().replace("[", "").replace("]", "");
                        }
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        copy(connection.getInputStream(), bytes);
                        data = bytes.toByteArray();
                    } else {
                        error = new HttpServiceError(code);
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The outcome is copied into final locals so the Runnable posted below can capture
                // it.
                final byte[] result = data;
                final Exception failure = error;
                final String resultCookie = cookies;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null receiver the request still runs and its result is dropped.
                        if (receiver == null) {
                            return;
                        }
                        if (failure == null) {
                            receiver.success(result, encode, resultCookie);
                        } else {
                            receiver.error(new HttpError(failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies in 4096-byte chunks until read returns -1, and closes neither stream.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
