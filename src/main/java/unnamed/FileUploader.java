/*
 * Posts either a URL-encoded form or a multipart/form-data upload of one file over
 * HttpURLConnection, on an executor thread, and reports back through a shared Handler. upload and
 * postFormAsync check their input on the caller's thread, then hand the work to uploadMultipart or
 * postForm. The worker thread posts messages to ProgressHandler: start, cumulative progress and a
 * result. ProgressHandler then calls the single registered UploadListener on the thread whose
 * Looper was current when the singleton was built. Every result, success included, arrives through
 * onUploadError, with a code in arg1.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class FileUploader {

	/**
	 * Created on the first getInstance call; every caller shares it, so the listener and timeouts
	 * are shared too.
	 */
	private static FileUploader instance;
	private UploadListener listener;
	/**
	 * Timeouts are in milliseconds and are set on each connection that postForm and
	 * uploadMultipart open.
	 */
	private int readTimeout = 6000;//读取超时，默认6秒
	private int connectTimeout = 6000;//连接超时，默认6秒
	/**
	 * Generated once when the class loads, so every request in the process uses the same boundary,
	 * both in the Content-Type header and between parts.
	 */
	private static final String uuidBoundary = UUID.randomUUID().toString();

	private static HashMap<String, String> mimeTypes = null;

	static {
		// Keys are lowercase extensions, since getMimeType lowercases the file's extension before
		// the lookup; an extension missing from this map falls back to the form-urlencoded type.
		mimeTypes = new HashMap<String, String>();
		mimeTypes.put("png", "image/png");
		mimeTypes.put("gif", "image/gif");
		mimeTypes.put("jpe", "image/jpeg");
		mimeTypes.put("jpg", "image/jpeg");
		mimeTypes.put("jpeg", "image/jpeg");
		mimeTypes.put("png", "image/png");
		mimeTypes.put("txt", "text/plain");
	}

	/**
	 * Turns worker-thread messages into listener calls: what 1 carries totalSize, what 2 the
	 * cumulative currentSize, and what 3 a result code in arg1 with its text in obj. Other what
	 * values are ignored, and nothing is called while listener is null.
	 */
	class ProgressHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {

				case 1: {//上传开始
					if (listener != null) {
						data = msg.getData();
						// A Bundle without the key yields -1 instead of a size.
						listener.onUploadStart(data.getLong("totalSize", -1));
					}
					break;

				}

				case 2: {//上传进度
					if (listener != null) {
						data = msg.getData();
						listener.onUploadProgress(data.getLong("currentSize", -1));
					}
					break;
				}

				case 3: {//上传结果
					String errorMsg = (String) msg.obj;
					int errorCode = msg.arg1;
					if (listener != null) {
						listener.onUploadError(errorCode, errorMsg);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the singleton is constructed, so it
	 * binds to that thread's Looper. The first getInstance call must therefore happen on a thread
	 * that has a Looper, such as the main thread, and all callbacks then run there.
	 */
	private ProgressHandler progressHandler = new ProgressHandler();

	/**
	 * A multipart upload that reaches the file reports start, then progress updates, then one
	 * result; a form post and any earlier failure report only the result. Success arrives through
	 * onUploadError with code 1 and the response body as the message.
	 */
	public interface UploadListener {

		/**
		 * 上传开始
		 */
		public void onUploadStart(long totalBytes);

		/**
		 * 上传进度更新
		 */
		public void onUploadProgress(long currentBytes);

		/**
		 * 上传结果（成功或失败）
		 */
		public void onUploadError(int code, String message);

	}

	private FileUploader() {
	}

	public static FileUploader getInstance() {
		if (instance == null) {
			instance = new FileUploader();
		}
		return instance;
	}

	/**
	 * 上传文件
	 *
	 * @param filePath 需要上传的文件的路径
	 * @param fileKey  在网页上<input type=file name=xxx/> 其中xxx就是filekey
	 * @param url      上传路径
	 * @param params   附带的额外参数
	 */
	public void upload(final String filePath, final String fileKey, final String url,
					   final Map<String, String> params) {
		Log.i("FileUploadUtils", "upload file path is :" + filePath);
		// These checks run on the caller's thread, but their errors still go through the handler,
		// so the listener receives them asynchronously with code 2.
		if (filePath == null) {
			sendErrorMessage(2, "文件路径为空");
			return;
		}
		try {
			final File file = new File(filePath);
			if (file == null || !file.exists()) {
				sendErrorMessage(2, "文件不存在");
				return;
			}
			Log.i("FileUploadUtils", "URL=" + url);
			Log.i("FileUploadUtils", "fileName=" + file.getName());
			Log.i("FileUploadUtils", "fileKey=" + fileKey);
			// Network work leaves the caller's thread here; params is captured by reference, so
			// changes made to the map before the task runs can still affect the request.
			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					uploadMultipart(file, fileKey, url, params);
				}
			});
		} catch (Exception e) {
			// Any exception while checking the file is reported the same way as a missing file,
			// code 2.
			sendErrorMessage(2, "文件不存在");
			e.printStackTrace();
		}
	}

	/**
	 * 普通的表单post请求
	 */
	private void postForm(String url, HashMap<String, String> params) {

		// "".endsWith(url) holds only for an empty url, so a null or empty url returns without
		// sending any message to the listener.
		if (url == null || "".endsWith(url)) {
			return;
		}

		try {
			URL putPostUrl = new URL(url);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) putPostUrl.openConnection();
			httpUrlConnection.setReadTimeout(readTimeout);
			httpUrlConnection.setConnectTimeout(connectTimeout);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Charset", "utf-8");// 设置编码
			httpUrlConnection.setRequestProperty("connection", "keep-alive");

			httpUrlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// With no params the buffer stays empty and the request goes out with Content-Length
			// 0.
			StringBuffer buffer = new StringBuffer();

			if (params != null && params.size() > 0) {
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = params.get(key);
					// Keys and values are URL-encoded, a null value as empty. For example, a=1 and
					// b="x y" give "a=1&b=x+y", in map iteration order.
					buffer.append(URLEncoder.encode(key, "utf-8")).append("=").append(URLEncoder.encode(value == null ? "" : value, "utf-8")).append("&");
				}
				// Drops the trailing '&', so "a=1&" becomes "a=1"; a buffer shorter than two
				// characters is left as it is.
				if (buffer.length() - 1 > 0) {
					buffer.deleteCharAt(buffer.length() - 1);
				}
				Log.i("FileUploadUtils", "request params is :" + buffer.toString());
			}

			// URLEncoder output is ASCII, so this character count equals the number of bytes
			// written below.
			httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(buffer.length()));

			DataOutputStream postOutStream = new DataOutputStream(
					httpUrlConnection.getOutputStream());

			postOutStream.write(buffer.toString().getBytes());

			postOutStream.flush();

			// Blocks until the server answers; read and connect timeouts surface as IOException
			// and are reported as code 3.
			int status = httpUrlConnection.getResponseCode();

			Log.e("FileUploadUtils", "response code:" + status);

			// Only status 200 counts as success; any other status, including other 2xx codes, is
			// reported as code 3 with the number in the text.
			if (status == HttpURLConnection.HTTP_OK) {
				Log.e("FileUploadUtils", "request success");
				InputStream inputStream = httpUrlConnection
						.getInputStream();
				ByteArrayOutputStream resultBuffer = new ByteArrayOutputStream();
				int nextByte = 0;
				while ((nextByte = inputStream.read()) != -1) {
					resultBuffer.write(nextByte);
				}
				// The body is gathered one byte at a time and decoded as UTF-8 only at the end, so
				// multibyte characters are never split; it is delivered as code 1.
				String result = resultBuffer.toString("utf-8");
				Log.e("FileUploadUtils", "result : " + result);
				sendErrorMessage(1, result);
				inputStream.close();
			} else {
				Log.e("FileUploadUtils", "request error");
				sendErrorMessage(3, "上传失败，errorcode=" + status);
			}
			postOutStream.close();
			httpUrlConnection.disconnect();
		} catch (MalformedURLException e) {
			// MalformedURLException must be caught before IOException, its superclass, or this
			// clause would not compile.
			sendErrorMessage(3, "上传失败，error=" + e.getCause());
			e.printStackTrace();
		} catch (IOException e) {
			sendErrorMessage(3, "上传失败，请重试！");
			e.printStackTrace();
		}
	}

	/**
	 * 上传文件，表单的请求形式：multipart/form-data
	 */
	private void uploadMultipart(File targetFile, String fileKey, String url,
								 Map<String, String> params) {
		try {
			// Runs on an executor thread; a null or malformed url fails here and is reported as
			// code 3 before anything is sent.
			URL putFileUrl = new URL(url);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) putFileUrl.openConnection();
			httpUrlConnection.setReadTimeout(readTimeout);
			httpUrlConnection.setConnectTimeout(connectTimeout);
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Charset", "utf-8");//设置编码
			httpUrlConnection.setRequestProperty("connection", "keep-alive");
			httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + uuidBoundary);
			// The body goes out in chunks as it is written, not buffered whole before sending.
			httpUrlConnection.setChunkedStreamingMode(10 * 1024);
			/*
			 * 设置DataOutputStream
			 */
			DataOutputStream dos = new DataOutputStream(
					httpUrlConnection.getOutputStream());
			//遍历参数
			if (params != null && params.size() > 0) {
				// Each parameter becomes one part. For key a and value 1, with boundary B, it
				// writes --B and CRLF, then Content-Disposition: form-data; name="a", then a blank
				// line, then 1 and CRLF.
				Iterator<String> it = params.keySet().iterator();
				while (it.hasNext()) {
					StringBuffer sb = new StringBuffer();
					String key = it.next();
					String value = params.get(key);
					sb.append("--").append(uuidBoundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"")
							.append(key).append("\"").append("\r\n").append("\r\n");
					sb.append(value).append("\r\n");
					String params2 = sb.toString();
					Log.i("FileUploadUtils", key + "=" + params2 + "##");
					dos.write(params2.getBytes());

				}
				dos.flush();
			}

			// The file part header names the field fileKey and gives the file's own name and a
			// type from getMimeType. It ends with a blank line, so the raw bytes follow directly.
			StringBuffer sb = new StringBuffer();
			sb.append("--").append(uuidBoundary).append("\r\n");
			sb.append(
					"Content-Disposition:form-data; name=\"" + fileKey
							+ "\"; filename=\"" + targetFile.getName() + "\"\r\n")
					.append("Content-Type:" + getMimeType(targetFile)
							+ "\r\n").append("\r\n");
			String params3 = sb.toString();
			Log.i("FileUploadUtils", targetFile.getName() + "=" + params3 + "##");
			dos.write(params3.getBytes());
			/**
			 * 将输入流读入DataOutputStream对象
			 */
			InputStream in = new FileInputStream(targetFile);
			try {

			// The start message goes out once, after the headers are written, with the file length
			// as the total.
			Message message = progressHandler.obtainMessage(1);
			long totalSize = targetFile.length();
			Bundle data = new Bundle();
			data.putLong("totalSize", totalSize);
			message.setData(data);
			progressHandler.sendMessage(message);

			// Progress is cumulative: a 25,000-byte file read in full 10,240-byte chunks reports
			// 10240, 20480 and 25000.
			byte buffer[] = new byte[10 * 1024];
			long currentSize = 0;
			int count = 0;
			Bundle data2 = new Bundle();
			while (((count = in.read(buffer)) != -1)) {
				currentSize += count;
				dos.write(buffer, 0, count);
				//发送进度
				Message msg2 = progressHandler.obtainMessage(2);
				// Each message gets a fresh Bundle, because a queued Message keeps its own data
				// until the handler runs.
				data2 = new Bundle();
				data2.putLong("currentSize", currentSize);
				msg2.setData(data2);
				progressHandler.sendMessage(msg2);
			}
			} finally {
				// The file stream is closed even when a write fails; the exception then reaches
				// the IOException clause below and is reported as code 3.
				in.close();
			}
			// CRLF ends the file bytes, then the boundary with a trailing -- closes the whole
			// body.
			dos.write("\r\n".getBytes());
			byte[] end_data = ("--" + uuidBoundary + "--\r\n").getBytes();
			dos.write(end_data);
			// Closed, not only flushed: a streamed body must end before the response is read.
			dos.close();
			int status = httpUrlConnection.getResponseCode();

			Log.e("FileUploadUtils", "response code:" + status);

			// Handles the response as postForm does: status 200 delivers the UTF-8 body as code 1,
			// and any other status gives code 3.
			if (status == HttpURLConnection.HTTP_OK) {
				Log.e("FileUploadUtils", "request success");
				InputStream input = httpUrlConnection
						.getInputStream();
				ByteArrayOutputStream sb1 = new ByteArrayOutputStream();
				int ss;
				while ((ss = input.read()) != -1) {
					sb1.write(ss);
				}
				input.close();
				String result = sb1.toString("utf-8");
				Log.e("FileUploadUtils", "result : " + result);
				sendErrorMessage(1, result);

			} else {
				Log.e("FileUploadUtils", "request error");
				sendErrorMessage(3, "上传失败，errorcode=" + status);
			}
			dos.close();
			httpUrlConnection.disconnect();
		} catch (MalformedURLException e) {
			sendErrorMessage(3, "上传失败，error=" + e.getCause());
			e.printStackTrace();
		} catch (IOException e) {
			sendErrorMessage(3, "上传失败，请重试！");
			e.printStackTrace();
		}
	}


	/**
	 * 异步表单请求，表单请求形式：x-www-form-urlencoded
	 */
	public void postFormAsync(final String url,
							  final HashMap<String, String> params) {
		Log.i("FileUploadUtils", "URL=" + url);

		if (url == null || "".endsWith(url)) {
			return;
		}
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				postForm(url, params);
			}
		});
	}

	/**
	 * Picks the part's Content-Type from the text after the last dot, lowercased. photo.JPG gives
	 * image/jpeg, while archive.tar.gz looks up gz and falls back. A name with no dot and a file
	 * that does not exist fall back as well.
	 */
	private String getMimeType(File file) {
		String mimetype = "";
		if (file == null || !file.exists() || "".equals(file.getName())) {
			return mimetype = "application/x-www-form-urlencoded";
		}
		int lastIndex = file.getName().lastIndexOf(".");
		if (lastIndex == -1) {
			mimetype = "application/x-www-form-urlencoded";
		} else {
			String postfix = file.getName().substring(lastIndex + 1);
			mimetype = mimeTypes.get(postfix.toLowerCase());
			if (mimetype == null) {
				mimetype = "application/x-www-form-urlencoded";
			}
		}
		return mimetype;
	}

	// arg1: 1 成功，2 文件错误，3 请求失败
	private void sendErrorMessage(int what, String msg) {
		// Every result uses what 3, with the code in arg1 and the text in obj, which
		// ProgressHandler passes to onUploadError.
		Message errorMsg = progressHandler.obtainMessage(3);
		errorMsg.arg1 = what;
		errorMsg.obj = msg;
		progressHandler.sendMessage(errorMsg);
	}

	/**
	 * Replaces any earlier listener for all users of the singleton; queued messages go to
	 * whichever listener is set when they are handled.
	 */
	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

}
