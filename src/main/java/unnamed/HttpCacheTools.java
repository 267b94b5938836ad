/*
 * Installs a disk cache for URL connections and performs HTTP GET requests through
 * HttpURLConnection. openStream sets headers, gzip negotiation, a default User-Agent and timeouts,
 * then connects. It returns the status, a redirect flag, the charset and, only for status 200, a
 * stream that may decode gzip. fetchBytes calls it, reads that stream fully into memory and closes
 * everything. Each successful open flushes the installed cache, and deleteErrorFiles removes one
 * entry's files from the same directory installCache uses. openStream must run off the main thread
 * and leaves closing the stream and disconnecting to its caller.
 */
package unnamed;

import android.net.http.HttpResponseCache;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import junit.framework.Assert;

public class HttpCacheTools {
    private static final String TAG = "HttpResponseCache";
    private static final String CACHE_NAME = "httpcache";
    /**
     * Matches "charset" through the rest of the input; extractCharset then keeps only the part
     * after the first '=' and strips trailing noise.
     */
    private static final String CHARSET_REG = "charset.*=.*>?";
    private static final String GZIP_DATA = "gzip";
    private static final String HTTP_HEADERS_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String HTTP_HEADERS_USER_AGENT = "User-Agent";
    /**
     * Sent only when the caller's headers hold no User-Agent entry.
     */
    private static final String HTTP_USER_AGENT = "platform=gphone&version=GJ037.08.212.10.32";

    /**
     * 安装缓存
     */
    public static void installCache() {
        String path = null;
        try {
            // 设置缓存文件存放路径
            HexinApplication application = HexinApplication.getInstance();

            // The cache lives in a subdirectory of the app cache directory and is capped at
            // 5242880 bytes (5 × 1024 × 1024). deleteErrorFiles rebuilds this same path, so the
            // two must stay in step.
            path = application.getCacheDir().getAbsolutePath()
                    + File.separator + CACHE_NAME;
            // 设置缓存文件大小 5M
            HttpResponseCache.install(new File(path), 5242880L);
        } catch (Exception e) {
            // Any failure is only logged; requests still work, just without caching.
            Logger.e(
                    TAG,
                    "HttpTools_install:Failed to set up com.integralblue.httpresponsecache.HttpResponseCache_install:path="
                            + path + ",e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * 关闭缓存
     */
    public static void closeCache() {
        try {
            // getInstalled returns null when nothing is installed, so closing without an installed
            // cache does nothing.
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (null != cache) {
                cache.close();
            }
        } catch (Exception e) {
            Logger.e(TAG, "HttpTools_close:Failed to close:" + e);
            e.printStackTrace();
        }
    }

    private static void flushCache() {
        try {
            // Without an installed cache the null result throws inside the try and is only logged.
            HttpResponseCache.getInstalled().flush();
        } catch (Exception e) {
            Logger.e(TAG, "HttpTools_flush:Failed to flush " + e);
            e.printStackTrace();
        }
    }

    /**
     * 通讯的一次结果 数据内容和返回值
     */
    public static class HttpBytesResult {
        /**
         * The HTTP status on success, or -1 (network available) or -3 (network unavailable) after
         * an exception.
         */
        public int resultCode; //结果值
        public byte[] content; //内容
        public boolean redirected; //是否重定向
        public String charset; //返回的字符集
    }

    /**
     * 获取http请求返回的byte数据
     *
     * @param uri        请求链接
     * @param headers    需要设置的头
     * @param acceptGzip gzip参数设置
     * @return 返回的内容
     */
    public static HttpBytesResult fetchBytes(String uri,
                                       HashMap<String, String> headers, boolean acceptGzip) {
        // Both timeouts default to 10,000 ms.
        return fetchBytes(uri, headers, acceptGzip, 10000, 10000);
    }

    /**
     * 获取http请求返回的byte数据
     *
     * @param uri            请求链接
     * @param headers        需要设置的头
     * @param acceptGzip     gzip参数设置
     * @param connectTimeout 连接超时
     * @param readTimeout    读取超时
     * @return 返回的内容
     */
    public static HttpBytesResult fetchBytes(String uri,
                                       HashMap<String, String> headers, boolean acceptGzip, int connectTimeout,
                                       int readTimeout) {
        // Returns null only for a null or empty uri, since openStream returns a result for every
        // non-empty uri.
        if (null == uri || 0 == uri.length()) {
            return null;
        }
        HttpStreamResult smsg = openStream(uri, headers, acceptGzip, connectTimeout, readTimeout);
        if (null == smsg) {
            return null;
        }
        HttpBytesResult msg = new HttpBytesResult();
        msg.resultCode = smsg.responseCode;
        // conn can be null when the URL could not be opened.
        HttpURLConnection conn = smsg.connection;
        InputStream in = smsg.stream;
        msg.redirected = smsg.redirected;
        ByteArrayOutputStream bout = null;

        // 读取请求的数据
        if (null != in) {
            // A stream exists only after a status 200 with no exception, so other statuses skip
            // straight to disconnecting.
            try {
                byte[] buffer = new byte[1024];

                int readCount;
                int totalLength = 0;

                bout = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks until -1. With gzip, totalLength counts decompressed
                // bytes and may differ from the header's content length.
                while ((readCount = in.read(buffer)) != -1) {
                    bout.write(buffer, 0, readCount);
                    totalLength += readCount;
                }
                // After the loop the buffer holds the whole body; it becomes msg.content.
                bout.flush();

                // 返回的byte数据
                msg.content = null == bout ? null : bout.toByteArray();

                // A null content type makes the matcher throw inside extractCharset, which then
                // returns the empty string.
                String charset = extractCharset(Pattern.compile(CHARSET_REG,
                        Pattern.CASE_INSENSITIVE), conn.getContentType());
                msg.charset = charset;

                // The whole body is logged as text decoded with the platform default charset.
                Logger.d(
                        TAG,
                        "HttpTools_getBytesMessage:mUrl=" + uri + " ,"
                                + "totalLength=" + totalLength + ", "
                                + "contentLength="
                                + (null == conn ? -1 : conn.getContentLength())
                                + "," + "in=" + in + ",msg.contentBytes="
                                + (null == msg.content ? null : new String(msg.content)));
            } catch (IOException e) {
                // A read failure keeps whatever was already stored in content and marks the result
                // with -1 or -3.
                msg.resultCode = NetChecker.isNetworkAvailable() ? -1 : -3;
                Logger.e(TAG, "HttpTools_getBytesMessage:IOException=" + e.getMessage());
                e.printStackTrace();
            } catch (Exception ex) {
                msg.resultCode = NetChecker.isNetworkAvailable() ? -1 : -3;
                Logger.e(TAG, "HttpTools_getBytesMessage:Exception=" + ex.getMessage());
                ex.printStackTrace();
            } finally {
                // The buffer and stream are closed and the connection released on every path, so
                // the caller gets only bytes.
                if (null != bout) {
                    try {
                        bout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != conn) {
                    conn.disconnect();
                }
            }
        } else if (null != conn) {
            // Non-200 responses carry no stream, but the connection is still released.
            conn.disconnect();
        }

        return msg;
    }

    /**
     * 获取http请求返回的输入流
     *
     * @param uri        请求链接
     * @param headers    需要设置的头
     * @param acceptGzip 是否接收压缩
     * @return 返回的内容
     */
    public static HttpStreamResult openStream(String uri,
                                        HashMap<String, String> headers, boolean acceptGzip) {
        // Both timeouts default to 10,000 ms.
        return openStream(uri, headers, acceptGzip, 10000, 10000);

    }

    /**
     * 获取http请求返回的输入流
     *
     * @param uri            请求链接
     * @param headers        需要设置的头
     * @param acceptGzip     是否接收压缩
     * @param connectTimeout 连接超时
     * @param readTimeout    读取超时
     * @return 返回的内容
     */
    public static HttpStreamResult openStream(String uri,
                                        HashMap<String, String> headers, boolean acceptGzip,
                                        int connectTimeout, int readTimeout) {

        Logger.d(TAG, "HttpTools_getStreamMessage:mUrl=" + uri);

        if (null == uri || 0 == uri.length()) {
            return null;
        }

        // The URI is mapped by a helper before use, while the log above shows the raw one. The
        // assertion that follows sits outside the try, so a call on the main thread throws to the
        // caller instead of producing a result code.
        String realUrl = HexinUtils.getRunTimeModeUrl(uri);
        // 确保网络请求不在主线程中执行
        Assert.assertTrue(Looper.myLooper() != Looper.getMainLooper());
        InputStream stream = null;
        HttpURLConnection conn = null;
        // Assigned on every path, either from the response or in one of the catch blocks.
        int responseCode;
        boolean hasGzip = false; // 判断请求头中，是否已设置了gzip
        String charset = "";
        boolean redirected = false;
        try {
            URL url = new URL(realUrl.trim());
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);

            boolean hasUA = false; // 判断是否已设置了User Agent属性。
            if (null != headers) {
                // 设置请求头
                Set<String> keys = headers.keySet();
                // Entries with an empty key or value are skipped and never sent.
                for (String key : keys) {
                    if (null == key || 0 == key.length()) {
                        continue;
                    }

                    String value = headers.get(key);
                    if (null == value || 0 == value.length()) {
                        continue;
                    }

                    // 设置请求头是否已经压缩
                    if (acceptGzip
                            && key.equalsIgnoreCase(HTTP_HEADERS_ACCEPT_ENCODING)) {
                        // When the caller's Accept-Encoding lacks the lowercase text gzip, it is
                        // appended, so "deflate" is sent as "deflate,gzip".
                        if (value.indexOf("gzip") < 0) {
                            value += ",gzip";
                        }
                        hasGzip = true;

                    } else if (key.equals(HTTP_HEADERS_USER_AGENT)) {
                        hasUA = true;
                    }

                    // addRequestProperty appends to any existing value for the same key rather
                    // than replacing it.
                    conn.addRequestProperty(key, value);
                }
            }

            // 接受gzip压缩数据 设置压缩
            if (acceptGzip && !hasGzip) {
                conn.addRequestProperty(HTTP_HEADERS_ACCEPT_ENCODING, "gzip");
            }

            // 设置User Agent属性。
            if (!hasUA) {
                conn.addRequestProperty(HTTP_HEADERS_USER_AGENT, HTTP_USER_AGENT);
            }

            // 设置连接超时时间
            conn.setConnectTimeout(connectTimeout);

            // 设置读超时时间
            conn.setReadTimeout(readTimeout);

            // 连接到服务器
            conn.connect();
            // getResponseCode runs the request and, with HttpURLConnection's default redirect
            // handling, reports the final response.
            responseCode = conn.getResponseCode();


            // The path and query of the requested URL are compared with those of the final URL. A
            // redirect to another host with the same path is therefore not flagged.
            if (TextUtils.equals(url.getFile(), conn.getURL().getFile())) {
                redirected = false;
            } else {
                redirected = true;
            }

            // Only status 200 yields a stream; every other code leaves it null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 返回字节流
                stream = conn.getInputStream();
                if (null != stream) {
                    String responseAcceptEncoding = conn
                            .getContentEncoding();
                    charset = extractCharset(Pattern.compile(CHARSET_REG,
                            Pattern.CASE_INSENSITIVE), conn.getContentType());
                    Logger.i(TAG, "HttpTools_getStreamMessage:responseAcceptEncoding=" + responseAcceptEncoding);
                    // The Content-Encoding must equal "gzip" exactly. GZIPInputStream reads the
                    // gzip header at once, so a bad header goes to the IOException branch.
                    if (GZIP_DATA
                            .equals(responseAcceptEncoding)) {
                        stream = new GZIPInputStream(stream);
                    }
                    // Flushes after each successful open so cache entries reach disk.
                    flushCache();
                }
            }
        } catch (UnknownHostException e) {
            // -1 means the network is available, -3 that it is not. The connection, if already
            // opened, is still returned and must be disconnected by the caller.
            responseCode = NetChecker.isNetworkAvailable() ? -1 : -3;
            Logger.e(TAG, "HttpTools_getStreamMessage:UnknownHostException=" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            responseCode = NetChecker.isNetworkAvailable() ? -1 : -3;
            Logger.e(TAG, "HttpTools_getStreamMessage:IOException=" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            responseCode = NetChecker.isNetworkAvailable() ? -1 : -3;
            Logger.e(TAG, "HttpTools_getStreamMessage:Exception=" + e.getMessage());
            e.printStackTrace();
        }

        // Returned for every non-empty uri; the caller owns stream and connection and must close
        // and disconnect them.
        HttpStreamResult ret = new HttpStreamResult();
        ret.charset = charset;
        ret.responseCode = responseCode;
        ret.stream = stream;
        ret.connection = conn;
        ret.redirected = redirected;
        Logger.d(TAG, "HttpTools_getStreamMessage:" + "responseCode="
                + responseCode);

        return ret;
    }

    /**
     * HttpStreamResult Put the code info.
     */
    public static class HttpStreamResult {
        /**
         * Same meaning as HttpBytesResult.resultCode: HTTP status, -1 or -3.
         */
        public int responseCode;
        public InputStream stream;
        public HttpURLConnection connection;
        public boolean redirected;
        public String charset;
    }

    /**
     * 清除无效的.0和.1缓存文件
     *
     * @param uri 缓存文件URI
     */
    public static void deleteErrorFiles(URI uri) {
        // Builds the cache key for the URI and deletes that entry's .0 and .1 files from the cache
        // directory, if present.
        if (null == uri) {
            return;
        }

        // A null or empty key means there is nothing to delete.
        String cacheKey = uriToCacheKey(uri);
        if (null == cacheKey || 0 == cacheKey.length()) {
            return;
        }

        String cacheDirPath = HexinApplication.getInstance().getCacheDir().getAbsolutePath()
                + File.separator + CACHE_NAME + File.separator;
        File f0 = new File(cacheDirPath + cacheKey + ".0");
        File f1 = new File(cacheDirPath + cacheKey + ".1");

        if (f0.exists()) {
            f0.delete();
            Logger.i(TAG, "HttpTools_deleteErrorFile:" + cacheKey + ".0"
                    + "|" + uri + "删除成功");
        }

        if (f1.exists()) {
            f1.delete();
            Logger.i(TAG, "HttpTools_deleteErrorFile:" + cacheKey + ".1"
                    + "|" + uri + "删除成功");
        }
    }

    /**
     * 获取关键字
     */
    private static String uriToCacheKey(URI uri) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 16 digest bytes is masked to 0..255 and written as two lowercase hex
            // digits, giving 32 characters; a byte of -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(uri.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the key falls back to the decimal hash code of the
            // URI.
            return String.valueOf(uri.hashCode());
        }
    }


    /**
     * 提取字符串content中的字符集信息
     */
    public static String extractCharset(Pattern compile, String contentType) {

        // 网页内容类型
        String charset = "";
        // A null content type or any other exception returns the empty string, as does input with
        // no match.
        try {
            // 正则提取字符集
            Matcher matcher = compile.matcher(contentType);
            if (matcher != null && matcher.find()) {
                // 提取最佳匹配结果
                String result = matcher.group();
                // 截取字符集
                int equalIndex = result.indexOf("=");
                // For "text/html; charset=UTF-8" the match is "charset=UTF-8", the part after '='
                // is "UTF-8", and the cleanup leaves it unchanged. The cleanup drops leading
                // quotes and everything from the first quote, '>', '/', ';' or whitespace onward,
                // so "\"utf-8\"" becomes utf-8.
                result = result.substring(equalIndex + 1).trim();
                // 替换双引号/\/等非法字符
                charset = result.replaceAll("^[\"']+|[\"'>/;\\s].*$", "");
            }

        } catch (Exception e) {

        }
        return charset;
    }
}
