/*
 * Keeps small push-related strings (server info, registration and user ids, a token) as text files
 * in a push folder under the app cache directory. When external storage is mounted, each file is
 * mirrored to a folder under HexinUtils' external cache directory. Every save queues its work on
 * ThreadPool's executor and rewrites both copies, so a read issued right after a save may still
 * see the old content. Every read is synchronous and tries the internal file first, falling back
 * to the external copy only when the internal read yields null. Directory checks gate each access,
 * and I/O errors are printed and swallowed, so a failed read surfaces as null.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存推送服务器信息的类
 */
public class PushFileStore {

    /**
     * Shared by all instances; stays null if the external cache directory was unavailable at class
     * load, and getExternalPushDir retries later.
     */
    private static String pushDirPath = null;
    static {
		try {
			if (HexinUtils.getExternalCacheDir()!= null) {
				pushDirPath = HexinUtils.getExternalCacheDir().getAbsolutePath()+File.separator+"liejin/push";
			}
		} catch (NullPointerException e) {
			pushDirPath = null;
		}
	}

	 /**
	  * Fills pushDirPath on the first call that finds a non-null external cache directory and then
	  * reuses it for later calls.
	  */
	 private String getExternalPushDir() {
			 if (pushDirPath == null) {
					if (HexinUtils.getExternalCacheDir()!= null) {
						pushDirPath = HexinUtils.getExternalCacheDir().getAbsolutePath()+File.separator+"liejin/push";
					}
				}
			return pushDirPath;
		 }

		/**
		 * 保存服务器信息
		 */
		public void saveServerInfo(final Context context, final String addr, final int port, final String sessionId) {

			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// With session s1, address a1 and port 80, this gives
					// "SessId=s1;Addr=a1;Port=80;", which readServerInfo returns unparsed.
					String context_content = "SessId=" + sessionId + ";Addr=" + addr + ";Port=" + port + ";";
					// The internal copy is written first; the external copy needs the cache
					// directory plus mounted storage, so either copy can exist without the other.
					if (ensureDir(new File(context.getCacheDir()+File.separator+"push"))) {
						writeFile(context.getCacheDir()+File.separator+"push", "pushServerinfo.txt", context_content);
					}
					if (HexinUtils.getExternalCacheDir()!= null) {
						if (ensureExternalDir(new File(getExternalPushDir()))) {
							writeFile(getExternalPushDir(), "pushServerinfo.txt", context_content);
						}
					}
				}
			});
		}
		
		public void saveXiaomiRegId(final Context context, final String xiaomiRegId) {

			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Stores the raw id with no prefix; a null id becomes an empty file.
					if (ensureDir(new File(context.getCacheDir()+File.separator+"push"))) {
						writeFile(context.getCacheDir()+File.separator+"push", "xiaomiregid.txt", xiaomiRegId);
					}
					if (HexinUtils.getExternalCacheDir()!= null) {
						if (ensureExternalDir(new File(getExternalPushDir()))) {
							writeFile(getExternalPushDir(), "xiaomiregid.txt", xiaomiRegId);
						}
					}
				}
			});
			
	}
		
		public void saveXiaomiUserId(final Context context, final String xiaomiUserId) {

			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Writes the same file as saveXiaomiUserIdToCache, so whichever queued task
					// runs last leaves its value.
					if (ensureDir(new File(context.getCacheDir()+File.separator+"push"))) {
						writeFile(context.getCacheDir()+File.separator+"push", "xiaomiuserid.txt", xiaomiUserId);
					}
					if (HexinUtils.getExternalCacheDir()!= null) {
						if (ensureExternalDir(new File(getExternalPushDir()))) {
							writeFile(getExternalPushDir(), "xiaomiuserid.txt", xiaomiUserId);
						}
					}
				}
			});
			
	}

		/**
		 * 获取保存的服务器信息
		 */
		public String readServerInfo(Context context) {
			String data = null;
			String path = context.getCacheDir()+File.separator+"push";
			if (ensureDir(new File(path))) {
				data = readFile(path, "pushServerinfo.txt");
			}
			// Only null triggers the fallback, so an existing but empty internal file (read as "")
			// hides the external copy.
			if (data == null) {
				if (HexinUtils.getExternalCacheDir()!= null) {
					if (ensureExternalDir(new File(getExternalPushDir()))) {
						data = readFile(getExternalPushDir(), "pushServerinfo.txt");
					}
				}
			}
			return data;
		}
		
		public String readXiaomiRegId(Context context) {
			String data = null;
			String path = context.getCacheDir()+File.separator+"push";
			if (ensureDir(new File(path))) {
				data = readFile(path, "xiaomiregid.txt");
			}
			// Logs the cache path and the internal content before any external fallback.
			Logger.debug("XIAOMI_TAG", "readXiaomiRegidFromFile:cachePath:"+path+" content:"+data);
			if (data == null) {
				if (HexinUtils.getExternalCacheDir()!= null) {
					if (ensureExternalDir(new File(getExternalPushDir()))) {
						data = readFile(getExternalPushDir(), "xiaomiregid.txt");
					}
				}
			}
			return data;
		}

		private String readFile(String path, String name) {
			String data = null;
			InputStream in = null;
			try {
				in = new FileInputStream(path+File.separator+name);
				// The buffer is sized from available(), read once and decoded as UTF-8; a missing
				// file throws FileNotFoundException, leaving data null.
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				data = new String(buffer, "utf-8");
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return data;
		}
		
		private void writeFile(String path, String name, String content) {
			OutputStream os = null;
			try {
				String filePath = path+File.separator+name;
				File file = new File(filePath);
				// The old file is deleted first, so opening in append mode then writes into an
				// empty file and acts as a full overwrite.
				if (file.exists()) {
					file.delete();
				}
				os = new FileOutputStream(filePath, true);
				// A null content writes zero bytes; getBytes uses Android's default charset,
				// UTF-8, which matches readFile.
				byte context_bytes[] = (content == null ? "" : content).getBytes();
				os.write(context_bytes);
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	    
		//确保这个文件夹存在，不存在就创建，创建失败返回false
		private boolean ensureDir(File file){
			// Stays false for a null argument, a failed mkdirs or an exception; any existing path
			// counts as present.
			boolean haveDir = false;
			try {
				if (file != null ) {
					if (!file.exists()) {
						haveDir = file.mkdirs();
					}else{
						haveDir = true;
					}		
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return haveDir;
		}
		
		private boolean ensureExternalDir(File fileDir){
			boolean haveDir = false;
			try {
				if (fileDir != null) {
					// A state other than MEDIA_MOUNTED, read-only included, returns false even
					// when the folder exists.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if (!fileDir.exists()) {
							haveDir = fileDir.mkdirs();
						} else {
							haveDir = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return haveDir;
		}

		/**
		 * 获取华为推送的token
		 */
		public String readHuaweiToken(Context context) {
			String data = null;
			String path = context.getCacheDir()+File.separator+"push";
			if (ensureDir(new File(path))) {
				data = readFile(path, "huaweitoken.txt");
			}
			// Same internal-then-external lookup as readServerInfo, for the file saveHuaweiToken
			// writes.
			if (data == null) {
				if (HexinUtils.getExternalCacheDir()!= null) {
					if (ensureExternalDir(new File(getExternalPushDir()))) {
						data = readFile(getExternalPushDir(), "huaweitoken.txt");
					}
				}
			}
			return data;
		}
		
		/**
		 * 获取小米账号id
		 */
		public String readXiaomiUserId(Context context) {
			String data = null;
			String path = context.getCacheDir()+File.separator+"push";
			if (ensureDir(new File(path))) {
				data = readFile(path, "xiaomiuserid.txt");
			}
			// Both saveXiaomiUserId and saveXiaomiUserIdToCache write the file read here.
			if (data == null) {
				if (HexinUtils.getExternalCacheDir()!= null) {
					if (ensureExternalDir(new File(getExternalPushDir()))) {
						data = readFile(getExternalPushDir(), "xiaomiuserid.txt");
					}
				}
			}
			return data;
		}
	
		/**
		 * 保存华为推送的token
		 */
		public void saveHuaweiToken(final Context context, final String token) {

			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// The token is stored as-is; null becomes an empty file, which a later read
					// returns as "".
					String context_content = token;
					if (ensureDir(new File(context.getCacheDir()+File.separator+"push"))) {
						writeFile(context.getCacheDir()+File.separator+"push", "huaweitoken.txt", context_content);
					}
					if (HexinUtils.getExternalCacheDir()!= null) {
						if (ensureExternalDir(new File(getExternalPushDir()))) {
							writeFile(getExternalPushDir(), "huaweitoken.txt", context_content);
						}
					}
				}
			});
	}

		public void saveXiaomiUserIdToCache(final Context context, final String userId) {

			ThreadPool.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Content and destination match saveXiaomiUserId exactly, including the
					// external mirror.
					String context_content = userId;
					if (ensureDir(new File(context.getCacheDir()+File.separator+"push"))) {
						writeFile(context.getCacheDir()+File.separator+"push", "xiaomiuserid.txt", context_content);
					}
					if (HexinUtils.getExternalCacheDir()!= null) {
						if (ensureExternalDir(new File(getExternalPushDir()))) {
							writeFile(getExternalPushDir(), "xiaomiuserid.txt", context_content);
						}
					}
				}
			});
	}
}
